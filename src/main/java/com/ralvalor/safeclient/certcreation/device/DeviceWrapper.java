/*
 * Passes each request for the chip's card ID or the phone's IMEI and IMSI straight to the static
 * CryptoDev calls, behind one shared instance that callers reach without using CryptoDev
 * themselves.
 */
package com.ralvalor.safeclient.certcreation.device;

import com.ralvalor.cryptodev.CryptoDev;
import com.ralvalor.cryptodev.CryptoDevType;

/**
 * The module's one access to the crypto device.
 */
public class DeviceWrapper {

    private static final DeviceWrapper instance = new DeviceWrapper();

    public static DeviceWrapper getInstance() {
        return instance;
    }

    public String getCardID(CryptoDevType type) {
        return CryptoDev.getCardId(type);
    }

    public String getIMEI() {
        return CryptoDev.getImei();
    }

    public String getIMSI() {
        return CryptoDev.getImsi();
    }
}
