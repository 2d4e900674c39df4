/*
 * Screen that lists the videos this app created. A background task queries MediaStore for videos
 * whose file path contains the R.string.main folder name, ordered by datetaken descending, and a
 * grid shows them through GrantCreatedVideoAdapter. onCreate sets up the views and the Universal
 * Image Loader, then starts loadCursordata. That task shows a progress dialog, fills the static
 * videoDataList off the main thread in getVideoList, and binds the adapter in onPostExecute.
 * Tapping a grid item sets GrantFileUtils.go to 1 and opens GrantVideoViewActivity with that
 * item's path; back starts GrantMainActivity.
 */
package com.alrilor.videomirroreffecteditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrilor.adapter.GrantCreatedVideoAdapter;
import com.alrilor.model.GrantCraeteVideoData;
import com.alrilor.util.GrantFileUtils;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class GrantMyVideoCreation extends Activity {
    GrantCreatedVideoAdapter adapter;
    ImageLoader imgLoader;
    ImageView back;
    /**
     * Static and replaced on each getVideoList call. The grid click handler and callVideo index
     * into it by grid position, so it must match the list the adapter was built from.
     */
    public static ArrayList<GrantCraeteVideoData> videoDataList;
    public static ArrayList<String> videoPaths = new ArrayList<String>();
    GridView gridView;
    File[] listFile;
    Typeface typeface;
    TextView creation_title;

    RelativeLayout layoutToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grantcreated_video_grid);
        this.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        gridView = (GridView) findViewById(R.id.VideogridView);
        back = (ImageView) findViewById(R.id.ivBack);
        creation_title = (TextView) findViewById(R.id.textViewTitle);
        initImageLoader();
        typeface = Typeface.createFromAsset(getAssets(), "MONTSERRAT-MEDIUM_0.OTF");
        creation_title.setTypeface(typeface);

        layoutToolbar = (RelativeLayout) findViewById(R.id.layoutToolbar);
        // SetLayout uses back and layoutToolbar, so it runs only after both findViewById calls.
        SetLayout();
        // The grid stays empty until the background query finishes and onPostExecute sets the
        // adapter.
        new loadCursordata().execute();
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GrantFileUtils.go = 1;
                Intent i = new Intent(GrantMyVideoCreation.this, GrantVideoViewActivity.class);
                // The grid position indexes videoDataList directly, so the adapter must show items
                // in list order.
                i.putExtra("videourl", videoDataList.get(position).getVideoPath());
                startActivity(i);
            }
        });

    }

    private void initImageLoader() {

        Log.d("test", "init image loader");
        // Images are cached in memory and on disc, decoded as RGB_565 and faded in over 400 ms;
        // the memory cache holds weak references.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(GrantMyVideoCreation.this).memoryCache(new WeakMemoryCache())

                .defaultDisplayImageOptions(options).build();
        // ImageLoader is a process-wide singleton, initialised here with this activity's
        // configuration.
        imgLoader = ImageLoader.getInstance();
        imgLoader.init(config);

    }

    /**
     * Puts the path, the position and an isfrommain value of "1" into a Bundle. NEW_TASK with
     * CLEAR_TOP reuses an existing GrantVideoViewActivity in the task and clears the activities
     * above it.
     */
    public void callVideo(int position, String tag) {
        Intent mainIntent = new Intent(GrantMyVideoCreation.this, GrantVideoViewActivity.class);
        Bundle _bun = new Bundle();
        _bun.putString("videourl", videoDataList.get(position).getVideoPath());
        _bun.putInt("position", position);
        _bun.putString("isfrommain", "1");
        mainIntent.putExtras(_bun);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);

    }

    private boolean getVideoList() {

        // Each call builds a fresh list and swaps it into the static field; the call runs on the
        // AsyncTask's background thread.
        videoDataList = new ArrayList<GrantCraeteVideoData>();
        String foldername = getResources().getString(R.string.main);

        String[] columns = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_ADDED};
        // The like pattern %name% matches the folder name anywhere in the stored file path.
        // managedQuery ties the cursor's lifetime to this activity.
        Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Video.Media.DATA + " like ? ", new String[]{"%" + foldername + "%"}, "datetaken DESC");

        // An empty result skips the loop and leaves the list empty, but true is still returned.
        if (cursor.moveToFirst()) {
            do {

                // The content URI is built by appending the value GrantFileUtils.getLong returns
                // to the video collection URI.
                Uri videoUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, GrantFileUtils.getLong(cursor));

                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));

                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));

                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                // Shows whole minutes and the leftover seconds: 125000 ms gives 2 minutes and 125
                // - 120 = 5 seconds, so "02:05". Minutes are not folded into hours, so a 65-minute
                // video starts with "65:".
                String _duration = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration), TimeUnit.MILLISECONDS.toSeconds(duration)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));

                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                Log.e("", " name " + path);

                // Rows that report a size of 0 are left out of the list.
                if (size > 0) {

                    GrantCraeteVideoData data = new GrantCraeteVideoData(name, path, _duration, humanReadableByteCount(size, true), videoUri);
                    videoDataList.add(data);
                }

            }
            while (cursor.moveToNext());
        }
        return true;
    }

    /**
     * Values below the unit come back as plain bytes. With si, 1500 bytes gives exp = floor(log
     * 1500 / log 1000) = 1, prefix k and "1.5 kB". In binary mode, 2048 gives exp 1, prefix "Ki"
     * and "2.0 KiB".
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    class loadCursordata extends AsyncTask<Void, Void, Boolean> {
        Cursor cursor = null;
        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(GrantMyVideoCreation.this);
            progressDialog.setCancelable(false);
            // API 19 and below get a transparent dialog window background and a plain message;
            // newer versions get the message coloured through HTML.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                progressDialog.setMessage(" Please wait... ");
            } else {
                progressDialog.setMessage(Html.fromHtml("<font color='#f45677'> Please wait... </font>"));
            }
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return getVideoList();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // getVideoList returns only true, so the adapter is set whenever the task completes
            // without an exception.
            if (result) {
                adapter = new GrantCreatedVideoAdapter(GrantMyVideoCreation.this, videoDataList);
                gridView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Starts GrantMainActivity explicitly before the default back handling runs for this
        // screen.
        Intent intentStart = new Intent(GrantMyVideoCreation.this, GrantMainActivity.class);
        startActivity(intentStart);
        super.onBackPressed();
    }

    void SetLayout() {
        // The back icon is 60/1080 of screen width by 60/1920 of screen height: 60x60 px on a
        // 1080x1920 screen and 40x40 px on a 720x1280 screen.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 60 / 1080,
                getResources().getDisplayMetrics().heightPixels * 60 / 1920);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.leftMargin = 20;
        back.setLayoutParams(params);

        // The toolbar spans the full width (factor 1080/1080) and 150/1920 of the height, for
        // example 1280*150/1920 = 100 px on a 1280 px tall screen.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 1080 / 1080,
                getResources().getDisplayMetrics().heightPixels * 150 / 1920);
        layoutToolbar.setLayoutParams(params1);

    }
}
