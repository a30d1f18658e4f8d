package com.ralvalor.safeclient.certcreation.databases;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

/**
 * The settings of the settings screen. Each choice is the index of its option in its list, -1
 * while none is chosen.
 */
public class ServerSettingConfig implements Serializable {

    public int liveCompany = -1;
    public int ocrCompany = -1;
    public int nfcCompany = -1;
    public int containerNum = -1;
    public int certType = -1;
    public int isSupportCertContentUpdate = -1;
    public int cert_alg = -1;
    public int certRule = -1;
    public int allowVHSM = -1;
    public int cityName = -1;
    public String ip;
    public String port;
    public String nfcServerIP;
    public String nfcServerPort;

    /**
     * Inserts these settings as a row of the app database's table ServerSettingConfig.
     */
    public void save() {
        ContentValues values = new ContentValues();
        values.put("liveCompany", liveCompany);
        values.put("ocrCompany", ocrCompany);
        values.put("nfcCompany", nfcCompany);
        values.put("containerNum", containerNum);
        values.put("certType", certType);
        values.put("isSupportCertContentUpdate", isSupportCertContentUpdate);
        values.put("cert_alg", cert_alg);
        values.put("certRule", certRule);
        values.put("allowVHSM", allowVHSM);
        values.put("cityName", cityName);
        // A null address is stored as SQL NULL.
        values.put("ip", ip);
        values.put("port", port);
        values.put("nfcServerIP", nfcServerIP);
        values.put("nfcServerPort", nfcServerPort);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Each call adds a new row and leaves earlier ones; insert reports a failure by returning
        // -1 instead of throwing.
        db.insert("ServerSettingConfig", null, values);
        db.close();
    }
}
