/*
 * Handles the "purchase" deep link. It turns the query into a TransactionData in mode "DL". It
 * then runs a remain check, then the pay flow, and after a bill verify error a second remain
 * check. It reports through OnSegmentCallback. A static flag and loading dialog shared by all
 * instances allow only one purchase at a time.
 */
package net.zalvovan.m.billing.raven.pay.deeplink.segment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.pay.PayEnvironment;
import net.zalvovan.m.billing.raven.pay.PayTransaction;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;
import net.zalvovan.m.billing.raven.pay.deeplink.BaseSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.ISegment;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.TransactionData;

public class PurchaseSegment extends BaseSegment implements ISegment
{
	private static final String TAG = "PurchaseSegment";
	/**
	 * Static, so one dialog and one flag are shared by every instance.
	 */
	private static ProgressDialog mLoading;
	private static boolean mInProgress = false;
	
	/**
	 * Returns false when a purchase is already running. The flag is set before any UI work, so it
	 * stays set, and the method still returns true, even if showing the dialog throws.
	 */
	private synchronized static boolean flagStartProgress(Activity activity) {
		if (mInProgress) return false;
		mInProgress = true;
		try {
			Utility.setActivityBackgroundColor(activity, Color.LTGRAY);
			mLoading = new ProgressDialog(activity);
			mLoading.setTitle(null);
			mLoading.setMessage("Loading...");
			mLoading.setIndeterminate(true);
			mLoading.setCancelable(false);
			mLoading.show();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Every end path of execute must call this, or later purchases are refused.
	 */
	private synchronized static void flagEndProgress() {
		mInProgress = false;
		if (mLoading != null && mLoading.isShowing()) mLoading.dismiss();
	}

	@Override
	public Map<String, String> getQueryParameters(Uri uriObj) {
		return super.getQueryParameters(uriObj);
	}

	@Override
	public Object convertQueryToObject(Map<String, String> queryMap) {
		// Works on a copy so that the removals below leave the caller's map unchanged.
		Map<String, String> m = new HashMap<String, String>(queryMap);
		// All five keys must be present and non-empty; worldId is optional.
		if (!m.containsKey("storeType") || !m.containsKey("gameCode") || !m.containsKey("productCode") || !m.containsKey("playerId")
				|| !m.containsKey("callbackUri")) {
			return null;
		}
		
		String storeType = m.remove("storeType");
		String gameCode = m.remove("gameCode");
		String productCode = m.remove("productCode");
		String playerId = m.remove("playerId");
		String callbackUri = m.remove("callbackUri");
		String worldId = m.remove("worldId");
		
		if (Utility.isEmpty(storeType) || Utility.isEmpty(gameCode) || Utility.isEmpty(productCode) || Utility.isEmpty(playerId)
				|| Utility.isEmpty(callbackUri)) {
			return null;
		}
		
		TransactionData t = new TransactionData(storeType, gameCode, playerId);
		t.setItemId(productCode);
		t.setModeFlag("DL");
		
		if (!Utility.isEmpty(worldId)) t.setWorldId(worldId);
		// Leftover keys go as JSON under "reserved"; for example, a query with an extra key x=1
		// leaves m with one entry, which becomes that param.
		if (m.size() > 0) t.addParam("reserved", Utility.mapToJsonString(m));
		return t;
	}

	@Override
	public void execute(Object activity, Object dataObj, Map<String, String> queryMap, final OnSegmentCallback callback) {
		if (dataObj == null || !(dataObj instanceof TransactionData)) {
			callback.onSegment(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), 
					"unknown objectData, need TransactionData object."), null);
			return;
		}
		
		final Activity a = (Activity) activity;
		
		if (!flagStartProgress(a)) {
			IAP.logIAP(TAG, "still in progress some skulist request.");
			callback.onSegment(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "still in progress some purchase request."), null);
			return;
		}
		
		final TransactionData transactionData = (TransactionData) dataObj;
		final PayTransaction payTransaction = PayTransaction.newInstance(getEnvironmentConfig(a));
		try {
			// The first remain check uses prefix '6'. Its result is only logged, and the pay flow
			// starts next whatever it returned.
			payTransaction.startRemainFlow(a, transactionData, '6', true, new OnPayCallback() {
				@Override
				public void onPay(final IAPResult resultRemain, int oriRemainRes, String oriRemainStr) {
					IAP.logIAP(TAG, "previous remain : " + resultRemain.getResponse() + ", " + resultRemain.getMessage());
					payTransaction.startPayFlow(a, transactionData, new OnPayCallback() {
						@Override
						public void onPay(final IAPResult resultPay, int oriPayRes, String oriPayStr) {
							// After a bill verify error, a second remain check runs. If it
							// succeeds with a count string above zero, the remain result is
							// reported in place of the pay failure. For example, "2" parses to 2 >
							// 0 and the remain result is reported; "0", an empty string or a
							// non-numeric value reports resultPay instead.
							if (oriPayRes == IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse()) {
								payTransaction.startRemainFlow(a, transactionData, '6', true, new OnPayCallback() {
									@Override
									public void onPay(IAPResult resultRemain, int oriRemainRes, String oriRemainStr) {
										flagEndProgress();
										try {
											if (resultRemain.isSuccess() && !Utility.isEmpty(oriRemainStr)) {
												if (Integer.parseInt(oriRemainStr) > 0) {
													callback.onSegment(resultRemain, null);
													return;
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										callback.onSegment(resultPay, null);
									}
								});
								
							} else {
								flagEndProgress();
								// For GAME_CALLBACK with non-empty data, the raw data is passed to
								// the caller under "transactionData".
								if (IAPResult.IAPResponse.GAME_CALLBACK.getResponse() == resultPay.getResponse() && !Utility.isEmpty(oriPayStr)) {
									final HashMap<String, String> params = new HashMap<String, String>();
									params.put("transactionData", oriPayStr);
									callback.onSegment(resultPay, params);
								} else {
									callback.onSegment(resultPay, null);
								}
							}
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Clears the flag so that a later purchase can start after a synchronous failure.
			flagEndProgress();
			callback.onSegment(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
		}
	}

	public PayEnvironment getEnvironmentConfig(Context ctx) {
		// Builds a fresh environment from the context on each call.
		return new PayEnvironment.Builder().build(ctx);
	}
}
