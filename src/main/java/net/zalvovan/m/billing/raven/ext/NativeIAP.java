/*
 * Bridges Unity script calls to the IAP facade and reports each result as a JSON string through
 * UnityPlayer.UnitySendMessage, addressed to the objectName game object and the receiver method
 * passed in. getVersion and createIAP build and send their reply at once. The asynchronous calls
 * convert the incoming data string with the matching *Data.getObject and hand IAP a listener,
 * which builds and sends the reply when IAP calls it. Every reply carries "code" and "msg", plus a
 * call-specific key. Most methods catch and print all exceptions, so a failure before the send
 * leaves Unity with no reply.
 */
package net.zalvovan.m.billing.raven.ext;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.internal.LogManager;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnIabBroadcastListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnReplaceSubscriptionListener;
import net.zalvovan.m.billing.raven.listener.OnSkuCustomListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.IAPSkuCustom;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.PurchaseStartData;
import net.zalvovan.m.billing.raven.refer.SkuData;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeIAP extends Activity {

	/**
	 * Log tag passed to IAP.logIAP for every request and reply logged here.
	 */
	private static final String TAG = "NativeIAP";

	/**
	 * Reply keys: code and msg appear in every reply, the others only in the replies of calls that
	 * fill them.
	 */
	private static final String RES_CODE = "code";
	private static final String RES_MSG = "msg";
	private static final String RES_VER = "version";
	private static final String RES_PURCHASE = "purchase";
	private static final String RES_PURCHASES = "purchases";
	private static final String RES_SKULIST = "skulist";

	public void getVersion(final String objectName, final String receiver) {
		try {
			JSONObject response = new JSONObject();

			// Always answers RESPONSE_OK together with the IAP version string.
			int code = IAPResult.IAPResponse.RESPONSE_OK.getResponse();
			String msg = IAPResult.IAPResponse.RESPONSE_OK.getMessage();

			String version = IAP.getVersion();

			// The inner catch keeps a failed put from skipping the send, so Unity still gets
			// whatever keys were set.
			try {
				response.put(RES_CODE, code);
				response.put(RES_MSG, msg);
				response.put(RES_VER, version);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			IAP.logIAP(TAG, "Android sendmessage : " + response.toString());
			UnityPlayer.UnitySendMessage(objectName, receiver, response.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setZone(final String zone) {
		try {
			IAP.setZone(zone);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setUseNmsLog(final boolean isUse) {
		try {
			IAP.setUseNmsLog(isUse);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setUseSkuAlert(final boolean useOnOff) {
		try {
			IAP.setUseSkuAlert(useOnOff);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setNmsLogUrl(final String url) {
		try {
			LogManager.setUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void createIAP(final String item, final boolean isOverridePayCharge, final String objectName, final String receiver) {
		try {

			JSONObject response = new JSONObject();

			int code = IAPResult.IAPResponse.RESPONSE_OK.getResponse();
			String msg = IAPResult.IAPResponse.RESPONSE_OK.getMessage();

			// Any false result becomes INITIALIZE_FAIL; no further detail of the failure reaches
			// Unity.
			boolean isCreateIAP = IAP.createIAP(item, isOverridePayCharge);

			if (!isCreateIAP) {
				code = IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse();
				msg = IAPResult.IAPResponse.INITIALIZE_FAIL.getMessage();
			}

			try {
				response.put(RES_CODE, code);
				response.put(RES_MSG, msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			IAP.logIAP(TAG, "Android sendmessage : " + response.toString());
			UnityPlayer.UnitySendMessage(objectName, receiver, response.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getRemainTransactions(final Activity activity, final String objectName, final String receiver) {
		try {
			OnGetRemainTransactionsListener listener = new OnGetRemainTransactionsListener() {

				@Override
				public void onGetRemainTransactions(IAPResult iapResult, List<Purchase> purchases) {

					JSONObject response = new JSONObject();
					JSONArray remainTransactions = new JSONArray();

					// Code and message come straight from the IAP result, on failure as well as
					// success.
					int code = iapResult.getResponse();
					String msg = iapResult.getMessage();

					// Purchases are listed only on success; null entries and entries whose
					// conversion throws are skipped, so three purchases with a null in the middle
					// yield an array of two.
					if (iapResult.isSuccess() && purchases != null) {

						for (int i = 0; i < purchases.size(); i++) {
							Purchase item = purchases.get(i);

							if (item == null) {
								continue;
							}

							try {
								remainTransactions.put(PurchaseImpl.getJSONObject(item));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					try {
						response.put(RES_CODE, code);
						response.put(RES_MSG, msg);
						IAP.logIAP(TAG, "getRemainTransactions : " + remainTransactions.toString());
						// The array is added even when empty, so the purchases key is present on
						// failure too.
						response.putOpt(RES_PURCHASES, remainTransactions);

					} catch (JSONException e) {
						e.printStackTrace();
					}

					IAP.logIAP(TAG, "Android sendmessage : " + response.toString());
					UnityPlayer.UnitySendMessage(objectName, receiver, response.toString());
				}
			};

			IAP.logIAP(TAG, String.format("Android recvmessage : %s, %s", objectName, receiver));
			IAP.getRemainTransactions(activity, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void purchase(final Activity activity, final String data, final String objectName, final String receiver) {
		try {
			OnPurchaseListener listener = new OnPurchaseListener() {

				@Override
				public void onPurchase(IAPResult iapResult, Purchase purchase) {
					JSONObject response = new JSONObject();

					int code = iapResult.getResponse();
					String msg = iapResult.getMessage();

					try {
						response.put(RES_CODE, code);
						response.put(RES_MSG, msg);

						if (iapResult.isSuccess() && purchase != null) {
							IAP.logIAP(TAG, "purchase : " + purchase.toJSONString());
							// The purchase is stored as a JSON string inside the reply, not as a
							// nested object, so the Unity side parses it a second time.
							response.put(RES_PURCHASE, PurchaseImpl.getJSONObject(purchase).toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					IAP.logIAP(TAG, "Android sendmessage : " + response.toString());
					UnityPlayer.UnitySendMessage(objectName, receiver, response.toString());
				}
			};

			IAP.logIAP(TAG, String.format("Android recvmessage : %s, %s, %s", data, objectName, receiver));
			// The reply is sent from the listener, not here; if converting data throws, the catch
			// below runs and Unity receives nothing.
			IAP.purchase(activity, PurchaseData.getObject(data), listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void consumeItems(final Activity activity, final String data, final String objectName, final String receiver) {
		try {
			OnConsumeItemsListener listener = new OnConsumeItemsListener() {

				@Override
				public void onConsumeItems(IAPResult iapResult) {
					JSONObject response = new JSONObject();

					int code = iapResult.getResponse();
					String msg = iapResult.getMessage();

					try {
						response.put(RES_CODE, code);
						response.put(RES_MSG, msg);
					} catch (Exception e) {
						e.printStackTrace();
					}

					IAP.logIAP(TAG, "Android sendmessage : " + response.toString());
					UnityPlayer.UnitySendMessage(objectName, receiver, response.toString());
				}
			};

			IAP.logIAP(TAG, String.format("Android recvmessage : %s, %s, %s", data, objectName, receiver));
			// ConsumeData.getObject turns the Unity data string into the consume request.
			IAP.consumeItems(activity, ConsumeData.getObject(data), listener);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void skuList(final Activity activity, final String data, final String objectName, final String receiver) {

		try {
			OnSkuListener listener = new OnSkuListener() {

				@Override
				public void onSkuList(IAPResult iapResult, List<IAPSku> skuList) {
					JSONObject response = new JSONObject();
					JSONArray skuArray = new JSONArray();

					int code = iapResult.getResponse();
					String msg = iapResult.getMessage();

					// Same filtering as the purchases list: only on success, skipping null or
					// unconvertible SKUs.
					if (iapResult.isSuccess() && skuList != null) {
						for (int i = 0; i < skuList.size(); i++) {
							IAPSku sku = skuList.get(i);

							if (sku == null) {
								continue;
							}

							try {
								skuArray.put(IAPSku.getJSONObject(sku));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					try {
						response.put(RES_CODE, code);
						response.put(RES_MSG, msg);
						IAP.logIAP(TAG, "skuList : " + skuArray.toString());
						// Empty when the lookup failed or returned no usable SKUs, but still
						// present.
						response.putOpt(RES_SKULIST, skuArray);

					} catch (JSONException e) {
						e.printStackTrace();
					}

					IAP.logIAP(TAG, "Android sendmessage : " + response.toString());
					UnityPlayer.UnitySendMessage(objectName, receiver, response.toString());
				}
			};

			IAP.logIAP(TAG, String.format("Android recvmessage : %s, %s, %s", data, objectName, receiver));
			IAP.skuList(activity, SkuData.getObject(data), listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void antiFraud(final Activity activity, final String data, final String objectName, final String receiver) {

		try {
			OnFraudListener listener = new OnFraudListener() {

				@Override
				public void onFraud(IAPResult iapResult) {
					JSONObject response = new JSONObject();

					int code = iapResult.getResponse();
					String msg = iapResult.getMessage();

					try {
						response.put(RES_CODE, code);
						response.put(RES_MSG, msg);

					} catch (JSONException e) {
						e.printStackTrace();
					}

					IAP.logIAP(TAG, "Android sendmessage : " + response.toString());
					UnityPlayer.UnitySendMessage(objectName, receiver, response.toString());
				}
			};

			IAP.logIAP(TAG, String.format("Android recvmessage : %s, %s, %s", data, objectName, receiver));
			// data is read as TransactionData; the reply carries only the result code and message.
			IAP.antiFraud(activity, TransactionData.getObject(data), listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses the SkuData input and the skulist reply key of skuList, but fills the array from
	 * IAPSkuCustom entries.
	 */
	public void skuListCustom(final Activity activity, final String data, final String objectName, final String receiver) {
		try {
			OnSkuCustomListener listener = new OnSkuCustomListener() {

				@Override
				public void onSkuListCustom(IAPResult iapResult, List<IAPSkuCustom> skuCustomList) {
					JSONObject response = new JSONObject();
					JSONArray skuCustomArray = new JSONArray();

					int code = iapResult.getResponse();
					String msg = iapResult.getMessage();

					if (iapResult.isSuccess() && skuCustomList != null) {
						for (int i = 0; i < skuCustomList.size(); i++) {
							IAPSkuCustom skuCustom = skuCustomList.get(i);

							if (skuCustom == null) {
								continue;
							}

							try {
								skuCustomArray.put(IAPSkuCustom.getJSONObject(skuCustom));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					try {
						response.put(RES_CODE, code);
						response.put(RES_MSG, msg);
						IAP.logIAP(TAG, "skuList : " + skuCustomArray.toString());
						response.putOpt(RES_SKULIST, skuCustomArray);

					} catch (JSONException e) {
						e.printStackTrace();
					}

					IAP.logIAP(TAG, "Android sendmessage : " + response.toString());
					UnityPlayer.UnitySendMessage(objectName, receiver, response.toString());
				}
			};

			IAP.logIAP(TAG, String.format("Android recvmessage : %s, %s, %s", data, objectName, receiver));
			IAP.skuListCustom(activity, SkuData.getObject(data), listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reply shape matches purchase: code, msg and, on success, the new purchase as a JSON string.
	 */
	public void replaceSubscription(final Activity activity, final String oldSkuId, final String skuId, final String objectName, final String receiver) {
		try {
			OnReplaceSubscriptionListener listener = new OnReplaceSubscriptionListener() {

				@Override
				public void onReplaceSubscription(IAPResult iapResult, Purchase purchase) {
					JSONObject response = new JSONObject();

					int code = iapResult.getResponse();
					String msg = iapResult.getMessage();

					try {
						response.put(RES_CODE, code);
						response.put(RES_MSG, msg);

						if (iapResult.isSuccess() && purchase != null) {
							IAP.logIAP(TAG, "purchase : " + purchase.toJSONString());
							response.put(RES_PURCHASE, PurchaseImpl.getJSONObject(purchase).toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					IAP.logIAP(TAG, "Android sendmessage : " + response.toString());
					UnityPlayer.UnitySendMessage(objectName, receiver, response.toString());
				}
			};

			IAP.logIAP(TAG, String.format("Android recvmessage : %s, %s, %s", oldSkuId, skuId, receiver));
			IAP.replaceSubscription(activity, oldSkuId, skuId, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards data's own JSON text unchanged; unlike most methods here it has no catch, so a null
	 * data or any thrown exception reaches the caller.
	 */
	public void onStartPurchaseDelegate(final PurchaseStartData data, final String objectName, final String receiver) {
		IAP.logIAP(TAG, "onStartPurchaseDelegate is called");
		IAP.logIAP(TAG, "Android sendmessage : " + data.toJSONString());
		UnityPlayer.UnitySendMessage(objectName, receiver, data.toJSONString());
	}

	/**
	 * Two Unity methods are involved: receiver gets a message on each promo broadcast, while the
	 * registration result, OK or INITIALIZE_FAIL, always goes to the method named by error.
	 */
	public void registerGooglePromoListener(final Activity activity, final String objectName, final String receiver, final String error) {
		try {
			IAP.logIAP(TAG, String.format("Android recvmessage : %s, %s", receiver, error));

			OnIabBroadcastListener listener = new OnIabBroadcastListener() {

				@Override
				public void receivedBroadcast() {
					// The broadcast carries no payload, so an empty string is sent.
					UnityPlayer.UnitySendMessage(objectName, receiver, "");
					IAP.logIAP(TAG, "Android sendmessage : promo notification");
					IAP.logIAP(TAG, String.format("Android sendmessage : %s, %s", objectName, receiver));
				}
			};

			JSONObject response = new JSONObject();

			int code = IAPResult.IAPResponse.RESPONSE_OK.getResponse();
			String msg = IAPResult.IAPResponse.RESPONSE_OK.getMessage();

			boolean isRegister = IAP.registerGooglePromoListener(activity, listener);

			if (!isRegister) {
				code = IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse();
				msg = IAPResult.IAPResponse.INITIALIZE_FAIL.getMessage();
			}

			try {
				response.put(RES_CODE, code);
				response.put(RES_MSG, msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			IAP.logIAP(TAG, "Android sendmessage : " + response.toString());
			UnityPlayer.UnitySendMessage(objectName, error, response.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Has no catch, so exceptions from IAP reach the caller.
	 */
	public void unregisterGooglePromoListener(final Activity activity) {
		IAP.logIAP(TAG, "Android recvmessage : unregisterGooglePromoListener");
		IAP.unregisterGooglePromoListener(activity);
	}
}
