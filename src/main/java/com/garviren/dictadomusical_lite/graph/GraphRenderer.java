/*
 * Draws a musical control made of a row of labelled keys and a strip with play/pause, stop and a
 * dotted seek bar, using Android Canvas paths and paints. The constructor creates the paints;
 * layout then splits the view into the key area and the strip, and derives the corner radius,
 * margin, padding and text size from the strip height. buildPaths turns those sizes into paths in
 * place, so it must run after each layout. draw reads the paths together with the progress, mode
 * flags and the status, cell count and touched key passed to each call.
 */
package com.garviren.dictadomusical_lite.graph;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import com.garviren.dictadomusical_lite.model.Bounds;

/**
 * Draws a row of keys above or beside a strip that holds the play/pause button, the stop button
 * and the seek bar.
 * In this class Bounds.right and Bounds.bottom are used as width and height, since drawRect adds
 * them to left and top. The colors array needs at least seven entries, indices 0 to 6.
 */
class GraphRenderer {

    private final String[] keyLabels;
    private final int[] colors;
    private final String label;
    private final Typeface typeface;
    /**
     * Seek position in thousandths of the bar length: 0 is the bar start and 1000 its end, so 500
     * on a 380 px bar puts the dot 190 px in.
     */
    private float progress = 0;

    private int mode = 2;
    private boolean enabled = false;
    private boolean highlighted = false;

    /**
     * Set by buildKeyPath as the key area width divided by the number of keys; margin and padding
     * are set by layout.
     */
    private float keyWidth;
    private float padding;
    private float margin;

    private Bounds outerRect;
    private Bounds innerRect;

    /**
     * Vertical shift that draw applies to everything, taken from the border passed to layout.
     */
    private int topOffset;
    /**
     * Y of the key text baseline, computed by fitTextSize.
     */
    private float textBaseline;

    private Path keyPath;
    private Path stopPath;
    private Path arrowPath;
    private Path barPath;

    private Paint controlsPaint;
    private Paint backgroundPaint;
    private Paint idleKeyPaint;
    private Paint activeKeyPaint;
    private Paint dotPaint;
    private Paint textPaint;
    private Paint borderPaint;
    private Paint arrowPaint;
    private CornerPathEffect cornerEffect;
    private Paint keyStrokePaint;
    private Paint activeArrowPaint;

    /**
     * The fields are assigned before initPaints because it reads colors and typeface; the empty
     * Bounds are replaced by layout.
     */
    public GraphRenderer(String[] keyLabels, int[] colors, String label, Typeface typeface){
        this.label = label;
        this.keyLabels = keyLabels;
        this.colors = colors;
        this.typeface = typeface;
        initPaints();

        outerRect = new Bounds();
        innerRect = new Bounds();
    }

    private float getProgress() {
        return progress;
    }

    /**
     * Paths hold fixed coordinates from margin, padding and the two rectangles, so calling this
     * before layout, or not again after it, draws stale shapes.
     */
    public void buildPaths() {
        buildKeyPath();
        buildArrowPath();
        buildBarPath();
        buildStopPath();
    }

    public void setProgress(float progress){
        this.progress = progress;
    }

    public void setMode(int mode){
        this.mode = mode;
    }

    /**
     * viewPos 1 stacks the keys on the top half and the strip below; any other value puts them
     * side by side, where with w 301 the keys get width 150 and the strip starts at 151 with width
     * 151.
     */
    public void layout(int viewPos, int border, int w, int h, int strokeWidth){
        if (viewPos == 1) {
            outerRect = new Bounds(0, 0, w, h / 2);
            innerRect = new Bounds(0, h / 2, w, h / 2);
        } else {
            outerRect = new Bounds(0, 0, w / 2, h);
            innerRect = new Bounds(w - outerRect.right, 0, w - outerRect.right, h);
        }

        topOffset = border;

        keyStrokePaint.setStrokeWidth(strokeWidth);
        borderPaint.setStrokeWidth(strokeWidth);

        // All spacing scales with the strip height: a height of 100 gives a corner radius of 14, a
        // margin of 10 and a padding of 15.
        float pathCorner = innerRect.bottom * 0.14f;
        margin = innerRect.bottom * 0.1f;
        padding = innerRect.bottom * 0.15f;
        cornerEffect = new CornerPathEffect(pathCorner);
        fitTextSize();
    }

    /**
     * save and restore keep the topOffset shift from leaking into the caller's canvas; a
     * touchedKey outside the key indices highlights no key.
     */
    public void draw(Canvas canvas, int playbackStatus, int cellCount, int touchedKey){
        canvas.save();
        canvas.translate(0, topOffset);


        canvas.drawRect(outerRect.left, outerRect.top, outerRect.left + outerRect.right, outerRect.top + outerRect.bottom, backgroundPaint);
        drawKeys(canvas, touchedKey);

        canvas.drawRect(innerRect.left, innerRect.top, innerRect.left + innerRect.right, innerRect.top + innerRect.bottom, controlsPaint);

        drawPlayButton(canvas, innerRect.left, playbackStatus);

        // The stop button sits one inner height to the right of the play/pause button.
        drawStopButton(canvas, innerRect.left + innerRect.bottom);

        drawSeekBar(canvas, cellCount, playbackStatus);

        canvas.restore();
    }

    private void drawStopButton(Canvas canvas, float relative) {
        canvas.save();
        canvas.translate(relative, 0);
        // The corner effect is applied at draw time because layout replaces it with a new object.
        borderPaint.setPathEffect(cornerEffect);
        // Only the highlighted flag picks the stop fill; the outline is always drawn on top.
        if (!isHighlighted())
        {
            arrowPaint.setPathEffect(cornerEffect);
            canvas.drawPath(stopPath, arrowPaint);
        }else{
            activeArrowPaint.setPathEffect(cornerEffect);
            canvas.drawPath(stopPath, activeArrowPaint);
        }
        canvas.drawPath(stopPath, borderPaint);
        canvas.restore();
    }

    private void drawPlayButton(Canvas canvas, float relative, int playbackStatus) {
        // Both button shapes are stroked with borderPaint, so the rounded corners are set before
        // either is drawn.
        borderPaint.setPathEffect(cornerEffect);
        // Playing (4) shows the pause bars, every other status the play arrow
        if(playbackStatus == 4)
            drawBar(canvas, relative);
        else
            drawTriangle(canvas, relative);

    }

    private void drawKeys(Canvas canvas, int touchedKey) {
        keyStrokePaint.setPathEffect(cornerEffect);
        // One shared keyPath is reused for every key by shifting the canvas one keyWidth per
        // index.
        for (int i = 0; i < keyLabels.length; i++){
            canvas.save();
            canvas.translate(keyWidth * i, 0);
            if (i == touchedKey) {
                activeKeyPaint.setPathEffect(cornerEffect);
                canvas.drawPath(keyPath, activeKeyPaint);
                // Text colour is swapped with the fill so the label stays readable on the active
                // key.
                textPaint.setColor(colors[0]);
            }else {
                idleKeyPaint.setPathEffect(cornerEffect);
                canvas.drawPath(keyPath, idleKeyPaint);
                textPaint.setColor(colors[6]);
            }
            canvas.drawPath(keyPath, keyStrokePaint);
            // The x is the key centre because textPaint is centre aligned and the canvas is
            // already shifted to this key.
            canvas.drawText(keyLabels[i], outerRect.left + keyWidth * 0.5f, textBaseline, textPaint);
            canvas.restore();
        }
    }

    private void drawSeekBar(Canvas canvas, int cellCount, int playbackStatus) {
        float y = innerRect.top + innerRect.bottom * 0.5f;
        // The bar starts after the play/pause and stop buttons, each one inner height wide, plus
        // one margin.
        float x = innerRect.left + innerRect.bottom * 2 + margin;
        // With strip left 0, width 600, height 100 and margin 10, x is 210 and the length is 600 -
        // 10 - 210 = 380.
        float length = innerRect.left + innerRect.right - margin - x;

        // The radius is one sixty-fourth of the bar length, about 5.9 px for a 380 px bar.
        float radius = (length / 16f) * 0.25f;
        // With 4 cells on 380 px the dots sit at 210, 305, 400 and 495, so no dot lands on the bar
        // end; a count of 0 draws no dots.
        float cellSize = length / cellCount;

        float progressX = x + length * getProgress() / 1000;

        canvas.drawLine(x, y, innerRect.left + innerRect.right - margin, y, borderPaint);
        for(int i = 0; i < cellCount; i++){
            float px = x + cellSize * i;
            canvas.drawCircle(px, y, radius, borderPaint);
            // The fill after the outline hides the bar line inside each dot.
            canvas.drawCircle(px, y, radius, controlsPaint);
        }

        // The moving dot shows only for statuses above 2, drawn half transparent with a
        // key-coloured ring.
        if (playbackStatus > 2) {
            canvas.drawCircle(progressX, y, radius, dotPaint);
            canvas.drawCircle(progressX, y, radius, keyStrokePaint);
        }
    }

    private void drawBar(Canvas canvas, float relative) {
        canvas.save();
        canvas.translate(relative, 0);
        canvas.drawPath(barPath, arrowPaint);
        canvas.drawPath(barPath, borderPaint);

        // Bars are 0.2 of the strip height wide and shifted 0.4 apart, leaving a gap equal to one
        // bar width.
        canvas.translate(innerRect.bottom * 0.4f, 0);
        canvas.drawPath(barPath, arrowPaint);
        canvas.drawPath(barPath, borderPaint);
        canvas.restore();
    }

    private void drawTriangle(Canvas canvas, float relative) {
        canvas.save();
        canvas.translate(relative, 0);
        canvas.drawPath(arrowPath, arrowPaint);
        canvas.drawPath(arrowPath, borderPaint);
        canvas.restore();
    }

    /**
     * Colour roles: 0 backgrounds, fills and active text, 1 progress dot, 2 idle key, 3 active key
     * and highlighted stop, 4 button and bar outline, 5 key outline, 6 idle text.
     */
    private void initPaints(){

        controlsPaint = new Paint();
        controlsPaint.setColor(colors[0]);
        controlsPaint.setAntiAlias(true);
        controlsPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(colors[0]);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        idleKeyPaint = new Paint();
        idleKeyPaint.setColor(colors[2]);
        idleKeyPaint.setAntiAlias(true);
        idleKeyPaint.setStyle(Paint.Style.FILL);

        activeKeyPaint = new Paint();
        activeKeyPaint.setColor(colors[3]);
        activeKeyPaint.setAntiAlias(true);
        activeKeyPaint.setStyle(Paint.Style.FILL);

        dotPaint = new Paint();
        dotPaint.setColor(colors[1]);
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        // A partial alpha lets the note dots show through the moving dot.
        dotPaint.setAlpha(150);

        keyStrokePaint = new Paint();
        keyStrokePaint.setColor(colors[5]);
        keyStrokePaint.setAntiAlias(true);
        keyStrokePaint.setStyle(Paint.Style.STROKE);

        borderPaint = new Paint();
        borderPaint.setColor(colors[4]);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);

        arrowPaint = new Paint();
        arrowPaint.setColor(colors[0]);
        arrowPaint.setAntiAlias(true);
        arrowPaint.setStyle(Paint.Style.FILL);

        activeArrowPaint = new Paint();
        activeArrowPaint.setColor(colors[3]);
        activeArrowPaint.setAntiAlias(true);
        activeArrowPaint.setStyle(Paint.Style.FILL);

        Paint cellPaint = new Paint();
        cellPaint.setColor(colors[5]);
        cellPaint.setAntiAlias(true);
        cellPaint.setStyle(Paint.Style.STROKE);

        // The text colour is left unset here because drawKeys sets it for each key.
        textPaint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(typeface);
    }

    /**
     * Calculates and sets the key text size to fit the control
     */
    private void fitTextSize() {
        Rect bounds = new Rect();
        // Text width grows linearly with size, so measuring at 10 and scaling gives the size at
        // which label spans a quarter of the key area minus two margins; a 50 px width at size 10
        // with area width 400 and margin 10 gives 10 * 80 / 50 = 16.
        textPaint.setTextSize(10);
        textPaint.getTextBounds(label, 0, label.length(), bounds);
        float textSize = 10f * (outerRect.right / 4f - margin * 2f) / (bounds.right);
        textPaint.setTextSize(textSize);
        bounds = new Rect();
        textPaint.getTextBounds(label, 0, label.length(), bounds);
        textBaseline = padding + outerRect.bottom - (outerRect.bottom + bounds.top) / 2f;
        // Centres the text in the key box: with inner height H = 70, padding 15 and bounds.top
        // -20, the baseline is 15 + 70 - (70 - 20) / 2 = 60, placing the glyphs from 40 to 60
        // around the box centre 50.
        textBaseline = padding + outerRect.bottom - padding * 2f - ((outerRect.bottom - padding * 2f) + bounds.top) / 2f;
    }

    /**
     * Builds the triangular play arrow
     */
    private void buildArrowPath() {
        arrowPath = new Path();
        // X values start at zero because the draw methods shift the canvas to each button, while y
        // values already include the strip top.
        arrowPath.moveTo(margin, innerRect.top + padding);
        arrowPath.lineTo(innerRect.bottom - padding, innerRect.top + innerRect.bottom * 0.5f);
        arrowPath.lineTo(margin, innerRect.top + innerRect.bottom - padding);
        arrowPath.close();
    }

    /**
     * Builds the path for one narrow bar of the pause sign, drawn twice side by side
     */
    private void buildBarPath() {
        barPath = new Path();
        barPath.moveTo(margin, innerRect.top + padding);
        barPath.lineTo(margin + innerRect.bottom * 0.2f, innerRect.top + padding);
        barPath.lineTo(margin + innerRect.bottom * 0.2f, innerRect.top + innerRect.bottom - padding);
        barPath.lineTo(margin, innerRect.top + innerRect.bottom - padding);
        barPath.close();
    }


    /**
     * Builds the path for the container of the keys
     */
    private void buildKeyPath() {
        // Each key box is inset by margin on the sides and padding top and bottom, so neighbouring
        // keys show a gap of two margins.
        keyWidth = outerRect.right / keyLabels.length;

        keyPath = new Path();
        keyPath.moveTo(outerRect.left + margin, outerRect.top + padding);
        keyPath.lineTo(outerRect.left + keyWidth - margin, outerRect.top + padding);
        keyPath.lineTo(outerRect.left + keyWidth - margin, outerRect.top + outerRect.bottom - padding);
        keyPath.lineTo(outerRect.left + margin, outerRect.top + outerRect.bottom - padding);
        keyPath.close();
    }

    /**
     * Builds the inset square of the stop button, drawn next to the play/pause button
     */
    private void buildStopPath() {
        // With height 100, margin 10 and padding 15, lineWidth is 5 and the square spans x 15 to
        // 75 and y top + 20 to top + 80, a 60 px square.
        float lineWidth = margin * 0.5f;
        stopPath = new Path();
        stopPath.moveTo(margin + lineWidth, innerRect.top + padding + lineWidth);
        stopPath.lineTo(innerRect.bottom - margin * 2 - lineWidth, innerRect.top + padding + lineWidth);
        stopPath.lineTo(innerRect.bottom - margin * 2 - lineWidth, innerRect.top + innerRect.bottom - padding - lineWidth);
        stopPath.lineTo(margin + lineWidth, innerRect.top + innerRect.bottom - padding - lineWidth);
        stopPath.close();
    }

    /**
     * Only the stop button reads this flag.
     */
    public void setHighlighted(boolean en) {
        highlighted = en;
    }

    public boolean isHighlighted(){
        return highlighted;
    }
}
