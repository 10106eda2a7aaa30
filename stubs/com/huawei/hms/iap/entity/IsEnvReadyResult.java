// Stand-in for Huawei's in-app purchases, which no registry here serves.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
    private final int accountFlag;

    public IsEnvReadyResult(int accountFlag) {
        this.accountFlag = accountFlag;
    }

    public int getAccountFlag() {
        return accountFlag;
    }
}
