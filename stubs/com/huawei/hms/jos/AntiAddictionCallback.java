// Stand-in for Huawei's mobile services (HMS Core), which no registry here serves.
package com.huawei.hms.jos;

public interface AntiAddictionCallback {
    void onExit();
}
