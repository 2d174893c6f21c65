package com.lanrato.riversdk.core.login.model;

/**
 * How the user logged in.
 */
public enum UserType {
    NULL_TYPE, NORMAL_TYPE, ANYNOMOUS_TYPE, FACEBOOK_TYPE;

    /**
     * The type of that name, NULL_TYPE for any other text.
     */
    public static UserType toUserType(String name) {
        for (UserType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return NULL_TYPE;
    }
}
