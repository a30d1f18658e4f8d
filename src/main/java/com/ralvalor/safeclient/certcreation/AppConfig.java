/*
 * Exposes the one running Application through a static field, so code with no context of its own,
 * such as DatabaseManager, can still reach the app's files, and turns the saved settings into the
 * text of the chosen algorithm.
 */
package com.ralvalor.safeclient.certcreation;

import android.app.Application;

import com.ralvalor.safeclient.certcreation.config.AlgType;
import com.ralvalor.safeclient.certcreation.databases.ServerSettingConfig;
import com.ralvalor.safeclient.certcreation.util.SharePreferencesUtil;

/**
 * The module's Application: gives the singletons an app context and reads the saved settings.
 */
public class AppConfig extends Application {

    /**
     * Null until the platform runs onCreate, so getInstance() returns null before that.
     */
    private static AppConfig instance;

    public static AppConfig getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The certificate algorithm chosen on the settings screen, or null while none is saved.
     */
    public String getCaAlg() {
        ServerSettingConfig config = (ServerSettingConfig) SharePreferencesUtil.getObject(this, "config");
        if (config == null || config.cert_alg == -1) return null;
        // cert_alg is an index into AlgType.list, so 1 gives its second entry, "SM2".
        return AlgType.list.get(config.cert_alg).getContent();
    }
}
