package com.garviren.dictadomusical_lite.graph;

import com.garviren.dictadomusical_lite.music.TextUtil;

public class StaffLayout {
    private int width;
    private int height;
    private int top;
    private int lineSpacing;
    private int noteAreaWidth;
    private int usableWidth;
    private int spacing;
    private int noteHeight;
    private int accidentalWidth;
    private int notesPerRow;
    private int columns;
    private int blockGap;
    private int trailingGap;
    private int leftMargin;
    private int rightMargin;
    private int rows;
    private int orientation;
    private int staffWidth;
    private float scale;
    private float density;

    public StaffLayout(float density, int staffWidth) {
        this.leftMargin = 0;
        // Both margins stay 0 until the first layout.
        this.rightMargin = 0;
        setDensity(density);
        setStaffWidth(staffWidth);
    }

    private void setDensity(float density) {
        this.density = density;
    }

    private void setScale(float scale) {
        this.scale = scale;
    }

    private void setWidth(int width) {
        this.width = width;
    }

    private void setTop(int top) {
        this.top = top;
    }

    private void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    private void setNoteAreaWidth(int accentLineWidth) {
        this.noteAreaWidth = accentLineWidth;
    }

    private void setUsableWidth(int usableWidth) {
        this.usableWidth = usableWidth;
    }

    private void setBlockGap(int blockGap) {
        this.blockGap = blockGap;
    }

    private void setColumns(int columns) {
        this.columns = columns;
    }

    private void setSpacing(int noteSpacing) {
        this.spacing = noteSpacing;
    }

    private void setNoteHeight(int noteHeight) {
        this.noteHeight = noteHeight;
    }

    private void setAccidentalWidth(int accidentalWidth) {
        this.accidentalWidth = accidentalWidth;
    }

    private void setNotesPerRow(int notesPerRow) {
        this.notesPerRow = notesPerRow;
    }

    private void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    private void setLeftMargin(int noteOffset) {
        this.leftMargin = noteOffset;
    }

    private void setRightMargin(int noteLabelOffset) {
        this.rightMargin = noteLabelOffset;
    }

    private void setTrailingGap(int trailingGap) {
        this.trailingGap = trailingGap;
    }

    private void setStaffWidth(int staffWidth) {
        this.staffWidth = staffWidth;
    }

    private void setHeight(int height) {
        this.height = height;
    }

    private void setRows(int rows) {
        this.rows = rows;
    }

    public float getDensity() {
        return this.density;
    }

    public void layoutForCount(int notasSize) {
        // This reuses the width, height and orientation of the last layout call, so its values are
        // meaningful only after layout has run once.
        layout(getWidth(), getTop(), notasSize, getOrientation());
    }

    /**
     * count must be at least 1: when fewer than 8 notes are given, notesPerRow becomes count and
     * is then used as a divisor.
     */
    public void layout(int w, int h, int count, int orientacion) {
        double accentLineHeight;
        double accentLineOffset;
        int totalGap;
        setHeight(h);
        setWidth(w);
        // top and height both hold h, and layoutForCount passes top back in as the height.
        setTop(h);
        setUsableWidth(getWidth() - 20);
        setOrientation(orientacion);
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT. With h = 1200 and a staff width of
        // 100, the line spacing is 198 in portrait and 165 otherwise.
        if (orientacion == 1) {
            accentLineHeight = getTop() - getStaffWidth();
            accentLineOffset = 0.18d;
        } else {
            accentLineHeight = getTop() - getStaffWidth();
            accentLineOffset = 0.15d;
        }
        setLineSpacing((int) (accentLineHeight * accentLineOffset));
        setNotesPerRow(8);
        if (count < getNotesPerRow()) {
            setNotesPerRow(count);
        }
        // This is the ceiling of count / notesPerRow, which is the number of lines of notes.
        int columnCount = count % getNotesPerRow() == 0 ? count / getNotesPerRow() : (count / getNotesPerRow()) + 1;
        setColumns(columnCount);
        if (columnCount > 1) {
            // With more than one line, notes are spread evenly: 10 notes give 2 lines of 5, and 11
            // give 2 lines of 6 instead of 8 and 3.
            int perRow = count / columnCount;
            setNotesPerRow(count % columnCount != 0 ? perRow + 1 : perRow);
        }
        int noteArea = ((getTop() - getLineSpacing()) - 20) - getStaffWidth();
        // The note area height is kept even; the removed pixel goes to the block gap.
        int oddPixel = 0;
        if (noteArea % 2 != 0) {
            noteArea--;
            oddPixel = 1;
        }
        setNoteAreaWidth(noteArea);
        // rows equals h minus the staff width, less the removed odd pixel.
        setRows((getLineSpacing() + 20) + getNoteAreaWidth());
        // f is 1 for one line, 1.5 for two and 2 for three, so the scale shrinks as lines are
        // added.
        float f = (float) ((getColumns() - 1) * 0.5d + 1.0d);
        float scaleBase;
        if (orientacion == 1) {
            scaleBase = ((float) noteArea) * 0.06f;
        } else {
            scaleBase = ((float) noteArea) * 0.075f;
        }
        setScale(scaleBase / f);
        int columnWidth = getUsableWidth() / getNotesPerRow();
        double columnWidthValue = columnWidth;
        int noteSpacing = TextUtil.evenFloor(columnWidthValue, 0.25d);
        // Each line of notes needs 8 spacings of height.
        int blockHeight = getColumns() * noteSpacing * 8;
        // Shrink the spacing when all rows don't fit in the note area.
        if (blockHeight > getNoteAreaWidth()) {
            double ratio = ((double) getNoteAreaWidth()) / ((double) (getColumns() * noteSpacing * 8));
            columnWidth = TextUtil.evenFloor(columnWidthValue, ratio);
            noteSpacing = TextUtil.evenFloor(noteSpacing, ratio);
            blockHeight = getColumns() * noteSpacing * 8;
        }
        setSpacing(noteSpacing);
        // Note height is the spacing times the golden ratio. Spacing 20 gives a noteHeight of 32
        // and an accidentalWidth of 17.
        setNoteHeight((int) (((float) noteSpacing) * 1.618f));
        setAccidentalWidth((int) (((float) getNoteHeight()) * 0.55f));
        // The right margin is 16% of what is left of a column after the note and its accidental.
        setRightMargin((int) (((float) (columnWidth - (getNoteHeight() + getAccidentalWidth()))) * 0.16f));
        // The left margin is the width left in each note slot after the note, its accidental and
        // the right margin.
        setLeftMargin((int) ((float) ((getUsableWidth() - (getAccidentalWidth() + getRightMargin() + getNoteHeight()) * getNotesPerRow()) / getNotesPerRow())));
        // Leftover height per line is split in half: totalGap 15 gives a blockGap of 7 plus the
        // odd pixel, and trailingGap takes the rest. When the half rounds to 0 or below, the whole
        // leftover goes to blockGap.
        totalGap = (getNoteAreaWidth() - blockHeight) / getColumns();
        int halfGap = totalGap / 2;
        if (halfGap > 0) {
            setBlockGap(halfGap + oddPixel);
            setTrailingGap(totalGap - getBlockGap());
            return;
        }
        setBlockGap(oddPixel + totalGap);
        setTrailingGap(0);
    }

    public int getWidth() {
        return this.width;
    }

    public int getLineSpacing() {
        return this.lineSpacing;
    }

    public int getNoteAreaWidth() {
        return this.noteAreaWidth;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public int getColumns() {
        return this.columns;
    }

    public int getNoteHeight() {
        return this.noteHeight;
    }

    public int getSpacing() {
        return this.spacing;
    }

    public int getAccidentalWidth() {
        return this.accidentalWidth;
    }

    public int getNotesPerRow() {
        return this.notesPerRow;
    }

    public int getLeftMargin() {
        return this.leftMargin;
    }

    public int getRightMargin() {
        return this.rightMargin;
    }

    public int getBlockGap() {
        return this.blockGap;
    }

    public int getRows() {
        return this.rows;
    }

    public int getTrailingGap() {
        return this.trailingGap;
    }

    public float getScale() {
        return this.scale;
    }

    private int getTop() {
        return this.top;
    }

    private int getUsableWidth() {
        return this.usableWidth;
    }

    private int getStaffWidth() {
        return this.staffWidth;
    }
}
