/*
 * Home screen that asks for storage read and write permission on Android 6.0 and later, sizes its
 * two image buttons against the screen, and opens either the video album list or the created-video
 * list. onCreate requests permission, then finds and lays out the buttons, then schedules folder
 * creation one second later. When the request made with code 1 is granted, folder creation runs
 * again. Back sends the user to the launcher home screen before the default back handling runs.
 */
package com.alrilor.videomirroreffecteditor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alrilor.util.GrantFileUtils;

import java.io.File;

public class GrantMainActivity extends Activity implements OnClickListener {
	public static int MY_REQUEST_CODE = 123;
	/**
	 * Both permissions are passed together, so GrantFileUtils.checkPermission's single result
	 * decides whether the whole array is requested.
	 */
	private static final String[] PERMISSION = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, };

	ImageView btnStart, btnMyCreation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grantactivity_main);
		this.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		turnPermiss();
		// FindId must run before SetLayout, which sets layout params on the buttons FindId looks
		// up.
		FindId();
		SetLayout();
		CreateFolder();

	}

	public void FindId() {
		btnStart = (ImageView) findViewById(R.id.start);
		btnMyCreation = (ImageView) findViewById(R.id.myCreation);
		btnStart.setOnClickListener(this);
		btnMyCreation.setOnClickListener(this);
	}

	public void CreateFolder(){

		// The Handler is created on the main thread in onCreate, so the folders are made on the
		// main thread after 1000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// This folder is named by the R.string.main resource, the same text
				// GrantMyVideoCreation matches in MediaStore paths to find created videos.
				File f = new File(android.os.Environment
						.getExternalStorageDirectory()
						+ "/"
						+ getResources().getString(R.string.main) + "");
				File f1 = new File(android.os.Environment
						.getExternalStorageDirectory() + "/VideoCutter");

				if (!f.exists()) {
					f.mkdirs();
				}

				if (!f1.exists()) {
					f1.mkdirs();
				}
			}
		}, 1000);
	}

	public void turnPermiss() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			int PermReadFile = GrantFileUtils.checkPermission(PERMISSION, this);

			if (PermReadFile != PackageManager.PERMISSION_GRANTED) {
				// Request code 1 is the value onRequestPermissionsResult matches to rerun
				// CreateFolder.
				requestPermissions(PERMISSION, 1);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
		case 1:
			// Folders made before the grant failed, so they are made again once it is given.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				CreateFolder();
			}
			break;
		}

		if (requestCode == MY_REQUEST_CODE) {

			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			} else {

			}
		}
	}

	@Override
	public void onBackPressed() {

		// The launcher home intent uses NEW_TASK with CLEAR_TOP and CLEAR_TASK, and
		// super.onBackPressed then runs the default back handling.
		Intent intentStart = new Intent(Intent.ACTION_MAIN);
		intentStart.addCategory(Intent.CATEGORY_HOME);
		intentStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK
				);
		startActivity(intentStart);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view == btnStart) {
			startActivity(new Intent(GrantMainActivity.this,GrantVideoAlbumListActivity.class));
		}
		if (view == btnMyCreation) {
			startActivity(new Intent(GrantMainActivity.this,GrantMyVideoCreation.class));
		}
	}

	/**
	 * Sizes scale a 460x120 design on a 1080x1920 screen: on a 720x1280 display each button is
	 * 720*460/1080 = 306 px wide and 1280*120/1920 = 80 px tall.
	 */
	void SetLayout() {
		// start 460 120
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				getResources().getDisplayMetrics().widthPixels * 460 / 1080,
				getResources().getDisplayMetrics().heightPixels * 120 / 1920);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btnStart.setLayoutParams(params);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				getResources().getDisplayMetrics().widthPixels * 460 / 1080,
				getResources().getDisplayMetrics().heightPixels * 120 / 1920);
		params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btnMyCreation.setLayoutParams(params1);
		// The buttons hold these same params objects, so margins set after setLayoutParams still
		// reach them. Screens wider than 720 px get a 140 px right margin and others get 100 px;
		// the top margin is 20 px either way.
		if (getResources().getDisplayMetrics().widthPixels > 720) {
			int m = 140;
			int n = 20;
			params.rightMargin = m;
			params.topMargin = n;
			params1.rightMargin = m;
			params1.topMargin = n;
		} else {
			int m = 100;
			int n = 20;
			params.rightMargin = m;
			params.topMargin = n;
			params1.rightMargin = m;
			params1.topMargin = n;
		}

	}

}
