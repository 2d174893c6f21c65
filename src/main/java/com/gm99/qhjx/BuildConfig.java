package com.gm99.qhjx;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
