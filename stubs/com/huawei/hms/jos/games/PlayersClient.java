// Stand-in for Huawei's mobile services (HMS Core), which no registry here serves.
package com.huawei.hms.jos.games;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;

public interface PlayersClient {
    Task<Player> getCurrentPlayer();

    void setGameTrialProcess(GameTrialProcess process);

    Task<PlayerExtraInfo> getPlayerExtraInfo(String sessionId);

    Task<String> submitPlayerEvent(String playerId, String key, String eventType);

    Task<Void> savePlayerInfo(AppPlayerInfo info);
}
