// Stand-in for Huawei's mobile services (HMS Core), which no registry here serves. It answers from
// the signed-in account in SignInCenter and keeps the saved roles and open sessions in memory.
package com.huawei.hms.jos.games.player;

import android.os.Handler;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.game.common.SignInCenter;
import com.huawei.hms.jos.games.AppPlayerInfo;
import com.huawei.hms.jos.games.GameTrialProcess;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PlayersClientImpl implements PlayersClient {
    /** The status when no account is signed in. */
    public static final int NOT_SIGNED_IN = 7018;
    /** The status of a GAMEEND for a session that is not open. */
    public static final int NO_SESSION = 7006;
    private static GameTrialProcess trialProcess;
    private static final Map<String, AppPlayerInfo> savedInfo = new HashMap<String, AppPlayerInfo>();
    private static final Set<String> openSessions = new HashSet<String>();

    private static <T> Task<T> notSignedIn() {
        return Task.failure(new ApiException(new Status(NOT_SIGNED_IN)));
    }

    @Override
    public Task<Player> getCurrentPlayer() {
        final AuthHuaweiId account = SignInCenter.get().getAuthHuaweiId();
        if (account == null) {
            return notSignedIn();
        }
        // Only the real-name result is ever delivered, and onTrialTimeout is never called, whereas
        // HMS calls it when the trial time ends.
        if (!account.isRealName() && trialProcess != null) {
            final GameTrialProcess process = trialProcess;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    process.onCheckRealNameResult(false);
                }
            });
        }
        AppPlayerInfo info = getSavedInfo(account.getOpenId());
        // The level is the saved role's rank when that rank is one to nine digits, such as 12, and
        // 1 otherwise, not the level HMS reports for the player.
        int level = info != null && info.rank.matches("\\d{1,9}") ? Integer.parseInt(info.rank) : 1;
        String ts = String.valueOf(System.currentTimeMillis());
        // This is a hex hash of the open ID plus the timestamp, not a signature a server can
        // verify, as HMS gives.
        String sign = Integer.toHexString((account.getOpenId() + ts).hashCode());
        return Task.success(new Player(account.getOpenId(), account.getDisplayName(), level, ts, sign));
    }

    @Override
    public void setGameTrialProcess(GameTrialProcess process) {
        trialProcess = process;
    }

    @Override
    public Task<PlayerExtraInfo> getPlayerExtraInfo(String sessionId) {
        AuthHuaweiId account = SignInCenter.get().getAuthHuaweiId();
        if (account == null) {
            return notSignedIn();
        }
        return Task.success(new PlayerExtraInfo(account.isRealName(), account.isAdult(),
                account.getOpenId(), account.getMinutesToday()));
    }

    @Override
    public Task<String> submitPlayerEvent(String playerId, String key, String eventType) {
        if (SignInCenter.get().getAuthHuaweiId() == null) {
            return notSignedIn();
        }
        synchronized (openSessions) {
            if ("GAMEBEGIN".equals(eventType)) {
                String transactionId = UUID.randomUUID().toString();
                openSessions.add(transactionId);
                try {
                    return Task.success(new JSONObject().put("transactionId", transactionId).toString());
                } catch (JSONException e) {
                    return Task.failure(e);
                }
            }
            if (!openSessions.remove(key)) {
                return Task.failure(new ApiException(new Status(NO_SESSION)));
            }
        }
        return Task.success(UUID.randomUUID().toString());
    }

    @Override
    public Task<Void> savePlayerInfo(AppPlayerInfo info) {
        synchronized (savedInfo) {
            savedInfo.put(info.playerId, info);
        }
        return Task.success(null);
    }

    public static AppPlayerInfo getSavedInfo(String playerId) {
        synchronized (savedInfo) {
            return savedInfo.get(playerId);
        }
    }

    public static Set<String> getOpenSessions() {
        synchronized (openSessions) {
            return new HashSet<String>(openSessions);
        }
    }
}
