package com.evvivo.native_android_sdk;

/**
 * Wrapper class for all resources
 */
public final class R {

    private R() {
    }

    public static final class mipmap {

        private mipmap() {
        }

        public static final int ic_launcher = 2131623936;
    }

    public static final class string {

        private string() {
        }

        public static final int app_name = 2131820811;
    }
}
