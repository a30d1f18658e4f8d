/*
 * Two options of the certificate rule setting; the saved certRule is the index, 0 or 1, of the
 * chosen one.
 */
package com.ralvalor.safeclient.certcreation.config;

import com.ralvalor.a3rdplugin.demo.ConfigBean;

import java.util.Arrays;
import java.util.List;

public class CertRule {

    public static List<ConfigBean> list = Arrays.asList(new ConfigBean("身份证号"), new ConfigBean("姓名+身份证号"));
}
