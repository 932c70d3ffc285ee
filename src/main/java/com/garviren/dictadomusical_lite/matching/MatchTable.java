/*
 * Collects next-note predictions. A run of notes in a stored sequence that ends on the same note
 * as a position in the current sequence proposes the note that followed the run. Each proposal is
 * filed into a bucket by whether it is the same as, above or below the current note. clear must
 * run first, as it alone creates the buckets.
 */
package com.garviren.dictadomusical_lite.matching;

import com.garviren.dictadomusical_lite.melody.ScaleTable;
import com.garviren.dictadomusical_lite.melody.prediction.sequence.NoteSequence;
import com.garviren.dictadomusical_lite.melody.prediction.sequence.SequenceHistory;

import java.util.ArrayList;

/**
 * Three buckets of match candidates, chosen by where the predicted
 * note lies relative to the current note:
 * 0 = the same note, 1 = a note above it (direction 1),
 * 2 = a note below it (direction -1)
 */
public class MatchTable {
    // array of buckets
    private ArrayList<ArrayList<MatchCandidate>> buckets;
    public ArrayList<MatchCandidate> matchesAt(int i) {
        return buckets.get(getBucketIndex(i));
    }
    public void clear() {
        buckets = new ArrayList<>(3);
        for(int i = 0; i < 3; i++) {
            buckets.add(new ArrayList<MatchCandidate>());
        }
    }
    /**
     * Scans sequence j from its end backwards. Each position k whose note equals current position
     * index starts a run, counted by stepping both sequences back together until notes differ or a
     * start is passed.
     */
    public void findMatches(SequenceHistory history, int j, int index, int minLength) {
        NoteSequence current = history.getCurrent();
        NoteSequence sequence = history.getSequences().get(j);
        int length = sequence.size();
        int k = length - 1;
        while(k >= 0) {
            if(current.noteAt(index) == sequence.getNotes().get(k)) {
                // count how far the match runs backwards from this position
                int len = 0, i = index, m = k;
                do {
                    ++len;
                    --m;
                    --i;
                } while(m >= 0 && i >= 0 && current.noteAt(i) == sequence.getNotes().get(m));
                // Single-note runs are dropped, as is a following note that fails
                // ScaleTable.isInScale.
                if(len >= 2 && ScaleTable.isInScale(sequence.nextNoteAt(k))) {
                    // Closer positions score higher: k = 10 against index = 6 gives (16 - 4) / 16
                    // = 0.75.
                    double score1 = similarity(k, index);
                    // j - (j - count) reduces to j, the sequence's place in the history, so
                    // sequences committed later add more.
                    double score2 = offsetOf(j, history.count());
                    MatchCandidate c = new MatchCandidate(sequence.nextNoteAt(k), len, score1 + score2);
                    insertCandidate(current.noteAt(index),  c);
                }
                // Resuming at m skips the positions already inside the matched run, so a run of
                // three ending at k = 5 continues the scan at k = 2.
                k = m;
            } else {
                --k;
            }
        }
    }
    public int countMatches(int i) {
        return matchesAt(i).size();
    }
    public int bestMatchPitch(int i) {
        int index = -1;
        double best = Double.MAX_VALUE;
        for (MatchCandidate candidate : matchesAt(i)) {
            if (candidate.getTotal() < best) {
                index = candidate.getIndex();
                best = candidate.getTotal();
            }
        }
        return ScaleTable.indexOf(index);
    }
    /**
     * Returns Double.MAX_VALUE when the bucket is empty; bestMatchPitch passes index -1 to
     * ScaleTable in that case.
     */
    public double matchTotalScores(int i) {
        double best = Double.MAX_VALUE;
        for (MatchCandidate candidate : matchesAt(i)) {
            if (candidate.getTotal() < best) {
                best = candidate.getTotal();
            }
        }
        return best;
    }
    private double similarity(int i1, int i2) {
        double n1 = 16;
        double j1 = Math.abs(i1 - i2);
        return (n1 - j1) / n1;
    }
    private void insertCandidate(int i, MatchCandidate candidate) {
        int index = candidate.getIndex();
        if(index > -1)
            addToBucket(index > i ? 1 : index < i ? 2 : 0, candidate);
    }
    private double offsetOf(int j1, int j2) {
        double dj1 = j1, dj2 = j2;
        return (dj2 - (dj2 - dj1));
    }
    private int getBucketIndex(int i) {
        switch(i) {
            case -1: return 2;
            case 1: return 1;
            default: return 0;
        }
    }
    private void addToBucket(int i, MatchCandidate candidate) {
        ArrayList bucket = buckets.get(i);
        for(Object b : bucket) {
            MatchCandidate m = (MatchCandidate)b;
            // An entry with the same note absorbs the new candidate's length and score in its place.
            if(m.getIndex() == candidate.getIndex()) {
                m.addLength(candidate.getLength());
                m.addScore(candidate.getScore());
                return;
            }
        }
        bucket.add(candidate);
    }
}
