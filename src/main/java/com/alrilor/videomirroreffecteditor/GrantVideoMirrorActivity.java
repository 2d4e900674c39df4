/*
 * Previews a chosen video and, when the done icon is tapped, runs an ffmpeg command through a
 * native wrapper to make a mirrored copy of it. onCreate stores the "videoPath" extra in the
 * static GrantFileUtils.videoPath, which initVideoView and the background task both read. While
 * playing, seekrunnable reposts itself on the handler every 500 ms to copy the playback position
 * into the seek bar, and isPlay tracks the play/pause toggle. VideoMirrorTask pauses playback,
 * shows a dialog, encodes off the UI thread, then scans the result and shows a popup whose OK
 * button opens the viewer on the new file.
 */
package com.alrilor.videomirroreffecteditor;

import android.annotation.SuppressLint;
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
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.common.videomakingone.videomakingcallingclass;
import com.alrilor.util.GrantFileUtils;
import com.alrilor.view.GrantVideoPlayerState;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class GrantVideoMirrorActivity extends Activity implements OnClickListener, OnSeekBarChangeListener {
	TextView textView;
	ImageView ivBack, ivDone, ivOk;
	/**
	 * File_Format is the text after the last dot of the input path and becomes the output file's
	 * extension.
	 */
	String File_Format, Custom_File_name,outputpath;
	ProgressDialog pd;
	File audioFileName, videoFileName;
	String audioPath;
	RelativeLayout layoutToolbar;
	PopupWindow pwindo;
	BitmapDrawable bitmapDrawable;
	LinearLayout linearLayout, popupLayout;
	private static final int RESULT_FROM_MUSIC = 22;
	/**
	 * Length of the video in milliseconds, set once the player is prepared; it is 0 before that
	 * and is also the seek bar's maximum.
	 */
	int duration;
	Handler handler = new Handler();
	VideoView videoView;
	ImageView ivPlay;
	boolean play = false, isVolume = true;
	boolean isMusic = false;
	Typeface typeface;
	LinearLayout seekLinearLayout;
	SeekBar seekVideo;
	TextView txtVideoName, txtVideoStartDuration, txtVideoEndDuration;
	TextView txtAudioName;

	GrantVideoPlayerState videoPlayerState = new GrantVideoPlayerState();

	ArrayList<String> arrayList = new ArrayList<String>();
	String startTime = "00", endTime = "";
	/**
	 * Millisecond bounds that doInBackground divides by 1000 into whole seconds.
	 */
	int startVTime = 0, endVTime = 0;

	Boolean plypush = false;

	private StateObserver videoStateObserver = new StateObserver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grantvideo_mirror_activity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

		FindId();
		SetLayout();
		// Must be set before initVideoView, which reads this static field; if the extra is absent,
		// the split below is called on null and throws NullPointerException.
		GrantFileUtils.videoPath = getIntent().getStringExtra("videoPath");

		// The dot is escaped because split takes a regex; for "/sdcard/clip.mp4" path[0] is
		// "/sdcard/clip" and the last element is "mp4".
		String[] path = GrantFileUtils.videoPath.split("\\.");
		Custom_File_name = path[0];
		File_Format = path[path.length -1];
		videoFileName = new File(GrantFileUtils.videoPath);
		typeface = Typeface.createFromAsset(getAssets(), "MONTSERRAT-MEDIUM_0.OTF");

		textView.setTypeface(typeface);
		txtVideoStartDuration.setTypeface(typeface);
		txtVideoEndDuration.setTypeface(typeface);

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
		seekVideo = (SeekBar) findViewById(R.id.videoSliceSeekBar);
		seekVideo.setOnSeekBarChangeListener(this);
		txtVideoName = (TextView) findViewById(R.id.txtVideoName);
		txtVideoStartDuration = (TextView) findViewById(R.id.txtVideoStartDuration);
		txtVideoEndDuration = (TextView) findViewById(R.id.txtVideoEndDuration);

		ivBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		ivDone.setOnClickListener(this);

		ivPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				performVideoViewClick();
			}
		});

	}

	@Override
	public void onBackPressed() {
		// super finishes this screen; the cutter screen is then started in a cleared task and
		// receives the same path this screen was given.
		super.onBackPressed();
		Intent in = new Intent(this,GrantVideoCutterActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK) ;
		in.putExtra("videoPath",getIntent().getStringExtra("videoPath"));
		startActivity(in);
	}

	@SuppressLint("NewApi")
	private void initVideoView() {
		videoView.setVideoPath(GrantFileUtils.videoPath);
		// The thumbnail is set as the view's background so a frame shows before playback;
		// performVideoViewClick removes it and onCompletion puts it back.
		Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(GrantFileUtils.videoPath,MediaStore.Video.Thumbnails.MINI_KIND);
		bitmapDrawable = new BitmapDrawable(bmThumbnail);
		videoView.setBackgroundDrawable(bitmapDrawable);

		videoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Seeking to 200 ms brings up a real frame in the view instead of a blank surface.
				videoView.seekTo(200);
				videoView.setVisibility(View.VISIBLE);
				ivPlay.setImageResource(R.drawable.grantv_play);
				seekVideo.setProgress(0);
				txtVideoStartDuration.setText("00:00");

				duration = mp.getDuration();
				// Because the seek bar's maximum is the duration in milliseconds, a progress value
				// can be passed straight to seekTo.
				seekVideo.setMax(duration);

				try {
					txtVideoEndDuration.setText(GrantVideoViewActivity.formatTimeUnit(duration));
				} catch (Exception ex) {

				}
			}
		});

		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				isPlay = false;
				videoView.setBackground(bitmapDrawable);
				ivPlay.setImageResource(R.drawable.grantv_play);
				seekVideo.setProgress(0);
				txtVideoStartDuration.setText("00:00");
				handler.removeCallbacks(seekrunnable);
			}
		});

		endTime = getTimeForTrackFormat(videoView.getDuration(), true);

	}

	/**
	 * Splits milliseconds into hours, total minutes and leftover seconds; for 65,000 ms with
	 * outputLong true, hour 0, min 1 and sec 5 give "00:01:05".
	 */
	public static String getTimeForTrackFormat(int timeInMillis,
											   boolean outputLong) {
		int min = timeInMillis / (60 * 1000);
		int hour = timeInMillis / (60 * 60 * 1000);
		int sec = (timeInMillis - min * 60 * 1000) / 1000;

		String secStr = "";

		secStr = ((outputLong && (hour < 10)) ? "0" : "") + hour + ":"
				+ ((outputLong && (min < 10)) ? "0" : "") + ((min) % 60) + ":";

		if (sec < 10)
			secStr += "0" + sec;
		else
			secStr += sec;

		return secStr;
	}

	/**
	 * Handler that sends one empty message 0 the first time observing starts; alreadyStarted turns
	 * every later call into a no-op.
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
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int i = seekBar.getProgress();
		videoView.seekTo(i);
		try {
			txtVideoStartDuration.setText(formatTimeUnit(i));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void performVideoViewClick() {
		// start comes before seekTo so playback resumes from wherever the seek bar sits; the first
		// progress tick is 500 ms later.
		if (!isPlay) {
			videoView.start();
			videoView.seekTo(seekVideo.getProgress());
			ivPlay.setImageResource(R.drawable.grantv_pause);
			videoView.setBackground(null);
			handler.postDelayed(seekrunnable, 500);

		} else {
			videoView.pause();
			ivPlay.setImageResource(R.drawable.grantv_play);
			handler.removeCallbacks(seekrunnable);
		}

		// Flipped only after the branch runs, so the branch tests the state before this tap.
		isPlay = !isPlay;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@SuppressLint("DefaultLocale")
	private String formatTimeUnit(long millis) throws ParseException {
		return String.format(
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(millis),
				TimeUnit.MILLISECONDS.toSeconds(millis)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
						.toMinutes(millis)));
	}

	boolean isPlay = false;

	Runnable seekrunnable = new Runnable() {
		@Override
		public void run() {
			if (videoView.isPlaying()) {
				int currentPosition = videoView.getCurrentPosition();
				seekVideo.setProgress(currentPosition);
				try {
					txtVideoStartDuration.setText(formatTimeUnit(currentPosition));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// The tick reposts itself only while the position differs from the duration
				// exactly; a match resets the bar and label to zero and stops the loop.
				if (currentPosition == duration) {
					seekVideo.setProgress(0);
					txtVideoStartDuration.setText("00:00");
					handler.removeCallbacks(seekrunnable);

				} else
					handler.postDelayed(seekrunnable, 500);

			} else {
				// When the player is not playing at tick time, the bar and label jump to the full
				// duration and the loop is not rescheduled.
				seekVideo.setProgress(duration);
				try {
					txtVideoStartDuration.setText(formatTimeUnit(duration));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				handler.removeCallbacks(seekrunnable);
			}

		}
	};

	class VideoMirrorTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

			// Pausing and removing seekrunnable stops playback and progress updates while encoding
			// runs.
			if (videoView.isPlaying()) {
				videoView.pause();
				ivPlay.setImageResource(R.drawable.grantv_play);
				handler.removeCallbacks(seekrunnable);
			}

			pd = new ProgressDialog(GrantVideoMirrorActivity.this);
			// The dialog cannot be dismissed by the user; only onPostExecute closes it.
			pd.setCancelable(false);
			// On KitKat and older the dialog window is made transparent and shows plain text;
			// newer versions show the message in red through HTML.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
				pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				pd.setMessage("Please wait...");
			} else {
				pd.setMessage(Html.fromHtml("<font color='red'>Please wait...</font>"));
			}
			pd.show();

		}

		@Override
		protected Boolean doInBackground(Void... p) {
			String picSeconds = "" + startVTime / 1000;
			String lengthSeconds = ""+ (endVTime / 1000 - startVTime / 1000);

			// The file is named by the current time in whole seconds, so two runs in the same
			// second produce the same output path; the extension matches the input.
			outputpath = Environment.getExternalStorageDirectory() + "/"+ getResources().getString(R.string.main)+"/VideoMirrorEffect_"+ System.currentTimeMillis() / 1000 + "."+ File_Format;

			// The ffmpeg binary is expected inside the app's cache directory, and its absolute
			// path is handed to the wrapper as the command.
			File savedfile = new File(getCacheDir(), "ffmpeg");
			String cmdPath = savedfile.getAbsolutePath();

			// Half-width copy padded to double width, with its mirrored copy overlaid on the right
			// half; exit status 0 is success
			return videomakingcallingclass.videomakingfunc(cmdPath,
					"-i", GrantFileUtils.videoPath,
					"-filter_complex",
					"scale=iw/2:-1,split[tmp],pad=2*iw:0[left]; [tmp]hflip[right]; [left][right] overlay=W/2:0",
					"-vcodec", "libx264",
					"-strict", "experimental",
					"-threads", "5",
					"-preset", "ultrafast",
					outputpath) == 0;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is closed before the result is checked, so it goes away whether encoding
			// succeeded or failed.
			if (pd != null && pd.isShowing())
				pd.dismiss();
			if (!result) {
				Toast.makeText(GrantVideoMirrorActivity.this, "Video mirror failed...!", Toast.LENGTH_SHORT).show();
				return;
			}

			// Scanning registers the new file with the media store so galleries can list it; the
			// completion callback does nothing.
			MediaScannerConnection.scanFile(GrantVideoMirrorActivity.this,new String[]{outputpath}, null,new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {}
					});

			popup();
		}

	}

	protected void popup() {

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View inflatedView = layoutInflater.inflate(R.layout.grantvideo_cut_popup, null, false);
		// The final true makes the popup focusable, so it takes input ahead of the screen behind
		// it; it is centred over linearLayout.
		pwindo = new PopupWindow(inflatedView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		pwindo.setContentView(inflatedView);
		pwindo.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pwindo.setOutsideTouchable(true);
		pwindo.showAtLocation(linearLayout, Gravity.CENTER, 0, 0);
		popupLayout = (LinearLayout) inflatedView.findViewById(R.id.popup_element);
		TextView tv = (TextView) inflatedView.findViewById(R.id.text);
		tv.setTextSize(14);
		tv.setTypeface(typeface);
		ivOk = (ImageView) inflatedView.findViewById(R.id.btn_ok);
		// Must run after ivOk and popupLayout are looked up above, because it sets layout params
		// on both.
		popupSetLayout();

		ivOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				pwindo.dismiss();
				Intent i = new Intent(GrantVideoMirrorActivity.this, GrantVideoViewActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// The shared static path is pointed at the output before the viewer starts, and
				// the same path also goes in the "videourl" extra.
				GrantFileUtils.videoPath = outputpath;
				i.putExtra("videourl", outputpath);
				startActivity(i);
				finish();
				// After finish, the whole process is ended, so code placed after this call does
				// not run.
				System.exit(0);

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only ivDone is registered with this listener; the back and play icons use their own
		// anonymous listeners.
		if (v.getId() == R.id.ivDone) {
			new VideoMirrorTask().execute();
		}
	}

	@Override
	protected void onPause() {
		// Pauses playback when the screen leaves the foreground; isPlay is left unchanged.
		if (videoView!=null && videoView.isPlaying()) {
			videoView.pause();
		}
		super.onPause();
	}

	void SetLayout() {

		//ToolBar->
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 60 / 1080,getResources().getDisplayMetrics().heightPixels * 60 / 1920);
		param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		param.leftMargin = 20;
		ivBack.setLayoutParams(param);

		RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels *60/ 1080, getResources().getDisplayMetrics().heightPixels * 60 /  1920);
		param3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		param3.addRule(RelativeLayout.CENTER_IN_PARENT);
		param3.rightMargin=20;
		ivDone.setLayoutParams(param3);

		// Toolbar takes the full screen width and 150/1920 of its height, about 100 px on a 1280
		// px tall screen.
		LinearLayout.LayoutParams param5 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels *1080/ 1080, getResources().getDisplayMetrics().heightPixels * 150 /  1920);
		layoutToolbar.setLayoutParams(param5);


		//videoView->
		RelativeLayout.LayoutParams param4 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels *130/ 1080, getResources().getDisplayMetrics().heightPixels *130 /  1920);
		param4.addRule(RelativeLayout.CENTER_IN_PARENT);
		ivPlay.setLayoutParams(param4);
		// The seek area is 1030/1080 of the screen width, centred, and 190/1920 of its height.
		LinearLayout.LayoutParams param7 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels *1030/ 1080, getResources().getDisplayMetrics().heightPixels * 190 /  1920);
		param7.gravity=Gravity.CENTER;
		seekLinearLayout.setLayoutParams(param7);
		param7.topMargin=40;

	}

	void popupSetLayout()
	{
		//popup
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 120 / 1080, getResources().getDisplayMetrics().heightPixels * 110 / 1920);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ivOk.setLayoutParams(param);

		// The popup box is 830/1080 of the screen width and 220/1920 of its height; on a 1080x1920
		// screen that is 830 by 220 px.
		LinearLayout.LayoutParams param11 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 830 / 1080, getResources().getDisplayMetrics().heightPixels * 220 / 1920);
		param11.gravity=Gravity.CENTER;
		popupLayout.setLayoutParams(param11);
	}
}
