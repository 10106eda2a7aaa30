// Stand-in for Huawei's mobile services (HMS Core), which no registry here serves.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
