/*
 * Shows the holder's ID number and name, then sends an identity-check request built from ID card
 * data, device and chip details, and the face image, and broadcasts the outcome through OttoUtil.
 * onCreate resolves cardType and fills idCardInfo from the intent. The next button calls start,
 * which builds the request in buildRequest, reads the card ID, shows a loading view and submits
 * through service.entityAuthentication. Every callback posts an auth result, and dismissDialog
 * hides the loading view and closes the screen.
 */
package com.ralvalor.safeclient.certcreation.activity;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aircert.util.ModuleLog;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvalor.a3rdplugin.demo.event.IDCardHeadResult;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.safeclient.certcreation.AppConfig;
import com.ralvalor.safeclient.certcreation.HttpResponseCallBack;
import com.ralvalor.safeclient.certcreation.R;
import com.ralvalor.safeclient.certcreation.bean.ChipInfo;
import com.ralvalor.safeclient.certcreation.bean.request.CompareCardInfoAndFaceInfoRequest;
import com.ralvalor.safeclient.certcreation.bean.response.BaseErrorResponse;
import com.ralvalor.safeclient.certcreation.bean.response.CommonResponse;
import com.ralvalor.safeclient.certcreation.device.DeviceWrapper;
import com.ralvalor.safeclient.certcreation.util.ApplyCertUtil;
import com.ralvalor.safeclient.certcreation.util.CryptoDevTypeUtil;
import com.ralvalor.safeclient.certcreation.util.OttoUtil;
import com.ralvalor.safeclient.certcreation.util.SharePreferencesUtil;

import java.io.IOException;

import ocr.bean.IDCardInfo;

import okhttp3.Call;

@Route(path = "/cert/id", name = "身份证信息")
public class IDResultActivity extends BaseActivity {

    TextView tvIdNum;
    TextView tvName;

    Button btnNext;

    /**
     * Filled in onCreate and sent by buildRequest; on success its ID number is also saved to
     * preferences.
     */
    private IDCardInfo idCardInfo;
    /**
     * Sent as the request's face image, and in the parcel branch also stored as the card photo.
     */
    private String faceImg = "ASDASDASDA";
    /**
     * Must be set before start or buildRequest run, since both call methods on it; onCreate sets
     * it before the button listener is registered.
     */
    CryptoDevType cardType ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_result);
        cardType = CryptoDevTypeUtil.formatType(SharePreferencesUtil.getCurrentDevType(this));

        tvIdNum = findViewById(R.id.tv_id_num);
        tvName = findViewById(R.id.tv_name);

        // Null when the caller passed separate "name", "cardNum" and "address" string extras
        // instead of a parcel; the branch below handles both.
        final IDCardHeadResult result = getIntent().getParcelableExtra("result");
        // The next button sends the request for either intent shape.
        btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start();
            }
        });
        if (result != null) {
            tvIdNum.setText(result.getSfzh());
            tvName.setText(result.getXm());

            // Parcel branch: name, ID number, birth date, nation and address come from the result,
            // while sex, issuing office, validity and photo are set from constants and faceImg.
            idCardInfo = new IDCardInfo();
            idCardInfo.setName(result.getXm());
            idCardInfo.setSex(1);
            idCardInfo.setIdNum(result.getSfzh());
            idCardInfo.setBirthDate(result.getCsrq());
            idCardInfo.setNation(result.getMz());
            idCardInfo.setAddr(result.getCsdz());
            idCardInfo.setIdNum(result.getSfzh());
            idCardInfo.setIssueOffice("周口市公安局泛区分局");
            idCardInfo.setValidDate("2009.09.04-2019.09.04");
            idCardInfo.setPhoto(faceImg);
        } else {
            // String-extra branch: only name, ID number and address are set here, so the other
            // IDCardInfo fields are sent as the object holds them after construction.
            idCardInfo = new IDCardInfo();
            idCardInfo.setName(getIntent().getStringExtra("name"));
            idCardInfo.setIdNum(getIntent().getStringExtra("cardNum"));
            idCardInfo.setAddr(getIntent().getStringExtra("address"));
            tvIdNum.setText(idCardInfo.getIdNum());
            tvName.setText(getIntent().getStringExtra("name"));
        }

        ModuleLog.d(faceImg);

    }

    /**
     * Computed once when the class is initialized, from the external storage root plus "/faceapp".
     */
    public static String dirName= Environment.getExternalStorageDirectory().getAbsolutePath()+"/faceapp";

    private void start() {
        final CompareCardInfoAndFaceInfoRequest request = buildRequest();
        // Read once before sending, so the IO-failure, other-failure and success results carry the
        // same card ID that went with the request.
        final String cardID = DeviceWrapper.getInstance().getCardID(cardType);

        // Hidden again only in the callback's dismissDialog.
        showLoading();
        ModuleLog.d(request);

        // Both exception callbacks post a result with no response and no error body, so listeners
        // see only the card type and card ID.
        service.entityAuthentication(request, cardID, new HttpResponseCallBack<CommonResponse>() {
            @Override
            public void onOtherException(Exception e) {
                e.printStackTrace();
                requestError();
                OttoUtil.postAuthResult(ApplyCertUtil.buildAuthResult(cardType, cardID, null,null));
            }

            @Override
            public void onIoExceptionFailure(Call call, IOException e) {
                requestError();
                OttoUtil.postAuthResult(ApplyCertUtil.buildAuthResult(cardType, cardID, null,null));
                ModuleLog.e("result io");
            }

            @Override
            public void onSuccessfulResponse(Call call, CommonResponse commonResponse) {
                requestSuccess();
                // The ID number is stored under the card type's value only when the server
                // accepted the request.
                SharePreferencesUtil.saveIDCardNo(IDResultActivity.this,cardType.getType(),idCardInfo.getIdNum());
                OttoUtil.postAuthResult(ApplyCertUtil.buildAuthResult(cardType, cardID, commonResponse,null));
                ModuleLog.e("result success");
            }

            @Override
            public void onFailResponse(Call call, BaseErrorResponse baseErrorResponse) {
                requestFail();
                ModuleLog.e("result fail");
                ModuleLog.d(baseErrorResponse);
                // Unlike the other outcomes, a failed response posts an empty card ID together
                // with the server's error body.
                OttoUtil.postAuthResult(ApplyCertUtil.buildAuthResult(cardType, "", null,baseErrorResponse));
            }

            @Override
            public void dismissDialog() {
                // Finishing here closes this screen once the callback signals the dialog should
                // go, so it does not stay open after a result is posted.
                IDResultActivity.this.dismissLoading();
                IDResultActivity.this.finish();
            }
        });
    }

    private CompareCardInfoAndFaceInfoRequest buildRequest() {
        CompareCardInfoAndFaceInfoRequest request = new CompareCardInfoAndFaceInfoRequest();
        ChipInfo chipInfo = new ChipInfo();
        DeviceWrapper deviceWrapper = DeviceWrapper.getInstance();

        // The converted card type code is concatenated with "" so it becomes the String that
        // setCardType receives.
        chipInfo.setCardType(CryptoDevTypeUtil.convertCardType(cardType.getType())+"");
        chipInfo.setImei(deviceWrapper.getIMEI());
        chipInfo.setImsi(DeviceWrapper.getInstance().getIMSI());
        chipInfo.setPhone(SharePreferencesUtil.getPhoneNum(this));

        request.setIdCardInfo(idCardInfo);
        request.setChipInfo(chipInfo);
        request.setFaceImg(faceImg);
        // The CA algorithm comes from the shared AppConfig instance rather than from this screen.
        request.setCaAlg(AppConfig.getInstance().getCaAlg());
        ModuleLog.e("实体认证请求参数：" + request.toString());
        return request;
    }
}
