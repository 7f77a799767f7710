// Stand-in for the NAVER App Store in-app billing SDK: a product code the store does not know.
package com.naver.android.appstore.iap;

public class InvalidProduct {
    private final String productCode;

    InvalidProduct(String productCode) {
        this.productCode = productCode;
    }

    public String getProductCode() { return productCode; }
}
