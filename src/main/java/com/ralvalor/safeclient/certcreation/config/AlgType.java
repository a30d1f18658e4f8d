/*
 * Options of the algorithm setting; the saved cert_alg is an index here, 0 for "RSA" and 1 for
 * "SM2".
 */
package com.ralvalor.safeclient.certcreation.config;

import com.ralvalor.a3rdplugin.demo.ConfigBean;

import java.util.Arrays;
import java.util.List;

public class AlgType {

    public static List<ConfigBean> list = Arrays.asList(new ConfigBean("RSA"), new ConfigBean("SM2"));
}
