/*
 * Two options of the project name row; the choice is saved as its index, 0 or 1.
 */
package com.ralvalor.safeclient.certcreation.config;

import com.ralvalor.a3rdplugin.demo.ConfigBean;

import java.util.Arrays;
import java.util.List;

public class ProjectName {

    public static List<ConfigBean> list = Arrays.asList(new ConfigBean("通用"), new ConfigBean("周口"));
}
