/*
 * Static helpers and shared static values for media screens. They read screen size and convert dp
 * to pixels. They build a unique numbered export name for extracted audio, read a cursor's _ID as
 * a string, and sum permission checks into one number. The public static fields hold process-wide
 * state that any class can read or change.
 */
package com.alrilor.util;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.alrilor.model.GrantMediaObject;
import com.alrilor.videomirroreffecteditor.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GrantFileUtils {
    public static int fragement_go=0;
    public static int go=0;
    public static int aGo=0;
    public static int vGo=0;
    public static int Title_index=0;
    public static String appFontTitle="AVENIRLTSTD-MEDIUM.OTF";

    public static ArrayList<GrantMediaObject> cursorData = new ArrayList<>();
    public static String videoPath;
    public static String audioPath;

    public static int getScreenWidth() {

        // System resources give the whole display's metrics, independent of any activity's
        // configuration.
        return Resources.getSystem().getDisplayMetrics().widthPixels;

    }
    public static int getScreenHeight() {

        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
    public static int DpToPx(Context context,final int size){

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,context.getResources().getDisplayMetrics());

    }

    // this function for export file with changing name
    public static String getTargetFileName(final Context context,String str){

        final String fileName = new File(str).getAbsoluteFile().getName();
        File file = new File(Environment.getExternalStorageDirectory() + "/" +context.getResources().getString(R.string.app_name)+"/Audio/");
        String[] list = file.getAbsoluteFile().list(new FilenameFilter() {
            public boolean accept(File file, String file_name) {

                // Keeps only earlier exports of the same base name, e.g. ExtractAudio_000_song.mp3
                // for an input named song.mp3.
                return file_name != null && file_name.startsWith("ExtractAudio_") && file_name.endsWith(fileName.substring(0,fileName.lastIndexOf("."))+".mp3");
            }
        });
        int i = 0;
        String targetFileName = "ExtractAudio_" + String.format("%03d", 0) + "_" + fileName;
        // list is null while the Audio folder does not exist yet
        while (list != null && Arrays.asList(list).contains("ExtractAudio_" + String.format("%03d", i)+"_"+fileName.substring(0,fileName.lastIndexOf("."))+".mp3")) {
            i++;
            targetFileName = "ExtractAudio_" + String.format("%03d", i) + "_" + fileName;
        }
        return new File(Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_name)+"/Audio/",targetFileName).getPath();
    }

    public static String getLong(Cursor cursor) {
        // Returns the row's _ID as a decimal string, for appending to a content URI.
        return "" + cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
    }
    /******
     * Method for  Check the permission
     ********/

    public  static int checkPermission(String[] permissions, Context context) {
        // checkSelfPermission yields 0 when granted and -1 when denied, so the sum is 0 only when
        // all are granted. With three permissions and one denied it is -1, and an empty array
        // gives 0.
        int count = 0;
        for (String permission : permissions) {
            count += ContextCompat.checkSelfPermission(context,
                    permission);
        }
        return count;
    }

}
