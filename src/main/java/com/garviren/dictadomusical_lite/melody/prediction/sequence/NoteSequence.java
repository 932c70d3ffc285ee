package com.garviren.dictadomusical_lite.melody.prediction.sequence;

import java.util.ArrayList;

/**
 * a collection of notes represented by an ArrayList of the Byte class
 */
public class NoteSequence {
    private ArrayList<Byte> notes;

    /**
     * class constructor
     * @param length int--the initial capacity of the sequence
     */
    public NoteSequence(int length) {
        setNotes(new ArrayList<>(length));
    }

    /**
     * @param list ArrayList&lt;Byte&gt;--a reference to an existing data structure for use
     */
    private void setNotes(ArrayList<Byte> list) {
        notes = list;
    }

    /**
     * Get the note from the sequence at an arbitrary position
     * @param i int--the position at which to get the note
     * @return int--the note at that position, or -1 past the end of the sequence
     */
    public int noteAt(int i) {
        // Only the upper bound is checked, so a negative i still throws IndexOutOfBoundsException
        // from ArrayList.get.
        if(i < size()) {
            return getNotes().get(i);
        } else {

            return -1;
        }
    }

    /**
     * @return ArrayList&lt;Byte&gt;--a reference to the underlying data structure
     */
    public ArrayList<Byte> getNotes() {
        // The live list is returned, so changes made through it alter this sequence.
        return notes;
    }

    /**
     * Add a note to the sequence at the end
     * @param note the note to append
     */
    public void addNote(Byte note) {
        notes.add(note);
    }

    /**
     * @return the number of notes in the sequence
     */
    public int size() {
        return getNotes().size();
    }

    /**
     * Get the note from the sequence after an arbitrary position
     * @param i int--the position at which to get the next note
     * @return int--the following note, or -1 past the end of the sequence
     */
    public int nextNoteAt(int i) {
        // The last note has no successor, so nextNoteAt(size() - 1) returns -1.
        return noteAt(i + 1);
    }
}
