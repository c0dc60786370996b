/*
 * Inflates view_progress into itself and keeps the caption, bar and percent text. Each change to
 * the maximum or to the progress recomputes the percent from the bar's own stored values, so the
 * two setters can be called in either order and the text always matches the bar.
 */
package net.grandcentrix.iqairatem.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.grandcentrix.iqairatem.R;

/**
 * The firmware upload progress (layout view_progress): a caption, a bar of the packages loaded
 * out of the maximum, and that share in percent.
 */
public class ProgressView extends LinearLayout {

    private final TextView mCaption;
    private final ProgressBar mBar;
    private final TextView mPercent;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_progress, this, true);
        mCaption = findViewById(R.id.progress_caption);
        mBar = findViewById(R.id.progress_bar);
        mPercent = findViewById(R.id.progress_percent);
    }

    public void setText(int stringResId) {
        mCaption.setText(stringResId);
    }

    public void setMaxProgress(int max) {
        mBar.setMax(max);
        showPercent();
    }

    public void setProgress(int progress) {
        mBar.setProgress(progress);
        showPercent();
    }

    private void showPercent() {
        int max = mBar.getMax();
        // Integer division rounds down: 37 of 120 gives 3700 / 120 = 30. A maximum of 0 or less
        // gives 0 instead of dividing by zero, and the result is capped at 100.
        int percent = max <= 0 ? 0 : Math.min(100, mBar.getProgress() * 100 / max);
        mPercent.setText(getResources().getString(R.string.progress_percent, percent));
    }
}
