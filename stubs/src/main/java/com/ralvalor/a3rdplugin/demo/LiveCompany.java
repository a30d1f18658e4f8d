// Stand-in for the plug-in demo's LiveCompany options.
package com.ralvalor.a3rdplugin.demo;

import java.util.Arrays;
import java.util.List;

public class LiveCompany {

    public static List<ConfigBean> list = Arrays.asList(new ConfigBean("活体厂商A"), new ConfigBean("活体厂商B"));
}
