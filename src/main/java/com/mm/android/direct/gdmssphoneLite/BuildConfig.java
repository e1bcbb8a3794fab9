package com.mm.android.direct.gdmssphoneLite;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    /** The edition of this build (Lite, Plus, Pad, EasyViewerLite, EasyViewerPlus). */
    public final static String Mode = "Lite";
}
