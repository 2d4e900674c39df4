/*
 * Shows one album's videos in a grid and hands a chosen video to the cutter. The grid's adapter
 * and the tap handler both index the same static list in GrantFileUtils, so positions match only
 * while that list is unchanged. The chosen path goes out through the static
 * GrantFileUtils.videoPath, which the cutter reads. The album name is passed on so the cutter's
 * back can return here with the same title.
 */
package com.alrilor.videomirroreffecteditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrilor.adapter.GrantAlbumVideoGridAdapter;
import com.alrilor.util.GrantFileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The videos of one album, which the album list put in GrantFileUtils.cursorData. A tap opens the
 * cutter on that video.
 */
public class GrantAllAlbumVideoActivity extends Activity {
    RelativeLayout layoutToolbar;
    ImageView ivBack;
    TextView textViewTitle;
    GridView gridView;
    GrantAlbumVideoGridAdapter adapter;
    String albumName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grantactivity_album_video);
        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        layoutToolbar = (RelativeLayout) findViewById(R.id.layoutToolbar);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        gridView = (GridView) findViewById(R.id.gridView);
        // Runs after the views are found, since it resizes ivBack and layoutToolbar.
        SetLayout();

        // Set by the album list's tap; without the extra the title shows empty.
        albumName = getIntent().getStringExtra("AlubumName");
        textViewTitle.setText(albumName);
        textViewTitle.setTypeface(Typeface.createFromAsset(getAssets(), "MONTSERRAT-MEDIUM_0.OTF"));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        adapter = new GrantAlbumVideoGridAdapter(this, GrantFileUtils.cursorData, ImageLoader.getInstance());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Must be set before the cutter starts, since the cutter takes its source from
                // this field rather than from the intent.
                GrantFileUtils.videoPath = GrantFileUtils.cursorData.get(position).getPath();
                Intent intent = new Intent(GrantAllAlbumVideoActivity.this, GrantVideoCutterActivity.class);
                intent.putExtra("AlubumName", albumName);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back returns to the album list, clearing the screens opened above it.
        Intent intent = new Intent(GrantAllAlbumVideoActivity.this, GrantVideoAlbumListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * Scales from a 1080x1920 reference, like the other screens' toolbars.
     */
    void SetLayout() {
        // On a 720x1280 screen the icon becomes 40 by 40 pixels; the left margin of 20 is raw
        // pixels and does not scale.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 60 / 1080,
                getResources().getDisplayMetrics().heightPixels * 60 / 1920);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.leftMargin = 20;
        ivBack.setLayoutParams(params);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 1080 / 1080,
                getResources().getDisplayMetrics().heightPixels * 150 / 1920);
        // Full screen width by 150/1920 of the height, 100 pixels on a 720x1280 screen; the params
        // type assumes the toolbar's parent is a LinearLayout.
        layoutToolbar.setLayoutParams(params1);
    }
}
