package net.zalvovan.m.billing.raven.helper;

/** Events of the pay web view: set up, a page that failed, a page that finished loading. */
public interface WvHelperListener {

	class WvHelperResponse {
		public static final int OK = 0;
		public static final int ERROR = 1;

		private final int response;
		private final String message;

		public WvHelperResponse(int response, String message) {
			this.response = response;
			this.message = message;
		}

		public int getResponse() { return response; }
		public String getMessage() { return message; }
	}

	void onInitialize(WvHelperResponse response, String message);

	void onPaymentError(WvHelperResponse response, String url);

	void onPaymentFinish(WvHelperResponse response, String message);

	void onPaymentComplete(WvHelperResponse response, String message);
}
