// Stand-in for Huawei's mobile services (HMS Core), which no registry here serves. The sign-in
// screen's answer: {"statusCode": 0, "huaweiId": {"openId": ..., "displayName": ..., "realName":
// true, "adult": true, "minutesToday": 0}}.
package com.huawei.hms.support.hwid.result;

import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiIdAuthResult {
    private Status status;
    private AuthHuaweiId huaweiId;

    public HuaweiIdAuthResult() {
    }

    public HuaweiIdAuthResult(Status status, AuthHuaweiId huaweiId) {
        this.status = status;
        this.huaweiId = huaweiId;
    }

    public HuaweiIdAuthResult fromJson(String json) throws JSONException {
        JSONObject jObject = new JSONObject(json);
        status = new Status(jObject.getInt("statusCode"));
        JSONObject id = jObject.optJSONObject("huaweiId");
        huaweiId = id == null ? null : AuthHuaweiId.fromJson(id);
        return this;
    }

    public String toJson() throws JSONException {
        return new JSONObject().put("statusCode", status.getStatusCode())
                .put("huaweiId", huaweiId == null ? null : huaweiId.toJson()).toString();
    }

    public Status getStatus() {
        return status;
    }

    public AuthHuaweiId getHuaweiId() {
        return huaweiId;
    }
}
