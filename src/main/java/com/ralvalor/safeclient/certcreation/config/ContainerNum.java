/*
 * Container count options; the saved containerNum is an index, so 0 stands for "1" and 1 for "2".
 */
package com.ralvalor.safeclient.certcreation.config;

import com.ralvalor.a3rdplugin.demo.ConfigBean;

import java.util.Arrays;
import java.util.List;

public class ContainerNum {

    public static List<ConfigBean> list = Arrays.asList(new ConfigBean("1"), new ConfigBean("2"));
}
