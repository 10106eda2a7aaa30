// Stand-in for Huawei's mobile services (HMS Core), which no registry here serves. Init succeeds
// unless a test's own call to setInitFailure gave the failure it is to report.
package com.huawei.hms.jos;

import com.huawei.hmf.tasks.Task;

public class JosAppsClient {
    private static Exception initFailure;

    public static void setInitFailure(Exception failure) {
        initFailure = failure;
    }

    public Task<Void> init(AppParams appParams) {
        return initFailure == null ? Task.<Void>success(null) : Task.<Void>failure(initFailure);
    }
}
