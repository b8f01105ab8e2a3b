/*
 * A full-screen, transparent DialogFragment that animates nine dot views as a busy indicator.
 * Every 500 ms, changeImageSlider advances a step counter. Steps 1 to 9 paint dots 9 down to 1
 * with one drawable, steps 10 to 18 repaint them in the same order with a second drawable, and
 * step 19 resets the counter so the cycle repeats. The loop starts in onActivityCreated after
 * onViewCreated has looked up the dots, and it reschedules itself through a Handler only while the
 * fragment is attached, so it stops after the dialog is dismissed.
 */
package com.pritatra.videocut.videoresizer.models;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pritatra.videocut.videoresizer.R;

public class ProgressFullScreen extends DialogFragment {

    /**
     * The dots are addressed by step number, and only their backgrounds change.
     */
    View imageView_1,imageView_2,imageView_3,imageView_4,imageView_5,imageView_6,imageView_7,imageView_8,imageView_9;

    /**
     * Runs from 0 to 19 and is reset to 0 at step 19 or on any value outside that range.
     */
    int position = 0;

    public static ProgressFullScreen newInstance() {
        return new ProgressFullScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.layout_progress_dialog, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView_1 = view.findViewById(R.id.pd_iv_fruit_1);
        imageView_2 = view.findViewById(R.id.pd_iv_fruit_2);
        imageView_3 = view.findViewById(R.id.pd_iv_fruit_3);
        imageView_4 = view.findViewById(R.id.pd_iv_fruit_4);
        imageView_5 = view.findViewById(R.id.pd_iv_fruit_5);
        imageView_6 = view.findViewById(R.id.pd_iv_fruit_6);
        imageView_7 = view.findViewById(R.id.pd_iv_fruit_7);
        imageView_8 = view.findViewById(R.id.pd_iv_fruit_8);
        imageView_9 = view.findViewById(R.id.pd_iv_fruit_9);

        // The later call passing false wins, so touching outside the dialog does not close it.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the loop only when attached, because each step calls getResources.
        if(getActivity() != null &&isAdded()) {
            changeImageSlider();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            // MATCH_PARENT in both directions makes the dialog fill the screen. The transparent
            // background hides the default dialog frame, so only the layout's own content shows.
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            int width = ViewGroup.LayoutParams.MATCH_PARENT;

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.getWindow().setLayout(width, height);

        }
    }

    private void changeImageSlider(){

        // The counter is raised before the switch, so the first call handles step 1.
        position +=1;

        switch (position){

            case 1:
                // View.setBackground needs API 16. On older devices the counter still advances,
                // but nothing is repainted.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    imageView_9.setBackground(getResources().getDrawable(R.drawable.hinh_tron_hong));
                }
                break;
            case 2:
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    imageView_8.setBackground(getResources().getDrawable(R.drawable.hinh_tron_hong));
                }
                break;
            case 3:
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    imageView_7.setBackground(getResources().getDrawable(R.drawable.hinh_tron_hong));
                }
                break;
            case 4:
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    imageView_6.setBackground(getResources().getDrawable(R.drawable.hinh_tron_hong));
                }
                break;
            case 5:
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    imageView_5.setBackground(getResources().getDrawable(R.drawable.hinh_tron_hong));
                }
                break;
            case 6:
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    imageView_4.setBackground(getResources().getDrawable(R.drawable.hinh_tron_hong));
                }
                break;
            case 7:
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    imageView_3.setBackground(getResources().getDrawable(R.drawable.hinh_tron_hong));
                }
                break;
            case 8:
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    imageView_2.setBackground(getResources().getDrawable(R.drawable.hinh_tron_hong));
                }
                break;
            case 9:
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    imageView_1.setBackground(getResources().getDrawable(R.drawable.hinh_tron_hong));
                }
                break;
            // The second half repaints the same dots, from 9 down to 1, with the other drawable.
            case 10:
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    imageView_9.setBackground(getResources().getDrawable(R.drawable.hinh_tron_xam));
                }
                break;
            case 11:
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    imageView_8.setBackground(getResources().getDrawable(R.drawable.hinh_tron_xam));
                }
                break;
            case 12:
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    imageView_7.setBackground(getResources().getDrawable(R.drawable.hinh_tron_xam));
                }
                break;
            case 13:
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    imageView_6.setBackground(getResources().getDrawable(R.drawable.hinh_tron_xam));
                }
                break;
            case 14:
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    imageView_5.setBackground(getResources().getDrawable(R.drawable.hinh_tron_xam));
                }
                break;
            case 15:
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    imageView_4.setBackground(getResources().getDrawable(R.drawable.hinh_tron_xam));
                }
                break;
            case 16:
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    imageView_3.setBackground(getResources().getDrawable(R.drawable.hinh_tron_xam));
                }
                break;
            case 17:
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    imageView_2.setBackground(getResources().getDrawable(R.drawable.hinh_tron_xam));
                }
                break;
            case 18:
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    imageView_1.setBackground(getResources().getDrawable(R.drawable.hinh_tron_xam));
                }
                break;
            case 19:
                // Dot 9 already got this drawable at step 10, so this step mostly adds a pause.
                // The reset means a full cycle is 19 calls, about 9.5 s.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    imageView_9.setBackground(getResources().getDrawable(R.drawable.hinh_tron_xam));
                }
                position = 0;
                break;
            default:
                // Any other value restarts the cycle, and the next call handles step 1.
                position = 0;
                break;

        }

        // Each call schedules exactly one next call after 500 ms on the thread that created the
        // Handler. The isAdded check ends the chain once the fragment is removed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity() != null &&isAdded()) {
                    changeImageSlider();
                }
            }
        }, 500);

    }
}
