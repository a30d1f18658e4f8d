/*
 * Shows a string resource as a short toast; BaseActivity uses it for request outcomes.
 */
package com.ralvalor.safeclient.certcreation.util;

import android.content.Context;
import android.widget.Toast;

public class ModuleToast {

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
