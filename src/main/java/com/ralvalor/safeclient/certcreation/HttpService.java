/*
 * Turns an authentication request into a JSON POST and routes its end to exactly one outcome
 * callback: a transport failure, a 2xx answer, another status, or a body Gson cannot parse. OkHttp
 * runs the call on its own threads, each outcome is reposted to the main looper, and
 * dismissDialog() follows it on every path.
 */
package com.ralvalor.safeclient.certcreation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ralvalor.safeclient.certcreation.bean.request.CompareCardInfoAndFaceInfoRequest;
import com.ralvalor.safeclient.certcreation.bean.response.BaseErrorResponse;
import com.ralvalor.safeclient.certcreation.bean.response.CommonResponse;
import com.ralvalor.safeclient.certcreation.databases.ServerSettingConfig;
import com.ralvalor.safeclient.certcreation.util.SharePreferencesUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts requests as JSON to the server saved on the settings screen ("config": ip and port) and
 * hands each answer to its callback on the main thread.
 */
public class HttpService {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Static, so every HttpService shares one client and with it one connection pool and
     * dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    public HttpService(Context context) {
        this.context = context;
    }

    public void entityAuthentication(CompareCardInfoAndFaceInfoRequest request, String cardID,
                                     final HttpResponseCallBack<CommonResponse> callBack) {
        // Read on each call, so an address changed on the settings screen applies to the next
        // request; settings must have been saved first, as ip and port are used as they are.
        ServerSettingConfig config = (ServerSettingConfig) SharePreferencesUtil.getObject(context, "config");
        Request httpRequest = new Request.Builder()
                .url("http://" + config.ip + ":" + config.port + "/entityAuthentication")
                .header("cardID", cardID)
                .post(RequestBody.create(JSON, gson.toJson(request)))
                .build();
        client.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onIoExceptionFailure(call, e);
                        callBack.dismissDialog();
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // Read here, on OkHttp's thread, because reading a body can block and a body can
                // be read only once; the main-thread task then works on the string.
                final String body = response.body().string();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (response.isSuccessful()) {
                                callBack.onSuccessfulResponse(call, gson.fromJson(body, CommonResponse.class));
                            } else {
                                callBack.onFailResponse(call, gson.fromJson(body, BaseErrorResponse.class));
                            }
                        } catch (JsonParseException e) {
                            callBack.onOtherException(e);
                        }
                        callBack.dismissDialog();
                    }
                });
            }
        });
    }
}
