/*
 * Stand-in for the seek bar View of the com.jaygoo.widget range seek bar library, which no package
 * registry serves. Written from the calls the app makes: a bar over min..max with an interval,
 * one thumb (single mode) or two (range mode, layout attribute app:rsb_mode="range"), setValue
 * telling the listener, and drags reported with start / change / stop.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal seek bar with one or two thumbs. All values (setValue, getValueLeft/Right and the
 * listener's values) are in the min..max units set by setMinProgress / setMaxProgress, snapped to
 * the interval set by setRangeInterval (0 means no snapping).
 */
public class RangeSeekBar extends View {
    public static final int MODE_SINGLE = 1;
    public static final int MODE_RANGE = 2;

    private final int mMode;
    private float mMin = 0;
    private float mMax = 100;
    private float mInterval = 0;
    private float mLeft = 0;
    private float mRight = 0;
    private OnRangeChangedListener mListener;

    /** The thumb being dragged: 0 none, 1 left, 2 right. */
    private int mDragging;

    private final float mThumbRadius;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only app:rsb_mode is read from the layout in this stub, unlike the library, which also
        // takes its bounds, interval and colors from rsb_ attributes such as rsb_min, rsb_max and
        // rsb_range_interval; here those attributes are ignored, so bounds and interval take
        // effect only through setMinProgress, setMaxProgress and setRangeInterval.
        mMode = readMode(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mThumbRadius = 10 * density;
        mTrackPaint.setStrokeWidth(4 * density);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mActivePaint.setStrokeWidth(4 * density);
        mActivePaint.setStrokeCap(Paint.Cap.ROUND);
        mThumbPaint.setStyle(Paint.Style.FILL);
        setClickable(true);
        mRight = mMode == MODE_RANGE ? mMax : mMin;
    }

    /** The mode attribute belongs to the app's resources, so it is looked up by name. */
    private static int readMode(Context context, AttributeSet attrs, int defStyleAttr) {
        int attrId = context.getResources().getIdentifier("rsb_mode", "attr", context.getPackageName());
        if (attrs == null || attrId == 0) {
            return MODE_SINGLE;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrId}, defStyleAttr, 0);
        try {
            return a.getInt(0, MODE_SINGLE);
        } finally {
            a.recycle();
        }
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        mListener = listener;
    }

    public void setMinProgress(float min) {
        mMin = min;
        applyBounds();
    }

    public void setMaxProgress(float max) {
        mMax = max;
        applyBounds();
    }

    public float getMinProgress() {
        return mMin;
    }

    public float getMaxProgress() {
        return mMax;
    }

    public void setRangeInterval(float interval) {
        mInterval = interval;
        applyBounds();
    }

    /** Sets the only thumb (single mode) or the left thumb (range mode) and tells the listener. */
    public void setValue(float value) {
        setValue(value, mMode == MODE_RANGE ? mRight : value);
    }

    /** Sets both thumbs and tells the listener. In range mode the left thumb never passes the right. */
    public void setValue(float left, float right) {
        float l = adjust(left);
        float r = adjust(right);
        if (mMode == MODE_RANGE) {
            mLeft = Math.min(l, r);
            mRight = r;
        } else {
            mLeft = l;
            mRight = l;
        }
        invalidate();
        notifyChanged(false);
    }

    public int getValueLeft() {
        return (int) mLeft;
    }

    public int getValueRight() {
        return (int) mRight;
    }

    /** Keeps the thumbs inside a changed min..max and interval, without telling the listener. */
    private void applyBounds() {
        mLeft = adjust(mLeft);
        mRight = mMode == MODE_RANGE ? Math.max(mLeft, adjust(mRight)) : mLeft;
        invalidate();
    }

    private float adjust(float value) {
        float lo = Math.min(mMin, mMax);
        float hi = Math.max(mMin, mMax);
        float v = Math.max(lo, Math.min(hi, value));
        if (mInterval > 0) {
            v = lo + Math.round((v - lo) / mInterval) * mInterval;
            if (v > hi) {
                v -= mInterval;
            }
        }
        return v;
    }

    private void notifyChanged(boolean fromUser) {
        if (mListener != null) {
            mListener.onRangeChanged(this, mLeft, mRight, fromUser);
        }
    }

    private float trackStart() {
        return getPaddingLeft() + mThumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    private float xOf(float value) {
        float span = mMax - mMin;
        float fraction = span == 0 ? 0 : (value - mMin) / span;
        return trackStart() + fraction * (trackEnd() - trackStart());
    }

    private float valueAt(float x) {
        float width = trackEnd() - trackStart();
        float fraction = width <= 0 ? 0 : (x - trackStart()) / width;
        return adjust(mMin + fraction * (mMax - mMin));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(2 * mThumbRadius) + getPaddingTop() + getPaddingBottom();
        int width = (int) Math.ceil(4 * mThumbRadius) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean enabled = isEnabled();
        // The track and thumb colors are fixed in this stub, unlike the library, where layout
        // attributes such as rsb_progress_color and rsb_progress_default_color set them.
        int active = enabled ? 0xFF2E7D32 : 0xFF9E9E9E;
        mTrackPaint.setColor(0xFFD6D6D6);
        mActivePaint.setColor(active);
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(trackStart(), y, trackEnd(), y, mTrackPaint);
        float from = mMode == MODE_RANGE ? xOf(mLeft) : trackStart();
        float to = mMode == MODE_RANGE ? xOf(mRight) : xOf(mLeft);
        canvas.drawLine(from, y, to, y, mActivePaint);
        drawThumb(canvas, xOf(mLeft), y, active);
        if (mMode == MODE_RANGE) {
            drawThumb(canvas, xOf(mRight), y, active);
        }
    }

    private void drawThumb(Canvas canvas, float x, float y, int color) {
        mThumbPaint.setColor(color);
        canvas.drawCircle(x, y, mThumbRadius, mThumbPaint);
        mThumbPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(x, y, mThumbRadius * 0.5f, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; in single mode there is only the left one.
                mDragging = mMode == MODE_RANGE
                        && Math.abs(x - xOf(mRight)) < Math.abs(x - xOf(mLeft)) ? 2 : 1;
                if (mMode == MODE_RANGE && mLeft == mRight) {
                    mDragging = x > xOf(mLeft) ? 2 : 1;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this, mDragging == 1);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging != 0) {
                    moveThumb(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging != 0) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        moveThumb(x);
                    }
                    boolean isLeft = mDragging == 1;
                    mDragging = 0;
                    setPressed(false);
                    if (mListener != null) {
                        mListener.onStopTrackingTouch(this, isLeft);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x) {
        float value = valueAt(x);
        if (mDragging == 1) {
            value = mMode == MODE_RANGE ? Math.min(value, mRight) : value;
            if (value == mLeft) {
                return;
            }
            mLeft = value;
            if (mMode != MODE_RANGE) {
                mRight = value;
            }
        } else {
            value = Math.max(value, mLeft);
            if (value == mRight) {
                return;
            }
            mRight = value;
        }
        invalidate();
        notifyChanged(true);
    }
}
