/*
 * Immutable triple of open id, access token and login type, built anew by each session's
 * loginInfo().
 */
package com.tencent.grobot.biz.xy;

/** How the player logged in. */
public class XYLoginInfo {
    public final String openid;
    public final String accessToken;
    public final int loginType;

    public XYLoginInfo(String openid, String accessToken, int loginType) {
        this.openid = openid;
        this.accessToken = accessToken;
        this.loginType = loginType;
    }
}
