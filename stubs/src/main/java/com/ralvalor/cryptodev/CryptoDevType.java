// Stand-in for the crypto device library's device types.
package com.ralvalor.cryptodev;

public enum CryptoDevType {
    TF(1), SIM(2), VHSM(4);

    private final int type;

    CryptoDevType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
