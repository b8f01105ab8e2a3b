/*
 * Builds its text from the type given at construction. "FREE" picks the trial wording, and any
 * other value, null included, picks the purchase wording. The listener is optional and is read
 * only when the button is tapped, so it may be set before or after show.
 */
package com.pritatra.videocut.videoresizer.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pritatra.videocut.videoresizer.R;

/**
 * Offers the free trial (type "FREE") or the purchase (type "PURCHASE"); its button hands the type
 * to the listener and closes the dialog.
 */
public class SubDialog extends Dialog {
    private String type;
    private IClickDialog click;

    public interface IClickDialog {
        void onclickString(String check);
    }

    public SubDialog(Context context, String type) {
        super(context);
        this.type = type;
    }

    public void setClick(IClickDialog click) {
        this.click = click;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be dropped before setContentView, because requesting a window
        // feature after content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sub);
        // The constant is on the left of equals, so a null type reads as the purchase case instead
        // of throwing.
        boolean free = "FREE".equals(type);
        ((TextView) findViewById(R.id.txtSubDialog)).setText(free
                ? "Try premium for free: no ads"
                : "Your free trial is over: subscribe to remove the ads");
        Button button = findViewById(R.id.btnSubDialog);
        button.setText(free ? "Start the free trial" : "Buy now");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener, a tap still dismisses the dialog.
                if (click != null) {
                    click.onclickString(type);
                }
                dismiss();
            }
        });
    }
}
