/*
 * Drives the cutter on a generated clip: dragging the range bar, playing the range, cutting it
 * into the VideoCutter folder and pressing the success popup's OK. It then covers the failure path
 * when that folder is missing. TestSupport.prepare gives the video view its duration in
 * milliseconds, 6000 for the six-second clip.
 */
package com.alrilor.videomirroreffecteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.alrilor.util.GrantFileUtils;
import com.alrilor.view.GrantVideoSliceSeekBarH;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GrantVideoCutterActivityTest {

    @Test
    public void draggedRangeIsPlayedAndCutIntoVideoCutterAndOkOpensMirror() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File storage = Environment.getExternalStorageDirectory();
        File source = TestSupport.make(new File(storage, "DCIM/Camera/clip.mp4"), 6);
        File cutFolder = new File(storage, "VideoCutter");
        cutFolder.mkdirs(); // as the main screen does one second after start
        // Set before the activity is built, since the cutter takes its source from this field.
        GrantFileUtils.videoPath = source.getPath();
        GrantVideoCutterActivity activity = Robolectric.buildActivity(GrantVideoCutterActivity.class,
                new Intent().putExtra("AlubumName", "Camera")).setup().get();

        TestSupport.prepare(activity.videoView, source.getPath(), 6000);
        assertEquals("00:00:00", activity.txtVideoStartDuration.getText().toString());
        // Before any drag, the range spans the whole clip.
        assertEquals("00:00:06", activity.txtVideoEndDuration.getText().toString());

        GrantVideoSliceSeekBarH bar = activity.videoSliceSeekBar;
        // A press at x = 0 is nearer the left thumb. Because the track is inset by half a thumb h
        // at each end, 40% of the width gives (0.4W - h)/(W - 2h) of 6000 ms, a little under 2400,
        // hence a range check rather than an exact value.
        TestSupport.drag(bar, 0, bar.getWidth() * 0.4f);
        // Starting at the right edge picks the right thumb; by the same inset, 85% of the width
        // maps a little above 5100 ms.
        TestSupport.drag(bar, bar.getWidth(), bar.getWidth() * 0.85f);
        int left = bar.getLeftProgress();
        int right = bar.getRightProgress();
        assertTrue(left > 2000 && left < 3000);
        assertTrue(right > 5000 && right < 6000);
        // The labels follow the thumbs through the bar's listener.
        assertEquals(GrantVideoCutterActivity.getTimeForTrackFormat(left, true), activity.txtVideoStartDuration.getText().toString());
        assertEquals(GrantVideoCutterActivity.getTimeForTrackFormat(right, true), activity.txtVideoEndDuration.getText().toString());

        // Play starts at the range's start and pauses once the video reaches its end.
        activity.ivPlay.performClick();
        assertTrue(activity.videoView.isPlaying());
        assertEquals(left, activity.videoView.getCurrentPosition());
        assertEquals(R.drawable.grantv_pause, shadowOf(activity.ivPlay.getDrawable()).getCreatedFromResId());
        // Jumping to the range's end and idling 100 ms lets the activity notice and pause.
        activity.videoView.seekTo(right);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(activity.videoView.isPlaying());
        assertEquals(R.drawable.grantv_play, shadowOf(activity.ivPlay.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.ivDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File[] cuts = cutFolder.listFiles();
        assertEquals(1, cuts.length);
        assertTrue(cuts[0].getName().matches("VideoCut_\\d+\\.mp4"));
        // For left 2350 and right 5170 the expected length is 5 - 2 = 3 seconds, with half a
        // second of slack.
        assertEquals(right / 1000 - left / 1000, TestSupport.seconds(cuts[0]), 0.5);
        // Only a successful cut creates and shows the popup.
        assertTrue(activity.pwindo.isShowing());
        assertEquals("Video cut successfully...!",
                ((TextView) activity.pwindo.getContentView().findViewById(R.id.text)).getText().toString());

        TestSupport.clickBlockingExit(activity.ivOk);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GrantVideoMirrorActivity.class.getName(), next.getComponent().getClassName());
        // The mirror screen gets the cut file, not the source.
        assertEquals(cuts[0].getPath(), next.getStringExtra("videoPath"));
    }

    @Test
    public void failedCutIsReportedAndShowsNoSuccessPopup() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The VideoCutter folder is missing, as before the main screen has made it.
        File source = TestSupport.make(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/clip.mp4"), 2);
        GrantFileUtils.videoPath = source.getPath();
        GrantVideoCutterActivity activity = Robolectric.buildActivity(GrantVideoCutterActivity.class,
                new Intent().putExtra("AlubumName", "Camera")).setup().get();
        TestSupport.prepare(activity.videoView, source.getPath(), 2000);

        activity.findViewById(R.id.ivDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // On failure the popup is never created, so the field stays null and a toast reports the
        // failure instead.
        assertNull(activity.pwindo);
        assertEquals("Video cut failed...!", ShadowToast.getTextOfLatestToast());
    }
}
