/*
 * Drives the album list and the album screen against videos written to stubbed storage. It checks
 * one row per folder with its count, newest album first, tapping through from album to cutter, and
 * the back paths between the screens. Each test registers the media provider stub and runs
 * AsyncTask work inline before opening a screen.
 */
package com.alrilor.videomirroreffecteditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrilor.stubs.MediaProviderStub;
import com.alrilor.util.GrantFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GrantVideoAlbumListActivityTest {
    private final File storage = Environment.getExternalStorageDirectory();
    /**
     * The older Camera video, which newest-first ordering puts at position 1 of its album.
     */
    private File older;

    @Before
    public void registerMediaStore() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MediaProviderStub.register();
    }

    /**
     * Camera gets two videos dated 1.5e12 and 1.6e12 ms and Movies one dated 1.7e12, so Movies
     * holds the newest video and comes first.
     */
    private void makeVideos() throws Exception {
        older = TestSupport.make(new File(storage, "DCIM/Camera/a.mp4"), 1);
        TestSupport.make(new File(storage, "DCIM/Camera/b.mp4"), 1).setLastModified(1_600_000_000_000L);
        older.setLastModified(1_500_000_000_000L);
        TestSupport.make(new File(storage, "Movies/c.mp4"), 1).setLastModified(1_700_000_000_000L);
    }

    private GrantVideoAlbumListActivity openAlbums() {
        GrantVideoAlbumListActivity activity = Robolectric.setupActivity(GrantVideoAlbumListActivity.class);
        // Lets the activity's posted work finish so the adapter has its data.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsOneRowPerFolderNewestAlbumFirstWithCountsAndBackGoesToMain() throws Exception {
        makeVideos();
        GrantVideoAlbumListActivity albums = openAlbums();
        ListView list = albums.listView;
        assertEquals(2, list.getAdapter().getCount());
        // A null convertView forces a fresh row, so each call shows only its own position's
        // values.
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Movies", text(first, R.id.textViewAlbumName));
        assertEquals("1", text(first, R.id.textViewAlbumCount));
        assertEquals("Camera", text(second, R.id.textViewAlbumName));
        // Each count is the number of videos in that folder, shown as text.
        assertEquals("2", text(second, R.id.textViewAlbumCount));
        albums.onBackPressed();
        assertEquals(GrantMainActivity.class.getName(), shadowOf(albums).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void albumTapShowsItsVideosVideoTapOpensCutterAndBackReturns() throws Exception {
        makeVideos();
        GrantVideoAlbumListActivity albums = openAlbums();
        // Row 1 is Camera, the album with the older newest video.
        albums.listView.performItemClick(null, 1, 1);
        Intent albumIntent = shadowOf(albums).getNextStartedActivity();
        assertEquals(GrantAllAlbumVideoActivity.class.getName(), albumIntent.getComponent().getClassName());
        assertEquals("Camera", albumIntent.getStringExtra("AlubumName"));

        // Built from the intent the tap produced, as the system would start it.
        GrantAllAlbumVideoActivity album = Robolectric.buildActivity(GrantAllAlbumVideoActivity.class, albumIntent).setup().get();
        assertEquals("Camera", album.textViewTitle.getText().toString());
        GridView grid = album.gridView;
        // Reads the videos the album tap left in GrantFileUtils.cursorData.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        // Position 1 of Camera is a.mp4, the older of its two videos.
        assertEquals(older.getPath(), GrantFileUtils.videoPath);
        Intent cutter = shadowOf(album).getNextStartedActivity();
        assertEquals(GrantVideoCutterActivity.class.getName(), cutter.getComponent().getClassName());
        assertEquals("Camera", cutter.getStringExtra("AlubumName"));
        album.onBackPressed();
        assertEquals(GrantVideoAlbumListActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());

        // The cutter's back reopens the album screen with the same name, so the name travels there
        // and back.
        GrantVideoCutterActivity cutterActivity = Robolectric.buildActivity(GrantVideoCutterActivity.class, cutter).setup().get();
        cutterActivity.onBackPressed();
        Intent back = shadowOf(cutterActivity).getNextStartedActivity();
        assertEquals(GrantAllAlbumVideoActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Camera", back.getStringExtra("AlubumName"));
    }

    @Test
    public void emptyPhoneShowsNoAlbumsAndNoCreations() {
        // With no files, both screens build empty adapters instead of failing.
        assertEquals(0, openAlbums().listView.getAdapter().getCount());
        GrantMyVideoCreation creations = Robolectric.setupActivity(GrantMyVideoCreation.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, creations.gridView.getAdapter().getCount());
    }
}
