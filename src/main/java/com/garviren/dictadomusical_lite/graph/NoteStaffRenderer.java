/*
 * Draws a music-dictation staff onto an Android Canvas: a background band with top and bottom
 * borders, stacked five-line staves, then each revealed note. Each note gets a head, and may get a
 * stem, a ledger line, a sharp or flat, and a name label. Shape paths are built from StaffLayout
 * metrics by buildPaths and cached in fields, and they stay null until that call. Paints are
 * created once in the constructor from the color table. applyColor then recolors the note, stem
 * and accent paints before every note, so those paints always hold the color of the last note
 * drawn. Vertical note placement, ledger lines and accidentals come from Constants tables, indexed
 * by spelling mode and by the note's offset from FIRST_NOTE.
 */
package com.garviren.dictadomusical_lite.graph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.garviren.dictadomusical_lite.data.Constants;
import com.garviren.dictadomusical_lite.model.Note;

import java.util.ArrayList;

/**
 * Keeps layout, mode and color state between calls. A caller sets the layout, display mode and
 * playing index, then calls drawNotes with a canvas each time the view redraws.
 */
class NoteStaffRenderer {
    private final StaffLayout metrics;
    /**
     * Upper bound in pixels for the label text size; drawNotes uses the smaller of this and
     * noteWidth.
     */
    private final int maxTextSize;
    /**
     * Reused by drawStem for every stem, so drawing allocates no new rectangle per note.
     */
    private final RectF rect;
    /**
     * Indexes used here: 0 plain, 1 selected or differing, 2 highlighted outline, 3 playing, 4
     * background, 5 staff lines, 6 borders, 7 label text. The array therefore needs at least eight
     * entries.
     */
    private final int[] colors;

    private String[] noteNames;
    private Path noteHead;
    private Path[] sharpOutlinePaths;
    private Path[] sharpPaths;
    private Path[] flatPaths;
    private Path[] flatOutlinePaths;
    private Paint backgroundPaint;
    private Paint staffLinePaint;
    private Paint borderPaint;
    private Paint notePaint;
    private Paint stemPaint;
    private Paint accentPaint;
    private Paint highlightPaint;
    private Paint textPaint;
    private Note currentNote;
    /**
     * Already includes the 10 px margin that setLayout adds.
     */
    private int staffTop;
    private int width;
    /**
     * Position in the notes list that drawNotes paints with color 3 when followNote is true.
     */
    private int playingIndex;
    /**
     * Row index into every Constants table; it also picks sharps (below 3) or flats (3 and above).
     */
    private int spellingMode;
    private int displayMode = 0;
    /**
     * Stroke width for staff lines and borders; stays 3 until setLayout replaces it.
     */
    private int lineWidth = 3;

    public NoteStaffRenderer(StaffLayout metrics, String[] noteNames, int[] colors, int spellingMode) {
        this.metrics = metrics;
        setNoteNames(noteNames);
        this.colors = colors;
        setSpellingMode(spellingMode);
        // -1 matches no note index, so color 3 is never used until a note is playing.
        setPlayingIndex(-1);
        initPaints();
        // Scales 28 by screen density, so density 1.5 gives a 42 px cap.
        maxTextSize = (int) (28.0f * metrics.getDensity());
        rect = new RectF();
    }

    /**
     * translateY is the top of the note's block, not the head position. Staff lines sit from 2 to
     * 6 spacings below it, so offset 7 puts the ledger line one spacing under the bottom line and
     * offset 1 one spacing over the top line.
     */
    private void drawLedgerLine(Canvas canvas, float translateX, float translateY, int noteIndex) {
        float ledgerOffset;
        if(Constants.LEDGER_LINES[getSpellingMode()][noteIndex] == 1) ledgerOffset = 7.0f;
        else ledgerOffset = 1.0f;

        // The line runs from the accidental column to one rightMargin past the head on each side,
        // because the head starts at accidentalWidth + rightMargin.
        canvas.drawLine(translateX + metrics.getAccidentalWidth(),
                translateY + metrics.getSpacing() * ledgerOffset,
                translateX + metrics.getAccidentalWidth() + metrics.getRightMargin() + metrics.getNoteWidth() + metrics.getRightMargin(),
                translateY + metrics.getSpacing() * ledgerOffset,
                staffLinePaint);
    }

    /**
     * Draws both outline pieces under a single translation, used when a sharp note is drawn in
     * color 2.
     */
    private void drawSharpOutline(Canvas canvas, float translateX, float translateY,
                               Paint paint) {
        canvas.save();
        canvas.translate(translateX, translateY);
        canvas.drawPath(sharpOutlinePaths[0], paint);
        canvas.drawPath(sharpOutlinePaths[1], paint);
        canvas.restore();
    }

    /**
     * The canvas has already been translated to the head's origin by drawNote, so these
     * coordinates are relative to the head's top edge. Pitches above 71 get a stem down the head's
     * left edge from 0.55 to 3.8 spacings. Lower pitches get a stem up the right edge from 2.8
     * spacings above the head to 0.45 below, and both stems are 0.1 spacing wide.
     */
    private void drawStem(Canvas canvas, int midiNote) {
        if (midiNote > 71) {
            rect.set(metrics.getAccidentalWidth() + metrics.getRightMargin(),
                    metrics.getSpacing() * (0.55f),
                    metrics.getAccidentalWidth() + metrics.getRightMargin() + metrics.getSpacing() * (0.1f),
                    metrics.getSpacing() * (3.80f));
        } else {
            rect.set(metrics.getAccidentalWidth() + metrics.getRightMargin() + metrics.getNoteWidth() - metrics.getSpacing() * (0.1f),
                    0.0f - (metrics.getSpacing() * (2.8f)),
                    metrics.getAccidentalWidth() + metrics.getRightMargin() + metrics.getNoteWidth(),
                    (metrics.getSpacing() * (0.45f)));
        }
        // Corners are rounded by 0.05 spacing; notePaint fills the stem in the note's current
        // color.
        canvas.drawRoundRect(rect,
                metrics.getSpacing() * (0.05f),
                metrics.getSpacing() * (0.05f),
                notePaint);
    }

    /**
     * Places the label at the top of the staff row that holds the head, not beside the head. With
     * notesAreaHeight 600, noteRows 3 and topZoneHeight 50, a head at y 450 gives spacing 200, row
     * (450 - 50) / 200 = 2 and yOffset 10 + 50 + 400 = 460.
     */
    private void drawNoteName(Canvas canvas, int midiNote, float translateX,
                              float translateY) {
        int spacing = metrics.getNotesAreaHeight() / metrics.getNoteRows();
        // Integer division turns the head's y into a row number, counted from the top border in
        // steps of notesAreaHeight / noteRows.
        int row = (int) ((translateY - metrics.getTopZoneHeight()) / spacing);
        // The index is the pitch class counted from 48, so noteNames needs twelve entries.
        String name = getNoteNames()[(midiNote - 48) % 12];
        float maxLabelWidth = getTextPaint().getTextSize() * (1.0f);
        // Wrapping is chosen when the text size is larger than the gap above each staff.
        boolean wrapToNextLine = maxLabelWidth > metrics.getBlockGap();
        int yOffset = 10 + metrics.getTopZoneHeight() + (row * spacing);
        float textY;
        // Only notes above 75 move down a full row step when wrapping applies; every other label
        // sits one text height below yOffset.
        if (wrapToNextLine && midiNote > 75) {
            textY = yOffset + spacing;
        } else {
            textY = yOffset + getTextPaint().getTextSize();
        }
        canvas.drawText(name, translateX, textY, getTextPaint());
    }

    /**
     * translateY is the top of the note's block. The head is shifted from it by the staff
     * position, while the ledger line is measured from the unshifted value.
     */
    private void drawNote(Canvas canvas, int midiNote, float translateX,
                          int translateY, int colorIndex, boolean showLabel) {
        int noteOffset = midiNote - Constants.FIRST_NOTE;
        // Each table step is half a spacing, so one step is one line or one space. With spacing 20
        // and a position of 3, the head moves 30 px down. noteOffset must be a valid index into
        // the constant tables, so a midiNote below FIRST_NOTE throws.
        float translateYwithOffset = translateY + Constants.STAFF_POSITIONS[spellingMode][noteOffset] * (metrics.getSpacing() / 2);

        // Must come before any fill, because the accidental, head and stem all use the paints
        // recolored here.
        applyColor(colorIndex);

        if (Constants.LEDGER_LINES[getSpellingMode()][noteOffset] > 0)
            drawLedgerLine(canvas, translateX, translateY, noteOffset);

        if (Constants.ACCIDENTALS[spellingMode][noteOffset] > 0) {
            // Color 2 is the highlighted form: the accidental and the head are drawn as strokes
            // and no stem is drawn. A spelling mode below 3 uses sharpPaths and sharpOutlinePaths;
            // any other mode uses flatPaths and flatOutlinePaths.
            if (colorIndex != 2) {
                if (getSpellingMode() < 3) drawSharp(canvas, translateX, translateYwithOffset, notePaint);
                else drawFlat(canvas, translateX, translateYwithOffset, notePaint);
            }
            else {
                if (getSpellingMode() < 3) drawSharpOutline(canvas, translateX, translateYwithOffset, highlightPaint);
                else drawFlatOutline(canvas, translateX, translateYwithOffset, highlightPaint);
            }
        }

        // The head path and drawStem coordinates are built around the origin, so this translation
        // puts them at the note. restore then undoes it for the next note.
        canvas.save();
        canvas.translate(translateX, translateYwithOffset);
        if (colorIndex != 2) {
            canvas.drawPath(noteHead, notePaint);
            drawStem(canvas, midiNote);
        }
        else canvas.drawPath(noteHead, stemPaint);
        canvas.restore();

        // In drawNotes, color 1 in display mode 0 means the note is selected, so only selected
        // notes get a name.
        if (showLabel && displayMode == 0 && colorIndex == 1)
            drawNoteName(canvas, midiNote,
                    translateX + metrics.getAccidentalWidth() + metrics.getRightMargin(),
                    translateYwithOffset);
    }

    /**
     * Each block first advances blockGap, then draws five lines at 2 to 6 spacings, then advances
     * 8 spacings plus trailingGap. With spacing 20, blockGap 30 and trailingGap 10, the blocks
     * start 200 px apart. That matches the row stride in drawNotes.
     */
    private void drawStaffLines(Canvas canvas, int offsetY, int spacing, int lineCount) {
        int y = offsetY;
        for (int b = 0; b < lineCount; b++) {
            y += metrics.getBlockGap();
            for (int l = 2; l < 7; l++) {
                float lineY = y + spacing * l;
                // Lines run from x 10 to 10 px short of the width field.
                canvas.drawLine(10.0f, lineY, width - 10, lineY, staffLinePaint);
            }
            y += spacing * 8 + metrics.getTrailingGap();
        }
    }

    private void setTextPaint(Paint paint) {
        this.textPaint = paint;
    }

    /**
     * The vertical bar path is drawn twice. The second copy is shifted 0.44 accidental width to
     * the right and 0.1 spacing up, giving the two uneven bars.
     */
    private void drawSharp(Canvas canvas, float translateX, float translateY,
                                    Paint paint) {
        canvas.save();
        canvas.translate(translateX, translateY);
        canvas.drawPath(sharpPaths[0], paint);
        canvas.translate(metrics.getAccidentalWidth() * (0.44f),
                -1 * metrics.getSpacing() * (0.1f));
        canvas.drawPath(sharpPaths[0], paint);
        canvas.restore();

        canvas.save();
        canvas.translate(translateX, translateY);
        canvas.drawPath(sharpPaths[1], paint);
        canvas.translate(0, metrics.getSpacing());
        canvas.drawPath(sharpPaths[1], paint);
        canvas.restore();
    }

    /**
     * Draws the stem-and-bowl outline path at the note position with the given stroke paint.
     */
    private void drawFlatOutline(Canvas canvas, float translateX, float translateY,
                                    Paint paint) {
        canvas.save();
        canvas.translate(translateX, translateY);
        canvas.drawPath(flatOutlinePaths[0], paint);
        canvas.restore();
    }

    /**
     * Builds the note head: an oval noteWidth wide and one spacing tall, with its top at y 0,
     * placed right of the accidental column and its margin.
     */
    private void buildNoteHeadPath() {
        // Four quadTo segments go from the top point through the right side, bottom and left side
        // and end back at the start point. The path therefore closes without a close() call.
        noteHead = new Path();
        // lex and ley set where the curves meet; the uneven control points give the oval its
        // slant.
        float lex = metrics.getNoteWidth() * (0.55f);
        float ley = metrics.getSpacing() * (0.58f);
        noteHead.moveTo(metrics.getAccidentalWidth() + metrics.getRightMargin() + lex, 0.0f);
        noteHead.quadTo(metrics.getAccidentalWidth() + metrics.getRightMargin() + metrics.getNoteWidth() * (1.0f),
                0.0f,
                metrics.getAccidentalWidth() + metrics.getRightMargin() + metrics.getNoteWidth(),
                metrics.getSpacing() - ley);
        noteHead.quadTo(metrics.getAccidentalWidth() + metrics.getRightMargin() + metrics.getNoteWidth() * (0.95f),
                metrics.getSpacing() * (0.90f),
                metrics.getAccidentalWidth() + metrics.getRightMargin() + (metrics.getNoteWidth() - lex),
                metrics.getSpacing() * (1.0f));
        noteHead.quadTo(metrics.getAccidentalWidth() + metrics.getRightMargin() + metrics.getNoteWidth() * (0.0f),
                metrics.getSpacing() * (1.0f),
                metrics.getAccidentalWidth() + metrics.getRightMargin(),
                ley);
        noteHead.quadTo(metrics.getAccidentalWidth() + metrics.getRightMargin() + metrics.getNoteWidth() * (0.05f),
                metrics.getSpacing() * (0.10f),
                metrics.getAccidentalWidth() + metrics.getRightMargin() + lex,
                0.0f);
    }

    /**
     * colorIndex must be a valid index into colors; the three per-note paints share one color.
     */
    private void applyColor(int colorIndex) {
        notePaint.setColor(colors[colorIndex]);
        stemPaint.setColor(colors[colorIndex]);
        accentPaint.setColor(colors[colorIndex]);
    }

    private void drawFlat(Canvas canvas, float translateX, float translateY, Paint paint) {
        canvas.save();
        canvas.translate(translateX, translateY);
        canvas.drawPath(flatPaths[0], paint);
        canvas.drawPath(flatPaths[1], paint);
        canvas.restore();
    }

    /**
     * Builds a filled flat. Piece 0 is a stem 0.1 spacing wide from 1.1 spacings above the head
     * top to 1.1 below. Piece 1 is the bowl, enclosed between two cubic curves that both start and
     * end on the stem.
     */
    private void buildFlatPaths() {
        float vertLine = metrics.getSpacing() * (0.10f);
        float offsetX;
        flatPaths = new Path[2];

        // Вертикальные линии
        flatPaths[0] = new Path();
        flatPaths[0].moveTo(0, metrics.getSpacing() * (1.1f));
        flatPaths[0].lineTo(0, 0 - metrics.getSpacing() * (1.1f));
        flatPaths[0].lineTo(vertLine, 0 - metrics.getSpacing() * (1.1f));
        flatPaths[0].lineTo(vertLine, metrics.getSpacing() * (1.0f));
        flatPaths[0].lineTo(0, metrics.getSpacing() * (1.1f));

        // Верхняя стороны
        flatPaths[1] = new Path();
        flatPaths[1].moveTo(0, 0);
        offsetX = metrics.getAccidentalWidth() * 1.4f;
        flatPaths[1].cubicTo(offsetX, 0 - metrics.getSpacing() * (0.5f),
                metrics.getAccidentalWidth() * (1.10f),  metrics.getSpacing() * (0.80f),
                0, metrics.getSpacing() * (1.10f)); // доходит до нижней стороны
        // Нижняя стороны
        flatPaths[1].lineTo(0, metrics.getSpacing() * (0.95f));
        offsetX = metrics.getAccidentalWidth() * 1.1f;
        flatPaths[1].cubicTo(offsetX, metrics.getSpacing() * (0.40f),
                metrics.getAccidentalWidth() * (0.6f), 0 - metrics.getSpacing() * (0.20f),
                0, vertLine); // доходит до верхней стороны
        flatPaths[1].lineTo(0, 0); // замыкаем
    }

    /**
     * whole is the integer part of density, at least 1. For example, density 2.75 gives stem
     * strokes of 4 and highlight strokes of 2. Staff lines and borders take the given width
     * unscaled. The parameter hides the width field, which is left unchanged.
     */
    private void applyStrokeWidth(int width) {
        int whole;
        if (metrics.getDensity() >= 1) whole = (int) metrics.getDensity();
        else whole = 1;
        staffLinePaint.setStrokeWidth(width);
        borderPaint.setStrokeWidth(width);
        stemPaint.setStrokeWidth(2 * whole);
        highlightPaint.setStrokeWidth(1 * whole);
    }

    /**
     * Builds a stroked flat. Piece 0 is the stem plus the bowl's outer curve, drawn as one open
     * path. Piece 1 is the bowl's inner curve, running from 0.95 spacing back up to the stem and
     * closed by a line.
     */
    private void buildFlatOutlinePaths() {
        float vertLine = metrics.getSpacing() * (0.10f);
        float offsetX;
        flatOutlinePaths = new Path[2];

        flatOutlinePaths[0] = new Path();
        flatOutlinePaths[0].moveTo(0, metrics.getSpacing() * (1.1f));
        flatOutlinePaths[0].lineTo(0, 0 - metrics.getSpacing() * (1.1f));
        flatOutlinePaths[0].lineTo(vertLine, 0 - metrics.getSpacing() * (1.1f));
        flatOutlinePaths[0].lineTo(vertLine, 0);
        // Нижняя часть
        offsetX = metrics.getAccidentalWidth() * (1.4f);
        flatOutlinePaths[0].cubicTo(offsetX, 0 - metrics.getSpacing() * (0.5f),
                metrics.getAccidentalWidth() * (1.10f),  metrics.getSpacing() * (0.80f),
                0, metrics.getSpacing() * (1.10f)); // доходит до нижней стороны

        flatOutlinePaths[1] = new Path();
        flatOutlinePaths[1].moveTo(vertLine, metrics.getSpacing() * (0.95f));
        offsetX = metrics.getAccidentalWidth() * (1.10f);
        flatOutlinePaths[1].cubicTo(offsetX, metrics.getSpacing() * 0.4f,
                metrics.getAccidentalWidth() * 0.6f,  0 - metrics.getSpacing() * 0.2f,
                vertLine, vertLine); // доходит до верхней стороны

        flatOutlinePaths[1].lineTo(vertLine, metrics.getSpacing() * (0.95f)); // замыкаем

    }

    /**
     * Piece 0 is a vertical bar 0.1 spacing wide, centered at 0.28 accidental width. It runs from
     * just under 0.8 spacing above the head top to 1.8 spacings below.
     */
    private void buildSharpPaths() {
        float vertLine = metrics.getSpacing() * (0.10f);
        float cursorX = (metrics.getAccidentalWidth() * (0.28f)) - vertLine / 2;
        sharpPaths = new Path[2];

        sharpPaths[0] = new Path();
        sharpPaths[0].moveTo(cursorX, metrics.getSpacing() * (1.8f));
        sharpPaths[0].lineTo(cursorX, -1 * metrics.getSpacing() * (0.8f) + vertLine);
        sharpPaths[0].lineTo(cursorX + vertLine, -1 * metrics.getSpacing() * (0.8f) + vertLine);
        sharpPaths[0].lineTo(cursorX + vertLine, metrics.getSpacing() * (1.8f));
        sharpPaths[0].lineTo(cursorX, metrics.getSpacing() * (1.8f));

        // This is a parallelogram as wide as the accidental, rising 0.3 spacing.
        // drawSharp draws it twice, one spacing apart.
        sharpPaths[1] = new Path();
        sharpPaths[1].moveTo(0, 0);
        sharpPaths[1].lineTo(metrics.getAccidentalWidth(), 0 - metrics.getSpacing() * (0.3f));
        sharpPaths[1].lineTo(metrics.getAccidentalWidth(), 0);
        sharpPaths[1].lineTo(0, metrics.getSpacing() * (0.3f));
        sharpPaths[1].lineTo(0, 0); // замыкаем
    }

    /**
     * x holds segment widths: the margin before a bar, the bar, and the gap between bars. 2*x[0] +
     * 2*x[1] + x[2] equals accidentalWidth, so the outline fills the accidental column. Each y
     * entry is the same constant slope times a running sum of those widths. Piece 0 traces the
     * full outer edge of the sharp, and piece 1 traces the inner slanted box between the bars.
     */
    private void buildSharpOutlinePaths() {
        float[] x = new float[3];
        // The vertical bars reach this far above the head top and below one spacing.
        float barOverhang = metrics.getSpacing() * (0.75f);
        float[] y = new float[6];
        y[0] = 0;
        sharpOutlinePaths = new Path[2];
        float vertLine = metrics.getSpacing() * (0.10f);
        x[0] = (metrics.getAccidentalWidth() * (0.28f)) - vertLine / 2; // Diez line horizontal
        x[1] = vertLine; // Diez line vertical
        x[2] = metrics.getAccidentalWidth() - (x[0] + x[1]) * 2; // white space between
        y[1] = (float) (Math.tan(-6.0) * x[0]);
        y[2] = (float) (Math.tan(-6.0) * (x[0] + x[1]));
        y[3] = (float) (Math.tan(-6.0) * (x[0] + x[1] + x[2]));
        y[4] = (float) (Math.tan(-6.0) * (x[0] + x[1] + x[2] + x[1]));
        y[5] = (float) (Math.tan(-6.0) * (x[0] + x[1] + x[2] + x[1] + x[0]));

        sharpOutlinePaths[0] = new Path();
        sharpOutlinePaths[0].moveTo(0, 0);
        sharpOutlinePaths[0].lineTo(x[0], 0 - y[1]);
        sharpOutlinePaths[0].lineTo(x[0], 0 - barOverhang + x[1]);
        sharpOutlinePaths[0].lineTo(x[0] + x[1], 0 - barOverhang + x[1]);
        sharpOutlinePaths[0].lineTo(x[0] + x[1], 0 - y[2]);
        sharpOutlinePaths[0].lineTo(x[0] + x[1] + x[2], 0 - y[3]);
        sharpOutlinePaths[0].lineTo(x[0] + x[1] + x[2], 0 - barOverhang);
        sharpOutlinePaths[0].lineTo(x[0] + x[1] + x[2] + x[1], 0 - barOverhang);
        sharpOutlinePaths[0].lineTo(x[0] + x[1] + x[2] + x[1], 0 - y[4]);
        sharpOutlinePaths[0].lineTo(x[0] + x[1] + x[2] + x[1] + x[0], 0 - y[5]);
        sharpOutlinePaths[0].lineTo(x[0] + x[1] + x[2] + x[1] + x[0], 0);
        sharpOutlinePaths[0].lineTo(x[0] + x[1] + x[2] + x[1], y[1]);
        sharpOutlinePaths[0].lineTo(x[0] + x[1] + x[2] + x[1], metrics.getSpacing() - y[4]);
        sharpOutlinePaths[0].lineTo(x[0] + x[1] + x[2] + x[1] + x[0], metrics.getSpacing() - y[5]);
        sharpOutlinePaths[0].lineTo(x[0] + x[1] + x[2] + x[1] + x[0], metrics.getSpacing());
        sharpOutlinePaths[0].lineTo(x[0] + x[1] + x[2] + x[1], metrics.getSpacing() + y[1]);
        sharpOutlinePaths[0].lineTo(x[0] + x[1] + x[2] + x[1], metrics.getSpacing() + barOverhang - x[1]);
        sharpOutlinePaths[0].lineTo(x[0] + x[1] + x[2], metrics.getSpacing() + barOverhang - x[1]);
        sharpOutlinePaths[0].lineTo(x[0] + x[1] + x[2], metrics.getSpacing() + y[2]);
        sharpOutlinePaths[0].lineTo(x[0] + x[1], metrics.getSpacing() + y[3]);
        sharpOutlinePaths[0].lineTo(x[0] + x[1], metrics.getSpacing() + barOverhang);
        sharpOutlinePaths[0].lineTo(x[0], metrics.getSpacing() + barOverhang);
        sharpOutlinePaths[0].lineTo(x[0], metrics.getSpacing() + y[4]);
        sharpOutlinePaths[0].lineTo(0, metrics.getSpacing() + y[5]);
        sharpOutlinePaths[0].lineTo(0, metrics.getSpacing());
        sharpOutlinePaths[0].lineTo(x[0], metrics.getSpacing() - y[1]);
        sharpOutlinePaths[0].lineTo(x[0], y[4]);
        sharpOutlinePaths[0].lineTo(0, y[5]);
        sharpOutlinePaths[0].lineTo(0, 0);

        // Второй
        sharpOutlinePaths[1] = new Path();
        sharpOutlinePaths[1].moveTo(x[0] + x[1], y[3]);
        sharpOutlinePaths[1].lineTo(x[0] + x[1] + x[2], y[2]);
        sharpOutlinePaths[1].lineTo(x[0] + x[1] + x[2], metrics.getSpacing() - y[3]);
        sharpOutlinePaths[1].lineTo(x[0] + x[1], metrics.getSpacing() - y[2]);
        sharpOutlinePaths[1].lineTo(x[0] + x[1], y[3]);
    }

    /**
     * Background, staff-line, border, highlight and text colors are fixed here, from colors 4, 5,
     * 6, 2 and 7. The note, stem and accent paints get their colors from applyColor at draw time.
     */
    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(colors[4]);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        staffLinePaint = new Paint();
        staffLinePaint.setColor(colors[5]);
        staffLinePaint.setAntiAlias(true);
        staffLinePaint.setStyle(Paint.Style.STROKE);
        borderPaint = new Paint();
        borderPaint.setColor(colors[6]);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        notePaint = new Paint();
        notePaint.setAntiAlias(true);
        notePaint.setStyle(Paint.Style.FILL);
        stemPaint = new Paint();
        stemPaint.setAntiAlias(true);
        stemPaint.setStyle(Paint.Style.STROKE);
        accentPaint = new Paint();
        accentPaint.setAntiAlias(true);
        accentPaint.setStyle(Paint.Style.STROKE);
        highlightPaint = new Paint();
        highlightPaint.setColor(colors[2]);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.STROKE);
        // LINEAR_TEXT_FLAG keeps glyph spacing smooth as the label size changes with noteWidth.
        setTextPaint(new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));
        getTextPaint().setColor(colors[7]);
        getTextPaint().setTypeface(Typeface.DEFAULT_BOLD);
        getTextPaint().setStyle(Paint.Style.FILL);
        // Runs last because it sets strokes on paints created above.
        applyStrokeWidth(lineWidth);
    }

    private int getPlayingIndex() {
        return playingIndex;
    }

    private int getSpellingMode() {
        return spellingMode;
    }

    private String[] getNoteNames() {
        return noteNames;
    }

    /**
     * Build all cached paths.
     */
    public void buildPaths() {
        // Each path takes its values from the metrics at the time of this call.
        buildNoteHeadPath();
        buildSharpOutlinePaths();
        buildSharpPaths();
        buildFlatPaths();
        buildFlatOutlinePaths();
    }

    /**
     * Set display mode: 0 draws one note per entry, other values draw both notes of an entry.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Update layout parameters before drawing.
     */
    public void setLayout(int staffTop, int width, int lineWidth) {
        // Adds a fixed 10 px top margin. width is where staff lines end on the right, and
        // they stop 10 px short of it.
        this.staffTop = staffTop + 10;
        this.width = width;
        this.lineWidth = lineWidth;
        // Reapplies the strokes because initPaints used the earlier lineWidth.
        applyStrokeWidth(lineWidth);
    }

    /**
     * Main drawing method: renders all staves and notes.
     */
    public void drawNotes(Canvas canvas, ArrayList<Note> notes, int revealedCount,
                          boolean showNoteNames, boolean followNote) {
        // Set on every draw, so a size set through getTextPaint does not carry over.
        getTextPaint().setTextSize(metrics.getNoteWidth() < maxTextSize
                ? metrics.getNoteWidth() : maxTextSize);
        // The band and borders span metrics.getWidth(), while the staff lines stop at the width
        // field set by setLayout.
        canvas.drawRect(0, metrics.getTopZoneHeight(), metrics.getWidth(),
                metrics.getNotesAreaBottom(), backgroundPaint);
        canvas.drawLine(0, metrics.getTopZoneHeight(), metrics.getWidth(), metrics.getTopZoneHeight(),
                borderPaint);
        canvas.drawLine(0, metrics.getNotesAreaBottom(), metrics.getWidth(), metrics.getNotesAreaBottom(), borderPaint);

        // draws the five lines of every staff
        drawStaffLines(canvas, staffTop, metrics.getSpacing(), metrics.getNoteRows());
        // offsetX counts the notes drawn. When it reaches a multiple of notesPerRow, startX
        // returns to 10, so each row starts at the left edge.
        int offsetX = 0;
        int bSp = metrics.getBlockGap();
        float startX = 10.0f;
        // revealedCount must not exceed notes.size().
        for (int i = 0; i < revealedCount; i++) {
            currentNote = notes.get(i);
            // Integer division gives the row. With notesPerRow 8, i = 8 starts row 1, one stride
            // of 8 spacings + trailingGap + blockGap lower.
            int offsetY = i / metrics.getNotesPerRow() * (metrics.getSpacing() * 8
                    + metrics.getTrailingGap() + bSp) + metrics.getBlockGap() + staffTop;
            if (offsetX % metrics.getNotesPerRow() == 0) startX = 10.0f;

            int colorIdx;
            int colorIdx2;
            // In mode 0, selected takes priority over playing, and any other note is color 0.
            if (displayMode == 0) {
                // the held note gets color 1
                colorIdx = currentNote.isSelected() ? 1
                        : (followNote && i == getPlayingIndex() ? 3 : 0);
                drawNote(canvas, currentNote.getUserPitch(), startX, offsetY, colorIdx, showNoteNames);
            } else {
                // draw both notes of the entry, the first one highlighted when they differ
                colorIdx2 = currentNote.getUserPitch() != currentNote.getPitch() ? 2 : 0;
                drawNote(canvas, currentNote.getUserPitch(), startX, offsetY, colorIdx2, showNoteNames);

                // the playing note gets its own color
                colorIdx = (followNote && i == getPlayingIndex()) ? 3 :
                        ((currentNote.getUserPitch() == currentNote.getPitch()) ? 0 : 1);
                drawNote(canvas, currentNote.getPitch(), startX, offsetY, colorIdx, showNoteNames);
            }

            // Moves one column to the right: accidental, head and the margins on both sides.
            startX += metrics.getAccidentalWidth() + metrics.getRightMargin()
                    + metrics.getNoteWidth() + metrics.getLeftMargin();
            offsetX++;
        }
    }

    public void setNoteNames(String[] names) {
        this.noteNames = names;
    }
    public int getDisplayMode() {
        return displayMode;
    }
    public void setPlayingIndex(int playingIndex) {
        this.playingIndex = playingIndex;
    }
    /**
     * Returns the live paint, so color or typeface changes made through it affect later labels.
     */
    public Paint getTextPaint() {
        return textPaint;
    }
    /**
     * Must be a valid row index for the Constants tables, or drawNote throws.
     */
    public void setSpellingMode(int spellingMode) {
        this.spellingMode = spellingMode;
    }
}
