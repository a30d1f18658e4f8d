/*
 * Turns a list of options into a list dialog and reports the choice through the Otto bus, not a
 * return value, so the caller learns it in a ChooseConfigEvent subscriber.
 */
package com.ralvalor.safeclient.certcreation.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ralvalor.a3rdplugin.demo.ConfigBean;
import com.ralvalor.safeclient.certcreation.event.ChooseConfigEvent;

import java.util.List;

/**
 * Lists the options of one setting; it is left only by choosing one, which is posted on the bus
 * as a ChooseConfigEvent.
 */
public class ConfigDialog {

    public static void show(Context context, final List<ConfigBean> list) {
        // Text i is entry i of list, so the clicked index which maps back to the same ConfigBean.
        String[] contents = new String[list.size()];
        for (int i = 0; i < contents.length; i++) {
            contents[i] = list.get(i).getContent();
        }
        new AlertDialog.Builder(context)
                .setItems(contents, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on the main thread, where the bus accepts posts; the event does not
                        // say which setting the list belonged to.
                        OttoUtil.getBus().post(new ChooseConfigEvent(list.get(which)));
                    }
                })
                .setCancelable(false)
                .show();
    }
}
