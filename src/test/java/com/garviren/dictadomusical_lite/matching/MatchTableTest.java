/*
 * Tests MatchTable, which the tonal generator uses to pick its next note. Each test builds a
 * SequenceHistory with one committed sequence and one open current sequence. findMatches then
 * looks for the current run inside the finished sequence, and the note that followed each match is
 * filed under up, down or level.
 */
package com.garviren.dictadomusical_lite.matching;

import static org.junit.Assert.assertEquals;

import com.garviren.dictadomusical_lite.melody.ScaleTable;
import com.garviren.dictadomusical_lite.melody.prediction.sequence.SequenceHistory;

import org.junit.Test;

/** The history matching that the tonal generator uses to pick its next note. */
public class MatchTableTest {

    /**
     * The first sequence is committed, and the second is left open as the current one.
     */
    private static SequenceHistory history(int[] done, int[] current) {
        SequenceHistory history = new SequenceHistory();
        history.startSequence(done.length);
        for (int n : done) history.getCurrent().addNote((byte) n);
        history.commitCurrent();
        history.startSequence(current.length);
        for (int n : current) history.getCurrent().addNote((byte) n);
        return history;
    }

    @Test
    public void filesWhatFollowedARepeatedRunByDirection() {
        // The instance is discarded, so only what its construction does before the lookups below
        // matters.
        new ScaleTable(1, 0);
        MatchTable table = new MatchTable();
        table.clear();
        // The run 62,64 occurs twice: once followed by 65 (up from 64) and once by 60 (down).
        table.findMatches(history(new int[]{60, 62, 64, 65, 62, 64, 60}, new int[]{62, 64}), 0, 1, 6);

        assertEquals(1, table.countMatches(1));
        assertEquals(1, table.countMatches(-1));
        assertEquals(0, table.countMatches(0));
        assertEquals(ScaleTable.indexOf(65), table.bestMatchPitch(1));
        assertEquals(ScaleTable.indexOf(60), table.bestMatchPitch(-1));
        // length 2 plus similarity (16 - |2 - 1|) / 16 plus the sequence's place 0
        assertEquals(2.9375, table.matchTotalScores(1), 1e-9);
        // A direction with no match scores Double.MAX_VALUE and has best pitch -1.
        assertEquals(Double.MAX_VALUE, table.matchTotalScores(0), 0);
        assertEquals(-1, table.bestMatchPitch(0));
    }

    @Test
    public void aSingleMatchingNoteOrAnOutOfScaleFollowerIsIgnored() {
        new ScaleTable(1, 0);
        MatchTable table = new MatchTable();
        table.clear();
        // The full run 62,64 is followed by 50, and 64 alone before 65 is a single-note match;
        // neither is counted.
        table.findMatches(history(new int[]{60, 64, 65, 62, 64, 50}, new int[]{62, 64}), 0, 1, 6);
        table.findMatches(history(new int[]{50, 64, 67}, new int[]{62, 64}), 0, 1, 6);
        assertEquals(0, table.countMatches(1) + table.countMatches(-1) + table.countMatches(0));
    }
}
