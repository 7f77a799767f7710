// Stand-in for the NAVER App Store in-app billing SDK: a product's details.
package com.naver.android.appstore.iap;

public class Product {
    public enum ProductType { ONE_OFF, MANAGED }

    private final String productCode;
    private final ProductType productType;

    Product(String productCode, ProductType productType) {
        this.productCode = productCode;
        this.productType = productType;
    }

    public String getProductCode() { return productCode; }
    public ProductType getProductType() { return productType; }
}
