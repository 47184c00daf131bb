/*
 * Holds login account data in public fields that are read and written directly, with no accessors
 * or checks.
 */
package com.ixvenor.hengmilk.modle.entity;

public class UserInfo {
    public String id;
    public String smaccount;
    public String smpass;
    public String mobile;
    public String username;
    public String sm_random;
    public String password;
    public String createName;
    public String createTime;
    public String updateName;
    public String updateTime;
    public String delstate;
    public boolean isRemerner;
    public boolean isAutoLogin;
    public boolean isLogin;

    public UserInfo(){

    }
    /**
     * Sets only id, smaccount, smpass and two of the flags. The other Strings stay null and
     * isLogin stays false.
     */
    public UserInfo(String id, String smaccount, String smpass, boolean
            isRemerner, boolean isAutoLogin) {
        this.id = id;
        this.smaccount = smaccount;
        this.smpass = smpass;
        this.isRemerner = isRemerner;
        this.isAutoLogin = isAutoLogin;
    }
}
