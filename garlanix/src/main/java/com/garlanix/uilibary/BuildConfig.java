package com.garlanix.uilibary;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
