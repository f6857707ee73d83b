// Stand-in for the game service's player.
package com.huawei.hms.jos.games.player;

/**
 * Holds the values given to its constructor; each getter returns one unchanged, and nothing checks
 * the signature fields.
 */
public class Player {
    private final String displayName;
    private final String playerId;
    private final int level;
    private final String signTs;
    private final String playerSign;
    private final String accessToken;

    public Player(String displayName, String playerId, int level, String signTs, String playerSign, String accessToken) {
        this.displayName = displayName;
        this.playerId = playerId;
        this.level = level;
        this.signTs = signTs;
        this.playerSign = playerSign;
        this.accessToken = accessToken;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getPlayerId() {
        return this.playerId;
    }

    public int getLevel() {
        return this.level;
    }

    public String getSignTs() {
        return this.signTs;
    }

    public String getPlayerSign() {
        return this.playerSign;
    }

    public String getAccessToken() {
        return this.accessToken;
    }
}
