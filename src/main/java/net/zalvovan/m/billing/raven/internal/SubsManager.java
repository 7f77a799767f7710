/*
 * Stores subscription state per game, player and product in the "subscriptions" preferences file.
 * The key is "gameCode:playerId:productId" for the current player from NmsUtility, and the value
 * is "paymentState:expiryDatetime". One method writes this value and another clears it. Two others
 * read it back by splitting on the colon: one takes the payment state and one the expiry. A final
 * check reports whether any value is stored.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;
import android.content.SharedPreferences;

import net.zalvovan.m.billing.raven.helper.NmsUtility;
import net.zalvovan.m.billing.raven.helper.PreferencesManager;
import net.zalvovan.m.billing.raven.refer.IAP;

public class SubsManager  {
    public static final String SUBS = "subscriptions";
    private static SharedPreferences preference = null;
    
	/**
	 * Update subscription expiry Datetime
	 * @param context Context
	 * @param productId product id
	 * @param expiryDatetime expiry datetime, 20151014200542
	 * @param paymentState payment state
	 */
	public static void updateExpiryDatetime(Context context, String productId, String expiryDatetime, int paymentState) {
	    String playerId = NmsUtility.getPlayerID();
		// With game "g1", player "p9" and product "sub.month", the key is "g1:p9:sub.month"; a
		// different player on the same device gets a separate entry.
		String key = makeData(NmsUtility.getGameCode(), playerId, productId);
		// A null third part gives two fields, so state 1 and expiry 20151014200542 are stored as
		// "1:20151014200542".
		String value = makeData(Integer.toString(paymentState), expiryDatetime, null);
		PreferencesManager.update(context, SUBS, key, value);
		IAP.logIAP("SubsManager", "updateExpiryDatetime_ key : " + key + ", value : " + value);
	}
	
	/**
	 * Delete subscription expiry Datetime
	 * @param context Context
	 * @param productId product id
	 */
	public static void deleteSubsData(Context context, String productId) {
		String playerId = NmsUtility.getPlayerID();
		String key = makeData(NmsUtility.getGameCode(), playerId, productId);
		IAP.logIAP("SubsManager", "deleteSubsData_ key : " + key);
		
		// An empty product id clears nothing. A null product id throws here, and nothing catches
		// it.
		if(productId.isEmpty() == false) {
			PreferencesManager.clear(context, SUBS, key);
		}
	}
	
	/**
	 * Select subscription expiry PaymentState
	 * @param context Context
	 * @param productId product id
	 * @return payment state
	 */
	public static int selectPaymentState(Context context, String productId) {
		// -1 means unknown: no entry, a value too short, a state that can't be parsed, or a state
		// other than 0 or 1.
		int paymentState = -1;
	    String playerId = NmsUtility.getPlayerID();
	    String key = makeData(NmsUtility.getGameCode(), playerId, productId);
	    try{
            if(productId.isEmpty() == false)
            {
            	String value = PreferencesManager.read(context, SUBS, key);
                // Values of three characters or fewer are treated as absent rather than parsed.
                if(value != null && value.length() > 3) {
                    String data[] = value.split(":");
                    int state = Integer.parseInt(data[0]);
                    // Only 0 and 1 are accepted; a stored "2:20151014200542" still returns -1.
                    if(state == 0 || state == 1) {
                        paymentState = state;
                    }
                }
            }
        } catch(Exception e) {
	        e.printStackTrace();
	    }

	    IAP.logIAP("SubsManager", "selectPaymentState_ key : " + key + ", paymentState : " + paymentState);

	    return paymentState;
	}
	
	/**
	 * Select subscription expiry Datetime
	 * @param context Context
	 * @param productId product id
	 * @return expiry datetime
	 */
	public static long selectExpiryDatetime(Context context, String productId) {
	    String playerId = NmsUtility.getPlayerID();
	    String key = makeData(NmsUtility.getGameCode(), playerId, productId);

	    try{
            if( productId.isEmpty() == false )
            {
            	String value = PreferencesManager.read(context, SUBS, key);
                if(value != null && value.length() > 3) {
                	String data[] = value.split(":");
                	// "1:20151014200542" yields 20151014200542. A value without a colon throws an
                	// index error, which is caught, and -1 is returned.
                	long ExpiryDatetime = Long.parseLong(data[1]);
                	IAP.logIAP("SubsManager", "selectExpiryDatetime_ key : " + key + ", ExpiryDatetime : " + ExpiryDatetime);
                	return ExpiryDatetime;
                }
            }
	    } catch(Exception e) {
	        e.printStackTrace();
	    }
	    IAP.logIAP("SubsManager", "selectExpiryDatetime_ key : " + key + ", ExpiryDatetime : -1 (fail)");
	    return -1;
	}

	/**
	 * Check subscription
	 * @param context Context
	 * @param productId product id
	 * @return boolean
	 */
	public static boolean haveSubsData(Context context, String productId) {
	    String playerId = NmsUtility.getPlayerID();
	    String key = makeData(NmsUtility.getGameCode(), playerId, productId);

        try{
        	String value = PreferencesManager.read(context, SUBS, key);
			// Any non-empty value counts as present; it isn't parsed and the product id isn't
			// checked for being empty.
			if(value != null && value.length() > 0 ) {
				IAP.logIAP("SubsManager", "haveSubData - true : " + productId + ", " +value);
				return true;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		IAP.logIAP("SubsManager", "haveSubData - false : " + productId);
		return false;
	}

	/**
	 * A null option gives a two-part string; this is how the value is built and how the key is
	 * built with a product id.
	 */
	private static String makeData(String gameCode, String playerId, String option) {
		return option == null ? gameCode + ":" + playerId : gameCode + ":" + playerId + ":" + option;
	}
}
