// Plain stand-in for the crypto device, which this machine has not: it answers with fixed
// identifiers, a card ID for each device type.
package com.ralvalor.cryptodev;

public class CryptoDev {

    public static String getCardId(CryptoDevType type) {
        return type.name() + "0000000001";
    }

    public static String getImei() {
        return "860000000000001";
    }

    public static String getImsi() {
        return "460000000000001";
    }
}
