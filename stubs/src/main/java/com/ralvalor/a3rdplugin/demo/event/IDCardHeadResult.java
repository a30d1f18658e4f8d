// Stand-in for the plug-in demo's IDCardHeadResult: the front of a scanned ID card (ID number,
// name, birth date, nation, address).
package com.ralvalor.a3rdplugin.demo.event;

import android.os.Parcel;
import android.os.Parcelable;

public class IDCardHeadResult implements Parcelable {

    private final String sfzh;
    private final String xm;
    private final String csrq;
    private final String mz;
    private final String csdz;

    public IDCardHeadResult(String sfzh, String xm, String csrq, String mz, String csdz) {
        this.sfzh = sfzh;
        this.xm = xm;
        this.csrq = csrq;
        this.mz = mz;
        this.csdz = csdz;
    }

    public String getSfzh() {
        return sfzh;
    }

    public String getXm() {
        return xm;
    }

    public String getCsrq() {
        return csrq;
    }

    public String getMz() {
        return mz;
    }

    public String getCsdz() {
        return csdz;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{sfzh, xm, csrq, mz, csdz});
    }

    public static final Creator<IDCardHeadResult> CREATOR = new Creator<IDCardHeadResult>() {
        @Override
        public IDCardHeadResult createFromParcel(Parcel source) {
            String[] f = source.createStringArray();
            return new IDCardHeadResult(f[0], f[1], f[2], f[3], f[4]);
        }

        @Override
        public IDCardHeadResult[] newArray(int size) {
            return new IDCardHeadResult[size];
        }
    };
}
