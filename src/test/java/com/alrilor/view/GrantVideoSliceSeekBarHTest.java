/*
 * Tests the two-thumb slice bar laid out 1000 px wide with a maximum of 10000, so one pixel is 10
 * progress units. The thumbs start at 2000 and 6000, and the listener records each reported range
 * with the thumb selected at that moment. The tests cover clamping of values set in code, and
 * drags that must not cross the thumbs or leave the range. They also cover blocking drags while
 * the video plays.
 */
package com.alrilor.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GrantVideoSliceSeekBarHTest {
    private GrantVideoSliceSeekBarH bar;
    private final List<String> reported = new ArrayList<>();
    /**
     * Runs parallel to reported, one entry per report.
     */
    private final List<Integer> selected = new ArrayList<>();

    @Before
    public void layOutBar() {
        bar = new GrantVideoSliceSeekBarH(RuntimeEnvironment.getApplication(), null);
        bar.layout(0, 0, 1000, 100);
        bar.setSeekBarChangeListener((left, right) -> {
            reported.add(left + "-" + right);
            selected.add(bar.getSelectedThumb());
        });
        bar.setMaxValue(10000);
        // Set in this order, the two setup calls make the first two reports, "0-6000" and then
        // "2000-6000".
        bar.setRightProgress(6000);
        bar.setLeftProgress(2000);
    }

    private void drag(float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, toX, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    @Test
    public void codeSetsAreClampedAndReported() {
        // 20000 is clamped to the maximum 10000, and -5 to 0.
        bar.setRightProgress(20000);
        bar.setLeftProgress(-5);
        assertEquals(List.of("0-6000", "2000-6000", "2000-10000", "0-10000"), reported);
    }

    @Test
    public void thumbsNeitherCrossNorLeaveTheRange() {
        // x 200 grabs the left thumb at 2000, and the drag toward 9500 stops at the right thumb,
        // 6000.
        drag(200, 950);
        assertEquals(6000, bar.getLeftProgress());
        drag(700, 1000);
        assertEquals(10000, bar.getRightProgress());
        drag(600, -100);
        assertEquals(0, bar.getLeftProgress());
        drag(1000, 0);
        assertEquals(0, bar.getRightProgress());
        // subList skips the two setup reports. Each drag reports once: thumb 1 for the left drags
        // and 2 for the right.
        assertEquals(List.of(1, 2, 1, 2), selected.subList(2, 6));
        assertEquals(GrantVideoSliceSeekBarH.SELECT_THUMB_NONE, bar.getSelectedThumb());
    }

    @Test
    public void playingVideoBlocksDragsUntilUnblocked() {
        // A playing position blocks slice drags, so a drag from x 200 to 500 leaves the left thumb
        // at 2000 until setSliceBlocked(false), when it gives 5000.
        bar.videoPlayingProgress(3000);
        drag(200, 500);
        assertEquals(2000, bar.getLeftProgress());
        bar.setSliceBlocked(false);
        drag(200, 500);
        assertEquals(5000, bar.getLeftProgress());
    }
}
