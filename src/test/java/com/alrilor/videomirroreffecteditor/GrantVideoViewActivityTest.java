/*
 * Checks the viewer screen for a saved output, with the media provider registered before each test
 * so content resolver calls reach it. makeVideo writes a two-second clip into the app's output
 * folder, open launches the screen with it under "videourl", and listed counts its provider rows.
 * The first test covers play, pause, seek, share and a player error. The second covers the delete
 * confirmation and the screen it returns to, once for each value of GrantFileUtils.go.
 */
package com.alrilor.videomirroreffecteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.alrilor.stubs.MediaProviderStub;
import com.alrilor.util.GrantFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GrantVideoViewActivityTest {
    /**
     * Set by makeVideo and read by open and listed, so makeVideo must run first in every test and
     * every loop pass.
     */
    private File video;

    @Before
    public void registerMediaStore() {
        // Runs before each test, so each test gets its own registration of the provider.
        MediaProviderStub.register();
    }

    private void makeVideo() throws Exception {
        // The clip goes where the mirror screen saves its outputs, so the viewer sees a saved
        // creation.
        video = TestSupport.make(new File(Environment.getExternalStorageDirectory(), "VideoMirrorEffectEditor/VideoMirrorEffect_1.mp4"), 2);
        GrantFileUtils.videoPath = null; // as when My Creations opens it, before any cut
    }

    private GrantVideoViewActivity open() {
        return Robolectric.buildActivity(GrantVideoViewActivity.class,
                new Intent().putExtra("videourl", video.getPath())).setup().get();
    }

    /**
     * The provider rescans storage on every query, so this count follows whether the file is still
     * on disk and whether its row was deleted.
     */
    private int listed() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, "_data=?", new String[]{video.getPath()}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void playsPausesSeeksSharesAndReportsPlayerErrors() throws Exception {
        makeVideo();
        GrantVideoViewActivity activity = open();
        // The declared 125000 ms differs from the 2-second file on purpose: 125 s is 2 min 5 s,
        // which the right label shows as "02:05".
        TestSupport.prepare(activity.videoview, video.getPath(), 125000);
        assertEquals("02:05", activity.tvSeekRight.getText().toString());

        activity.ivBtnPreview.performClick();
        assertTrue(activity.videoview.isPlaying());
        assertEquals(R.drawable.grantv_pause, shadowOf(activity.ivBtnPreview.getDrawable()).getCreatedFromResId());
        activity.ivBtnPreview.performClick();
        assertFalse(activity.videoview.isPlaying());
        assertEquals(R.drawable.grantv_play, shadowOf(activity.ivBtnPreview.getDrawable()).getCreatedFromResId());

        TestSupport.drag(activity.seekVideo, 0, activity.seekVideo.getWidth() / 2f);
        int progress = activity.seekVideo.getProgress();
        assertTrue(progress > 0);
        assertEquals(progress, activity.videoview.getCurrentPosition());
        // The left label must show the same progress formatted by formatTimeUnit, so label and
        // seek position agree.
        assertEquals(GrantVideoViewActivity.formatTimeUnit(progress), activity.tvSeekLeft.getText().toString());

        activity.ivBtnNext.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The player reports error what 1 with extra 0, and a null player, which the screen
        // answers with a toast.
        shadowOf(activity.videoview).getOnErrorListener().onError(null, 1, 0);
        assertEquals("Video Player Supporting issue.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksFirstThenRemovesFileAndRowAndReturnsWhereItCameFrom() throws Exception {
        // The whole flow runs for go 0 and then go 1, and each pass makes a new clip because the
        // pass before it deleted the file.
        for (int go = 0; go <= 1; go++) {
            GrantFileUtils.go = go;
            makeVideo();
            GrantVideoViewActivity activity = open();
            assertEquals(1, listed());
            activity.imgDeleteVideo.performClick();
            AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Delete this Video?", ((TextView) question.findViewById(android.R.id.message)).getText().toString());
            // Cancel leaves the file in place.
            question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(video.exists());

            activity.imgDeleteVideo.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(video.exists());
            // The confirmed delete also removed the provider row, not just the file.
            assertEquals(0, listed());
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertEquals("Deleting Video...", shadowOf(progress).getMessage().toString());
            // Two seconds of looper time let the delayed step run: it closes the progress dialog
            // and leaves the screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertFalse(progress.isShowing());
            // go 0 returns to the main screen and go 1 returns to My Creations.
            Class<?> back = go == 0 ? GrantMainActivity.class : GrantMyVideoCreation.class;
            assertEquals(back.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
