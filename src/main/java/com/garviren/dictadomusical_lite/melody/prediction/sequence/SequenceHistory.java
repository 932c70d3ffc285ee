package com.garviren.dictadomusical_lite.melody.prediction.sequence;

import java.util.ArrayList;

/**
 * This class holds the sequence currently being built
 * along with a list of finished sequences
 */
public class SequenceHistory {
    /**
     * Null until startSequence is first called.
     */
    private NoteSequence current;
    private ArrayList<NoteSequence> sequences;

    /**
     * the class constructor
     */
    public SequenceHistory() {
        setSequences(new ArrayList<>(30));
    }

    /**
     * @param seq the reference to a new current sequence to be built
     */
    private void setCurrent(NoteSequence seq) {
        current = seq;
    }

    /**
     * @param list a reference to the ArrayList&lt;NoteSequence&gt; to work with
     */
    private void setSequences(ArrayList<NoteSequence> list) {
        sequences = list;
    }
    /**
     * Only the finished sequences are dropped; current stays as it is.
     */
    public void clear() { sequences.clear(); }

    /**
     * Create a new NoteSequence which will be used by the caller to
     * add notes by calling addNote(Byte note)
     * @param duration the initial capacity of the note sequence
     * @see #commitCurrent()
     */
    public void startSequence(int duration) {
        setCurrent(new NoteSequence(duration));
    }

    /**
     * @return int--the number of sequences cached
     */
    public int count() { return sequences.size(); }

    /**
     * Add the current NoteSequence to the end of the array list, not
     * allowing the count to exceed 30
     */
    public void commitCurrent() {
        // Evicting index 0 keeps oldest-first order, and every remaining sequence's index drops by
        // one. MatchTable scores candidates by that index.
        if(count() >= 30)
            getSequences().remove(0);
        // The reference itself is stored, so notes added to current afterwards also appear here
        // until startSequence replaces it.
        getSequences().add(getCurrent());
    }

    /**
     * @return NoteSequence -- a reference to the NoteSequence currently being built
     */
    public NoteSequence getCurrent() {
        return current;
    }

    /**
     * @return ArrayList&lt;NoteSequence&gt;--a reference to the underlying array of
     * completed sequences
     */
    public ArrayList<NoteSequence> getSequences() {
        return sequences;
    }
}
