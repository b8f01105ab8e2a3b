/*
 * Queries the external video table for path, title, duration and row id, and copies each row into
 * a MyVideo. Each getAllVideoFile call reports through exactly one of the two view callbacks.
 * Errors while querying or reading become a failure message rather than an exception, and an empty
 * result is also reported as a failure.
 */
package com.pritatra.videocut.videoresizer.models;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pritatra.videocut.videoresizer.activities.ISelectedView;

import java.util.ArrayList;

/**
 * Loads every video of the device's media store, newest first, and hands the list or a failure
 * message to the view.
 */
public class SelectPres implements ISelectPres {
    private ISelectedView view;

    public SelectPres(ISelectedView view) {
        this.view = view;
    }

    public void getAllVideoFile(Context context) {
        ArrayList<MyVideo> myVideos = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media._ID};
        // Sorted by DATE_TAKEN descending, so rows taken at 200 and 100 come out with 200 first.
        // The try-with-resources closes the cursor on every path and skips the close when the
        // cursor is null.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC")) {
            // A null cursor reads as no rows, which ends in "No video found".
            while (cursor != null && cursor.moveToNext()) {
                MyVideo myVideo = new MyVideo();
                myVideo.setPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                myVideo.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
                myVideo.setDuration(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                myVideo.setId(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
                myVideos.add(myVideo);
            }
        } catch (Exception e) {
            // A failure from getColumnIndexOrThrow lands here too, and the return keeps a partly
            // built list from also being reported.
            showListMyVideoFail("Failed to read the videos: " + e.getMessage());
            return;
        }
        if (myVideos.isEmpty()) {
            showListMyVideoFail("No video found");
        } else {
            showListMyVideoSuccess(myVideos);
        }
    }

    @Override
    public void showListMyVideoSuccess(ArrayList<MyVideo> myVideos) {
        view.onShowListVideo(myVideos);
    }

    @Override
    public void showListMyVideoFail(String message) {
        view.onShowListVideoFail(message);
    }
}
