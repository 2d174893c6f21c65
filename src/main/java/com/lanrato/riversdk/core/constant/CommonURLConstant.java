package com.lanrato.riversdk.core.constant;

/**
 * Base of each channel's URL constants (GM99URLConstant). It holds no members: every host and
 * path the code reads is declared in the channel's own class.
 */
public class CommonURLConstant {
}
