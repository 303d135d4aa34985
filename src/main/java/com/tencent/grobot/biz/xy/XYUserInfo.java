/*
 * Immutable snapshot of role id, user name, area id and partition id, built anew by each session's
 * userInfo() from its XY fields.
 */
package com.tencent.grobot.biz.xy;

/** The player's role in the game. */
public class XYUserInfo {
    public final String roleId;
    public final String userName;
    public final int areaId;
    public final String partitionId;

    public XYUserInfo(String roleId, String userName, int areaId, String partitionId) {
        this.roleId = roleId;
        this.userName = userName;
        this.areaId = areaId;
        this.partitionId = partitionId;
    }
}
