package net.zalvovan.m.billing.raven.refer;

/**
 * Result of an SDK call: a response code and its message. 0 is success; the other codes are
 * either an IAPResponse or a code the billing server answered with.
 */
public class IAPResult {

	public enum IAPResponse {
		RESPONSE_OK(0, "Success"),
		PARAMETER_INVALIDATE(1001, "Invalid parameter"),
		NO_SUPPORTED_API(1002, "Not supported API"),
		EXCEPTION_OCCURE(1003, "Exception occurred"),
		INITIALIZE_FAIL(1004, "Initialize failed"),
		NO_DATA(1005, "No data"),
		MARKET_ERROR(1006, "Market error"),
		PURCHASE_CANCELD(1007, "Purchase canceled"),
		BILL_VERIFY_ERROR(1008, "Billing server verify error"),
		BILL_SERVER_ERROR(1009, "Billing server error"),
		BILL_REGIST_ERROR(1010, "Billing server regist error"),
		GAME_CALLBACK(1011, "Purchase handed to the game");

		private final int response;
		private final String message;

		IAPResponse(int response, String message) {
			this.response = response;
			this.message = message;
		}

		public int getResponse() { return response; }
		public String getMessage() { return message; }

		/** The message of a known code; a server code gets a generic one. */
		public static String getMessage(int response) {
			for (IAPResponse r : values()) {
				if (r.response == response)
					return r.message;
			}
			return "Response code " + response;
		}
	}

	private final int response;
	private final String message;

	public IAPResult(IAPResponse response) {
		this(response.getResponse(), response.getMessage());
	}

	public IAPResult(int response) {
		this(response, IAPResponse.getMessage(response));
	}

	public IAPResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() { return response; }
	public String getMessage() { return message; }
	public boolean isSuccess() { return response == IAPResponse.RESPONSE_OK.getResponse(); }
}
