/*
 * A dialog that cannot be dismissed by back or outside taps and asks for an output width and
 * height. Both fields are prefilled from saved preferences, defaulting to 1920 by 1080. OK saves
 * values only when both fields are filled in, locks the given CropVideoView to the chosen aspect
 * ratio and writes "W x H" into the given TextView. Cancel applies the stored size the same way.
 * getWidth and getHeight return the last accepted values, which stay 0 until OK is pressed with
 * both fields filled.
 */
package com.pritatra.videocut.videoresizer.models;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pritatra.videocut.videoresizer.R;
import com.pritatra.videocut.videoresizer.utils.MyPreferenceHelper;

import net.vrgsoft.videcrop.cropview.window.CropVideoView;

public class CustomDialogClass extends Dialog {
    private CropVideoView cropVideoView;
    private TextView textView;
    /**
     * 0 means no size has been accepted yet; the OK handler uses this to fall back to the stored
     * size.
     */
    private int width = 0;
    private int height = 0;
    private int videoWidth;
    private int videoHeight;

    public CustomDialogClass(@NonNull Context context,CropVideoView cropVideoView,TextView textView) {
        super(context);
        this.cropVideoView = cropVideoView;
        this.textView = textView;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android only accepts window feature requests
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();

        setCancelable(false);

        View dialogView = inflater.inflate(R.layout.custom_dialog_layout,null);
        setContentView(dialogView);
        // Read once when the dialog is created, so later preference writes affect only this
        // dialog's fallback through the width and height fields.
        videoHeight = MyPreferenceHelper.getIntValue("videoHeight" , getContext(), 1080);
        videoWidth = MyPreferenceHelper.getIntValue("videoWidth", getContext(), 1920);

        EditText edtWidth = dialogView.findViewById(R.id.edt_width);
        EditText edtHeight = dialogView.findViewById(R.id.edt_height);
        edtWidth.setText(videoWidth + "");
        edtHeight.setText(videoHeight + "");



        Button btnOk = findViewById(R.id.btn_oka);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty fields leave width and height at their earlier values, which are 0 on
                // first use. Integer.parseInt throws NumberFormatException for text it cannot
                // parse, such as a number past the int range.
                if(!edtWidth.getText().toString().equals("") && !edtHeight.getText().toString().equals("")) {
                    width = Integer.parseInt(edtWidth.getText().toString());
                    height = Integer.parseInt(edtHeight.getText().toString());
                    MyPreferenceHelper.putIntValue("videoHeight", height , getContext());
                    MyPreferenceHelper.putIntValue("videoWidth", width , getContext());
                }
                // For example, entering 1280 and 720 gives a 1280:720 ratio and the label "1280 x
                // 720". Entering 0 and 720 saves the 0 to preferences but falls back to the size
                // read when the dialog opened.
                if(width!=0 && height!=0) {
                    cropVideoView.setFixedAspectRatio(true);
                    cropVideoView.setAspectRatio(width,height);
                }
                else {
                    cropVideoView.setFixedAspectRatio(true);
                    cropVideoView.setAspectRatio(videoWidth,videoHeight);
                }
                dismiss();
                textView.setText(width!=0 && height!=0 ? width+" x "+height : videoWidth+" x "+videoHeight);

            }
        });

        Button btnCancel = findViewById(R.id.btn_cancela);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel re-applies the stored size instead of leaving the view's earlier ratio in
                // place.
                cropVideoView.setFixedAspectRatio(true);
                cropVideoView.setAspectRatio(videoWidth,videoHeight);
                textView.setText(videoWidth+" x "+videoHeight);
                dismiss();
            }
        });
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
