/*
 * Holds the dictation settings as plain fields. load fills every field from SharedPreferences, and
 * callers read them through getters. Until load runs, the numbers are 0, the flags false and the
 * interval array null. A scale index above 0 makes NoteGenerator use its weighted generator.
 */
package com.garviren.dictadomusical_lite.model;

import android.content.SharedPreferences;

import com.garviren.dictadomusical_lite.music.TextUtil;

/**
 * Playback and exercise settings loaded from shared preferences: tempo, number of notes,
 * instrument, random mode, and which intervals are enabled.
 */
public class Settings {
    private int tone;
    private boolean infoNote;
    private boolean followNote;
    private int tempo;
    private int numNotes;
    private int instrument;
    private boolean[] intervals;
    private int random;
    private int scaleIndex;
    private int octave;
    private int alteration;

    public int getTone() {
        return this.tone;
    }

    public void setTone(int tone) {
        this.tone = tone;
    }

    public void load(SharedPreferences prefs) {
        // A missing key falls back to its default: tone 7, tempo 60, 6 notes, instrument 0, random
        // 2, both flags true, and 0 for scale index, octave and alteration.
        setTone(prefs.getInt("dct-tono", 7));
        setTempo(prefs.getInt("dct-tempo", 60));
        setNumNotes(prefs.getInt("dct-num-notas", 6));
        setInstrument(prefs.getInt("dct-instrumento", 0));
        setRandom(prefs.getInt("dct-random", 2));
        setInfoNote(prefs.getBoolean("dct-info-nota", true));
        setFollowNote(prefs.getBoolean("dct-follow-nota", true));
        // Intervals are stored as one hyphen-separated string of 12 fields, and
        // TextUtil.decodeBits turns it into the boolean array.
        setIntervals(TextUtil.decodeBits(prefs.getString("dct-intervalos-v2", "0-1-1-0-0-0-0-0-0-0-0-0")));
        setScaleIndex(prefs.getInt("dct-scl-idx", 0));
        setOctave(prefs.getInt("dct-oct", 0));
        setAlteration(prefs.getInt("dct-alt", 0));
    }

    public void setInfoNote(boolean infoNote) {
        this.infoNote = infoNote;
    }

    public void setIntervals(boolean[] intervals) {
        this.intervals = intervals;
    }

    public int getTempo() {
        return this.tempo;
    }

    public void setFollowNote(boolean followNote) {
        this.followNote = followNote;
    }

    public void setTempo(int tempo) {
        this.tempo = tempo;
    }

    public int getNumNotes() {
        return this.numNotes;
    }

    public void setNumNotes(int numNotes) {
        this.numNotes = numNotes;
    }

    public int getInstrument() {
        return this.instrument;
    }

    public void setInstrument(int instrument) {
        this.instrument = instrument;
    }

    /**
     * Returns the stored array itself, so a change the caller makes to it changes these settings.
     */
    public boolean[] getIntervals() {
        return this.intervals;
    }

    public void setRandom(int random) {
        this.random = random;
    }

    public int getRandom() {
        return this.random;
    }

    public void setScaleIndex(int scaleIndex) {
        this.scaleIndex = scaleIndex;
    }

    public boolean isInfoNote() {
        return this.infoNote;
    }

    public void setOctave(int octave) {
        this.octave = octave;
    }

    public boolean isFollowNote() {
        return this.followNote;
    }

    public void setAlteration(int alteration) {
        this.alteration = alteration;
    }

    public int getScaleIndex() {
        return this.scaleIndex;
    }

    public int getOctave() {
        return this.octave;
    }

    public int getAlteration() {
        return this.alteration;
    }

}
