/*
 * Builds an AuthResultEvent from a device type, a card ID and whichever of response and error the
 * caller has, adding no checks, so nulls pass through as given.
 */
package com.ralvalor.safeclient.certcreation.util;

import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.safeclient.certcreation.bean.response.BaseErrorResponse;
import com.ralvalor.safeclient.certcreation.bean.response.CommonResponse;
import com.ralvalor.safeclient.certcreation.event.AuthResultEvent;

public class ApplyCertUtil {

    public static AuthResultEvent buildAuthResult(CryptoDevType type, String cardID, CommonResponse response,
                                                  BaseErrorResponse error) {
        return new AuthResultEvent(type, cardID, response, error);
    }
}
