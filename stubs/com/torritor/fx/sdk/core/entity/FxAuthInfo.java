// Stand-in for the FX game SDK, which cannot be had here: just what the demo app calls.
package com.torritor.fx.sdk.core.entity;

public class FxAuthInfo {
    private final String authorizeCode;
    private final String gameId;
    private final String gameSecret;
    private final String channel;
    private final String extInfo;

    public FxAuthInfo(String authorizeCode, String gameId, String gameSecret, String channel, String extInfo) {
        this.authorizeCode = authorizeCode;
        this.gameId = gameId;
        this.gameSecret = gameSecret;
        this.channel = channel;
        this.extInfo = extInfo;
    }

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameSecret() {
        return gameSecret;
    }

    public String getChannel() {
        return channel;
    }

    public String getExtInfo() {
        return extInfo;
    }
}
