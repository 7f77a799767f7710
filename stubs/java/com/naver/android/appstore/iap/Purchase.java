// Stand-in for the NAVER App Store in-app billing SDK: one paid purchase as the store reports it.
package com.naver.android.appstore.iap;

public class Purchase {
    private final String paymentSeq;
    private final String productCode;
    private final String developerPayload;
    private final String originalJson;
    private final String signature;

    Purchase(String paymentSeq, String productCode, String developerPayload, String originalJson, String signature) {
        this.paymentSeq = paymentSeq;
        this.productCode = productCode;
        this.developerPayload = developerPayload;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getPaymentSeq() { return paymentSeq; }
    public String getProductCode() { return productCode; }
    public String getDeveloperPayload() { return developerPayload; }
    public String getOriginalPurchaseAsJsonText() { return originalJson; }
    public String getSignature() { return signature; }
}
