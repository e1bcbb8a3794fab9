package com.mm.android.direct.gdmssphoneLite;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
