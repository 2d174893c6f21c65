package com.lanrato.riversdk.core.login.model;

/**
 * A saved account of the login screen's account list.
 */
public class UserInfo {
    private final String username;
    private final String pwd;

    public UserInfo(String username, String pwd) {
        this.username = username;
        this.pwd = pwd;
    }

    public String getUsername() {
        return username;
    }

    public String getPwd() {
        return pwd;
    }
}
