package com.valsanix.paidsurveyapp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
