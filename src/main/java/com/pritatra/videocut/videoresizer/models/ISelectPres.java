/*
 * Callbacks reporting whether loading the list of MyVideo items succeeded or failed.
 */
package com.pritatra.videocut.videoresizer.models;

import java.util.ArrayList;

public interface ISelectPres {
    void showListMyVideoSuccess(ArrayList<MyVideo> myVideos);

    void showListMyVideoFail(String message);
}
