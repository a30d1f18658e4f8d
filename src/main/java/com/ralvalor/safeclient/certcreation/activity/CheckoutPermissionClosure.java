/*
 * Carries the activity and join point built by ConfigActivity.checkoutPermission. When the
 * permission advice proceeds, run reads them from state slots 0 and 1, calls
 * checkoutPermissionBody with them and returns null.
 */
package com.ralvalor.safeclient.certcreation.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Runs the original body of ConfigActivity.checkoutPermission for the permission advice.
public class CheckoutPermissionClosure extends AroundClosure {
    public CheckoutPermissionClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        ConfigActivity.checkoutPermissionBody((ConfigActivity) state[0], (JoinPoint) state[1]);
        return null;
    }
}
