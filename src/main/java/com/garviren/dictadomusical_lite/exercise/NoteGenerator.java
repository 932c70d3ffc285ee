/*
 * Picks the generator from the settings' scale index: above 0 goes to NoteSequencer, otherwise to
 * SongGenerator. configure stores the index and passes the settings to only the chosen generator,
 * so generate uses the generator that was last configured. Before any configure the index is 0,
 * and the phrase generator is used.
 */
package com.garviren.dictadomusical_lite.exercise;

import com.garviren.dictadomusical_lite.melody.NoteSequencer;
import com.garviren.dictadomusical_lite.melody.generator.SongGenerator;
import com.garviren.dictadomusical_lite.model.Note;
import com.garviren.dictadomusical_lite.model.Settings;

import java.util.ArrayList;

/**
 * Routes note generation to either the weighted generator (scale-index > 0) or the phrase-based
 * generator (otherwise) based on the current settings.
 */
public class NoteGenerator {

    private int scaleIndex;
    private final NoteSequencer weightedGenerator;
    private final SongGenerator simpleGenerator;

    public NoteGenerator() {
        this.weightedGenerator = new NoteSequencer();
        this.simpleGenerator = new SongGenerator();
    }

    public ArrayList<Note> generate() {
        if (scaleIndex > 0) {
            return weightedGenerator.generate();
        } else {
            return simpleGenerator.generate();
        }
    }

    public void configure(Settings settings) {
        scaleIndex = settings.getScaleIndex();
        if (scaleIndex > 0) {
            weightedGenerator.update(settings);
        } else {
            simpleGenerator.addPhrase(settings);
        }
    }
}
