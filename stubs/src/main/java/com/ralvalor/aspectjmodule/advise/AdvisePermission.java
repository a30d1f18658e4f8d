// Stand-in for the aspect module's permission advice: requests the annotation's permissions that
// are not granted, and runs the method once all are.
package com.ralvalor.aspectjmodule.advise;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.ralvalor.aspectjmodule.annotation.XdjaPermission;

import org.aspectj.lang.ProceedingJoinPoint;

import java.util.ArrayList;
import java.util.List;

public class AdvisePermission {

    private static final AdvisePermission instance = new AdvisePermission();

    public static AdvisePermission aspectOf() {
        return instance;
    }

    public Object weavePermission(ProceedingJoinPoint joinPoint, XdjaPermission permission) throws Throwable {
        Activity activity = (Activity) joinPoint.getThis();
        List<String> missing = new ArrayList<>();
        for (String p : permission.permissions()) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) return joinPoint.proceed();
        activity.requestPermissions(missing.toArray(new String[0]), 0);
        return null;
    }
}
