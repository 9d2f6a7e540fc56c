package com.vallarix.assa;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
