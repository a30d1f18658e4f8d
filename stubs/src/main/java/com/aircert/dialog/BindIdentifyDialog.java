// Stand-in for the aircert library's BindIdentifyDialog: a title, a message, and a negative and a
// positive button (android.R.id.button2 and button1) that call the ClickListenerInterface.
package com.aircert.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BindIdentifyDialog extends Dialog {

    public interface ClickListenerInterface {
        void doConfirm();

        void doCancel();
    }

    private final TextView message;
    private final Button negative;
    private final Button positive;
    private ClickListenerInterface clickListener;

    public BindIdentifyDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        message = new TextView(context);
        message.setId(android.R.id.message);
        negative = new Button(context);
        negative.setId(android.R.id.button2);
        positive = new Button(context);
        positive.setId(android.R.id.button1);
        layout.addView(message);
        layout.addView(negative);
        layout.addView(positive);
        setContentView(layout);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.doCancel();
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.doConfirm();
            }
        });
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    /**
     * 2 is the two-button form; any other model shows the positive button alone.
     */
    public void setModel(int model) {
        negative.setVisibility(model == 2 ? View.VISIBLE : View.GONE);
    }

    public void setNegativeButtonText(int resId) {
        negative.setText(resId);
    }

    public void setNegativeButtonText(String text) {
        negative.setText(text);
    }

    public void setPositiveButtonText(int resId) {
        positive.setText(resId);
    }

    public void setPositiveButtonText(String text) {
        positive.setText(text);
    }

    public void setClickListener(ClickListenerInterface clickListener) {
        this.clickListener = clickListener;
    }
}
