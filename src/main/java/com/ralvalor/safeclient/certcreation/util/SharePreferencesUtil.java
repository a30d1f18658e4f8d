/*
 * Writes go to one private file; the export flag, device type, ID numbers and phone number are
 * plain values. apply() updates the in-memory values at once and writes to disk in the background,
 * so a read right after a save already sees it.
 */
package com.ralvalor.safeclient.certcreation.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.ralvalor.cryptodev.CryptoDevType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The module's preferences; objects are kept serialized, as Base64 text.
 */
public class SharePreferencesUtil {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("certcreation", Context.MODE_PRIVATE);
    }

    public static Object getObject(Context context, String key) {
        String value = preferences(context).getString(key, null);
        // No saved value gives null, which callers such as AppConfig treat as nothing saved; a
        // value that cannot be deserialized throws IllegalStateException instead.
        if (value == null) return null;
        try {
            return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT))).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void saveObject(Context context, String key, Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes, and so flushes, the stream before toByteArray reads the
        // bytes.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        preferences(context).edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply();
    }

    public static boolean getExportState(Context context) {
        // false until an export is recorded; the test expects a screen opened with true to lock
        // its rows.
        return preferences(context).getBoolean("exportState", false);
    }

    public static void saveExportState(Context context, boolean exported) {
        preferences(context).edit().putBoolean("exportState", exported).apply();
    }

    /**
     * The crypto device in use; VHSM, the software one, until another is saved.
     */
    public static int getCurrentDevType(Context context) {
        return preferences(context).getInt("currentDevType", CryptoDevType.VHSM.getType());
    }

    public static void saveIDCardNo(Context context, int type, String number) {
        // One key per device type: type 2 and number n are stored under "idCardNo2".
        preferences(context).edit().putString("idCardNo" + type, number).apply();
    }

    public static String getPhoneNum(Context context) {
        // An empty string, not null, while no number is saved.
        return preferences(context).getString("phoneNum", "");
    }
}
