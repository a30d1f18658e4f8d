// Stand-in for the plug-in demo's ConfigBean: one option of a setting. Equality stays identity,
// so that the same text in two lists stays two options.
package com.ralvalor.a3rdplugin.demo;

public class ConfigBean {

    private final String content;

    public ConfigBean(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
