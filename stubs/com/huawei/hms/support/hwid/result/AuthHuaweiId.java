// Stand-in for Huawei's mobile services (HMS Core), which no registry here serves. An account
// carries the facts that the game services report: real name, adult, minutes played today.
package com.huawei.hms.support.hwid.result;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthHuaweiId {
    private final String openId;
    private final String displayName;
    private final boolean realName;
    private final boolean adult;
    private final int minutesToday;

    public AuthHuaweiId(String openId, String displayName, boolean realName, boolean adult, int minutesToday) {
        this.openId = openId;
        this.displayName = displayName;
        this.realName = realName;
        this.adult = adult;
        this.minutesToday = minutesToday;
    }

    static AuthHuaweiId fromJson(JSONObject json) throws JSONException {
        return new AuthHuaweiId(json.getString("openId"), json.optString("displayName"),
                json.optBoolean("realName", true), json.optBoolean("adult", true), json.optInt("minutesToday"));
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("openId", openId).put("displayName", displayName)
                .put("realName", realName).put("adult", adult).put("minutesToday", minutesToday);
    }

    public String getOpenId() {
        return openId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isRealName() {
        return realName;
    }

    public boolean isAdult() {
        return adult;
    }

    public int getMinutesToday() {
        return minutesToday;
    }
}
