/*
 * Filled by Gson from a 2xx body; absent keys leave code 0 and message null.
 */
package com.ralvalor.safeclient.certcreation.bean.response;

/**
 * The server's answer to a request that succeeded.
 */
public class CommonResponse {

    public int code;
    public String message;
}
