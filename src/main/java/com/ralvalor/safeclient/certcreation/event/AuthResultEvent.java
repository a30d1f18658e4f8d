/*
 * Immutable result of one authentication that names the device type and card ID it was for, so a
 * subscriber can match it to its own card. An answer from the server sets one of response and
 * error, so a listener checks both for null before reading either.
 */
package com.ralvalor.safeclient.certcreation.event;

import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.safeclient.certcreation.bean.response.BaseErrorResponse;
import com.ralvalor.safeclient.certcreation.bean.response.CommonResponse;

/**
 * How an entity authentication ended, posted on the bus for the modules that wait for it. With
 * no connection both the response and the error are null.
 */
public class AuthResultEvent {

    public final CryptoDevType cardType;
    public final String cardID;
    public final CommonResponse response;
    public final BaseErrorResponse error;

    public AuthResultEvent(CryptoDevType cardType, String cardID, CommonResponse response, BaseErrorResponse error) {
        this.cardType = cardType;
        this.cardID = cardID;
        this.response = response;
        this.error = error;
    }
}
