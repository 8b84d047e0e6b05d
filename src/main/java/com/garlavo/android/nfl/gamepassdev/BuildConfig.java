package com.garlavo.android.nfl.gamepassdev;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
