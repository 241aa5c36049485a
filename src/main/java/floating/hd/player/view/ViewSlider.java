/*
 * Seek bar that is its own change listener. isTracking is set when a touch drag starts and cleared
 * when it ends. setValue is ignored in between, and the release reports getProgress once to the
 * registered listener. Progress changes during the drag are not reported.
 */
package floating.hd.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar whose value the code sets; when the user lets go of a drag it reports the new value.
 * While the user drags, setValue does not move the thumb.
 */
public class ViewSlider extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface OnValueChangedListener {
        public void onValueChanged(int value);
    }

    private OnValueChangedListener valueListener;

    private boolean isTracking;

    public ViewSlider(Context context) {
        super(context);
        // The slider listens to itself, so setting another OnSeekBarChangeListener from outside
        // would replace it and stop the tracking logic.
        setOnSeekBarChangeListener(this);
    }

    public ViewSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }

    public ViewSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnSeekBarChangeListener(this);
    }

    public void setValue(int value) {
        if (!isTracking) {
            // A value set during a drag is dropped, not kept for later.
            setProgress(value);
        }
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.valueListener = listener;
    }

    /**
     * Lays the bar out again after its container changed size.
     */
    public void setOnReCalculate(boolean isReCalculate) {
        if (isReCalculate) {
            requestLayout();
        }
    }

    /**
     * Left empty, so moves during a drag are not reported; only the end value is.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Cleared before the callback, so a setValue made from the listener takes effect.
        isTracking = false;
        // With no listener, the release only ends tracking.
        if (valueListener != null) {
            valueListener.onValueChanged(getProgress());
        }
    }
}
