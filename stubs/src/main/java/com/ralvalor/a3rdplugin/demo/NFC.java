// Stand-in for the plug-in demo's NFC options; index 2, "无", is no NFC.
package com.ralvalor.a3rdplugin.demo;

import java.util.Arrays;
import java.util.List;

public class NFC {

    public static List<ConfigBean> list = Arrays.asList(new ConfigBean("NFC厂商A"), new ConfigBean("NFC厂商B"), new ConfigBean("无"));
}
