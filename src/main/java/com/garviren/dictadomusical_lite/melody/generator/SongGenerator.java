/*
 * Turns Settings into a list of model notes: addPhrase configures the phrase builder and interval
 * tracker, and generate then walks a pitch through them. Each step takes a Note chosen by
 * PhraseBuilder, lets IntervalTracker decide the direction, and moves the pitch by that note's
 * interval. addPhrase must run before generate.
 */
package com.garviren.dictadomusical_lite.melody.generator;

import com.garviren.dictadomusical_lite.exercise.IntRange;
import com.garviren.dictadomusical_lite.model.Settings;

import java.util.ArrayList;

public class SongGenerator {
    private ArrayList<com.garviren.dictadomusical_lite.model.Note> notes;
    private com.garviren.dictadomusical_lite.model.Note lastNote;//can be null
    private final PhraseBuilder phraseBuilder;
    private final IntervalTracker intervalTracker;

    public SongGenerator() {
        phraseBuilder = new PhraseBuilder();
        intervalTracker = new IntervalTracker();
    }

    /**
     * Pitch and user pitch are both shifted by 60; start step and velocity are fixed at 4.
     */
    private com.garviren.dictadomusical_lite.model.Note createNote(int i, int j) {
        com.garviren.dictadomusical_lite.model.Note note = new com.garviren.dictadomusical_lite.model.Note();
        note.setPitch(i + 60);
        note.setStartStep(4);
        note.setUserPitch(j + 60);
        note.setVelocity(4);
        return note;
    }

    /**
     * Position i of the flags maps to value i + 1: {false, true, true} gives [2, 3].
     */
    private ArrayList<Integer> toNumbers(boolean[] flag) {
        ArrayList<Integer> list = new ArrayList<>();
        for(int i = 0; i < flag.length; ++i) {
            if(flag[i])
                list.add(i + 1);
        }
        return list;
    }

    private ArrayList<com.garviren.dictadomusical_lite.model.Note> generateNotes() {
        boolean flag = false;
        int k = phraseBuilder.getOffset();
        notes = new ArrayList<>(phraseBuilder.getLength());
        lastNote = createNote(k, k);
        notes.add(lastNote);
        // Starts downward only when the offset is positive and a random 0 to 11 falls below it.
        intervalTracker.updateDirection(phraseBuilder.getOffset(), phraseBuilder.nextInt(12));
        phraseBuilder.start();
        ArrayList<Note> notes2 = phraseBuilder.getNotes();
        int i = 0;
        Note note2 = notes2.get(i);
        // length - 1 steps after the opening note give length notes in all.
        int l = phraseBuilder.getLength() - 1;
        for (; i < l; ++i) {
            if (!flag) {
                phraseBuilder.setMeasure(note2.getPitch(), 1);
                flag = true;
            }
            // With a single interval there is nothing to choose, so note2 stays the first note.
            if (phraseBuilder.getScale().size() > 1) {
                IntRange intRange = phraseBuilder.rangeFor(note2.getPitch());
                note2 = phraseBuilder.chooseNote(note2.getPitch(), intRange, i);
                note2.addRepeat();
            }
            int j = phraseBuilder.nextStep();
            // advance must run before the direction is read, as it may turn the melody around at
            // this step.
            intervalTracker.advance(note2.getInterval(), k, j);
            // The step is the note's interval, which buildNotes took from the interval list,
            // signed by direction. Interval 3 going down moves k by -3.
            int offset = note2.getInterval() * intervalTracker.getDirection();
            k += offset;
            // Each later note keeps the opening offset as its user pitch.
            lastNote = createNote(k, phraseBuilder.getOffset());
            notes.add(lastNote);
            phraseBuilder.adjustWeights(i + 1);
        }
        return notes;
    }
    public ArrayList<com.garviren.dictadomusical_lite.model.Note> generate() {
        return generateNotes();
    }
    public void addPhrase(Settings settings) {
        ArrayList<Integer> intervals = toNumbers(settings.getIntervals());
        // The key passed on is the settings' random value plus 1.
        int i1 = settings.getRandom() + 1;
        int j = settings.getNumNotes();
        phraseBuilder.configure(i1, j, intervals, settings.getTone(), settings.getOctave());
        double d1 = phraseBuilder.randomOffset();
        intervalTracker.setLimit(i1, j, d1);
    }
}
