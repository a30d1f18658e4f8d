// Stand-in for the plug-in demo's OCR options.
package com.ralvalor.a3rdplugin.demo;

import java.util.Arrays;
import java.util.List;

public class OCR {

    public static List<ConfigBean> list = Arrays.asList(new ConfigBean("OCR厂商A"), new ConfigBean("OCR厂商B"));
}
