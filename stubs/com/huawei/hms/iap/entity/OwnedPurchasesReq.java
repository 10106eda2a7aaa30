// Stand-in for Huawei's in-app purchases, which no registry here serves. The stand-in lists every
// owned purchase on one page, so the continuation token is not read.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int priceType;
    private String continuationToken;

    public void setPriceType(int priceType) {
        // Never read here; HMS filters by it.
        this.priceType = priceType;
    }

    public void setContinuationToken(String continuationToken) {
        this.continuationToken = continuationToken;
    }
}
