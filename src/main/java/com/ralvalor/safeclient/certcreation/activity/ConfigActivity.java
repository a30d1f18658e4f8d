/*
 * Screen for editing a ServerSettingConfig that is loaded from and saved to shared preferences,
 * and for exporting it to a database file on external storage. Choice rows open ConfigDialog
 * lists, and the picked ConfigBean comes back through the Otto subscriber handleConfig, which
 * stores its list index in config and shows its text. Two host:port text fields are checked by
 * validInput, which also copies a parsed address into config, so saving, exporting and pinging all
 * validate first. Connection tests run ping on a background thread and chain the server result,
 * then the NFC result, through ConfigHandler messages. After a successful export the export state
 * is persisted, and most inputs are disabled again on every later launch.
 */
package com.ralvalor.safeclient.certcreation.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aircert.dialog.BindIdentifyDialog;
import com.aircert.util.HTMLText;
import com.aircert.util.ModuleLog;
import com.squareup.otto.Subscribe;
import com.ralvalor.a3rdplugin.demo.ConfigBean;
import com.ralvalor.a3rdplugin.demo.LiveCompany;
import com.ralvalor.a3rdplugin.demo.NFC;
import com.ralvalor.a3rdplugin.demo.OCR;
import com.ralvalor.aspectjmodule.advise.AdvisePermission;
import com.ralvalor.aspectjmodule.annotation.XdjaPermission;
import com.ralvalor.safeclient.certcreation.R;
import com.ralvalor.safeclient.certcreation.config.AlgType;
import com.ralvalor.safeclient.certcreation.config.AllowUpdate;
import com.ralvalor.safeclient.certcreation.config.AllowVHSM;
import com.ralvalor.safeclient.certcreation.config.CertRule;
import com.ralvalor.safeclient.certcreation.config.CertType;
import com.ralvalor.safeclient.certcreation.config.ContainerNum;
import com.ralvalor.safeclient.certcreation.config.ProjectName;
import com.ralvalor.safeclient.certcreation.databases.DatabaseManager;
import com.ralvalor.safeclient.certcreation.databases.ServerSettingConfig;
import com.ralvalor.safeclient.certcreation.event.ChooseConfigEvent;
import com.ralvalor.safeclient.certcreation.util.ConfigDialog;
import com.ralvalor.safeclient.certcreation.util.ModuleToast;
import com.ralvalor.safeclient.certcreation.util.SharePreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ConfigActivity extends BaseActivity implements View.OnClickListener {


    private View liveCompanyView;
    private TextView liveCompanyResult;
    private View ocrView;
    private TextView ocrResult;
    private View nfcView;
    private TextView nfcResult;
    private View serverIPView;
    private EditText ipResult;
    private View nfcIPView;
    private EditText nfcIpResult;
    private View containerNumView;
    private TextView containerNumResult;
    private View certTypeView;
    private TextView certTypeResult;
    private View allowUpdateView;
    private TextView allowUpdateResult;
    private View algTypeView;
    private TextView algTypeResult;
    private View certRuleView;
    private TextView certRuleResult;
    private View allowVHSMView;
    private TextView allowVHSMResult;
    private View projectNameView;
    private TextView projectNameResult;
    private Button connect;
    private TextView exportHint;
    private Button export;

    ServerSettingConfig config;

    /**
     * Evaluated once when the class loads. deleteFile removes this file before each export, and
     * the same string is shown in exportHint as the export location.
     */
    public static final String path = Environment.getExternalStorageDirectory() + "/" + "certDataBase" + ".db";

    /**
     * Static descriptor of the checkoutPermission execution; preClinit builds it once and every
     * call reuses it.
     */
    private static JoinPoint.StaticPart checkoutPermissionJoinPoint;
    /**
     * Cached XdjaPermission annotation of checkoutPermission; it stays null until the first call
     * looks it up by reflection.
     */
    private static Annotation checkoutPermissionAnnotation;

    static {
        // Runs at class initialisation, so checkoutPermissionJoinPoint is set before any instance
        // can call checkoutPermission.
        preClinit();
    }

    private int navigateType;
    /**
     * Permissions checked at start-up and again before export; checkValidPermission reports
     * granted only if every entry here is granted.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Id of the choice row that onClick made unclickable while its dialog is open; handleConfig
     * looks it up to re-enable that row.
     */
    private int disableId;

    /**
     * Return codes of validInput; only SUCCESS means the address was also copied into config.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR_IP = 1;
    public static final int ERROR_PORT = 2;

    /**
     * Mirrors the persisted export state. While it is true, validServerAddress and validNFCAddress
     * leave exportHint visible, so the export path stays on screen.
     */
    private boolean exportSuccess;

    /**
     * The no-argument Handler constructor binds to the looper of the creating thread, which is the
     * main thread for an activity, so messages sent from the ping thread are handled there.
     */
    ConfigHandler handler = new ConfigHandler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        setRightText(R.string.config_save_setting, this);
        rightBtn.setTextColor(getResources().getColor(R.color.green_btn_normal));
        // Null on first run; initViewByConfig then leaves every field empty.
        config = (ServerSettingConfig) SharePreferencesUtil.getObject(context, "config");
        ModuleLog.e(config == null ? "null" : config);
        // initView must come first because initViewByConfig writes into the views it looks up.
        initView();
        initViewByConfig(config);
        // Defaulting only after initViewByConfig keeps the screen blank on first run while giving
        // handleConfig and validInput an object to write into.
        if (config == null) {
            config = new ServerSettingConfig();
        }
        // Asks up front when storage access is missing; cancelling that dialog finishes the
        // activity.
        if (!checkValidPermission(permissions)) {
            showInvalidPermissionDialog();
        }
        // A past successful export locks the form again and shows where the file was written.
        exportSuccess = SharePreferencesUtil.getExportState(context);
        if (exportSuccess) {
            disableAll();
            exportHint.setVisibility(View.VISIBLE);
            exportHint.setText("导出路径：" + path);
        }
    }


    @Override
    protected int getToolbarType() {
        return navigateType;
    }

    private void disableAll() {
        liveCompanyView.setClickable(false);
        ocrView.setClickable(false);
        nfcView.setClickable(false);
        containerNumView.setClickable(false);
        certTypeView.setClickable(false);
        allowUpdateView.setClickable(false);
        algTypeView.setClickable(false);
        allowUpdateView.setClickable(false);
        certRuleView.setClickable(false);
        allowVHSMView.setClickable(false);
        projectNameView.setClickable(false);
        ipResult.setEnabled(false);
        nfcIpResult.setEnabled(false);
        rightBtn.setClickable(false);
    }

    /**
     * A failed delete is only logged; the caller goes on to export either way.
     */
    private void deleteFile() {
        File deleteFile = new File(path);
        if (deleteFile.exists()) {
            ModuleLog.e("db文件已存在，尝试删除");
            boolean b = deleteFile.delete();
            ModuleLog.e(b ? "删除成功" : "删除失败，有可能是没有授予存储权限");
        }
    }

    /**
     * Returns false at the first permission that is not granted, and true when all are granted or
     * none are passed.
     */
    private boolean checkValidPermission(String... permissions) {
        for (String p : permissions
                ) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * The message lists only permissions still missing, and the dialog cannot be dismissed by back
     * or outside taps, so the user must pick confirm or cancel.
     */
    private void showInvalidPermissionDialog() {
        ArrayList<String> invalidPermissionName = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            invalidPermissionName.add(getString(R.string.verify_permission_content_item2));
        }
        String permission = HTMLText.formatPermissionText(this, invalidPermissionName);
        final BindIdentifyDialog bindIdentifyDialog = new BindIdentifyDialog(context);
        bindIdentifyDialog.setTitle(R.string.verify_permission_title);
        bindIdentifyDialog.setMessage(permission);
        bindIdentifyDialog.setModel(2);
        bindIdentifyDialog.setNegativeButtonText(R.string.cancel);
        bindIdentifyDialog.setPositiveButtonText(R.string.ok);
        bindIdentifyDialog.setCancelable(false);
        bindIdentifyDialog.setCanceledOnTouchOutside(false);
        bindIdentifyDialog.show();
        bindIdentifyDialog.setClickListener(new BindIdentifyDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                bindIdentifyDialog.dismiss();
                // Confirm hands over to the advised method that performs the request.
                checkoutPermission();
            }

            @Override
            public void doCancel() {
                // Refusing the permission closes this screen.
                finish();
            }
        });
    }

    // The permission request itself is carried out by the AdvisePermission aspect around this method.
    @XdjaPermission(permissions = Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private void checkoutPermission() {
        try {
            // Describes this particular execution, with this activity as both the this and target
            // objects.
            JoinPoint joinPoint = Factory.makeJP(checkoutPermissionJoinPoint, this, this);
            AdvisePermission advisePermission = AdvisePermission.aspectOf();
            // State handed back when the advice proceeds: slot 0 holds the activity and slot 1 the
            // join point. CheckoutPermissionClosure.run reads them in exactly this order.
            Object[] closureState = new Object[2];
            closureState[0] = this;
            closureState[1] = joinPoint;
            // Links the closure to a ProceedingJoinPoint, so that proceeding on it runs
            // CheckoutPermissionClosure.run and so checkoutPermissionBody.
            ProceedingJoinPoint proceedingJoinPoint = new CheckoutPermissionClosure(closureState)
                    .linkClosureAndJoinPoint(69648);
            Annotation annotation = checkoutPermissionAnnotation;
            // The first call finds the method by name with no parameter types, which matches
            // checkoutPermission(), and caches its annotation for later calls.
            if (annotation == null) {
                annotation = ConfigActivity.class.getDeclaredMethod("checkoutPermission")
                        .getAnnotation(XdjaPermission.class);
                checkoutPermissionAnnotation = annotation;
            }
            // Control passes to the around advice with the join point and annotation; whether
            // checkoutPermissionBody runs depends on the advice proceeding.
            advisePermission.weavePermission(proceedingJoinPoint, (XdjaPermission) annotation);
        } catch (Throwable thrown) {
            // Any throwable from the advice, checked or not, leaves this method as it is through
            // rethrow.
            throw rethrow(thrown);
        }
    }

    /**
     * Reached only through CheckoutPermissionClosure.run, with the activity and join point taken
     * from the closure state.
     */
    static final void checkoutPermissionBody(ConfigActivity activity, JoinPoint joinPoint) {
    }

    /**
     * Builds the method-execution static part for checkoutPermission from its signature strings;
     * only the static initialiser calls it.
     */
    private static void preClinit() {
        Factory factory = new Factory("ConfigActivity.java", ConfigActivity.class);
        checkoutPermissionJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "checkoutPermission",
                        "com.ralvalor.safeclient.certcreation.activity.ConfigActivity", "", "", "", "void"), 303);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException and the cast is erased, so the
        // original throwable propagates unchanged. The method never returns normally; callers
        // write throw rethrow(...) so the compiler sees that path end.
        throw (T) thrown;
    }


    /**
     * Registers this activity as click listener for the choice rows, connect and export. The two
     * address EditTexts get no listener; they are read only when validated.
     */
    private void initView() {
        liveCompanyView = findViewById(R.id.live_company);
        liveCompanyView.setOnClickListener(this);
        liveCompanyResult = findViewById(R.id.live_company_result);
        ocrView = findViewById(R.id.ocr);
        ocrView.setOnClickListener(this);
        ocrResult = findViewById(R.id.ocr_result);
        nfcView = findViewById(R.id.nfc);
        nfcView.setOnClickListener(this);
        nfcResult = findViewById(R.id.nfc_result);
        containerNumView = findViewById(R.id.container_num_view);
        containerNumView.setOnClickListener(this);
        containerNumResult = findViewById(R.id.container_num_result);
        certTypeView = findViewById(R.id.cert_type_view);
        certTypeView.setOnClickListener(this);
        certTypeResult = findViewById(R.id.cert_type_result);
        allowUpdateView = findViewById(R.id.allow_update_view);
        allowUpdateView.setOnClickListener(this);
        allowUpdateResult = findViewById(R.id.allow_update_result);
        algTypeView = findViewById(R.id.alg_type_view);
        algTypeView.setOnClickListener(this);
        algTypeResult = findViewById(R.id.alg_type_result);
        certRuleView = findViewById(R.id.cert_rule_view);
        certRuleView.setOnClickListener(this);
        certRuleResult = findViewById(R.id.cert_rule_result);
        allowVHSMView = findViewById(R.id.allow_vhsm_view);
        allowVHSMView.setOnClickListener(this);
        allowVHSMResult = findViewById(R.id.allow_vhsm_result);
        projectNameView = findViewById(R.id.project_name_view);
        projectNameView.setOnClickListener(this);
        projectNameResult = findViewById(R.id.project_name_result);
        connect = findViewById(R.id.connect);
        connect.setOnClickListener(this);
        nfcIPView = findViewById(R.id.nfc_ip_view);
        nfcIpResult = findViewById(R.id.nfc_ip);
        serverIPView = findViewById(R.id.server_ip_view);
        ipResult = findViewById(R.id.ip);

        exportHint = findViewById(R.id.export_hint);
        export = findViewById(R.id.export);
        export.setOnClickListener(this);
    }

    private void initViewByConfig(ServerSettingConfig config) {
        // A missing config leaves every view empty.
        if (config == null) return;
        // Each stored value is an index into the matching option list, turned back into display
        // text by getValue.
        liveCompanyResult.setText(getValue(LiveCompany.list, config.liveCompany));
        ocrResult.setText(getValue(OCR.list, config.ocrCompany));
        nfcResult.setText(getValue(NFC.list, config.nfcCompany));
        if (!TextUtils.isEmpty(config.ip) && !TextUtils.isEmpty(config.port)) {
            ipResult.setText(config.ip + ":" + config.port);
        } else {
            ipResult.setText(config.ip);
        }
        if (!TextUtils.isEmpty(config.nfcServerIP) && !TextUtils.isEmpty(config.nfcServerPort)) {
            nfcIpResult.setText(config.nfcServerIP + ":" + config.nfcServerPort);
        } else {
            nfcIpResult.setText(config.nfcServerIP);
        }
        containerNumResult.setText(getValue(ContainerNum.list, config.containerNum));
        certTypeResult.setText(getValue(CertType.list, config.certType));
        allowUpdateResult.setText(getValue(AllowUpdate.list, config.isSupportCertContentUpdate));
        algTypeResult.setText(getValue(AlgType.list, config.cert_alg));
        certRuleResult.setText(getValue(CertRule.list, config.certRule));
        allowVHSMResult.setText(getValue(AllowVHSM.list, config.allowVHSM));
        projectNameResult.setText(getValue(ProjectName.list, config.cityName));

        // An nfcCompany index of 2 hides the NFC address row, which also makes validNFCAddress
        // skip that field.
        if (config.nfcCompany == 2) {
            nfcIPView.setVisibility(View.GONE);
        }
    }

    private String getValue(List<ConfigBean> list, int item) {
        // -1 marks an unset choice and yields empty text, which validAllValue treats as not
        // chosen. Any other value is used directly as the list index, so item 1 returns
        // list.get(1)'s content; null content also becomes empty.
        if (item == -1) return "";
        String result = list.get(item).getContent();
        if (result == null) return "";
        return result;
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.title_right_btn) {
            // Saving goes through even when an address is invalid; in that case the raw text is
            // stored.
            saveToLocal(true);
        } else if (viewId == R.id.export) {
            showExportDialog();
        } else if (viewId == R.id.connect) {
            ping();
        } else {
            // The row stays unclickable until handleConfig receives a choice, so a second tap
            // can't open another dialog meanwhile.
            view.setClickable(false);
            disableId = viewId;
            if (viewId == R.id.live_company) {
                ConfigDialog.show(context, LiveCompany.list);
            } else if (viewId == R.id.nfc) {
                ConfigDialog.show(context, NFC.list);
            } else if (viewId == R.id.ocr) {
                ConfigDialog.show(context, OCR.list);
            } else if (viewId == R.id.container_num_view) {
                ConfigDialog.show(context, ContainerNum.list);
            } else if (viewId == R.id.cert_type_view) {
                ConfigDialog.show(context, CertType.list);
            } else if (viewId == R.id.alg_type_view) {
                ConfigDialog.show(context, AlgType.list);
            } else if (viewId == R.id.allow_vhsm_view) {
                ConfigDialog.show(context, AllowVHSM.list);
            } else if (viewId == R.id.allow_update_view) {
                ConfigDialog.show(context, AllowUpdate.list);
            } else if (viewId == R.id.cert_rule_view) {
                ConfigDialog.show(context, CertRule.list);
            } else if (viewId == R.id.project_name_view) {
                ConfigDialog.show(context, ProjectName.list);
            }
        }
    }


    /**
     * Otto delivers the chosen bean here. The first list in this chain that contains it decides
     * which setting is changed, and the bean's index in that list is what config stores.
     */
    @Subscribe
    public void handleConfig(ChooseConfigEvent chooseConfig) {
        ConfigBean bean = chooseConfig.getConfig();
        String content = bean.getContent();
        if (LiveCompany.list.contains(bean)) {
            config.liveCompany = LiveCompany.list.indexOf(bean);
            liveCompanyResult.setText(content);
        } else if (NFC.list.contains(bean)) {
            config.nfcCompany = NFC.list.indexOf(bean);
            nfcResult.setText(content);
            // Choosing the entry "无" hides the NFC address row and clears its text and stored
            // address, so later saves and exports neither validate nor keep an old NFC server. Any
            // other entry shows the row again.
            if (bean.getContent().equals("无")) {
                nfcIPView.setVisibility(View.GONE);
                nfcIpResult.setText("");
                config.nfcServerPort = "";
                config.nfcServerIP = "";
            } else {
                nfcIPView.setVisibility(View.VISIBLE);
            }
        } else if (OCR.list.contains(bean)) {
            config.ocrCompany = OCR.list.indexOf(bean);
            ocrResult.setText(content);
        } else if (ContainerNum.list.contains(bean)) {
            config.containerNum = ContainerNum.list.indexOf(bean);
            containerNumResult.setText(content);
        } else if (CertType.list.contains(bean)) {
            config.certType = CertType.list.indexOf(bean);
            certTypeResult.setText(content);
        } else if (AllowUpdate.list.contains(bean)) {
            config.isSupportCertContentUpdate = AllowUpdate.list.indexOf(bean);
            allowUpdateResult.setText(content);
        } else if (AlgType.list.contains(bean)) {
            config.cert_alg = AlgType.list.indexOf(bean);
            algTypeResult.setText(content);
        } else if (CertRule.list.contains(bean)) {
            config.certRule = CertRule.list.indexOf(bean);
            certRuleResult.setText(content);
        } else if (AllowVHSM.list.contains(bean)) {
            config.allowVHSM = AllowVHSM.list.indexOf(bean);
            allowVHSMResult.setText(content);
        } else if (ProjectName.list.contains(bean)) {
            config.cityName = ProjectName.list.indexOf(bean);
            projectNameResult.setText(content);
        }
        // Re-enables the row that onClick disabled before opening its dialog.
        View view = findViewById(disableId);
        view.setClickable(true);
    }


    private void saveToLocal(boolean hasToast) {
        // Valid addresses have already been split into config by validInput. Invalid ones are kept
        // as typed in the ip field with the port cleared, so unfinished input survives a restart.
        boolean validServerAddress = validServerAddress(false);
        if (!validServerAddress) {
            config.ip = ipResult.getText().toString();
            config.port = "";
        }
        // A hidden NFC row counts as valid, so config keeps whatever NFC address it already holds,
        // which is empty after choosing "无".
        boolean validNFCAddress = validNFCAddress(false);
        if (!validNFCAddress) {
            config.nfcServerIP = nfcIpResult.getText().toString();
            config.nfcServerPort = "";
        }
        SharePreferencesUtil.saveObject(context, "config", config);
        if (hasToast) {
            ModuleToast.show(context, R.string.save_success);
        }
    }

    private void exportToSDCard() {
        // Stops at the first missing choice or bad address and shows it in exportHint. On success
        // it has also written the parsed addresses into config.
        exportSuccess = validAllValue();
        if (exportSuccess) {
            // Persists to preferences first, so the saved settings match what is written to the
            // database.
            saveToLocal(false);
            // The database write happens only after every field passed validation.
            config.save();
            DatabaseManager.getInstance().exportDatabase2Sdcard(context);
            ModuleToast.show(context, R.string.export_success);
            exportHint.setTextColor(context.getResources().getColor(R.color.config_hint));
            exportHint.setVisibility(View.VISIBLE);
            exportHint.setText("导出路径：" + path);
            // Persisting this flag is what makes onCreate lock the form on later launches.
            SharePreferencesUtil.saveExportState(context, true);
            disableAll();
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.setting;
    }


    //校验服务器地址是否合法
    public static boolean validIP(String string) {
        String regEx = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(string);
        return matcher.matches();
    }

    private boolean validAllValue() {
        // Checks run in screen order and only the first problem is reported: the three provider
        // choices, then both addresses, then the remaining choices.
        if (TextUtils.isEmpty(liveCompanyResult.getText().toString())) {
            showSelectError(R.string.config_live_company);
            return false;
        } else {
            showNormal();
        }
        if (TextUtils.isEmpty(ocrResult.getText().toString())) {
            showSelectError(R.string.config_ocr);
            return false;
        } else {
            showNormal();
        }
        if (TextUtils.isEmpty(nfcResult.getText().toString())) {
            showSelectError(R.string.config_nfc);
            return false;
        } else {
            showNormal();
        }
        // The address checks show their own error text and, on success, fill the address fields of
        // config.
        boolean validServerAddress = validServerAddress(true);
        if (!validServerAddress) return false;
        boolean validNFCAddress = validNFCAddress(true);
        if (!validNFCAddress) return false;
        if (TextUtils.isEmpty(containerNumResult.getText().toString())) {
            showSelectError(R.string.config_container_num);
            return false;
        } else {
            showNormal();
        }
        if (TextUtils.isEmpty(certTypeResult.getText().toString())) {
            showSelectError(R.string.config_cert_type);
            return false;
        } else {
            showNormal();
        }
        if (TextUtils.isEmpty(allowUpdateResult.getText().toString())) {
            showSelectError(R.string.config_allow_update);
            return false;
        } else {
            showNormal();
        }
        if (TextUtils.isEmpty(algTypeResult.getText().toString())) {
            showSelectError(R.string.config_cert_alg);
            return false;
        } else {
            showNormal();
        }
        if (TextUtils.isEmpty(certRuleResult.getText().toString())) {
            showSelectError(R.string.config_cert_rule);
            return false;
        } else {
            showNormal();
        }
        if (TextUtils.isEmpty(allowVHSMResult.getText().toString())) {
            showSelectError(R.string.config_allow_vhsm);
            return false;
        } else {
            showNormal();
        }
        if (TextUtils.isEmpty(projectNameResult.getText().toString())) {
            showSelectError(R.string.config_project_name);
            return false;
        } else {
            showNormal();
        }
        // Everything passed, so any earlier error line is hidden.
        exportHint.setVisibility(View.GONE);
        return true;
    }

    private int validInput(int line, EditText view) {
        String value = view.getText().toString();
        if (TextUtils.isEmpty(value)) return ERROR_IP;
        String[] result = value.split(":");
        if (result.length != 2) return ERROR_IP;
        if (!validIP(result[0])) return ERROR_IP;
        int port;
        try {
            port = Integer.parseInt(result[1]);
        } catch (NumberFormatException e) {
            return ERROR_PORT;
        }
        // Accepted ports are 1 to 65535; zero and negative values are rejected.
        if (port <= 0 || port > 65535)
            return ERROR_PORT;
        if (line == 0) {
            config.ip = result[0];
            // The port is stored as its original text, so 08080 parses as 8080 and passes but
            // keeps its leading zero in config.
            config.port = result[1];
        } else {
            config.nfcServerIP = result[0];
            config.nfcServerPort = result[1];
        }
        return SUCCESS;
    }

    private void showSelectError(@StringRes int viewId) {
        // Fills the shared choose-error template with the name of the missing setting. exportHint
        // serves as both the error line and the export-path line.
        String str = String.format(context.getString(R.string.config_error_choose_hint), context.getString(viewId));
        exportHint.setTextColor(Color.RED);
        exportHint.setText(str);
        exportHint.setVisibility(View.VISIBLE);
    }

    private void showNormal() {
        // validServerAddress and validNFCAddress skip this after an export, so the export path
        // stays visible.
        exportHint.setVisibility(View.GONE);
    }

    private void showInputError(@StringRes final int resId) {
        // Posting to the UI thread lets the error be shown whichever thread validation runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                exportHint.setTextColor(Color.RED);
                exportHint.setText(resId);
                exportHint.setVisibility(View.VISIBLE);
            }
        });
    }

    private boolean validServerAddress(boolean hasDialog) {
        // hasDialog only decides whether error text is shown; the result, and validInput writing
        // into config, are the same either way.
        int i = validInput(0, ipResult);
        if (i == ERROR_IP) {
            if (hasDialog) {
                showInputError(R.string.config_error_ip);
            }
            return false;
        } else if (i == ERROR_PORT) {
            if (hasDialog) {
                showInputError(R.string.config_error_port);
            }
            return false;
        }
        if (!exportSuccess) showNormal();
        return true;
    }

    private boolean validNFCAddress(boolean hasDialog) {
        // A hidden NFC row counts as valid without reading its text, so its content is neither
        // checked nor copied into config.
        if (nfcIPView.getVisibility() == View.VISIBLE) {
            int i = validInput(1, nfcIpResult);
            if (i == ERROR_IP) {
                if (hasDialog) {
                    showInputError(R.string.config_error_nfc_ip);
                }
                return false;
            } else if (i == ERROR_PORT) {
                if (hasDialog) {
                    showInputError(R.string.config_error_nfc_port);
                }
                return false;
            }
            if (!exportSuccess) showNormal();
            return true;
        }
        return true;
    }


    private void ping() {
        // Button text and clickability change through handler messages. A failed validation sends
        // the restoring messages itself; otherwise pingServer starts the chain that ConfigHandler
        // continues.
        setConnecting();
        disablePing();
        boolean validServerAddress = validServerAddress(true);
        if (!validServerAddress) {
            setConnectText();
            enablePing();
            return;
        }
        boolean validNFCAddress = validNFCAddress(true);
        if (!validNFCAddress) {
            setConnectText();
            enablePing();
            return;
        }
        pingServer();
    }

    private void pingServer() {
        // Uses the address validInput just wrote into config, not the raw field text.
        ping(0, config.ip);
    }

    private void pingNFC() {
        ping(1, config.nfcServerIP);
    }

    private void setConnecting() {
        handler.sendEmptyMessage(SET_CONNECTING);
    }

    private void disablePing() {
        handler.sendEmptyMessage(DISABLE_PING);
    }

    private void enablePing() {
        handler.sendEmptyMessage(ENABLE_PING);
    }


    private void setConnectText() {
        handler.sendEmptyMessage(SET_CONNECT_TEST);
    }

    private void showResult(boolean success) {

        // Shows the outcome toast first, then restores the button text and clickability.
        handler.sendEmptyMessage(success ? CONNECT_SUCCESS : CONNECT_FAILED);
        setConnectText();
        enablePing();
    }

    /**
     * ConfigHandler message codes. They form a set separate from the validInput return codes, even
     * though both use 0 and 1.
     */
    public static final int CONNECT_SUCCESS = 0;
    public static final int CONNECT_FAILED = 1;
    public static final int SET_CONNECT_TEST = 2;
    public static final int SET_CONNECTING = 3;
    public static final int DISABLE_PING = 4;
    public static final int ENABLE_PING = 5;
    public static final int SERVER_SUCCESS = 6;
    public static final int SERVER_FAILED = 7;
    public static final int NFC_SUCCESS = 8;
    public static final int NFC_FAILED = 9;

    /**
     * type 0 reports as the server and any other value as NFC. waitFor blocks for up to the
     * two-second deadline of -w 2, with one packet from -c 1, so this runs off the main thread.
     * Exit status 0 counts as reachable; any other status or exception counts as failed.
     */
    private void ping(final int type, final String ip) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Process p = Runtime.getRuntime().exec("ping -c 1 -w 2 " + ip);
                    int status = p.waitFor();
                    if (status == 0) {
                        handler.sendEmptyMessage(type == 0 ? SERVER_SUCCESS : NFC_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(type == 0 ? SERVER_FAILED : NFC_FAILED);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(type == 0 ? SERVER_FAILED : NFC_FAILED);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(type == 0 ? SERVER_FAILED : NFC_FAILED);
                }
            }
        }).start();
    }

    /**
     * Runs on the activity's main looper, so UI changes triggered from the ping thread happen
     * here. A full success needs the server to answer and then, unless NFC is "无", the NFC server
     * too; any failure ends the test at once.
     */
    class ConfigHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CONNECT_SUCCESS) {
                ModuleToast.show(context, R.string.connect_success);
            } else if (msg.what == CONNECT_FAILED) {
                ModuleToast.show(context, R.string.connect_failed);
            } else if (msg.what == SET_CONNECT_TEST) {
                connect.setText(R.string.config_test);
            } else if (msg.what == SET_CONNECTING) {
                connect.setText(R.string.config_connecting);
            } else if (msg.what == DISABLE_PING) {
                connect.setClickable(false);
            } else if (msg.what == ENABLE_PING) {
                connect.setClickable(true);
            } else if (msg.what == SERVER_SUCCESS) {
                // When the NFC choice reads "无" there is no NFC server to test, so the result is
                // reported right away.
                if (!nfcResult.getText().equals("无")) {
                    pingNFC();
                } else {
                    showResult(true);
                }
            } else if (msg.what == SERVER_FAILED) {
                showResult(false);
            } else if (msg.what == NFC_SUCCESS) {
                showResult(true);
            } else if (msg.what == NFC_FAILED) {
                showResult(false);
            }
        }
    }

    private long lastSuccessTime;
    private long lastFailTime;

    /**
     * Without storage permission, confirm only shows the permission dialog. Otherwise it removes the
     * earlier export file, then validates and exports; cancel only closes the dialog.
     */
    private void showExportDialog() {
        final BindIdentifyDialog bindIdentifyDialog = new BindIdentifyDialog(context);
        bindIdentifyDialog.setTitle("导出配置文件");
        bindIdentifyDialog.setMessage("导出前请确认所有信息已准确配置。");
        bindIdentifyDialog.setModel(2);
        bindIdentifyDialog.setNegativeButtonText("取消");
        bindIdentifyDialog.setPositiveButtonText("导出");
        bindIdentifyDialog.setCancelable(false);
        bindIdentifyDialog.setCanceledOnTouchOutside(false);
        bindIdentifyDialog.show();
        bindIdentifyDialog.setClickListener(new BindIdentifyDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                if (!checkValidPermission(permissions)) {
                    showInvalidPermissionDialog();
                    return;
                }
                // Runs before validation, so the earlier file at path is removed even if
                // exportToSDCard then finds a missing field and writes nothing.
                deleteFile();
                exportToSDCard();
                // The dialog closes whatever the outcome; a validation error stays visible in
                // exportHint.
                bindIdentifyDialog.cancel();
            }

            @Override
            public void doCancel() {
                bindIdentifyDialog.cancel();
            }
        });
    }
}
