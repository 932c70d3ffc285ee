/*
 * Computes the pixel sizes of a staff screen from the view size, the note count and the
 * orientation. These are the top band height, the note area below it, the number of rows and notes
 * per row, the spacing, the note and accidental widths, the margins, and the gaps around each row.
 * Every value comes from a call to layout, which DictationView makes in onSizeChanged and repeats
 * through layoutForCount when the note count changes. The banner height given at construction is
 * taken off the height before anything else is split.
 */
package com.garviren.dictadomusical_lite.graph;

import com.garviren.dictadomusical_lite.music.TextUtil;

public class StaffLayout {
    private int width;
    private int height;
    /**
     * Always equal to height; layoutForCount passes it back to layout as the height.
     */
    private int top;
    private int topZoneHeight;
    private int notesAreaHeight;
    private int usableWidth;
    private int spacing;
    private int noteWidth;
    private int accidentalWidth;
    private int notesPerRow;
    private int noteRows;
    private int blockGap;
    private int trailingGap;
    private int leftMargin;
    private int rightMargin;
    private int notesAreaBottom;
    private int orientation;
    private int bannerHeight;
    private float dragStep;
    private float density;

    public StaffLayout(float density, int bannerHeight) {
        this.leftMargin = 0;
        this.rightMargin = 0;
        setDensity(density);
        setBannerHeight(bannerHeight);
    }

    private void setDensity(float density) {
        this.density = density;
    }

    private void setDragStep(float dragStep) {
        this.dragStep = dragStep;
    }

    private void setWidth(int width) {
        this.width = width;
    }

    private void setTop(int top) {
        this.top = top;
    }

    private void setTopZoneHeight(int topZoneHeight) {
        this.topZoneHeight = topZoneHeight;
    }

    private void setNotesAreaHeight(int notesAreaHeight) {
        this.notesAreaHeight = notesAreaHeight;
    }

    private void setUsableWidth(int usableWidth) {
        this.usableWidth = usableWidth;
    }

    private void setBlockGap(int blockGap) {
        this.blockGap = blockGap;
    }

    private void setNoteRows(int noteRows) {
        this.noteRows = noteRows;
    }

    private void setSpacing(int noteSpacing) {
        this.spacing = noteSpacing;
    }

    private void setNoteWidth(int noteWidth) {
        this.noteWidth = noteWidth;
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

    private void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    private void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    private void setTrailingGap(int trailingGap) {
        this.trailingGap = trailingGap;
    }

    private void setBannerHeight(int bannerHeight) {
        this.bannerHeight = bannerHeight;
    }

    private void setHeight(int height) {
        this.height = height;
    }

    private void setNotesAreaBottom(int notesAreaBottom) {
        this.notesAreaBottom = notesAreaBottom;
    }

    public float getDensity() {
        return this.density;
    }

    /**
     * Reruns layout with the stored width, height and orientation, changing only the note count.
     */
    public void layoutForCount(int notasSize) {
        layout(getWidth(), getTop(), notasSize, getOrientation());
    }

    /**
     * count must be at least 1, because notesPerRow drops to count when count is below 8, and
     * later steps divide by notesPerRow and noteRows.
     */
    public void layout(int w, int h, int count, int orientacion) {
        double availableHeight;
        double topZoneShare;
        int totalGap;
        setHeight(h);
        setWidth(w);
        setTop(h);
        // 20 px are kept back horizontally, and 20 px of vertical space separate the top band from
        // the note area.
        setUsableWidth(getWidth() - 20);
        setOrientation(orientacion);
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT. With h = 1200 and a banner height of
        // 100, the top zone height is 198 in portrait and 165 otherwise.
        if (orientacion == 1) {
            availableHeight = getTop() - getBannerHeight();
            topZoneShare = 0.18d;
        } else {
            availableHeight = getTop() - getBannerHeight();
            topZoneShare = 0.15d;
        }
        setTopZoneHeight((int) (availableHeight * topZoneShare));
        setNotesPerRow(8);
        if (count < getNotesPerRow()) {
            setNotesPerRow(count);
        }
        // rowCount is count divided by 8, rounded up. With more than one row the notes are spread
        // evenly: 10 notes give 2 rows of 5 rather than 8 and 2, and 17 notes give 3 rows of 6.
        int rowCount = count % getNotesPerRow() == 0 ? count / getNotesPerRow() : (count / getNotesPerRow()) + 1;
        setNoteRows(rowCount);
        if (rowCount > 1) {
            int perRow = count / rowCount;
            setNotesPerRow(count % rowCount != 0 ? perRow + 1 : perRow);
        }
        int noteArea = ((getTop() - getTopZoneHeight()) - 20) - getBannerHeight();
        // The note area height is kept even; the removed pixel goes to the block gap.
        int oddPixel = 0;
        if (noteArea % 2 != 0) {
            noteArea--;
            oddPixel = 1;
        }
        setNotesAreaHeight(noteArea);
        // notesAreaBottom equals h minus the banner height, less the removed odd pixel.
        setNotesAreaBottom((getTopZoneHeight() + 20) + getNotesAreaHeight());
        // f is 1 for one line, 1.5 for two and 2 for three, so the drag step shrinks as lines are
        // added.
        float f = (float) ((getNoteRows() - 1) * 0.5d + 1.0d);
        float stepBase;
        if (orientacion == 1) {
            stepBase = ((float) noteArea) * 0.06f;
        } else {
            stepBase = ((float) noteArea) * 0.075f;
        }
        setDragStep(stepBase / f);
        // Each note gets an equal column. The spacing starts as the column width scaled by 0.25
        // through TextUtil.evenFloor, and each row needs 8 spacings of height.
        int columnWidth = getUsableWidth() / getNotesPerRow();
        double columnWidthValue = columnWidth;
        int noteSpacing = TextUtil.evenFloor(columnWidthValue, 0.25d);
        int blockHeight = getNoteRows() * noteSpacing * 8;
        // Shrink the spacing when all rows don't fit in the note area.
        if (blockHeight > getNotesAreaHeight()) {
            // The ratio is below 1 here and scales both the column width and the spacing so that
            // all rows fit.
            double ratio = ((double) getNotesAreaHeight()) / ((double) (getNoteRows() * noteSpacing * 8));
            columnWidth = TextUtil.evenFloor(columnWidthValue, ratio);
            noteSpacing = TextUtil.evenFloor(noteSpacing, ratio);
            blockHeight = getNoteRows() * noteSpacing * 8;
        }
        setSpacing(noteSpacing);
        // Note width is the spacing times the golden ratio. Spacing 20 gives a noteWidth of 32
        // and an accidentalWidth of 17.
        setNoteWidth((int) (((float) noteSpacing) * 1.618f));
        setAccidentalWidth((int) (((float) getNoteWidth()) * 0.55f));
        // rightMargin is 16% of the column width left over after the note and its accidental.
        // leftMargin shares the remaining usable width equally among the notes in a row.
        setRightMargin((int) (((float) (columnWidth - (getNoteWidth() + getAccidentalWidth()))) * 0.16f));
        setLeftMargin((int) ((float) ((getUsableWidth() - (getAccidentalWidth() + getRightMargin() + getNoteWidth()) * getNotesPerRow()) / getNotesPerRow())));
        // The leftover height is split per row, with half plus the odd pixel before each block and
        // the rest after it. For example, with an odd pixel, 50 px gives blockGap 26 and
        // trailingGap 24. When the half rounds to 0 or below, blockGap takes the whole gap.
        totalGap = (getNotesAreaHeight() - blockHeight) / getNoteRows();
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

    public int getTopZoneHeight() {
        return this.topZoneHeight;
    }

    public int getNotesAreaHeight() {
        return this.notesAreaHeight;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public int getNoteRows() {
        return this.noteRows;
    }

    public int getNoteWidth() {
        return this.noteWidth;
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

    public int getNotesAreaBottom() {
        return this.notesAreaBottom;
    }

    public int getTrailingGap() {
        return this.trailingGap;
    }

    public float getDragStep() {
        return this.dragStep;
    }

    private int getTop() {
        return this.top;
    }

    private int getUsableWidth() {
        return this.usableWidth;
    }

    private int getBannerHeight() {
        return this.bannerHeight;
    }
}
