/*
 * Plays one video file whose path arrives in the "videourl" intent extra, with a play/pause
 * toggle, a seek bar with elapsed and total time labels, and delete and share actions. onCreate
 * binds the views, scales them against a 1080x1920 reference screen, sets the path and registers
 * the player listeners. The prepared listener then fills in the seek bar maximum and a thumbnail
 * poster. While playing, a runnable reposts itself on the shared handler to move the seek bar;
 * pause, completion, error, share and back all remove it. Back and delete both leave by starting
 * an activity chosen by GrantFileUtils.go, and a return from the share chooser opens
 * GrantMainActivity.
 */
package com.alrilor.videomirroreffecteditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.alrilor.util.GrantFileUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class GrantVideoViewActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

    RelativeLayout rlScreenView, VideoViewRelative;
    Context mContext;
    RelativeLayout layoutToolbar;
    LinearLayout seekLinearLayout;
    ImageButton ivBtnShareOnInstagram;
    ImageView ivBtnBack, ivBtnNext, ivBtnPreview, imgDeleteVideo;
    VideoView videoview;
    SeekBar seekVideo;
    int pos;
    TextView  tvSeekLeft, tvSeekRight;
    String videoPath;
    /**
     * Total length in milliseconds, taken from the player once it is prepared; it stays 0 until
     * then.
     */
    int duration = 0;
    String fromActivity = "";
    /**
     * Created with no looper argument on the thread that builds the activity, so the seek and
     * delete runnables posted here run on the UI thread and may touch views.
     */
    Handler handler = new Handler();
    Typeface typeface;
    /**
     * Set true on prepare and false on a player error.
     */
    boolean isVgood = true;
    Uri uri;
    TextView toolbar_title;
    /**
     * Request code for the share chooser; onActivityResult matches on it alone, whatever the
     * result code.
     */
    private static final int RESULT_FROM_SHARE = 99;
    /**
     * Thumbnail poster built in onPrepared and reused by the completion listener; it is null until
     * preparation has finished.
     */
    BitmapDrawable bitmapDrawable;

    View.OnClickListener onclickBack = new BackClickListener();
    View.OnClickListener onclickPreview = new PlayPauseClickListener();
    View.OnClickListener onclickDelete = new DeleteClickListener();
    View.OnClickListener onclickShare = new ShareClickListener();
    /**
     * Progress dialog created when a delete is confirmed and dismissed by DeleteDoneRedirect.
     */
    ProgressDialog pd = null;

    /**
     * Posted 2 seconds after a confirmed delete to close the dialog and navigate away.
     */
    Runnable runnable = new DeleteDoneRedirect();
    /**
     * Seek bar updater that keeps rescheduling itself on handler while the video plays.
     */
    Runnable seekrunnable = new SeekUpdateRunnable();

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grantact_activity_view);
        // Keeps the display awake while this screen is open; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoPath = getIntent().getStringExtra("videourl");
        mContext = this;

        // FindByID must run before SetLayout, which applies layout params to the views it finds,
        // and before setVideoPath, which needs videoview.
        FindByID();
        SetLayout();
        videoview.setVideoPath(videoPath);
        setvideoview();
        // The listeners are attached in the same main-thread pass as setVideoPath.
        initVideoView();

    }

    private void FindByID() {
        layoutToolbar = findViewById(R.id.layoutToolbar);
        seekLinearLayout = findViewById(R.id.seekLinear);
        ivBtnBack = findViewById(R.id.ivBtnBack);
        ivBtnBack.setOnClickListener(onclickBack);
        ivBtnNext = findViewById(R.id.ivBtnNext);
        ivBtnNext.setOnClickListener(onclickShare);
        imgDeleteVideo = findViewById(R.id.imgDeleteVideo);
        imgDeleteVideo.setOnClickListener(onclickDelete);
        VideoViewRelative = findViewById(R.id.VideoViewRelative);
        VideoViewRelative.setOnClickListener(onclickPreview);
        videoview = findViewById(R.id.vvScreen);
        ivBtnPreview = findViewById(R.id.ivBtnPreview);
        ivBtnPreview.setOnClickListener(onclickPreview);
        seekVideo = findViewById(R.id.seekVideo);
        seekVideo.setOnSeekBarChangeListener(this);
        tvSeekLeft = findViewById(R.id.tvSeekLeft);
        tvSeekRight = findViewById(R.id.tvSeekRight);
        toolbar_title = findViewById(R.id.toolbar_title);
        // The font is loaded once and shared by the title and both time labels.
        typeface = Typeface.createFromAsset(getAssets(), "MONTSERRAT-MEDIUM_0.OTF");
        toolbar_title.setTypeface(typeface);
        tvSeekLeft.setTypeface(typeface);
        tvSeekRight.setTypeface(typeface);
    }

    private void initVideoView() {
        videoview.setOnPreparedListener(new VideoPreparedListener());
        videoview.setOnErrorListener(new VideoErrorListener());
        videoview.setOnCompletionListener(new VideoCompletionListener());
    }

    /**
     * Splits milliseconds into whole minutes and leftover seconds, each padded to two digits; for
     * example 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so "02:05". Minutes do not wrap
     * at an hour: 3700000 ms gives "61:40".
     */
    public static String formatTimeUnit(long millis) throws ParseException {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the share chooser, including a cancel, goes to the main screen.
        if (requestCode == RESULT_FROM_SHARE) {
            Intent intent = new Intent(GrantVideoViewActivity.this, GrantMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {

        // Playback is paused and suspended only when it is playing at the moment back is pressed.
        if (videoview != null) {
            if (videoview.isPlaying()) {
                videoview.pause();
                videoview.suspend();
            }
        }

        try {
            handler.removeCallbacks(seekrunnable);
        } catch (Exception e) {
        }

        // A go value of 0 leads to GrantMainActivity and any other value to GrantMyVideoCreation.
        // super.onBackPressed is not called, so leaving rests on the started activity.
        if (GrantFileUtils.go == 0) {
            Intent intent = new Intent(GrantVideoViewActivity.this, GrantMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Intent intent = new Intent(GrantVideoViewActivity.this, GrantMyVideoCreation.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are applied, so the programmatic setProgress calls from the runnable and
        // listeners do not seek. Because the max is the duration, progress is a position in
        // milliseconds and goes straight to seekTo.
        if (fromUser) {
            videoview.seekTo(progress);
            seekVideo.setProgress(progress);
            try {
                tvSeekLeft.setText(formatTimeUnit(progress));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Sizes are scaled from a 1080x1920 reference screen by integer division; on a 720x1280
     * screen, 70 * 720 / 1080 = 46 px wide and 70 * 1280 / 1920 = 46 px high. Margins are raw
     * pixels and are not scaled.
     */
    void SetLayout() {

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(70 * getResources().getDisplayMetrics().widthPixels / 1080, 70 * getResources().getDisplayMetrics().heightPixels / 1920);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp1.leftMargin = 20;
        ivBtnBack.setLayoutParams(lp1);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(70 * getResources().getDisplayMetrics().widthPixels / 1080, 70 * getResources().getDisplayMetrics().heightPixels / 1920);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivBtnNext.setLayoutParams(lp2);

        // The margin is set on the params object already attached to ivBtnNext, so it takes effect
        // at the first layout pass after onCreate. Since both buttons align to the parent's right
        // edge, this margin keeps the next button to the left of the delete button.
        if (getResources().getDisplayMetrics().widthPixels > 720) {
            lp2.rightMargin = 120;
        } else {
            lp2.rightMargin = 80;
        }

        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(70 * getResources().getDisplayMetrics().widthPixels / 1080, 70 * getResources().getDisplayMetrics().heightPixels / 1920);
        lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp4.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp4.rightMargin = 15;
        imgDeleteVideo.setLayoutParams(lp4);

        // A factor of 1080 / 1080 makes the toolbar the full screen width.
        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(1080 * getResources().getDisplayMetrics().widthPixels / 1080, 150 * getResources().getDisplayMetrics().heightPixels / 1920);
        layoutToolbar.setLayoutParams(lp5);

        RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams(90 * getResources().getDisplayMetrics().widthPixels / 1080, 90 * getResources().getDisplayMetrics().heightPixels / 1920);
        lp7.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp7.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ivBtnPreview.setLayoutParams(lp7);

        LinearLayout.LayoutParams lp10 = new LinearLayout.LayoutParams(1030 * getResources().getDisplayMetrics().widthPixels / 1080, 190 * getResources().getDisplayMetrics().heightPixels / 1920);
        lp10.gravity = Gravity.CENTER;
        seekLinearLayout.setLayoutParams(lp10);
        // Set after the params object is attached, like lp2's margin, so it applies at the first
        // layout.
        lp10.topMargin = 40;

        // The video box takes 1050/1080 of the width and 1050/1920 of the height, so its pixel
        // shape follows the screen's aspect ratio.
        RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams(1050 * getResources().getDisplayMetrics().widthPixels / 1080, 1050 * getResources().getDisplayMetrics().heightPixels / 1920);
        lp11.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp11.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp11.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp11.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp11.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        videoview.setLayoutParams(lp11);
        lp11.topMargin = 10;
        lp11.leftMargin = 20;
        lp11.rightMargin = 20;

    }

    private void setvideoview() {

    }

    /**
     * Runs once preparation finishes. The thumbnail, built from the shown video's path, becomes
     * the view background as a poster until play clears it. The seek bar max is the duration in
     * ms.
     */
    class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
            bitmapDrawable = new BitmapDrawable(bitmap);
            videoview.setBackgroundDrawable(bitmapDrawable);
            // The player is moved to 200 ms while the seek bar and left label are reset to zero;
            // the first update tick after play brings them into line.
            videoview.seekTo(200);
            ivBtnPreview.setVisibility(View.VISIBLE);
            ivBtnPreview.setImageResource(R.drawable.grantv_play);
            seekVideo.setProgress(0);
            tvSeekLeft.setText("00:00");
            duration = mp.getDuration();
            // Setting the max to the duration in milliseconds lets seek bar progress and player
            // positions be used interchangeably.
            seekVideo.setMax(duration);
            try {
                tvSeekRight.setText(formatTimeUnit(duration));
            }catch (Exception e){

            }
            isVgood = true;
        }
    }

    class VideoErrorListener implements MediaPlayer.OnErrorListener {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true below marks the error as handled, so the player does not go on to
            // call the completion listener.
            isVgood = false;
            Toast.makeText(mContext, "Video Player Supporting issue.", Toast.LENGTH_SHORT).show();
            try {
                handler.removeCallbacks(seekrunnable);
            } catch (Exception e) {

            }
            return true;
        }
    }

    class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // The poster is put back and the controls reset to the start, though the player itself
            // is not sought back; the seek bar max stays at the duration.
            videoview.setBackground(bitmapDrawable);
            ivBtnPreview.setVisibility(View.VISIBLE);
            ivBtnPreview.setImageResource(R.drawable.grantv_play);
            seekVideo.setProgress(0);
            tvSeekLeft.setText("00:00");
            // Removing any pending tick here stops a queued update from writing a late position
            // after the reset.
            handler.removeCallbacks(seekrunnable);
        }
    }

    class DeleteDoneRedirect implements Runnable {
        @Override
        public void run() {
            if (pd != null) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
            // Drops any other pending copy of this runnable so the redirect is not repeated.
            handler.removeCallbacks(runnable);

            // Uses the same GrantFileUtils.go rule as onBackPressed to choose where to go next.
            if (GrantFileUtils.go == 0) {
                Intent intent = new Intent(GrantVideoViewActivity.this, GrantMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                Intent intent = new Intent(GrantVideoViewActivity.this, GrantMyVideoCreation.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

        }
    }

    class SeekUpdateRunnable implements Runnable {
        @Override
        public void run() {
            if (videoview != null) {
                // The next tick is posted only while the video plays, so the loop ends by itself
                // once playback stops or finishes.
                if (videoview.isPlaying()) {
                    int currentPosition = videoview.getCurrentPosition();
                    seekVideo.setProgress(currentPosition);
                    try {
                        tvSeekLeft.setText(formatTimeUnit(currentPosition));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Every 100 ms the bar and elapsed label follow the player position.
                    handler.postDelayed(seekrunnable, 100);
                }
            }

        }
    }

    /**
     * Bound to both the preview button and the video container, so a tap on either one toggles
     * playback.
     */
    class PlayPauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (videoview == null) {
                return;
            }
            if (videoview.isPlaying()) {
                videoview.pause();
                ivBtnPreview.setImageResource(R.drawable.grantv_play);
                handler.removeCallbacks(seekrunnable);
            } else {
                videoview.start();
                // The poster background is cleared so it no longer covers the video while it
                // plays.
                videoview.setBackground(null);
                ivBtnPreview.setImageResource(R.drawable.grantv_pause);
                // The first tick waits 200 ms; if the player is not yet reporting that it is
                // playing at that tick, the update loop does not continue.
                handler.postDelayed(seekrunnable, 200);
            }
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(GrantVideoViewActivity.this);
            builder.setMessage("Delete this Video?");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The file and the media store row whose DATA column matches the same path are
                    // both removed; any exception is swallowed.
                    File file = new File(videoPath);
                    if (file.exists()) {
                        try {
                            file.delete();
                            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            getContentResolver().delete(uri, MediaStore.Video.VideoColumns.DATA + "=?", new String[]{videoPath});
                        } catch (Exception e) {
                        }
                    }
                    // The progress dialog and the 2-second redirect follow even when the file did
                    // not exist.
                    pd = new ProgressDialog(mContext);
                    pd.setMessage("Deleting Video...");
                    pd.setCancelable(false);
                    pd.show();
                    handler.postDelayed(runnable, 2000);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling only sets the play icon; it does not change the playback state.
                    ivBtnPreview.setImageResource(R.drawable.grantv_play);
                    dialog.dismiss();
                }
            });

            AlertDialog customAlert = builder.create();
            customAlert.show();
        }
    }

    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Log.e("", "==== share ====");
            // Playback is paused and seek updates stopped before the chooser opens, so the update
            // loop does not run while this screen is covered.
            if (videoview != null) {
                if (videoview.isPlaying()) {
                    videoview.pause();
                    ivBtnPreview.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(seekrunnable);
                    ivBtnPreview.setImageResource(R.drawable.grantv_play);
                }
            }
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            File newfile = new File(videoPath);
            // The file path is turned into a file scheme Uri and sent as the shared stream, with a
            // generic video MIME type.
            uri = Uri.fromFile(newfile);
            i.setType("video/*");
            i.putExtra(Intent.EXTRA_STREAM, uri);
            // The request code lets onActivityResult send the user to the main screen when the
            // chooser returns.
            startActivityForResult(Intent.createChooser(i, "Share Video using"), RESULT_FROM_SHARE);
        }
    }

}
