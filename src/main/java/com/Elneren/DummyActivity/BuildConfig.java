package com.Elneren.DummyActivity;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
