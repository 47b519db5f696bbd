package com.galmelia.cs_home;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
