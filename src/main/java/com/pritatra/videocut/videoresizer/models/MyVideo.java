package com.pritatra.videocut.videoresizer.models;

/**
 * One video of the media store: its row id, title, file path and duration in milliseconds, all as
 * the store's text.
 */
public class MyVideo {
    private String id;
    private String name;
    private String path;
    private String duration;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
