package com.quaravio.base.userpayment;

import java.util.List;

/**
 * The server's user info: the account and the platform accounts linked to it.
 */
public class KonguUserInfoResult {
    public String gameId;
    public long gameAccountId;
    public String saveGameId;
    public long saveId;
    public List<KonguPlatformAccountInfo> platformAccountInfos;

    public long kongugetGameAccountId() {
        return gameAccountId;
    }

    public List<KonguPlatformAccountInfo> kongugetPlatformAccountInfos() {
        return platformAccountInfos;
    }
}
