package com.hp.pfm.sauce2ylds.activitys;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
