package com.garlavo.android.tablet.nfl.preseasonlive;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
