/*
 * Two options of the content update setting; the saved isSupportCertContentUpdate is the index, 0
 * or 1, of the chosen one.
 */
package com.ralvalor.safeclient.certcreation.config;

import com.ralvalor.a3rdplugin.demo.ConfigBean;

import java.util.Arrays;
import java.util.List;

public class AllowUpdate {

    public static List<ConfigBean> list = Arrays.asList(new ConfigBean("是"), new ConfigBean("否"));
}
