/*
 * A SeekBar that is its own change listener and turns progress into two optional callbacks. Each
 * listener is checked for null before use.
 */
package com.ralvovo.call.pro.free.spirit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Slider that answers the call. While it is dragged it reports how much of the screen stays
 * revealed, from 1 at the start to 0 at the end; reaching the end unlocks, and letting go earlier
 * returns it to the start.
 */
public class UnlockBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    public interface OnUnlockListener {
        void onUnlock();
    }

    public interface OnRevealListener {
        void onReveal(float reveal);
    }

    private OnUnlockListener unlockListener;
    private OnRevealListener revealListener;

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // SeekBar holds a single change listener, so setting another one from outside would
        // replace this logic.
        setOnSeekBarChangeListener(this);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        unlockListener = listener;
    }

    public void setOnRevealListener(OnRevealListener listener) {
        revealListener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (revealListener != null) {
            // With a max of 100 and progress 40, the reveal is 1 - 0.4 = 0.6; the float cast
            // avoids integer division, which would give 1 until the very end.
            revealListener.onReveal(1f - (float) progress / getMax());
        }
        // Only a user drag to the end unlocks, so the reset below and any progress set by code
        // never trigger it.
        if (fromUser && progress == getMax() && unlockListener != null) {
            unlockListener.onUnlock();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (getProgress() < getMax()) {
            // This reset calls onProgressChanged again, so the reveal listener sees 1.
            setProgress(0);
        }
    }
}
