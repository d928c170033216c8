package com.briveno.aquaconnect;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
