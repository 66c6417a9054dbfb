package com.cyvarex.www.timestamper;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
