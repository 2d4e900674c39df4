/*
 * Checks the creations screen: it lists only non-empty videos of the app folder, newest first by
 * modification time, and a tap opens the viewer with that video's path.
 */
package com.alrilor.videomirroreffecteditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.alrilor.stubs.MediaProviderStub;
import com.alrilor.util.GrantFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GrantMyVideoCreationTest {

    @Test
    public void listsNonEmptyVideosOfAppFolderNewestFirstAndTapOpensViewer() throws Exception {
        // Runs AsyncTask work inline, so the list is filled once the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The stub must be in place before the activity queries the media provider.
        MediaProviderStub.register();
        File storage = Environment.getExternalStorageDirectory();
        File appFolder = new File(storage, RuntimeEnvironment.getApplication().getString(R.string.main));
        File older = TestSupport.make(new File(appFolder, "VideoMirrorEffect_1.mp4"), 1);
        File newer = TestSupport.make(new File(appFolder, "VideoMirrorEffect_2.mp4"), 1);
        older.setLastModified(1_500_000_000_000L);
        newer.setLastModified(1_600_000_000_000L);
        // A zero-byte file, which must be left out.
        new File(appFolder, "VideoMirrorEffect_3.mp4").createNewFile();
        // A video outside the app folder, also left out.
        TestSupport.make(new File(storage, "VideoCutter/VideoCut_1.mp4"), 1);

        GrantMyVideoCreation activity = Robolectric.setupActivity(GrantMyVideoCreation.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Of the four files, only the two non-empty ones in the app folder are counted.
        assertEquals(2, activity.gridView.getAdapter().getCount());
        assertEquals(newer.getPath(), GrantMyVideoCreation.videoDataList.get(0).getVideoPath());
        assertEquals(older.getPath(), GrantMyVideoCreation.videoDataList.get(1).getVideoPath());

        // Position 1 is the older video because of the newest-first order.
        activity.gridView.performItemClick(null, 1, 1);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(GrantVideoViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(older.getPath(), viewer.getStringExtra("videourl"));
        // The tap also sets the shared GrantFileUtils.go value to 1.
        assertEquals(1, GrantFileUtils.go);
        activity.onBackPressed();
        assertEquals(GrantMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
