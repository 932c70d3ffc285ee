package com.garviren.dictadomusical_lite.model;

/**
 * A single note in a generated sequence: pitch, octave, duration, and a silent flag.
 */
public class Note {

    /**
     * Position in sequencer steps; MidiWriter multiplies it by 48 ticks, so step 4 lands at 192
     * ticks, one quarter note at its division.
     */
    private int startStep;
    private int duration;
    /**
     * MidiWriter writes pitch as a single byte.
     */
    private int pitch;
    private int octave;
    private boolean silent;
    private int velocity;

    /**
     * Creates a non-silent note with the default duration of 125.
     */
    public Note() {
        setDuration(125);
        setSilent(false);
    }
    public int getPitch() {
        return this.pitch;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public int getStartStep() {
        return startStep;
    }

    public void setStartStep(int startStep) {
        this.startStep = startStep;
    }

    public int getOctave() {
        return this.octave;
    }

    public void setOctave(int octave) {
        this.octave = octave;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setVelocity(int velocity) {
        this.velocity = velocity;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isSilent() {
        return this.silent;
    }

}
