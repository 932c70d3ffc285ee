/*
 * A round checkable view that draws three layers: an outer "pulse" circle, an inner background
 * circle and a centered text label taken from intervaloValue. A click calls toggle, which goes
 * through setChecked: that sets the fields to their final values, notifies the listener and
 * invalidates. The click handler then starts ValueAnimators that move circleScale, currentColor
 * and pulseScale toward that final look and redraw on each frame. onLayout derives center, inset
 * and the label text size from the measured size, so drawing depends on layout having run. The
 * checked flag is saved and restored through a Bundle.
 */
package com.garviren.dictadomusical_lite.graph;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Checkable;

import com.garviren.dictadomusical_lite.R;

public class SCB extends View implements Checkable {
    private Paint pulsePaint, backgroundPaint, labelPaint;
    private OnCheckedChangeListener listener;
    private boolean checked;
    private Point center;
    /**
     * inset is the gap between the view edge and the inner circle's full radius; 0 means onLayout
     * has not computed it yet.
     */
    private int inset, width, uncheckedColor, checkedColor, dimmedColor, currentColor, textSize;
    /**
     * circleScale 1 draws the inner circle at full size and 0 hides it; pulseScale multiplies the
     * outer circle's radius.
     */
    private float circleScale = 1f, pulseScale = 1f;
    /**
     * drawLabel passes this straight to drawText, so it needs a value before the view first draws.
     */
    private String intervaloValue;

    public void setTextSize (int textSize) {
        this.textSize = textSize;
    }

    public int getTextSize() {
        return textSize;
    }

    private String getIntervaloValue() {
        return intervaloValue;
    }

    public void setIntervaloValue (String intervaloValue) {
        this.intervaloValue = intervaloValue;
    }

    /**
     * setChecked calls this on every call, including toggles and state restore, even when the
     * value did not change.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SCB circleCheckBox, boolean checked);
    }

    public SCB(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SCB(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private int getThemeColor (int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }

    private void init() {
        inset = 0;

        //Background colors
        checkedColor = getThemeColor(R.color.texto_resaltado);

        uncheckedColor = getThemeColor(R.color.bg_cb_unchecked);

        //Pulse colors
        currentColor = getThemeColor(R.color.texto_dimmed);
        // dimmedColor keeps the resting pulse color because currentColor is overwritten on each
        // animation frame.
        dimmedColor = currentColor;

        pulsePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pulsePaint.setStyle(Paint.Style.FILL);
        pulsePaint.setColor(currentColor);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(checkedColor);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setDither(true);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelPaint.setColor(uncheckedColor);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setStyle(Paint.Style.FILL);

        center = new Point();

        // Toggle on click and animate towards the new state
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle runs first so isChecked reports the new state; by then setChecked has
                // already set the fields to their end values and called the listener, and the
                // animation replays the change from its start values.
                toggle();
                if (isChecked()) {
                    animateCheck();
                } else {
                    animateUncheck();
                }
            }
        });
    }

    private void drawBackground(Canvas canvas){
        // The inner circle is always painted in uncheckedColor; the state shows through its scale
        // and the pulse color beneath it. For a width of 100, center.x is 50, inset is 10 and the
        // radius is 40 times circleScale.
        backgroundPaint.setColor(uncheckedColor);
        float drawWidth = center.x - inset;
        drawWidth *= circleScale;
        canvas.drawCircle(center.x, center.y, drawWidth, backgroundPaint);
    }

    /**
     * Per-channel linear mix: ratio 0 gives color1 and ratio 1 gives color2. For reds of 200 and
     * 100 at ratio 0.25, the result is 200*0.75 + 100*0.25 = 175; fractions are truncated by the
     * int cast.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float a = (Color.alpha(color1) * inverseRatio) + (Color.alpha(color2) * ratio);
        float r = (Color.red(color1) * inverseRatio) + (Color.red(color2) * ratio);
        float g = (Color.green(color1) * inverseRatio) + (Color.green(color2) * ratio);
        float b = (Color.blue(color1) * inverseRatio) + (Color.blue(color2) * ratio);
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        width = getMeasuredWidth();
        // The inset defaults to a tenth of the width, is capped at a fifth and is kept at least 3
        // px. For a width of 100 it is 10; for a width of 20 it would be 2, so it is raised to 3.
        // The cap only bites on a later layout after the view has shrunk, for example 10 carried
        // over to a width of 40 becomes 8.
        inset = inset == 0 ? getMeasuredWidth() / 10 : inset;
        inset = inset > getMeasuredWidth() / 5 ? getMeasuredWidth() / 5 : inset;
        inset = inset < 3 ? 3 : inset;
        center.x = width / 2;
        center.y = getMeasuredHeight() / 2;
        // The label text size is 60% of the view width.
        labelPaint.setTextSize(width * 0.6f);

    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The keys must match those written in onSaveInstanceState; any other state type goes to
        // the superclass unchanged.
        if (state instanceof  Bundle) {
            Bundle bundle = (Bundle) state;
            // Restoring goes through setChecked, so the listener fires here as well.
            setChecked(bundle.getBoolean("InstanceState"));
            super.onRestoreInstanceState(bundle.getParcelable("SuperState"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("SuperState", super.onSaveInstanceState());
        bundle.putBoolean("InstanceState", isChecked());
        return bundle;
    }

    private void resetAnimationState(){
        pulseScale = 1f;
        // Checked means the inner circle is hidden and the pulse shows checkedColor; unchecked
        // means the inner circle is at full size and the pulse is dimmed.
        circleScale = isChecked() ? 0f : 1f;
        currentColor = isChecked() ? checkedColor : dimmedColor;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        resetAnimationState();
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, this.checked);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: the pulse is drawn first, then the background circle over it, then the
        // label on top.
        drawPulse(canvas);
        drawBackground(canvas);
        drawLabel(canvas);
    }

    private void drawLabel(Canvas canvas){
        // A checked label uses uncheckedColor; otherwise it follows currentColor, which changes
        // during animation.
        labelPaint.setColor(checked ? uncheckedColor : currentColor);
        // ascent is negative, so subtracting half of (descent + ascent) moves the baseline so that
        // the text's vertical middle sits at width / 2.
        float yPos = (width / 2) - ((labelPaint.descent() + labelPaint.ascent()) / 2) ;
        canvas.drawText(getIntervaloValue(), center.x, yPos, labelPaint);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The inner circle shrinks from 1 to 0 over 132 ms while, in parallel, the pulse dips to 0.8
     * and back over 200 ms.
     */
    private void animateCheck(){
        ValueAnimator circleAnimator = ValueAnimator.ofFloat(1f, 0f);
        circleAnimator.setDuration(132);
        circleAnimator.setInterpolator(new LinearInterpolator());
        circleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                circleScale = (float) animation.getAnimatedValue();
                // The ratio rises with the shrink: at scale 1 the pulse shows uncheckedColor, and
                // at scale 0 it shows checkedColor.
                currentColor = blendColors(uncheckedColor, checkedColor, 1f-circleScale);
                postInvalidate();
            }
        });
        circleAnimator.start();

        /** Animate the pulse **/
        ValueAnimator pulseAnimator = ValueAnimator.ofFloat(1f, 0.8f, 1f);
        pulseAnimator.setDuration(200);
        pulseAnimator.setInterpolator(new LinearInterpolator());
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pulseScale = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        pulseAnimator.start();
    }

    private void drawPulse(Canvas canvas){
        pulsePaint.setColor(currentColor);
        // The radius is center.x times pulseScale, so at scale 1 the pulse reaches the left and
        // right edges of the view.
        canvas.drawCircle(center.x, center.y, center.x * pulseScale, pulsePaint);
    }

    private void animateUncheck(){
        /** Animate the circle **/
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(200);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                circleScale = (float) animation.getAnimatedValue();
                // When unchecking, the circle grows from 0 to 1 over 200 ms and the pulse fades
                // from checkedColor to dimmedColor.
                currentColor = blendColors(checkedColor, dimmedColor, circleScale);
                postInvalidate();
            }
        });
        anim.start();

        /** Animate the pulse **/
        ValueAnimator pulseAnimator = ValueAnimator.ofFloat(1f, 0.8f, 1f);
        pulseAnimator.setDuration(200);
        pulseAnimator.setInterpolator(new LinearInterpolator());
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pulseScale = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        pulseAnimator.start();
    }
}
