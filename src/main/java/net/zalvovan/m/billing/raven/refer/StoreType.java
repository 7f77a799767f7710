package net.zalvovan.m.billing.raven.refer;

/** The stores the SDK knows, by the store code IAPFactory and the billing server use. */
public enum StoreType {
	GooglePlay("GooglePlay"),
	NStore("NStore");

	private final String type;

	StoreType(String type) {
		this.type = type;
	}

	public String getType() { return type; }

	@Override
	public String toString() { return type; }
}
