/*
 * Callbacks for a video-selection screen: the loaded list or a failure message, a deleted path,
 * and a chosen path with its duration.
 */
package com.pritatra.videocut.videoresizer.activities;

import com.pritatra.videocut.videoresizer.models.MyVideo;

import java.util.ArrayList;

public interface ISelectedView {
    void onShowListVideo(ArrayList<MyVideo> videoList);

    void onShowListVideoFail(String message);

    void onDeleteVideo(String path);

    void onSelectVideo(String path, long duration);

}
