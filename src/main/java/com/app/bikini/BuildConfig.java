package com.app.bikini;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
