// Stand-in for Huawei's mobile services (HMS Core), which no registry here serves.
package com.huawei.hms.jos.games;

public interface GameTrialProcess {
    void onTrialTimeout();

    void onCheckRealNameResult(boolean isRealName);
}
