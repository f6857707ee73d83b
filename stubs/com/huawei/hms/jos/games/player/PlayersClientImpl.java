// Stand-in for the game service's players: fails with 7018 before init and with 2002 when nobody is
// signed in; else the signed-in account as a new level-1 player with a fresh token, a timestamp
// and a signature of them.
package com.huawei.hms.jos.games.player;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

import java.util.UUID;

public class PlayersClientImpl {
    public Task<Player> getCurrentPlayer() {
        AuthHuaweiId account = HuaweiIdAuthManager.account;
        if (JosApps.appParams == null) {
            return Task.failure(new ApiException(new Status(7018, null), "game service not initialised"));
        }
        if (account == null) {
            return Task.failure(new ApiException(new Status(2002, null), "nobody is signed in"));
        }
        String token = UUID.randomUUID().toString();
        String ts = String.valueOf(System.currentTimeMillis());
        // A local name-based UUID of the open id, timestamp and token, not a signature from the
        // game server.
        String sign = UUID.nameUUIDFromBytes((account.getOpenId() + ts + token).getBytes()).toString();
        return Task.success(new Player(account.getDisplayName(), account.getOpenId(), 1, ts, sign, token));
    }

    public Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId) {
        return Task.success(new PlayerExtraInfo());
    }
}
