package com.tordetec.BEEASHRAE;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
