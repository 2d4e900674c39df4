package com.alrilor.view;

/**
 * The range, in milliseconds, that the cutter's range bar has chosen.
 */
public class GrantVideoPlayerState {
    private int start;
    private int stop;

    public void setStart(int start) {
        this.start = start;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }
}
