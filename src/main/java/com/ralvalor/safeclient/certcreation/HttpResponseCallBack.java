/*
 * Splits one server call into outcomes that a screen handles without touching OkHttp's threads;
 * dismissDialog() is where a loading dialog closes once any outcome has run.
 */
package com.ralvalor.safeclient.certcreation;

import com.ralvalor.safeclient.certcreation.bean.response.BaseErrorResponse;

import java.io.IOException;

import okhttp3.Call;

/**
 * How a request to the server ended; HttpService calls one of the first four on the main thread,
 * then dismissDialog().
 */
public interface HttpResponseCallBack<T> {

    /**
     * Gets the JSON error when an answer body cannot be parsed.
     */
    void onOtherException(Exception e);

    void onIoExceptionFailure(Call call, IOException e);

    void onSuccessfulResponse(Call call, T response);

    void onFailResponse(Call call, BaseErrorResponse baseErrorResponse);

    void dismissDialog();
}
