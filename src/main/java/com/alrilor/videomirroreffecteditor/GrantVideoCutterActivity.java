/*
 * Lets the user choose a start and end point on a slice seek bar over the video at
 * GrantFileUtils.videoPath, preview that range, and cut it into a new file. onCreate finds and
 * sizes the views, then prepares the VideoView. Once the player is prepared, seek bar callbacks
 * store the range in startVTime and endVTime, and the StateObserver handler polls playback every
 * 50 ms so preview stops at the right thumb. Tapping done runs VideoCutterTask, which calls ffmpeg
 * with stream copy off the UI thread. Its success popup then points GrantFileUtils.videoPath at
 * the new file and opens GrantVideoMirrorActivity.
 */
package com.alrilor.videomirroreffecteditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.media.ThumbnailUtils;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.common.videomakingone.videomakingcallingclass;
import com.alrilor.util.GrantFileUtils;
import com.alrilor.view.GrantVideoPlayerState;
import com.alrilor.view.GrantVideoSliceSeekBarH;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class GrantVideoCutterActivity extends Activity implements OnClickListener {
    VideoView videoView;
    ImageView ivPlay, ivBack, ivDone, ivOk;
    TextView txtVideoName, txtVideoStartDuration, txtVideoEndDuration,
            txtAudioName;
    GrantVideoSliceSeekBarH videoSliceSeekBar;
    /**
     * Display strings produced by getTimeForTrackFormat; they track the thumbs but the cut itself
     * uses the integer millisecond fields instead.
     */
    String startTime = "00", endTime = "";
    GrantVideoPlayerState videoPlayerState = new GrantVideoPlayerState();
    BitmapDrawable bitmapDrawable;
    File audioFileName, videoFileName;
    /**
     * Millisecond positions of the left and right thumbs, assigned only inside SeekBarValueChanged
     * and read by VideoCutterTask to build the ffmpeg range.
     */
    int startVTime = 0, endVTime = 0;
    /**
     * True while the play button shows the pause icon; flipped by the play button and reset to
     * false on completion and when the observer stops playback at the right thumb.
     */
    Boolean plypush = false;
    RelativeLayout layoutToolbar;
    LinearLayout linearLayout, popupLayout, seekLinearLayout;
    ProgressDialog pd;
    PopupWindow pwindo;
    String audioPath, outputpath, Custom_File_name, File_Format;
    private static final int RESULT_FROM_MUSIC = 22;
    boolean play = false;
    boolean isVolume = true;
    String albumname;
    Handler handler = new Handler();
    Boolean isPlay = false;
    Typeface typeface;
    int duration = 0;
    TextView textView;
    boolean isMusic = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.grantvideo_cutter_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FindId();
        SetLayout();

        // Splits on a literal dot, so Custom_File_name is everything before the first dot and
        // File_Format is the text after the last one. For example, "/sdcard/a.b/clip.mp4" gives
        // "/sdcard/a" and "mp4". A path with no dot makes File_Format the whole path.
        String[] tokens = GrantFileUtils.videoPath.split("\\.");
        Custom_File_name = tokens[0];
        File_Format = tokens[tokens.length - 1];
        videoFileName = new File(GrantFileUtils.videoPath);
        typeface = Typeface
                .createFromAsset(getAssets(), "MONTSERRAT-MEDIUM_0.OTF");
        textView.setTypeface(typeface);
        txtVideoStartDuration.setTypeface(typeface);
        txtVideoEndDuration.setTypeface(typeface);
        // Runs after FindId because it uses videoView, ivPlay and the seek bar fields that FindId
        // assigns.
        initVideoView();
    }

    public void FindId() {
        layoutToolbar = (RelativeLayout) findViewById(R.id.layoutToolbar);
        textView = (TextView) findViewById(R.id.textViewTitle);
        linearLayout = (LinearLayout) findViewById(R.id.layout);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivDone = (ImageView) findViewById(R.id.ivDone);
        videoView = (VideoView) findViewById(R.id.videoView);
        ivPlay = (ImageView) findViewById(R.id.ivPlay);
        seekLinearLayout = (LinearLayout) findViewById(R.id.seekLinear);
        txtVideoName = (TextView) findViewById(R.id.txtVideoName);
        txtVideoStartDuration = (TextView) findViewById(R.id.txtVideoStartDuration);
        txtVideoEndDuration = (TextView) findViewById(R.id.txtVideoEndDuration);
        videoSliceSeekBar = (GrantVideoSliceSeekBarH) findViewById(R.id.videoSliceSeekBar);
        ivDone.setOnClickListener(this);
        ivBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GrantVideoCutterActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes this screen before the album list is started again with the
        // same "AlubumName" extra. The launching intent must therefore carry extras, since
        // getExtras() is dereferenced directly.
        super.onBackPressed();
        Intent intent = new Intent(GrantVideoCutterActivity.this,
                GrantAllAlbumVideoActivity.class);
        intent.putExtra("AlubumName", getIntent().getExtras().getString(
                "AlubumName"));
        startActivity(intent);
    }

    private void initVideoView() {

        videoView.setVideoPath(GrantFileUtils.videoPath);
        // The mini thumbnail stays as the VideoView background until playback starts, when
        // performVideoViewClick clears it.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
                GrantFileUtils.videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        bitmapDrawable = new BitmapDrawable(bitmap);
        videoView.setBackgroundDrawable(bitmapDrawable);
        // The seek bar listener and play button are wired only here, because setting the seek bar
        // maximum needs the prepared player's duration.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                videoSliceSeekBar
                        .setSeekBarChangeListener(new GrantVideoSliceSeekBarH.SeekBarChangeListener() {
                            @Override
                            public void SeekBarValueChanged(int leftThumb,
                                    int rightThumb) {
                                // Only when getSelectedThumb() returns 1 is the preview moved to
                                // the left progress. Other thumb changes only refresh the labels
                                // and stored range.
                                if (videoSliceSeekBar.getSelectedThumb() == 1) {
                                    videoView.seekTo(videoSliceSeekBar
                                            .getLeftProgress());
                                }
                                txtVideoStartDuration
                                        .setText(getTimeForTrackFormat(
                                                leftThumb, true));

                                txtVideoEndDuration
                                        .setText(getTimeForTrackFormat(
                                                rightThumb, true));

                                startTime = getTimeForTrackFormat(leftThumb,
                                        true);
                                videoPlayerState.setStart(leftThumb);
                                endTime = getTimeForTrackFormat(rightThumb,
                                        true);

                                videoPlayerState.setStop(rightThumb);

                                startVTime = leftThumb;
                                endVTime = rightThumb;

                            }
                        });

                // Starts with the whole video selected, from 0 to the full duration, and replaces
                // the endTime value set at the end of initVideoView.
                endTime = getTimeForTrackFormat(mp.getDuration(), true);
                videoSliceSeekBar.setMaxValue(mp.getDuration());
                videoSliceSeekBar.setLeftProgress(0);
                videoSliceSeekBar.setRightProgress(mp.getDuration());
                videoView.seekTo(100);
                ivPlay.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The icon is chosen from plypush, but performVideoViewClick decides from
                        // videoView.isPlaying(), so both must stay in step.
                        if (!plypush) {
                            ivPlay.setImageResource(R.drawable.grantv_pause);
                        } else {
                            ivPlay.setImageResource(R.drawable.grantv_play);
                        }
                        plypush = !plypush;
                        performVideoViewClick();
                    }
                });

            }
        });
        videoView.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                plypush = false;
                ivPlay.setImageResource(R.drawable.grantv_play);
            }
        });

        // Runs before preparation finishes, so onPrepared overwrites this endTime with the real
        // duration.
        endTime = getTimeForTrackFormat(videoView.getDuration(), true);

    }

    /**
     * Splits milliseconds into hours, total minutes wrapped with % 60, and seconds. For 3725000
     * ms, hour=1, minute=62 and second=(3725000-3720000)/1000=5, giving "01:02:05". The display
     * flag only zero-pads hours and minutes; seconds are always padded, so display=false gives
     * "1:2:05".
     */
    public static String getTimeForTrackFormat(int timeInMills, boolean display) {

        int hour = timeInMills / (1000 * 60 * 60);
        int minute = timeInMills / (1000 * 60);
        int second = (timeInMills - (minute * 60 * 1000)) / 1000;

        String time = "";
        time += (display && hour < 10 ? "0" : "") + hour + ":";
        time += (display && minute % 60 < 10 ? "0" : "") + minute % 60 + ":";
        time += (second < 10 ? "0" : "") + second;
        return time;
    }

    /**
     * Pausing unblocks the slice and hides the progress thumb. Starting always seeks back to the
     * left thumb, so a paused preview restarts from the range start instead of resuming. The
     * StateObserver loop is then started.
     */
    private void performVideoViewClick() {
        if (videoView.isPlaying()) {
            videoView.pause();
            videoSliceSeekBar.setSliceBlocked(false);
            videoSliceSeekBar.removeVideoStatusThumb();
        } else {
            videoView.seekTo(videoSliceSeekBar.getLeftProgress());
            videoView.start();
            videoView.setBackgroundDrawable(null);
            videoSliceSeekBar.videoPlayingProgress(videoSliceSeekBar
                    .getLeftProgress());
            videoStateObserver.startVideoProgressObserving();
        }
    }

    /**
     * Polling loop on the handler's looper. startVideoProgressObserving sends one message unless a
     * cycle is already pending, and handleMessage either reposts observerWork after 50 ms or ends
     * the loop.
     */
    private class StateObserver extends Handler {
        private boolean alreadyStarted = false;
        private Runnable observerWork = new Runnable() {
            @Override
            public void run() {
                startVideoProgressObserving();
            }
        };

        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Cleared first so that the delayed observerWork can pass the alreadyStarted guard and
            // send the next message.
            alreadyStarted = false;
            videoSliceSeekBar.videoPlayingProgress(videoView
                    .getCurrentPosition());
            // Keeps polling while playing and short of the right thumb. Reaching or passing it
            // pauses playback, restores the play icon and releases the slice.
            if (videoView.isPlaying()
                    && videoView.getCurrentPosition() < videoSliceSeekBar
                            .getRightProgress()) {
                postDelayed(observerWork, 50);
            } else {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    ivPlay.setImageResource(R.drawable.grantv_play);
                    plypush = false;
                }
                videoSliceSeekBar.setSliceBlocked(false);
                videoSliceSeekBar.removeVideoStatusThumb();
            }
        }
    }

    /**
     * Created as the activity is constructed, so the no-argument Handler binds to that thread's
     * looper, the main one, and handleMessage may touch views.
     */
    private StateObserver videoStateObserver = new StateObserver();

    /**
     * Formats as minutes:seconds with minutes not wrapped at 60. For example, 125000 ms gives
     * "02:05" and 3725000 ms gives "62:05".
     */
    private String formatTimeUnit(long millis) throws ParseException {
        return String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                                .toMinutes(millis)));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.ivDone:

            VideoCutterTask videoCutterTask = new VideoCutterTask();
            videoCutterTask.execute();

            break;
        }
    }

    @Override
    protected void onPause() {
        // Pauses preview when the screen leaves the foreground. The null check covers a pause
        // before FindId has assigned the view.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        super.onPause();
    }

    class VideoCutterTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Stops preview before the dialog appears, so the UI is not playing during the cut.
            if (videoView.isPlaying()) {
                videoView.pause();
                ivPlay.setImageResource(R.drawable.grantv_play);
            }

            pd = new ProgressDialog(GrantVideoCutterActivity.this);
            pd.setCancelable(false);
            // On KitKat and older the dialog gets a transparent window and plain text; newer
            // versions get the message as red HTML text.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                pd.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                pd.setMessage("Please wait...");
            } else {
                pd.setMessage(Html.fromHtml("<font color='red'>"
                        + "Please wait..." + "</font>"));
            }

            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Both values are truncated to whole seconds before ffmpeg gets them. With
            // startVTime=12500 and endVTime=47900, -ss is "12" and -t is 47-12="35", so fractional
            // seconds at either end are dropped.
            String newstartTime = "" + startVTime / 1000;
            String newendTime = "" + (endVTime / 1000 - startVTime / 1000);
            // The output goes under a VideoCutter folder in external storage, named with the
            // current epoch seconds and the source's extension, so cuts made within the same
            // second share a name and -y overwrites.
            outputpath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/VideoCutter/VideoCut_"
                    + System.currentTimeMillis()
                    / 1000
                    + "." + File_Format;

            // Cut the selected range by copying the streams without re-encoding; exit status 0 is
            // success
            return videomakingcallingclass.videomakingfunc("ffmpeg", "-y",
                    "-i", GrantFileUtils.videoPath, "-vcodec", "copy",
                    "-acodec", "copy", "-ss", newstartTime, "-t",
                    newendTime, outputpath) == 0;
        }

        protected void onPostExecute(Boolean result) {

            // AsyncTask calls this on the UI thread, so the dialog and toast can be touched here.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            if (!result) {
                Toast.makeText(GrantVideoCutterActivity.this, "Video cut failed...!", Toast.LENGTH_SHORT).show();
                return;
            }

            // Registers the new file with the media scanner so other apps can see it. The
            // completion callback is empty, and the popup is shown without waiting for the scan.
            MediaScannerConnection.scanFile(GrantVideoCutterActivity.this,
                    new String[] { outputpath }, null,
                    new OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
            popup();

        }
    }

    /**
     * Success popup, focusable and centered over the main layout. Its views are looked up after
     * showAtLocation, and popupSetLayout must follow the assignment of ivOk and popupLayout
     * because it sizes those two fields.
     */
    protected void popup() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.grantvideo_cut_popup, null);
        pwindo = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        pwindo.setContentView(layout);

        pwindo.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pwindo.setOutsideTouchable(true);
        pwindo.showAtLocation(linearLayout, Gravity.CENTER, 0, 0);
        popupLayout = (LinearLayout) layout.findViewById(R.id.popup_element);
        TextView txt_success = (TextView) layout.findViewById(R.id.text);
        txt_success.setTypeface(typeface);
        txt_success.setText("Video cut successfully...!");
        ivOk = (ImageView) layout.findViewById(R.id.btn_ok);
        popupSetLayout();

        ivOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pwindo.dismiss();

                Intent intentVideoMirror = new Intent(
                        GrantVideoCutterActivity.this,
                        GrantVideoMirrorActivity.class);
                // The flags start GrantVideoMirrorActivity as the root of a fresh task, clearing
                // this task's back stack.
                intentVideoMirror
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Updates the shared static path as well as the intent extra, so code reading
                // either one sees the cut file.
                GrantFileUtils.videoPath = outputpath;
                intentVideoMirror.putExtra("videoPath", outputpath);
                startActivity(intentVideoMirror);
                finish();
                System.exit(0);

            }
        });

    }

    /**
     * Scales sizes designed for a 1080x1920 screen by the real pixel dimensions. For example, on
     * 720x1280 the 60x60 icons become 60*720/1080=40 by 60*1280/1920=40, while the 20 px margins
     * stay unscaled.
     */
    void SetLayout() {

        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                60 * getResources().getDisplayMetrics().widthPixels / 1080,
                60 * getResources().getDisplayMetrics().heightPixels / 1920);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeParams.leftMargin = 20;
        ivBack.setLayoutParams(relativeParams);

        relativeParams = new RelativeLayout.LayoutParams(
                60 * getResources().getDisplayMetrics().widthPixels / 1080,
                60 * getResources().getDisplayMetrics().heightPixels / 1920);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeParams.rightMargin = 20;
        ivDone.setLayoutParams(relativeParams);

        // 1080*width/1080 is simply the full screen width, with integer truncation happening only
        // on the height term.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                1080 * getResources().getDisplayMetrics().widthPixels / 1080,
                150 * getResources().getDisplayMetrics().heightPixels / 1920);
        layoutToolbar.setLayoutParams(linearParams);

        relativeParams = new RelativeLayout.LayoutParams(
                130 * getResources().getDisplayMetrics().widthPixels / 1080,
                130 * getResources().getDisplayMetrics().heightPixels / 1920);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivPlay.setLayoutParams(relativeParams);

        linearParams = new LinearLayout.LayoutParams(
                1030 * getResources().getDisplayMetrics().widthPixels / 1080,
                190 * getResources().getDisplayMetrics().heightPixels / 1920);
        linearParams.gravity = Gravity.CENTER;
        seekLinearLayout.setLayoutParams(linearParams);
        linearParams.topMargin = 40;

    }

    /**
     * Uses the same 1080x1920 scaling as SetLayout: on a 1080x1920 screen the OK icon is 120x110
     * and the popup body is 830x220 pixels.
     */
    void popupSetLayout() {
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                120 * getResources().getDisplayMetrics().widthPixels / 1080,
                110 * getResources().getDisplayMetrics().heightPixels / 1920);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ivOk.setLayoutParams(relativeParams);

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                830 * getResources().getDisplayMetrics().widthPixels / 1080,
                220 * getResources().getDisplayMetrics().heightPixels / 1920);
        linearParams.gravity = Gravity.CENTER;
        popupLayout.setLayoutParams(linearParams);
    }

}
