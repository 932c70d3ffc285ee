/*
 * One scale entry the generator can choose: beatCount and repeats count how often the phrase has
 * used it, and weight, derived from them, steers later choices. A new note starts active, with
 * zero repeats and zero weight.
 */
package com.garviren.dictadomusical_lite.melody.generator;

/**
 * pitch is a scale index and interval the one taken from the interval list. weight is rewritten
 * by PhraseBuilder.adjustWeights.
 */
public class Note {
    private boolean active;
    private int beatCount;
    private int pitch;
    private int interval;
    private int repeats;
    private double weight;
    Note() {
        active = true;
        weight = 0;
    }
    /**
     * MelodyBuilder passes the scale position, the interval value and the starting beat share.
     */
    public Note(int pitch, int interval, int beatCount) {
        this();
        this.pitch = pitch;
        this.interval = interval;
        this.beatCount = beatCount;
        repeats = 0;
    }
    public int getPitch() {
        return pitch;
    }

    void setPitch(int pitch) { this.pitch = pitch; }

    public int getInterval() { return interval; }
    void setBeatCount(int beatCount) { this.beatCount = beatCount; }
    public int getBeatCount() { return beatCount; }
    public void setWeight(double weight) { this.weight = weight; }
    public double getWeight() { return weight; }
    void setRepeats(int repeats) { this.repeats = repeats; }
    public int getRepeats() { return repeats; }
    public boolean isActive() { return active; }
    public void addBeat() { ++beatCount; }
    public void addRepeat() { ++repeats; }
}
