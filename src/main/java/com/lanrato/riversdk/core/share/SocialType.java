package com.lanrato.riversdk.core.share;

/**
 * The social app a share goes to.
 */
public enum SocialType {
    FACEBOOK_TYPE, MESSENGER_TYPE, LINE_TYPE
}
