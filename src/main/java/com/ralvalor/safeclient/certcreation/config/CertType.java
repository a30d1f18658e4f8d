/*
 * Two options of the certificate type setting; the saved certType is the index, 0 or 1, of the
 * chosen one.
 */
package com.ralvalor.safeclient.certcreation.config;

import com.ralvalor.a3rdplugin.demo.ConfigBean;

import java.util.Arrays;
import java.util.List;

public class CertType {

    public static List<ConfigBean> list = Arrays.asList(new ConfigBean("单证书"), new ConfigBean("双证书"));
}
