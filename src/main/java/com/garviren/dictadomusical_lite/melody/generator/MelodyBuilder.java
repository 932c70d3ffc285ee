/*
 * Owns the random source and the list of Notes, one per scale entry, that a phrase picks from.
 * setup reseeds the random source, rebuilds the notes and the measure note, and spreads the
 * phrase's steps over the notes as beats and repeats. The weighted generator then supplies
 * weighted random indexes and octave steps. setup must run before any note or measure method,
 * since it creates both.
 */
package com.garviren.dictadomusical_lite.melody.generator;

import com.garviren.dictadomusical_lite.exercise.IntRange;
import com.garviren.dictadomusical_lite.exercise.WeightedNoteGenerator;
import com.garviren.dictadomusical_lite.sorting.ValueComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

class MelodyBuilder {
    private ArrayList<Note> notes;
    private MeasureNote measure;
    private final WeightedNoteGenerator walker;
    private final Random random;
    public MelodyBuilder() {
        random = new Random();
        walker = new WeightedNoteGenerator();
    }
    public double nextDouble() {
        return random.nextDouble();
    }
    public ArrayList<Note> getNotes() {
        return notes;
    }
    private Note noteAt(int index) {
        return notes.get(index);
    }
    public int nextInt(int i) {
        return random.nextInt(i);
    }
    private void addNote(Note note) {
        getNotes().add(note);
    }
    public WeightedNoteGenerator getWalker() { return walker; }
    /**
     * Sums the weights of notes below position i2 and above it, and returns -1 when the lower side
     * is lighter, 1 otherwise. A tie goes up when no more notes lie below than above; weights 0.5
     * below and 0.8 above give -1.
     */
    public int pickDirection(int i2, boolean flag) {
        double d = 0, d1 = 0;
        int i = 0;
        int lmi = 0, gmi = 0;
        for(Note n : getNotes()) {
            if(i < i2) {
                d += n.getWeight();
                lmi++;
            } else if(i > i2) {
                d1 += n.getWeight();
                gmi++;
            }
            i++;
        }
        if(d == d1)
            return lmi <= gmi ? 1 : -1;
        if(flag) {
            d /= lmi;// using average weight against lower
            d1 /= gmi;// using average weight against upper
        }
        return d < d1 ? -1 : 1;
    }
    private void buildNotes(int key, int length, ArrayList<Integer> scale) {
        int step = length - 1;
        if(step >= scale.size()) {
            double d0 = step;
            double d1 = scale.size();
            double d2 = key;
            // With step = 11, three scale entries and key = 2, 11 / 3 * 2 / 5 rounds to 1 beat
            // each, leaving 8 beats to hand out.
            int percent = (int)(double) Math.round(d0 / d1 * d2 / 5.0);
            if(scale.size() * percent > step)
                percent--;
            if(percent <= 0)
                percent = 1;
            for(int i1 = 0; i1 < scale.size(); i1++) {
                addNote(new Note(i1, scale.get(i1), percent));
            }
            int leftOvers = step - scale.size() * percent;
            for(int i1 = 0; i1 < leftOvers; i1++) {
                // Integer division shrinks the range offered to nextNoteIndex from scale.size()
                // toward 1. With 8 leftovers and 3 entries, i1 = 0 gives 21 / 8 = 2, so size 3,
                // and i1 = 7 gives size 1.
                int randomNumber = (int)Math.floor((leftOvers - i1 - 1) * scale.size() / leftOvers);
                int index = nextNoteIndex(randomNumber + 1);
                noteAt(index).addBeat();
            }
        } else {
            for(int i1 = 0; i1 < scale.size(); i1++) {
                addNote(new Note(i1, scale.get(i1), 0));
            }
            // Fewer steps than scale entries: notes start empty and each step adds a repeat and a
            // beat to a weighted random note.
            for(int i1 = 0; i1 < step; i1++) {
                int index = nextNoteIndex(scale.size());
                noteAt(index).addRepeat();
                noteAt(index).addBeat();
            }
        }
    }
    public ArrayList<Note> candidatesInRange(IntRange range, int exclude) {
        ArrayList<Note> candidates = new ArrayList<>();
        for(Note n : notes)
            if(n.getPitch() >= range.getStart() && n.getPitch() <= range.getEnd() && n.getPitch() != exclude)
                candidates.add(n);
        Collections.sort(candidates, new ValueComparator());
        return candidates;
    }
    public int nextStep() {
        return getWalker().octaveIndex(random.nextDouble());
    }
    public int nextNoteIndex(int size) {
        return getWalker().findWeightIndex(size, random.nextDouble());
    }
    public MeasureNote getMeasure() {
        return measure;
    }
    public void setMeasure(int i, int j) {
        measure.setPitchAndRepeats(i, j);
    }
    public void setup(int key, int length, ArrayList<Integer> scale) {
        random.setSeed(System.currentTimeMillis());
        notes = new ArrayList<>();
        measure = new MeasureNote(key, length, scale.size());
        buildNotes(key, length, scale);
    }
    public void stepWalker(int i1, int i2) { getWalker().buildTables(i1, i2, nextInt(9) - 4); }
}
