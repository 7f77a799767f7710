/*
 * Hosts a web payment page inside an Activity and reports one final result code to the caller.
 * startSelfPay checks the transaction data, stores the caller's callback in a static pool under a
 * generated id, and starts this Activity with the data, environment, id and remain prefix as
 * extras. onCreate restores those extras, builds the transaction and web helper, runs the remain
 * flow, and then loads the front URL with query parameters. The page calls back through
 * PaymentBridge to request a purchase, close the view or close the app, and purchase results go
 * back to the page through responsePay.
 */
package net.zalvovan.m.billing.raven.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.billing.raven.helper.DeviceManager;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.helper.WvHelper;
import net.zalvovan.m.billing.raven.helper.WvHelperListener;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.TransactionData;

public class PayView extends Activity
{
	private static final String TAG = "PayView";

	/**
	 * Holds the caller from the most recent startSelfPay; finishedApp finishes it along with this
	 * Activity.
	 */
	private static Activity mActivity;
	/**
	 * The launched instance gets only the id through its Intent, so it uses this static map to
	 * find the caller's callback; finishedActivity removes the entry after calling it.
	 */
	private static Map<Long, OnPayCallback> vPayCallbacks = new HashMap<Long, OnPayCallback>(); // callback pool
	private PayTransaction mPayTransaction;
	
	private WvHelper mHelper;
	private PaymentBridge mBridge;
	private HelperListener mHelperListener;
	private PayEnvironment mEnvironment;
	private TransactionData mTransactionData;
	/**
	 * Used when the "remain" extra is absent, and passed to startRemainFlow.
	 */
	private char mRemainPrefix = '0';
	private long mIdentifer = 0L;
	/**
	 * Lets onPaymentFinish attach the web view only on its first call.
	 */
	private boolean isLaunched = false;
	/**
	 * Only finishedActivity sets this; onDestroy reads it to decide whether to end the process.
	 */
	private boolean isNormalClose = false;

	public static void startSelfPay(Activity activity, PayEnvironment config, TransactionData transactionData, 
			char remainPrefixReplacement, OnPayCallback callback) {
		// This id is the pool key and travels to the new instance as the "id" extra.
		long payIdentifer = Utility.generateTransactionId(9);
		vPayCallbacks.put(payIdentifer, callback);
		mActivity = activity;
		
		try {
			// If any of the four fields is empty, the callback gets PARAMETER_INVALIDATE straight
			// away and no Activity starts.
			if (Utility.isEmpty(transactionData.getStoreType()) || Utility.isEmpty(transactionData.getGameCode()) || 
					Utility.isEmpty(transactionData.getPlatformId()) || Utility.isEmpty(transactionData.getPlatformCode())) {
				if (callback != null) {
					callback.onPay(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), null);
					IAP.logIAP(TAG, "transactionData parameter error.");
				}
			} else {
				Intent i = new Intent(activity, PayView.class);
				i.putExtra("tdata", transactionData.toJSONString());
				// Sent as a Serializable; checkingIntentData reads it back with getSerializable.
				i.putExtra("env", config);
				i.putExtra("id", payIdentifer);
				i.putExtra("remain", remainPrefixReplacement);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(i);
			}
		} catch (Exception e) {
			// Any exception here, including a null transactionData, is reported as
			// INITIALIZE_FAIL.
			if (callback != null)
				callback.onPay(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL), IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		IAP.logIAP(TAG, "PayView onCreate");
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			// When the extras fail to check, neither setup nor the pay flow runs.
			if (checkingIntentData(b)) {
				// This has to run before launchPayFlow, because it creates mPayTransaction and
				// mHelper.
				prepareActivty();
				launchPayFlow();
			}
		} else {
			finishedActivity(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPayTransaction != null) {
			mPayTransaction.finalize();
			mPayTransaction = null;
		}
		// If the environment is not closable and the Activity is destroyed by any path other than
		// finishedActivity, the whole process exits.
		if (mEnvironment != null && !mEnvironment.isClosable() && !isNormalClose) System.exit(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// A non-closable environment ignores Back; otherwise Back ends the flow as
		// PURCHASE_CANCELD.
		if (!mEnvironment.isClosable()) return;
		finishedActivity(IAPResult.IAPResponse.PURCHASE_CANCELD.getResponse());
	}

	/**
	 * Returns true only when "tdata" is non-empty and parses and "env" is present; any exception
	 * gives false. A missing "id" reads as 0.
	 */
	private boolean checkingIntentData(Bundle b) {
		try {
			String strData = b.getString("tdata");
			if (strData != null && strData.length() > 0) {
				mTransactionData = TransactionData.getObject(strData);
				mEnvironment = (PayEnvironment) b.getSerializable("env");
				if (mEnvironment == null) return false;
				mRemainPrefix = b.getChar("remain", '0');
				mIdentifer = b.getLong("id");
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	private void prepareActivty() {
		try {
			mPayTransaction = PayTransaction.newInstance(mEnvironment);
			mHelper = new WvHelper(this);
			mBridge = new PaymentBridge(this);
			mHelperListener = new HelperListener();
			mHelper.init(this, mHelperListener, false, true);
			// The page's JavaScript sees mBridge under the name "IAP".
			mHelper.enableJavascriptInterface(mBridge, "IAP");
			
			// This layout starts empty; the web view is added later in onPaymentFinish.
			LinearLayout layout = new LinearLayout(this);
			layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			setContentView(layout);
		} catch (Exception e) {
			e.printStackTrace();
			finishedActivity(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse());
		}
	}

	private void finishedActivity(int response) {
		// Looks up the callback by this instance's id, delivers the code with its message, then
		// removes it so that a second call reports nothing.
		if (vPayCallbacks.get(mIdentifer) != null) {
			IAPResult result = new IAPResult(response, IAPResult.IAPResponse.getMessage(response));
			vPayCallbacks.get(mIdentifer).onPay(result, result.getResponse(), null);
			vPayCallbacks.remove(mIdentifer);
		}
		// Set before finish() so that onDestroy does not exit the process.
		isNormalClose = true;
		finish();
	}

	/**
	 * Finishes this Activity and the caller, brings up the home screen, and kills this process
	 * from a background thread after 300 ms.
	 */
	private void finishedApp() {
		finish();
		if (mActivity != null) {
			IAP.logIAP(TAG, "Finish App... " + mActivity);
			mActivity.finish();
		}
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}).start();
	}

	private void launchPayFlow() {
		// The page loads after the remain flow whatever that flow's result is; the result is only
		// logged.
		mPayTransaction.startRemainFlow(this, mTransactionData, mRemainPrefix, new OnPayCallback() {
			@Override
			public void onPay(IAPResult result, int originCode, String originData) {
				IAP.logIAP(TAG, "remain : " + result.getMessage());
				launchPayView();
			}
		});
	}

	private void launchPayView() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gameCd", mTransactionData.getGameCode());
		params.put("userAccount", mTransactionData.getPlatformId());
		params.put("storeType", mTransactionData.getStoreType()); 
		params.put("osCd", "AOS");
		params.put("languageCd", DeviceManager.getDeviceInfo(mTransactionData.getStoreType(), this).getCultureCode());
		
		// Only the exact SCREEN_ORIENTATION_LANDSCAPE value sends "L"; every other requested
		// orientation sends "P".
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			params.put("orientaion", "L");
		else
			params.put("orientaion", "P");

		mHelper.purchaseWithGetData(mEnvironment.getFrontUrl(), params);
	}

	/* Called from the JavaScript bridge */
	private void purchase(String itemId, String fraudTid) {
		// Stored on the transaction so responsePay can send the same id back to the page.
		mTransactionData.addParam("fraudTid", fraudTid);
		mTransactionData.setItemId(itemId);
		mPayTransaction.startPayFlow(this, mTransactionData, new OnPayCallback() {
			@Override
			public void onPay(IAPResult result, int originCode, String originData) {
				IAP.logIAP(TAG, "pay : " + result.getMessage());
				// Maps the result to a page code: success gives SDK.PS, BILL_VERIFY_ERROR gives
				// SDK.PF_01, and anything else gives SDK.PF.
				if (result.isSuccess()) {
					responsePay("SDK.PS");
				} else if (result.getResponse() == IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse()) {
					responsePay("SDK.PF_01");
				} else {
					responsePay("SDK.PF");
				}
			}
		});
	}

	private void showMessage(String message) {
		try {
			mHelper.execJavaScript("showMessage", message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void responsePay(String resultString) {
		try {
			String tid = mTransactionData.getParam("fraudTid");
			// Calls the page's responsePay with the code and the stored fraudTid, or with an empty
			// string when none was stored.
			mHelper.execJavaScript("responsePay", resultString, tid == null ? "" : tid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * JavaScript interface methods do not run on the UI thread. Each method here posts its work to
	 * a Handler built with the no-argument constructor, which binds to the Looper of the thread
	 * that built it. PaymentBridge is created from onCreate, so that work runs on the main thread.
	 */
	public class PaymentBridge 
	{
		private final Handler handler;
		private Context mContext;

		PaymentBridge(Context context) {
			handler = new Handler();
			mContext = context;
		}

		@JavascriptInterface
		public void requestPay(final String itemId, final String payLoad) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					purchase(itemId, payLoad);
				}
			});
		}

		@JavascriptInterface
		public void closeView() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					IAP.logIAP(TAG, "closeView form javascript");
					finishedActivity(IAPResult.IAPResponse.RESPONSE_OK.getResponse());
				}
			});
		}

		@JavascriptInterface
		public void closeApp() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					IAP.logIAP(TAG, "closeApp form javascript");
					finishedApp();
				}
			});
		}
	}

	/**
	 * Receives web helper events: an error ends the Activity with EXCEPTION_OCCURE, and the first
	 * finish event shows the web view.
	 */
	private class HelperListener implements WvHelperListener 
	{
		@Override
		public void onInitialize(WvHelperResponse response, String message) {
			IAP.logIAP(TAG, "Payment init " + response.getResponse() + "|" + response.getMessage());
		}

		@Override
		public void onPaymentError(WvHelperResponse response, String url) {
			IAP.logIAP(TAG, "Payment Error " + response.getResponse() + "|" + response.getMessage());
			finishedActivity(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse());
		}

		@Override
		public void onPaymentFinish(WvHelperResponse response, String message) {
			IAP.logIAP(TAG, "Payment finish : " + message);
			if (!isLaunched) {
				// mHelper is attached as the content view here, so it stays off screen until the
				// first page finish.
				addContentView(mHelper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				isLaunched = true;
			}
		}

		@Override
		public void onPaymentComplete(WvHelperResponse response, String message) {
		}
	}
}
