/*
 * Carries the chosen ConfigBean itself, not its index, from the dialog to whichever screen
 * subscribes.
 */
package com.ralvalor.safeclient.certcreation.event;

import com.ralvalor.a3rdplugin.demo.ConfigBean;

/**
 * One option chosen in a ConfigDialog.
 */
public class ChooseConfigEvent {

    private final ConfigBean config;

    public ChooseConfigEvent(ConfigBean config) {
        this.config = config;
    }

    public ConfigBean getConfig() {
        return config;
    }
}
