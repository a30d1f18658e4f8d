/*
 * Filled by Gson from a non-2xx body; code 404 with message "x" prints as "404 x".
 */
package com.ralvalor.safeclient.certcreation.bean.response;

/**
 * The server's answer to a request that it refused.
 */
public class BaseErrorResponse {

    public int code;
    public String message;

    @Override
    public String toString() {
        return code + " " + message;
    }
}
