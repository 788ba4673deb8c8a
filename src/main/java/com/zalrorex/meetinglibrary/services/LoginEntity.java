/*
 * Immutable bundle of the server address, user identity and auth account and password used to log
 * in to the video server.
 */
package com.zalrorex.meetinglibrary.services;

/**
 * 登录视频服务器所需的信息。
 */
public class LoginEntity {
    private final String server;
    private final String userID;
    private final String nickName;
    private final String authAccount;
    private final String authPswd;

    /**
     * Values are stored as given, without checks, and any of them may be null.
     */
    public LoginEntity(String server, String userID, String nickName, String authAccount, String authPswd) {
        this.server = server;
        this.userID = userID;
        this.nickName = nickName;
        this.authAccount = authAccount;
        this.authPswd = authPswd;
    }

    public String getServer() {
        return server;
    }

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAuthAccount() {
        return authAccount;
    }

    public String getAuthPswd() {
        return authPswd;
    }

    @Override
    public String toString() {
        // Lists only server, userID and nickName, leaving authAccount and authPswd out of the
        // string.
        return "LoginEntity{server='" + server + "', userID='" + userID + "', nickName='" + nickName + "'}";
    }
}
