/*
 * Gives callers a writable handle on the app's SQLite file, creating the settings table on first
 * open, and copies that file out for export. The helper gets its context from
 * AppConfig.getInstance(), so openDatabase needs the Application already created, and each caller
 * closes the handle it got. The export copies the file as it is on disk, so it holds the rows
 * save() inserted before it.
 */
package com.ralvalor.safeclient.certcreation.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.aircert.util.ModuleLog;
import com.ralvalor.safeclient.certcreation.AppConfig;
import com.ralvalor.safeclient.certcreation.activity.ConfigActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The app database certDataBase, which holds the exported settings.
 */
public class DatabaseManager {

    public static final String DATABASE_NAME = "certDataBase";

    private static final DatabaseManager instance = new DatabaseManager();

    public static DatabaseManager getInstance() {
        return instance;
    }

    public SQLiteDatabase openDatabase() {
        // A new helper on each call; onCreate runs only on the open that first creates the file.
        return new Helper(AppConfig.getInstance()).getWritableDatabase();
    }

    /**
     * Copies the database file to ConfigActivity.path; a failed copy is only logged.
     */
    public void exportDatabase2Sdcard(Context context) {
        File target = new File(ConfigActivity.path);
        try {
            // REPLACE_EXISTING lets a later export overwrite an earlier file instead of failing.
            Files.copy(context.getDatabasePath(DATABASE_NAME).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            ModuleLog.e(e);
        }
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Column names must match the keys ServerSettingConfig.save() puts, so a new setting
            // needs both changed.
            db.execSQL("CREATE TABLE ServerSettingConfig (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " liveCompany INTEGER, ocrCompany INTEGER, nfcCompany INTEGER, containerNum INTEGER,"
                    + " certType INTEGER, isSupportCertContentUpdate INTEGER, cert_alg INTEGER, certRule INTEGER,"
                    + " allowVHSM INTEGER, cityName INTEGER, ip TEXT, port TEXT, nfcServerIP TEXT, nfcServerPort TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
