// Stand-in for Huawei's mobile services (HMS Core), which no registry here serves. Init succeeds.
package com.huawei.hms.jos;

import com.huawei.hmf.tasks.Task;

public class JosAppsClient {
    public Task<Void> init(AppParams appParams) {
        return Task.success(null);
    }
}
