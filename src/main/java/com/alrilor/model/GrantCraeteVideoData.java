/*
 * Holds one listed video as five values fixed at construction; only the file path, as a plain
 * string, and the content URI, as an Android Uri, have getters.
 */
package com.alrilor.model;

import android.net.Uri;

/**
 * One video of the app's folder, as GrantMyVideoCreation lists it.
 */
public class GrantCraeteVideoData {
    private final String name;
    private final String videoPath;
    private final String duration;
    private final String size;
    private final Uri uri;

    public GrantCraeteVideoData(String name, String videoPath, String duration, String size, Uri uri) {
        this.name = name;
        this.videoPath = videoPath;
        this.duration = duration;
        this.size = size;
        this.uri = uri;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public Uri getURI() {
        return uri;
    }
}
