/*
 * Converts saved device type numbers to CryptoDevType constants and from those to the numbers the
 * server uses.
 */
package com.ralvalor.safeclient.certcreation.util;

import com.ralvalor.cryptodev.CryptoDevType;

public class CryptoDevTypeUtil {

    /**
     * The saved device type as a CryptoDevType, or null for a number that names none.
     */
    public static CryptoDevType formatType(int type) {
        for (CryptoDevType devType : CryptoDevType.values()) {
            if (devType.getType() == type) return devType;
        }
        return null;
    }

    /**
     * The server numbers card types 1 (TF card), 2 (SIM card) and 3 (VHSM).
     */
    public static int convertCardType(int type) {
        // type must name a constant: for one that does not, formatType gives null and the switch
        // throws NullPointerException.
        switch (formatType(type)) {
            case TF:
                return 1;
            case SIM:
                return 2;
            default:
                return 3;
        }
    }
}
