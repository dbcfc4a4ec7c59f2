package com.valdatra.meter3;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
