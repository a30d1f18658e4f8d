/*
 * Exercises the settings screen under Robolectric as a user would: clicking a row opens its option
 * list, clicking an item fills the row's result, addresses are typed as host:port, and the save,
 * export and connect buttons are pressed. It then checks texts, clickability, toasts, the saved
 * preferences and the exported database file. Preferences start empty in each test, so the screen
 * opens with nothing chosen unless a test saves settings first.
 */
package com.ralvalor.safeclient.certcreation.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralvalor.safeclient.certcreation.R;
import com.ralvalor.safeclient.certcreation.databases.ServerSettingConfig;
import com.ralvalor.safeclient.certcreation.util.SharePreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    /**
     * Index i of ROWS and of RESULTS belongs to the same setting, in the order of the
     * ServerSettingConfig fields, so loops can walk both together.
     */
    static final int[] ROWS = {R.id.live_company, R.id.ocr, R.id.nfc, R.id.container_num_view, R.id.cert_type_view,
            R.id.allow_update_view, R.id.alg_type_view, R.id.cert_rule_view, R.id.allow_vhsm_view, R.id.project_name_view};
    static final int[] RESULTS = {R.id.live_company_result, R.id.ocr_result, R.id.nfc_result, R.id.container_num_result,
            R.id.cert_type_result, R.id.allow_update_result, R.id.alg_type_result, R.id.cert_rule_result,
            R.id.allow_vhsm_result, R.id.project_name_result};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller a test opens, including the second screens used to check reopening, so
     * destroy() can end them all.
     */
    private final List<ActivityController<ConfigActivity>> opened = new ArrayList<>();

    private ConfigActivity open(boolean granted) {
        // Granting first means the screen starts with the permission held; opened without it, the
        // screen shows its permission dialog.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ConfigActivity> controller = Robolectric.buildActivity(ConfigActivity.class).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void destroy() {
        // Destroying runs BaseActivity.onDestroy and takes the screen off the static bus, which
        // outlives the test and would otherwise deliver later ChooseConfigEvents to it too.
        for (ActivityController<ConfigActivity> controller : opened) controller.destroy();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idleUntil(Callable<Boolean> done) throws Exception {
        // At most 1000 rounds of 10 ms, about ten seconds, each also running pending main-thread
        // tasks so that posts from other threads are delivered; on timeout it returns quietly and
        // the assertion after it fails.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void choose(Activity activity, int row, int option) {
        activity.findViewById(row).performClick();
        // The row click opens a ConfigDialog; clicking item option posts that ConfigBean, which
        // the screen shows in the row's result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    private static void chooseAll(ConfigActivity activity) {
        // Option 1 in every row, the second entry of each list; NFC option 1 keeps the NFC address
        // row shown, so both addresses can be typed.
        for (int row : ROWS) choose(activity, row, 1);
        ((TextView) activity.findViewById(R.id.ip)).setText("127.0.0.1:8080");
        ((TextView) activity.findViewById(R.id.nfc_ip)).setText("127.0.0.1:9090");
    }

    private static void confirmExport(Activity activity) {
        activity.findViewById(R.id.export).performClick();
        // button1 is the positive button of the confirmation dialog that export opens.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    @Test
    public void opensWithSavedSettingsLockedAfterExport() {
        // Saved in preferences under "config" before the screen opens, as a save on the screen
        // would store it.
        ServerSettingConfig config = new ServerSettingConfig();
        // NFC option 2 shows its own text in nfc_result and hides the NFC address row.
        config.nfcCompany = 2;
        config.cert_alg = 1;
        config.ip = "127.0.0.1";
        config.port = "8080";
        SharePreferencesUtil.saveObject(app, "config", config);
        // A recorded export locks the screen: rows stop being clickable and the address field is
        // disabled.
        SharePreferencesUtil.saveExportState(app, true);
        ConfigActivity activity = open(true);
        assertEquals("无", text(activity, R.id.nfc_result));
        assertEquals("SM2", text(activity, R.id.alg_type_result));
        // A setting never chosen, still -1, shows an empty result.
        assertEquals("", text(activity, R.id.ocr_result));
        assertEquals("127.0.0.1:8080", text(activity, R.id.ip));
        assertEquals(View.GONE, activity.findViewById(R.id.nfc_ip_view).getVisibility());
        assertFalse(activity.findViewById(R.id.ocr).isClickable());
        assertFalse(activity.findViewById(R.id.ip).isEnabled());
        assertEquals("导出路径：" + ConfigActivity.path, text(activity, R.id.export_hint));
    }

    @Test
    public void choosingAnOptionShowsItAndNfcNoneHidesTheAddress() {
        ConfigActivity activity = open(true);
        // Nothing is saved, so every result starts empty, and rows stay clickable after a choice
        // while no export is recorded.
        for (int i = 0; i < ROWS.length; i++) {
            assertEquals("", text(activity, RESULTS[i]));
            choose(activity, ROWS[i], 1);
            assertTrue(activity.findViewById(ROWS[i]).isClickable());
        }
        assertEquals("否", text(activity, R.id.allow_update_result));
        assertEquals("否", text(activity, R.id.allow_vhsm_result));
        ((TextView) activity.findViewById(R.id.nfc_ip)).setText("127.0.0.1:9090");
        // Switching NFC to option 2 after an address was typed both hides its row and clears the
        // text.
        choose(activity, R.id.nfc, 2);
        assertEquals(View.GONE, activity.findViewById(R.id.nfc_ip_view).getVisibility());
        assertEquals("", text(activity, R.id.nfc_ip));
    }

    @Test
    public void savedSettingsReopen() {
        ConfigActivity activity = open(true);
        chooseAll(activity);
        activity.findViewById(R.id.title_right_btn).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        ConfigActivity reopened = open(true);
        // A new screen must show what the first one saved: every result text and both addresses as
        // typed.
        for (int id : RESULTS) assertEquals(text(activity, id), text(reopened, id));
        assertEquals("127.0.0.1:8080", text(reopened, R.id.ip));
        assertEquals("127.0.0.1:9090", text(reopened, R.id.nfc_ip));
    }

    @Test
    public void permissionDialogRequestsOnConfirmClosesOnCancelAndBlocksExport() {
        ConfigActivity activity = open(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Opened without the permission, the screen starts with a dialog about it.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("存储权限"));
        dialog.findViewById(android.R.id.button1).performClick();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        chooseAll(activity);
        // The request is never granted in this test, so export keeps its dialog showing, writes no
        // file and leaves the export flag unset.
        confirmExport(activity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(SharePreferencesUtil.getExportState(app));
        assertFalse(new File(ConfigActivity.path).exists());
        ConfigActivity cancelled = open(false);
        // On a second screen, button2, the negative button, finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void connectPingsServerAndNfc() throws Exception {
        final ConfigActivity activity = open(true);
        // NFC option 0 keeps the NFC address in use, so the check covers both addresses.
        choose(activity, R.id.nfc, 0);
        ((TextView) activity.findViewById(R.id.ip)).setText("127.0.0.1:8080");
        ((TextView) activity.findViewById(R.id.nfc_ip)).setText("127.0.0.1:9090");
        activity.findViewById(R.id.connect).performClick();
        // The result comes back later as a toast, so the test waits for one before asserting.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
        // Once the check is over, the button shows its normal text and is clickable again.
        assertEquals("测试连接", text(activity, R.id.connect));
        assertTrue(activity.findViewById(R.id.connect).isClickable());
    }

    @Test
    public void badAddressShowsItsHint() {
        ConfigActivity activity = open(true);
        ((TextView) activity.findViewById(R.id.ip)).setText("127.0.0.1:70000");
        activity.findViewById(R.id.connect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.config_error_port), text(activity, R.id.export_hint));
        assertTrue(ConfigActivity.validIP("127.0.0.1"));
        assertFalse(ConfigActivity.validIP("0.1.2.3"));
        assertFalse(ConfigActivity.validIP("256.1.2.3"));
        assertFalse(ConfigActivity.validIP("1.2.3"));
    }

    @Test
    public void exportWritesTheDatabaseAndLocks() {
        ConfigActivity activity = open(true);
        chooseAll(activity);
        confirmExport(activity);
        assertEquals("导出成功", ShadowToast.getTextOfLatestToast());
        // The export is the whole database file at ConfigActivity.path, read back here in
        // read-only mode.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ConfigActivity.path, null, SQLiteDatabase.OPEN_READONLY);
        Cursor row = db.rawQuery("SELECT liveCompany, allowVHSM, cityName, ip, port, nfcServerIP, nfcServerPort"
                + " FROM ServerSettingConfig", null);
        assertTrue(row.moveToFirst());
        // Option 1 becomes index 1 in liveCompany, allowVHSM and cityName, and each typed address
        // is split into host and port columns.
        assertEquals(1, row.getInt(0));
        assertEquals(1, row.getInt(1));
        assertEquals(1, row.getInt(2));
        assertEquals("127.0.0.1", row.getString(3));
        assertEquals("8080", row.getString(4));
        assertEquals("127.0.0.1", row.getString(5));
        assertEquals("9090", row.getString(6));
        row.close();
        db.close();
        for (int id : ROWS) assertFalse(activity.findViewById(id).isClickable());
        assertTrue(SharePreferencesUtil.getExportState(app));
    }

    @Test
    public void exportNamesTheFirstMissingRow() {
        ConfigActivity activity = open(true);
        // Only the first two rows are chosen, so export stops at the third, NFC, names it in
        // export_hint and writes no file.
        choose(activity, R.id.live_company, 0);
        choose(activity, R.id.ocr, 0);
        confirmExport(activity);
        assertEquals("请选择NFC厂商", text(activity, R.id.export_hint));
        assertFalse(new File(ConfigActivity.path).exists());
    }
}
