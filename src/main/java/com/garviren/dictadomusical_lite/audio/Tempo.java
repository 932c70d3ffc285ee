package com.garviren.dictadomusical_lite.audio;

/**
 * Playback state of a dictation: the progress per note derived from the note count, the status
 * (4 playing, 3 paused, 2 stopped), and the duration and position in milliseconds.
 */
public class Tempo {
    private float progressPerNote;
    private int status;
    /**
     * Duration starts at 1 and position at 0 unless set.
     */
    private int duration = 1;
    private int position = 0;

    /**
     * Creates the state for the given number of notes, with status 0.
     *
     * @param noteCount number of notes the progress of 0 to 1000 is shared among
     */
    public Tempo(float noteCount) {
        setStatus(0);
        // Stores 1000 divided by the note count: 6 gives about 166.67 and 16 gives 62.5; a count
        // of 0 gives Infinity.
        setProgressPerNote(1000 / noteCount);
    }

    private void setProgressPerNote(float progressPerNote) {
        this.progressPerNote = progressPerNote;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public float getProgressPerNote() {
        return this.progressPerNote;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
