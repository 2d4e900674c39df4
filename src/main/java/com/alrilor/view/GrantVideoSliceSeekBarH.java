/*
 * Draws a horizontal range slider and turns touches into range values. A press picks the nearer
 * thumb, and moves drag it through setLeftProgress or setRightProgress. Those setters clamp so
 * that 0 <= left <= right <= max and report both values to the listener; release drops the
 * selection. toX and toValue convert between milliseconds and pixels over a track inset by half a
 * thumb at each end, and onDraw uses the same mapping, so drawing and hit testing agree.
 */
package com.alrilor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The cutter's range bar. Values are milliseconds from 0 to the max value. A left and a right
 * thumb choose the range to cut; while a video plays, a marker shows its position and the thumbs
 * stay put until setSliceBlocked(false).
 */
public class GrantVideoSliceSeekBarH extends View {
    public static final int SELECT_THUMB_NONE = 0;
    public static final int SELECT_THUMB_LEFT = 1;
    public static final int SELECT_THUMB_RIGHT = 2;

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SeekBarChangeListener listener;
    private int maxValue = 0;
    private int leftProgress = 0;
    private int rightProgress = 0;
    private int selectedThumb = SELECT_THUMB_NONE;
    private boolean blocked = false;
    private boolean isVideoStatusDisplay = false;
    private int videoProgress = 0;

    public GrantVideoSliceSeekBarH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public void setLeftProgress(int progress) {
        // Clamped to [0, rightProgress]. rightProgress starts at 0, so callers must set the max
        // and the right value first, or a left value such as 2000 becomes 0.
        leftProgress = Math.max(0, Math.min(progress, rightProgress));
        notifyValueChanged();
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public void setRightProgress(int progress) {
        // Clamped to [leftProgress, maxValue]: with max 6000, setRightProgress(9000) stores 6000.
        rightProgress = Math.max(leftProgress, Math.min(progress, maxValue));
        notifyValueChanged();
    }

    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void setSliceBlocked(boolean blocked) {
        this.blocked = blocked;
        invalidate();
    }

    /**
     * Shows the playing video's position and blocks the thumbs while it plays.
     */
    public void videoPlayingProgress(int progress) {
        videoProgress = progress;
        isVideoStatusDisplay = true;
        // Only setSliceBlocked(false) clears this; removeVideoStatusThumb hides the marker but
        // leaves the thumbs blocked.
        blocked = true;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        isVideoStatusDisplay = false;
        invalidate();
    }

    private void notifyValueChanged() {
        if (listener != null) {
            listener.SeekBarValueChanged(leftProgress, rightProgress);
        }
        invalidate();
    }

    private float thumbHalfWidth() {
        // The track is inset by this on each side so that a thumb at 0 or at max still fits inside
        // the view.
        return getHeight() / 4f;
    }

    private float toX(int value) {
        float half = thumbHalfWidth();
        // With width 1000 and height 40, half is 10 and the track 980 wide, so 3000 of 6000 maps
        // to 10 + 490 = 500. With no max yet, every value maps to the track start.
        return maxValue <= 0 ? half : half + (getWidth() - 2 * half) * value / (float) maxValue;
    }

    private int toValue(float x) {
        float half = thumbHalfWidth();
        float width = getWidth() - 2 * half;
        // Before layout the width is zero, and this avoids dividing by an empty track.
        if (width <= 0) {
            return 0;
        }
        // Touches past either end clamp to 0 or max; x = 500 in the example above gives 490 / 980
        // = 0.5, so 3000.
        return Math.round(Math.max(0, Math.min(1, (x - half) / width)) * maxValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (blocked || maxValue <= 0) {
            // The gesture is still consumed, but no thumb moves while blocked or before a max is
            // set.
            return true;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; where both stand together, the side touched decides.
                float toLeft = Math.abs(x - toX(leftProgress));
                float toRight = Math.abs(x - toX(rightProgress));
                // When both thumbs share a value, the left one can only move left and the right
                // one only right, so a touch left of them has to pick the left thumb.
                if (toLeft < toRight || (toLeft == toRight && x < toX(leftProgress))) {
                    selectedThumb = SELECT_THUMB_LEFT;
                } else {
                    selectedThumb = SELECT_THUMB_RIGHT;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == SELECT_THUMB_LEFT) {
                    setLeftProgress(toValue(x));
                } else if (selectedThumb == SELECT_THUMB_RIGHT) {
                    setRightProgress(toValue(x));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectedThumb = SELECT_THUMB_NONE;
                break;
        }
        // Returning true on ACTION_DOWN is what makes Android deliver the following move and up
        // events here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = thumbHalfWidth();
        float top = getHeight() / 3f;
        float bottom = getHeight() * 2 / 3f;
        float left = toX(leftProgress);
        float right = toX(rightProgress);

        paint.setColor(Color.LTGRAY);
        canvas.drawRect(half, top, getWidth() - half, bottom, paint);
        paint.setColor(Color.rgb(0x00, 0x89, 0x7B));
        canvas.drawRect(left, top, right, bottom, paint);

        paint.setColor(blocked ? Color.GRAY : Color.rgb(0x26, 0x32, 0x38));
        // Thumbs sit just outside the range, the left one ending and the right one starting at its
        // edges, which is why the track keeps half a thumb free at each end.
        canvas.drawRect(left - half, 0, left, getHeight(), paint);
        canvas.drawRect(right, 0, right + half, getHeight(), paint);

        if (isVideoStatusDisplay) {
            float position = toX(videoProgress);
            paint.setColor(Color.RED);
            canvas.drawRect(position - 2, 0, position + 2, getHeight(), paint);
        }
    }
}
