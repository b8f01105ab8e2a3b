/*
 * Lists device videos whose MediaStore path contains Video_Crop in a three-column grid, newest
 * DATE_TAKEN first, and opens a tapped one in PlayVideoActivity. The list is queried and a fresh
 * adapter is built on every onResume, so files indexed since the last visit appear on return. A
 * banner ad is loaded only for the NOT_SUB status and destroyed with the activity. Both back paths
 * start MainActivity and finish this screen.
 */
package com.pritatra.videocut.videoresizer.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.pritatra.videocut.videoresizer.R;
import com.pritatra.videocut.videoresizer.adapters.AdapterListVideoStudio;
import com.pritatra.videocut.videoresizer.models.MyVideo;
import com.pritatra.videocut.videoresizer.utils.AdsHelper;
import com.pritatra.videocut.videoresizer.utils.MyPreferenceHelper;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class SeeMoreActivity extends AppCompatActivity implements ISelectedView {
    private RecyclerView rcvListMyVideo;
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
    public static final String VIDEO_TOTAL_DURATION = "VIDEO_TOTAL_DURATION";
    AdView adViewStudio;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_more);
        // One string cannot equal both SUB_TRIAL and SUB_PAID, so the test reduces to STATUS not
        // being NOT_SUB: any other status hides the banner, and only NOT_SUB loads it.
        if((MyPreferenceHelper.getStringValue("STATUS",this).equals("SUB_TRIAL")&&
                MyPreferenceHelper.getStringValue("STATUS",this).equals("SUB_PAID"))||
                !MyPreferenceHelper.getStringValue("STATUS",this).equals("NOT_SUB")){
                findViewById(R.id.studio_ads).setVisibility(View.GONE);
        }else{
            // The returned view is kept so onDestroy can destroy it; it stays null when ads are
            // hidden.
            adViewStudio=AdsHelper.Companion.loadBannerAds(this, findViewById(R.id.studio_ads),"/21617116612/142711552991699");
        }
        rcvListMyVideo = findViewById(R.id.rcv_list_my_video_seemore);
        GridLayoutManager grid = new GridLayoutManager(getApplicationContext(), 3);
        grid.setOrientation(GridLayoutManager.VERTICAL);
        rcvListMyVideo.setLayoutManager(grid);
        findViewById(R.id.img_back_selected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SeeMoreActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adViewStudio!=null) {
            adViewStudio.destroy();
        }
    }

    private List<MyVideo> getAllVideoFile() {
        final List<MyVideo> list = new ArrayList<>();
        ContentResolver contentResolver = getContentResolver();
        String orderBy = MediaStore.Video.Media.DATE_TAKEN;
        String[] projection = {MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media._ID};
        String where;
        String[] whereVal;
        where = MediaStore.Video.Media.DATA + " like ? ";
        // With % on both sides, the LIKE pattern matches Video_Crop anywhere in the stored path,
        // such as a folder of that name or a file name containing it.
        whereVal = new String[]{"%Video_Crop%"};

        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, where, whereVal, orderBy + " DESC");

        // A null cursor or zero rows gives an empty list. An exception partway keeps the rows
        // already added, and the cursor is closed after the catch either way.
        if (cursor != null) {
            try {
                if (cursor.getCount() != 0) {
                    // The count check guards this moveToFirst, which the do-while needs before
                    // reading the first row.
                    cursor.moveToFirst();
                    do {
                        MyVideo videoFile = new MyVideo();
                        int colPath = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                        int colName = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
                        int colDuration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                        int colId = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                        // Duration and id are kept as the strings MediaStore returns.
                        videoFile.setDuration(cursor.getString(colDuration));
                        videoFile.setPath(cursor.getString(colPath));
                        videoFile.setName(cursor.getString(colName));
                        videoFile.setId(cursor.getString(colId));
                        list.add(videoFile);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.close();
        }

        return list;
    }


    @Override
    public void onSelectVideo(String pathVideo, long totalDuration) {
        // totalDuration is not passed on, and no fromCrop or CROP extra is set, so the player
        // skips its prompt step and its back button returns here.
        Intent intent = new Intent(this,PlayVideoActivity.class);
        intent.putExtra("OUT_PATH",pathVideo);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Building the adapter here rather than in onCreate requeries MediaStore each time the
        // screen resumes.
        AdapterListVideoStudio adapter = new AdapterListVideoStudio(this, getAllVideoFile(), this);
        rcvListMyVideo.setAdapter(adapter);
    }

    @Override
    public void onDeleteVideo(String pathVideo) {

    }

    @Override
    public void onShowListVideo(ArrayList<MyVideo> list) {

    }

    @Override
    public void onShowListVideoFail(String msg) {

    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        Log.e("asdf","");
    }
}
