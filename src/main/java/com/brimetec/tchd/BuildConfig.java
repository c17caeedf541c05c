package com.brimetec.tchd;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
