/*
 * Drives the mirror screen under Robolectric against a real encoding. Each test first makes a
 * source clip with ffmpeg and launches the screen with it under "videoPath". The first test plays,
 * pauses and seeks it, taps done, and checks the frame pixels of the one output file. It then
 * follows OK to the viewer and back to the cutter. The second test leaves the app folder absent so
 * the same done tap fails.
 */
package com.alrilor.videomirroreffecteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GrantVideoMirrorActivityTest {

    @Test
    public void playsSeeksAndDoneWritesMirroredVideoThenOkOpensViewerAndBackOpensCutter() throws Exception {
        // AsyncTask work now runs on the calling thread, so the encoding ends inside the done
        // click and the next idle of the main looper runs the result steps posted back to the main
        // thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File storage = Environment.getExternalStorageDirectory();
        // Two seconds of a 320x240 pattern, at the path the cutter writes its clips to.
        File source = TestSupport.make(new File(storage, "VideoCutter/VideoCut_1.mp4"), 2);
        GrantVideoMirrorActivity activity = Robolectric.buildActivity(GrantVideoMirrorActivity.class,
                new Intent().putExtra("videoPath", source.getPath())).setup().get();
        // The output folder is named by the string resource main, and the second test shows that
        // without it the encoding fails.
        File appFolder = new File(storage, activity.getString(R.string.main));
        appFolder.mkdirs(); // as the main screen does one second after start

        // A declared 2000 ms is 2 whole seconds, shown in the end label as mm:ss "00:02".
        TestSupport.prepare(activity.videoView, source.getPath(), 2000);
        assertEquals("00:02", activity.txtVideoEndDuration.getText().toString());
        activity.ivPlay.performClick();
        assertTrue(activity.videoView.isPlaying());
        // The icon is checked by the resource it was made from: pause while playing, play again
        // after the second click.
        assertEquals(R.drawable.grantv_pause, shadowOf(activity.ivPlay.getDrawable()).getCreatedFromResId());
        activity.ivPlay.performClick();
        assertEquals(R.drawable.grantv_play, shadowOf(activity.ivPlay.getDrawable()).getCreatedFromResId());

        TestSupport.drag(activity.seekVideo, 0, activity.seekVideo.getWidth() / 2f);
        assertTrue(activity.seekVideo.getProgress() > 0);
        // Progress and player position are compared as one number, so the bar's progress is the
        // seek time in milliseconds.
        assertEquals(activity.seekVideo.getProgress(), activity.videoView.getCurrentPosition());

        activity.findViewById(R.id.ivDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File[] outputs = appFolder.listFiles();
        // Exactly one file in the folder: the encoding left no extra outputs.
        assertEquals(1, outputs.length);
        assertTrue(outputs[0].getName().matches("VideoMirrorEffect_\\d+\\.mp4"));

        // The half-size copy is padded to twice its width (320x120) and its mirror image fills
        // the right half.
        byte[] frame = TestSupport.run("ffmpeg", "-v", "error", "-i", outputs[0].getPath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "gray", "-");
        // Gray raw video is one byte per pixel, so one frame is 320 * 120 = 38400 bytes.
        assertEquals(320 * 120, frame.length);
        long mirrored = 0;
        long shifted = 0;
        for (int y = 0; y < 120; y++) {
            // Each left-half column x is compared with column 319 - x, its mirror spot, and with
            // 160 + x, a plain copy; for x = 0 these are columns 319 and 160.
            for (int x = 0; x < 160; x++) {
                int pixel = frame[y * 320 + x] & 0xff;
                mirrored += Math.abs(pixel - (frame[y * 320 + 319 - x] & 0xff));
                shifted += Math.abs(pixel - (frame[y * 320 + 160 + x] & 0xff));
            }
        }
        // A mean difference below 6 per pixel allows for encoding loss. Above 30 for the shift
        // shows the right half is flipped rather than copied, which the non-symmetric pattern
        // makes visible.
        assertTrue(mirrored / (160 * 120) < 6);
        assertTrue(shifted / (160 * 120) > 30);
        assertTrue(activity.pwindo.isShowing());

        // The OK handler ends in System.exit, which is blocked here so the test JVM keeps running
        // and the started intent can still be read.
        TestSupport.clickBlockingExit(activity.ivOk);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GrantVideoViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(outputs[0].getPath(), next.getStringExtra("videourl"));

        // A second screen with the same source checks back, which should open the cutter with that
        // source path.
        GrantVideoMirrorActivity again = Robolectric.buildActivity(GrantVideoMirrorActivity.class,
                new Intent().putExtra("videoPath", source.getPath())).setup().get();
        again.onBackPressed();
        Intent back = shadowOf(again).getNextStartedActivity();
        assertEquals(GrantVideoCutterActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(source.getPath(), back.getStringExtra("videoPath"));
    }

    @Test
    public void failedEncodingIsReportedAndShowsNoSuccessPopup() throws Exception {
        // The same synchronous executor, so the failure is known after one idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The app folder is missing, as before the main screen has made it.
        File source = TestSupport.make(new File(Environment.getExternalStorageDirectory(), "VideoCutter/VideoCut_1.mp4"), 1);
        GrantVideoMirrorActivity activity = Robolectric.buildActivity(GrantVideoMirrorActivity.class,
                new Intent().putExtra("videoPath", source.getPath())).setup().get();
        TestSupport.prepare(activity.videoView, source.getPath(), 1000);

        activity.findViewById(R.id.ivDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup field stays null, so the success popup was never built.
        assertNull(activity.pwindo);
        assertEquals("Video mirror failed...!", ShadowToast.getTextOfLatestToast());
    }
}
