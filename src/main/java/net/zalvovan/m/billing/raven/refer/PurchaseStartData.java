/*
 * Carries the item id and a reserved JSON string that IAP.onStartPurchase hands to the
 * start-purchase listener. It is built either from a JSON string or from TransactionData, and
 * toJSONString writes the two fields back out. Both constructors print and swallow errors, keeping
 * any field set before the failure.
 */
package net.zalvovan.m.billing.raven.refer;

import net.zalvovan.m.billing.raven.helper.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseStartData {
    
    private String itemId = "";
    private String reserved = "";   //JSON format String
    
    public PurchaseStartData(String purchaseStartData) {
        try {
            // getString needs both keys; if itemId is read but reserved is missing, itemId is kept
            // and reserved stays empty.
            if (Utility.isEmpty(purchaseStartData) == false) {
                JSONObject jsonObject = new JSONObject(purchaseStartData);
                this.itemId = jsonObject.getString("itemId");
                this.reserved = jsonObject.getString("reserved");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public PurchaseStartData(TransactionData transactionData) {
        try {
            if (transactionData != null) {
                this.itemId = transactionData.getItemId();
                // The reserved parameter is parsed as a JSON object and serialised again, so text
                // that is not an object leaves reserved empty while itemId is already set.
                this.reserved = new JSONObject(transactionData.getParam("reserved")).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public String getItemId() { return itemId; }
    public String getReserved() { return reserved; }
    
    /**
     * Returns null only on a JSONException.
     */
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        
        IAP.logIAP("PurchaseStartData", "toJSONString");
        try {
            jsonObject.put("itemId", itemId);
            jsonObject.put("reserved", reserved);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject.toString();
    }
    
}
