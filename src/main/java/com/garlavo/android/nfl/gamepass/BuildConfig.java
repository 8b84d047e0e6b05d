package com.garlavo.android.nfl.gamepass;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
