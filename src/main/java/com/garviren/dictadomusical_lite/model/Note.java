package com.garviren.dictadomusical_lite.model;

/**
 * A single note in a generated sequence: its pitch, the pitch the user answers with, duration,
 * and a flag for the note the user holds.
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
    private int userPitch;
    private boolean selected;
    private int velocity;

    /**
     * Creates an unselected note with the default duration of 125.
     */
    public Note() {
        setDuration(125);
        setSelected(false);
    }
    public int getPitch() {
        return this.pitch;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getStartStep() {
        return startStep;
    }

    public void setStartStep(int startStep) {
        this.startStep = startStep;
    }

    public int getUserPitch() {
        return this.userPitch;
    }

    public void setUserPitch(int userPitch) {
        this.userPitch = userPitch;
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

    public boolean isSelected() {
        return this.selected;
    }

}
