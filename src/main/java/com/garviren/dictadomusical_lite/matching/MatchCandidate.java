/*
 * Holds one predicted next note: its value (index), the summed length of the matches that
 * predicted it and their summed score. MatchTable merges repeats of a note into one candidate via
 * addLength and addScore.
 */
package com.garviren.dictadomusical_lite.matching;

import com.garviren.dictadomusical_lite.melody.ScaleTable;

public class MatchCandidate {
    private int index;
    private int length;
    private double score;
    public MatchCandidate(int i, int len, double d) {
        setIndex(i);
        setLength(len);
        setScore(d);
    }
    private void setIndex(int i) {
        index = i;
    }
    private void setLength(int length) {
        this.length = length;
    }
    private void setScore(double d) {
        score = d;
    }

    public int getIndex() {
        return index;
    }
    public int getLength() {
        return length;
    }
    public double getScore() {
        return score;
    }
    /**
     * MatchTable keeps the candidate with the smallest of this sum.
     */
    public double getTotal() {
        return getLength() + getScore();
    }
    public void addLength(int i) {
        setLength(getLength() + i);
    }
    public void addScore(double d) {
        setScore(getScore() + d);
    }
    public int getPitch() {
        return ScaleTable.indexOf(getIndex());
    }
}
