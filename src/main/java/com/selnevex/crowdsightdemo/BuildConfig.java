package com.selnevex.crowdsightdemo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
