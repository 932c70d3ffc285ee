/*
 * Chooses the scale entries of a phrase on top of MelodyBuilder. rangeFor picks the half of the
 * scale to draw from, and chooseNote draws a note there without letting a note repeat more than
 * the measure allows. adjustWeights then recomputes every note's weight after each step. configure
 * must come before start, and start before the others, since start builds the notes.
 */
package com.garviren.dictadomusical_lite.melody.generator;

import com.garviren.dictadomusical_lite.exercise.IntRange;

import java.util.ArrayList;
import java.util.Iterator;

class PhraseBuilder {
    private final MelodyBuilder melodyBuilder;
    private int key;
    private int length;
    private int offset;
    private ArrayList<Integer> scale;
    private final IntRange candidateRange;
    private IntRange rangeUsage;
    public PhraseBuilder() {
        melodyBuilder = new MelodyBuilder();
        candidateRange = new IntRange();
        rangeUsage = new IntRange();
    }
    private int getKey() {
        return key;
    }
    private int noteCount() {
        return melodyBuilder.getNotes().size();
    }
    /**
     * The scale's ends always point inward; other positions follow pickDirection's weight
     * comparison.
     */
    private int getWeightDirection(int i) {
        if(i == 0)
            return 1;
        else if(i == scale.size() - 1)
            return -1;
        return melodyBuilder.pickDirection(i, false);
    }
    private Note nextNote(ArrayList<Note> notes) {
        return notes.get(nextNoteIndex(notes.size()));
    }
    private MeasureNote currentMeasure() {
        return melodyBuilder.getMeasure();
    }
    private double[][] weightTable() {
        return melodyBuilder.getWalker().getWeightTable();
    }
    private boolean repeatAllowed(int i) {
        int maxOccurrences = maxRepetitionsFor(i);
        if(currentMeasure().getRepeats() + 1 <= maxOccurrences)
            return true;
        return false;
    }
    /**
     * Treats the last row of the walker's weight table as cumulative. The share of entry i over
     * entry 0 is multiplied by the measure's beats and rounded, then 1 is added unless that
     * exceeds the beats. Shares 0.25 and 0.5 with 4 beats give 2, then 3.
     */
    private int maxRepetitionsFor(int i) {
        int lastIndex = noteCount() - 1;
        double full = weightDelta(lastIndex, 0);
        double partial = weightDelta(lastIndex, i);
        double counts = currentMeasure().getBeatCount();
        int repetitions = (int)Math.round(partial * counts / full);
        return repetitions + (repetitions + 1 > currentMeasure().getBeatCount() ? 0 : 1);
    }
    private double weightDelta(int i, int i1) {
        if(i1 > 0)
            return weightTable()[i][i1] - weightTable()[i][i1 - 1];
        return weightTable()[i][i1];
    }
    /**
     * A repeat of the same pitch extends the measure; anything else restarts it at the new pitch
     * with one repeat.
     */
    private void ledgerNewMeasure(int j, int i, boolean repeat) {
        if(repeat && i == j)
            currentMeasure().addRepeat();
        else
            setMeasure(i, 1);
    }
    private int nextNoteIndex(int size) {
        return melodyBuilder.nextNoteIndex(size);
    }
    public int nextInt(int i1) {
        return melodyBuilder.nextInt(i1);
    }
    public Note chooseNote(int i, IntRange range, int i2) {
        if (range == null) {
            return null;
        } else {
            boolean flag = repeatAllowed(i);
            // When no more repeats fit, the current pitch is excluded from the candidates.
            int centerNote = !flag ? i : -1;
            ArrayList<Note> notes = melodyBuilder.candidatesInRange(range, centerNote);
            Note note = nextNote(notes);
            ledgerNewMeasure(i, note.getPitch(), flag);
            return note;
        }
    }
    public void start() {
        melodyBuilder.setup(getKey(), getLength(), getScale());
        adjustWeights(1);
        rangeUsage = new IntRange();
    }
    public void setMeasure(int i, int j) {
        melodyBuilder.setMeasure(i, j);
    }
    public void configure(int key, int length, ArrayList<Integer> i1, int tone, int octave) {
        this.key = key;
        this.length = length;
        scale = i1;
        // Tone 2 in octave 4 gives offset 2 + 48 = 50.
        offset = tone + octave * 12;
        int totalTones = scale.size();
        melodyBuilder.stepWalker(totalTones, key);
    }
    /**
     * The same candidateRange object is rewritten and returned on every call, so a caller must
     * read it before calling again.
     */
    public IntRange rangeFor(int i) {
        if (getWeightDirection(i) == -1) {
            candidateRange.setStart(0);
            candidateRange.setEnd(i);
            rangeUsage.setStart(rangeUsage.getStart() + 1);
        } else {
            candidateRange.setStart(i);
            candidateRange.setEnd(scale.size() - 1);
            rangeUsage.setEnd(rangeUsage.getEnd() + 1);
        }
        return candidateRange;
    }
    public ArrayList<Note> getNotes() {
        return melodyBuilder.getNotes();
    }
    public int nextStep() {
        return melodyBuilder.nextStep();
    }
    public void adjustWeights(int step) {
        Iterator iter = getNotes().iterator();
        while(iter.hasNext()) {
            Note note = (Note)iter.next();
            if(note.isActive()) {
                double d = step;
                double d1 = length - 1;
                double d2 = note.getBeatCount(), d3 = note.getRepeats();
                // Repeats minus beats scaled by step over the phrase length: repeats 1, beats 2,
                // step 3, length 9 gives 1 - 6 / 8 = 0.25.
                note.setWeight(d3 - ((d * d2) / d1));
            }
        }
    }
    public double randomOffset() {
        // Uniform in -0.1 up to 0.1.
        return (melodyBuilder.nextDouble() - 0.5) * 0.20;
    }
    public int getLength() {
        return length;
    }
    public int getOffset() {
        return offset;
    }
    public ArrayList<Integer> getScale() {
        return scale;
    }
}
