/*
 * Holds a Cipher transformation name plus the Base64-encoded key and IV that SimpleCrypto decodes.
 * The constructor copies each string, so none of the three may be null.
 */
package net.zalvovan.m.billing.raven.helper;

public class CipherOption {
	private String algorithm;
	private String key;
	private String iv;
	
	public CipherOption(String algorithm, String key, String iv) {
		this.algorithm = new String(algorithm);
		this.key = new String(key);
		this.iv = new String(iv);
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public String getKey() {
		return key;
	}

	public String getIV() {
		return iv;
	}
}
