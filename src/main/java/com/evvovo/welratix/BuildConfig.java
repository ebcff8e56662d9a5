package com.evvovo.welratix;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
