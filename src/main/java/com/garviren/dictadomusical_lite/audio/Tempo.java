package com.garviren.dictadomusical_lite.audio;

/**
 * Holds a timing value derived from a rate, along with program, voice and offset settings.
 */
public class Tempo {
    private float millisPerBeat;
    private int program;
    /**
     * Voice starts at 1 and offset at 0 unless set.
     */
    private int voice = 1;
    private int offset = 0;

    /**
     * Creates a tempo from the given rate, with program 0.
     *
     * @param bpm rate the timing value is derived from
     */
    public Tempo(float bpm) {
        setProgram(0);
        // Stores 1000 divided by the rate: 60 gives about 16.67 and 120 about 8.33; a rate of 0
        // gives Infinity.
        setMillisPerBeat(1000 / bpm);
    }

    private void setMillisPerBeat(float millisPerBeat) {
        this.millisPerBeat = millisPerBeat;
    }

    public int getProgram() {
        return this.program;
    }

    public void setProgram(int program) {
        this.program = program;
    }

    public int getVoice() {
        return this.voice;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public float getMillisPerBeat() {
        return this.millisPerBeat;
    }

    public void setVoice(int voice) {
        this.voice = voice;
    }
}
