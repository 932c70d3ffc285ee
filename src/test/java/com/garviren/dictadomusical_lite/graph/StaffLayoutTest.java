/*
 * Tests StaffLayout, the shared layout for drawing and touch hit-testing, by calling layout or
 * layoutForCount and then reading its getters. The constructor's 150 is taken off the height as a
 * banner band in the expected values.
 */
package com.garviren.dictadomusical_lite.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The staff layout that drawing and touch hit-testing share. */
public class StaffLayoutTest {

    @Test
    public void notesSpreadEvenlyOverLinesOfAtMostEight() {
        StaffLayout m = new StaffLayout(3f, 150);
        // Five notes fit on one row; ten split into two rows of five.
        m.layout(1080, 1800, 5, 1);
        assertEquals(1, m.getNoteRows());
        assertEquals(5, m.getNotesPerRow());
        m.layout(1080, 1800, 10, 1);
        assertEquals(2, m.getNoteRows());
        assertEquals(5, m.getNotesPerRow());
        // layoutForCount keeps the 1080 by 1800 size from the previous layout, as the width check
        // confirms; 11 notes over two rows round up to 6 per row.
        m.layoutForCount(11);
        assertEquals(2, m.getNoteRows());
        assertEquals(6, m.getNotesPerRow());
        assertEquals(1080, m.getWidth());
        m.layoutForCount(16);
        assertEquals(8, m.getNotesPerRow());
    }

    @Test
    public void topBandAndStavesFitAboveTheBanner() {
        StaffLayout m = new StaffLayout(3f, 150);
        m.layout(1080, 1800, 16, 1);
        // On this taller-than-wide screen the top zone is 18% of the 1650 pixels left above the
        // banner.
        assertEquals((int) ((1800 - 150) * 0.18), m.getTopZoneHeight());
        assertTrue(m.getNotesAreaBottom() <= 1800 - 150);
        // Each note row needs eight spacings of height, so all rows must fit inside the notes
        // area.
        assertTrue(m.getNoteRows() * m.getSpacing() * 8 <= m.getNotesAreaHeight());
        m.layout(1800, 1080, 16, 2);
        // When the screen is wider than tall, the share drops to 15%.
        assertEquals((int) ((1080 - 150) * 0.15), m.getTopZoneHeight());
        assertTrue("spacing shrinks to fit", m.getNoteRows() * m.getSpacing() * 8 <= m.getNotesAreaHeight());
    }
}
