/*
 * Mutable holder of the player's role and zone names, passed to OnUserInfoGet; both stay null
 * until set.
 */
package com.pellalix.channelagent;

/** The engine's player: role and zone names. */
public class UserInfo {
    private String roleName;
    private String zoneName;

    public String GetRoleName() {
        return roleName;
    }

    public void SetRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String GetZoneName() {
        return zoneName;
    }

    public void SetZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
