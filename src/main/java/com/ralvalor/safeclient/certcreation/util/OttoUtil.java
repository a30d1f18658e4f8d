/*
 * Holds the one bus that screens register on; postAuthResult hands an AuthResultEvent to every
 * subscriber registered at that moment, before it returns.
 */
package com.ralvalor.safeclient.certcreation.util;

import com.ralvalor.safeclient.certcreation.event.AuthResultEvent;
import com.squareup.otto.Bus;

/**
 * The app's one Otto bus; posts are accepted on the main thread only.
 */
public class OttoUtil {

    private static final Bus bus = new Bus();

    public static Bus getBus() {
        return bus;
    }

    public static void postAuthResult(AuthResultEvent event) {
        bus.post(event);
    }
}
