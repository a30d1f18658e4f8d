// Stand-in for the aircert library's ModuleLog: writes to android.util.Log.
package com.aircert.util;

import android.util.Log;

public class ModuleLog {

    private static final String TAG = "certcreation";

    public static void e(Object message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void d(Object message) {
        Log.d(TAG, String.valueOf(message));
    }
}
