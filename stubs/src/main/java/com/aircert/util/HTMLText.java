// Stand-in for the aircert library's HTMLText: the permission dialog's message.
package com.aircert.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class HTMLText {

    public static String formatPermissionText(Context context, List<String> permissionNames) {
        return "请授予以下权限：" + TextUtils.join("、", permissionNames);
    }
}
