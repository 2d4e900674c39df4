/*
 * Static helpers for views and media. dpToPx converts density-independent units to pixels.
 * getRelativeTop and getRelativeLeft sum a view's offsets up its parent chain to find its position
 * inside the activity's content view. extractMediaList turns a MediaStore cursor into
 * GrantMediaObject entries and closes the cursor. getDurationMark reads a file's length with a
 * caller-supplied MediaMetadataRetriever and formats it as a clock string.
 */
package com.alrilor.util;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.alrilor.model.GrantMediaObject;
import com.alrilor.model.GrantMediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GrantUtils {
    public static ArrayList<String> newList = new ArrayList<>();
    public static boolean searchPressed;
    public static int dpToPx(final float dp, final Resources resources) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
    public static int getRelativeTop(final View view) {
        // Recurses up the parents adding each top offset until the content view is reached. The
        // view must sit under android.R.id.content, since above it the parent is not a View and
        // the cast fails.
        return (view.getId() == android.R.id.content) ? view.getTop() : (view.getTop() + getRelativeTop((View) view.getParent()));
    }
    public static int getRelativeLeft(final View view) {
        return (view.getId() == android.R.id.content ? view.getLeft() : (view.getLeft() + getRelativeLeft((View) view.getParent())));
    }

    /**
     * Expects column 0 to be an int id, column 1 a file path, and an _ID column. URIs are always
     * built on the external video URI, whatever type is passed. The cursor is closed.
     */
    public static List<GrantMediaObject> extractMediaList(final Cursor cursor, final GrantMediaType type) {
        final List<GrantMediaObject> mediaList = new ArrayList<GrantMediaObject>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                final Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, getLong(cursor));
                String name = cursor.getString(1);
                // Last-modified time in milliseconds, or 0 when the path names no existing file.
                long date = getCreationDate(name);
                mediaList.add(new GrantMediaObject(cursor.getInt(0), name, uri.toString(), type,date));
            } while (cursor != null && cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return mediaList;
    }
    public static String getLong(final Cursor cursor) {
        return "" + cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
    }
    private static long getCreationDate(String path) {
        return new File(path).lastModified();
    }
    @SuppressLint("NewApi")
    public static String getDurationMark(String path, MediaMetadataRetriever metaRetriver) {
        try {
            // A path the retriever cannot open gives the placeholder "?:??". The retriever is not
            // released here; the caller owns it.
            metaRetriver.setDataSource(path);
        } catch (Exception e) {
            Log.e("getDurationMark", e.toString());
            return "?:??";
        }

        String duration = null;
        try {
            Log.e("file",path);
            duration = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception e) {
            Log.e("getDurationMark", e.toString());
        }

        // A missing duration is treated as zero and formats as "00:00".
        if (duration == null || duration.isEmpty()) {
            duration = "0";
        }
        int dur = Integer.parseInt(duration);
        // Milliseconds are truncated to whole seconds. For example, 3725000 ms becomes 3725 s,
        // which splits into 1 hour, 2 minutes and 5 seconds and gives "1:02:05".
        dur = dur / 1000;
        int hours = dur / 3600;
        int minutes = (dur % 3600) / 60;
        int seconds = dur % 60;
        StringBuilder sb = new StringBuilder();
        // Hours appear only when nonzero and unpadded; 65000 ms gives just "01:05".
        if (hours > 0) {
            sb.append(hours);
            sb.append(":");
        }
        if (minutes < 10) {
            sb.append("0");
            sb.append(minutes);
        } else {
            sb.append(minutes);
        }
        sb.append(":");
        if (seconds < 10) {
            sb.append("0");
            sb.append(seconds);
        } else {
            sb.append(seconds);
        }
        return sb.toString();
    }
}
