/*
 * A Note tracking the current measure: its beat count is length per scale entry scaled by 1.15 -
 * 0.15 * offset, at least 1.
 */
package com.garviren.dictadomusical_lite.melody.generator;

public class MeasureNote extends Note {
    private MeasureNote() {

    }
    public MeasureNote(int offset, int j, int k) {
        this();
        double d = offset;
        double d1 = j, d2 = k;
        int duration = (int) Math.round(d1 / d2 * (1.15 - d * 0.15));
        if(duration <= 0)
            duration = 1;
        setBeatCount(duration);
    }
    public void setPitchAndRepeats(int pitch, int repeats) {
        setPitch(pitch);
        setRepeats(repeats);
    }
}
