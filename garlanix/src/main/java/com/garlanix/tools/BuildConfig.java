package com.garlanix.tools;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
