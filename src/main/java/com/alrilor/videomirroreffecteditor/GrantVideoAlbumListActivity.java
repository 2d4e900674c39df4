/*
 * Shows the device's video albums as a list. On creation it sets up a fullscreen toolbar and the
 * shared image loader, then a background task queries the media store for one row per album and
 * fills the static album list. When the task finishes, the list is bound to an adapter. Tapping an
 * album fills the shared GrantFileUtils.cursorData list with that album's videos and then starts
 * GrantAllAlbumVideoActivity with the album name. Back navigation restarts GrantMainActivity on a
 * cleared task.
 */
package com.alrilor.videomirroreffecteditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Video.Media;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrilor.adapter.GrantVideoAlbumlistAdapter;
import com.alrilor.model.GrantMediaType;
import com.alrilor.model.GrantVideoData;
import com.alrilor.util.GrantFileUtils;
import com.alrilor.util.GrantUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class GrantVideoAlbumListActivity extends Activity {

	ListView listView;
	Typeface typefaceTitle;

	TextView textViewTitle;
	RelativeLayout layoutToolbar;
	ImageView imageViewBack;

	public static ImageLoader imgLoader;


	/**
	 * Static, so it outlives any single instance; onCreate clears it before reloading so that
	 * reopening the screen does not duplicate albums.
	 */
	public static ArrayList<GrantVideoData> arrayListAlbums = new ArrayList<GrantVideoData>();

	public static Uri images;
	/**
	 * Set to the current instance in onCreate and returned by gallary(); it stays null until the
	 * first onCreate runs.
	 */
	public static GrantVideoAlbumListActivity gallaryList;
	GrantVideoAlbumlistAdapter adapter;
	ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.grantactivity_video_list);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must run before onPostExecute builds the adapter, because the adapter is handed
		// imgLoader.
		initImageLoader();
		layoutToolbar=(RelativeLayout)findViewById(R.id.layoutToolbar);
		listView = (ListView) findViewById(R.id.listView);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		imageViewBack = (ImageView) findViewById(R.id.imageViewBack);

		// Placed after the findViewById calls because it sets layout params on imageViewBack and
		// layoutToolbar.
		SetLayout();

		typefaceTitle = Typeface.createFromAsset(getAssets(),
				"MONTSERRAT-MEDIUM_0.OTF");
		gallaryList = this;
		textViewTitle.setTypeface(typefaceTitle);
		imageViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		arrayListAlbums.clear();

		new loadVideo().execute();

	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(GrantVideoAlbumListActivity.this,
				GrantMainActivity.class);
		// CLEAR_TASK together with NEW_TASK leaves the new main activity as the only activity in
		// the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		super.onBackPressed();
	}

	public static GrantVideoAlbumListActivity gallary() {
		return gallaryList;
	}

	private void initImageLoader() {
		imgLoader = ImageLoader.getInstance(); // Get singleton instance

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.resetViewBeforeLoading(true).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				GrantVideoAlbumListActivity.this)
				.defaultDisplayImageOptions(options).build();

		imgLoader.init(config);

	}

	/**
	 * Runs on the background thread of loadVideo. Each returned row stands for one album and
	 * becomes one GrantVideoData holding the row's date, file path, content URI and the album's
	 * total video count.
	 */
	private void getPhotoList() {
		final String[] projection = new String[] { Media.BUCKET_ID,
				Media.BUCKET_DISPLAY_NAME, Media.DATE_TAKEN, Media.DATA,
				Media._ID };

		images = Media.EXTERNAL_CONTENT_URI;
		Log.v("uri6", "" + images);

		// The selection smuggles in a GROUP BY so that one row per album is returned
		Cursor cur = getContentResolver()
				.query(images, projection, "1) GROUP BY 1,(2", null,

						"MAX(datetaken) DESC");

		// An empty result skips the loop, so the list stays empty and the adapter shows nothing.
		if (cur.moveToFirst()) {
			String bucket;
			String date;
			String data;
			long bucketId;
			int videoId;

			// Column indices are looked up once, outside the per-row loop.
			int bucketColumn = cur.getColumnIndex(Media.BUCKET_DISPLAY_NAME);
			int dateColumn = cur.getColumnIndex(Media.DATE_TAKEN);
			int dataColumn = cur.getColumnIndex(Media.DATA);
			int bucketIdColumn = cur.getColumnIndex(Media.BUCKET_ID);
			int idColumn = cur.getColumnIndex(Media._ID);

			do {
				bucket = cur.getString(bucketColumn);
				date = cur.getString(dateColumn);
				data = cur.getString(dataColumn);
				// The bucket id is read with getInt and widened to long for the model.
				bucketId = cur.getInt(bucketIdColumn);
				videoId = cur.getInt(idColumn);
				// Builds the row's content URI from its _ID; for example, id 42 yields the
				// external video URI with "/42" appended.
				Uri uriVideo = Uri.withAppendedPath(
						Media.EXTERNAL_CONTENT_URI, Integer.toString(videoId));

				// Rows with a null or empty album name are skipped and add no entry.
				if (bucket != null && bucket.length() > 0) {

					GrantVideoData obj_model = new GrantVideoData();
					obj_model.setbucketId(bucketId);
					obj_model.setbucket(bucket);
					obj_model.setdate(date);
					obj_model.setdata(data);
					obj_model.setUri(uriVideo.toString());
					obj_model
							.setTotalCount(photoCountByAlbum(bucket));
					photoCountByAlbum(bucket);

					Log.d("contrd", "" + bucket);

					arrayListAlbums.add(obj_model);

				}

			} while (cur.moveToNext());

		}

		cur.close();
	}


	/**
	 * Counts every video whose display name equals bucket. Because the match is by name rather
	 * than by bucket id, two folders with the same name are counted together. It returns 0 when
	 * there are no rows or when the query throws.
	 */
	private int photoCountByAlbum(String bucket) {

		try {
			int totalCount = 0;
			Uri uriVideoFolder = Media.EXTERNAL_CONTENT_URI;

			String subBucket = "bucket_display_name = ?";
			Cursor cursor = getContentResolver().query(
					uriVideoFolder, null, subBucket, new String[] { bucket },
					"datetaken DESC");

			if (cursor.getCount() > 0) {
				totalCount = cursor.getCount();
				cursor.close();

				return totalCount;
			}

			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Appends this album's videos to the shared GrantFileUtils.cursorData list, so callers clear
	 * that list first. It runs on the main thread from the click handler.
	 */
	private void initPhotoImages(String albumName) {
		try {

			Uri uriVideoFolder = Media.EXTERNAL_CONTENT_URI;

			String subBucket = "bucket_display_name = ?";
			Cursor cursor = getContentResolver().query(
					uriVideoFolder, null, subBucket, new String[] { albumName },
					"datetaken DESC");

			if (cursor.getCount() > 0) {

				GrantFileUtils.cursorData.addAll(GrantUtils
						.extractMediaList(cursor, GrantMediaType.VIDEO));
				Log.d("cursorsize", "" + GrantFileUtils.cursorData.size());
			} else {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a non-cancelable progress dialog, loads the albums off the main thread, then binds the
	 * list on the main thread.
	 */
	private class loadVideo extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(GrantVideoAlbumListActivity.this);
			pd.setMessage("Loading...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			getPhotoList();

			// The null result is never read by onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pd.dismiss();
			adapter = new GrantVideoAlbumlistAdapter(
					getApplicationContext(), arrayListAlbums, imgLoader);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Clearing first leaves only the tapped album's videos in the shared list when
					// the next activity reads it.
					GrantFileUtils.cursorData.clear();
					initPhotoImages(arrayListAlbums.get(position).getbucket());

					Intent i = new Intent(getApplicationContext(),
							GrantAllAlbumVideoActivity.class);
					i.putExtra("AlubumName",
							arrayListAlbums.get(position).getbucket());
					startActivity(i);

				}

			});
		}

	}

	/**
	 * Sizes views relative to a 1080x1920 reference screen. On a 720x1280 display, for example,
	 * the back icon becomes 720*60/1080 = 40 by 1280*60/1920 = 40 px, and the toolbar becomes full
	 * width by 1280*150/1920 = 100 px. Integer division truncates any fraction.
	 */
	void SetLayout()
	{
		RelativeLayout.LayoutParams layoutParamsgridView = new RelativeLayout.LayoutParams(
				(getResources().getDisplayMetrics().widthPixels) * 60 / 1080,
				(getResources().getDisplayMetrics().heightPixels) * 60 / 1920);
		layoutParamsgridView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParamsgridView.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The 20 px margin is fixed and not scaled to the screen size.
		layoutParamsgridView.leftMargin = 20;
		imageViewBack.setLayoutParams(layoutParamsgridView);

		LinearLayout.LayoutParams layoutParamsgridView_AllFilter = new LinearLayout.LayoutParams(
				(getResources().getDisplayMetrics().widthPixels) * 1080 / 1080,
				(getResources().getDisplayMetrics().heightPixels) * 150 / 1920);
		layoutToolbar.setLayoutParams(layoutParamsgridView_AllFilter);
	}
}
