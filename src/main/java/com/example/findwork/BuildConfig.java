package com.example.findwork;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
