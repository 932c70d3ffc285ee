/*
 * Builds one melody as a list of Note entries by driving the melody generator: update must run
 * first to pass settings, then generate takes a start index and one index per note. Each index
 * comes from a fold back to an earlier index, from adjusting a flat contour or from a free choice,
 * and is stored as a note value and fed into the match table before the flatness and fold checks
 * run.
 */
package com.garviren.dictadomusical_lite.melody;

import com.garviren.dictadomusical_lite.model.Note;
import com.garviren.dictadomusical_lite.model.Settings;

import java.util.ArrayList;

public class NoteSequencer
{
    private ArrayList<Note> entries;
    private Note current;
    private final MelodyGenerator generator;
    /**
     * While any of these is still -1, update does not clear the generator's history.
     */
    private int lastRoot = -1;
    private int lastMode = -1;
    private int lastRandom = -1;

    public NoteSequencer()
    {
        generator = new MelodyGenerator();
    }

    /**
     * Start step and velocity are always 4. The user pitch receives the caller's scaleValue
     * unchanged.
     */
    private Note makeEntry(int pitch, int scaleValue)
    {
        Note entry = new Note();
        entry.setPitch(pitch);
        entry.setStartStep(4);
        entry.setUserPitch(scaleValue);
        entry.setVelocity(4);
        return entry;
    }

    /**
     * The differences sum to pitchIndex(index) - pitchIndex(index-2), so 5, 7, 5 counts as stable,
     * as does 5, 5, 5.
     */
    private boolean isStable(int index)
    {
        int slope = pitchIndex(index) - pitchIndex(index - 1) + (pitchIndex(index - 1) - pitchIndex(index - 2));
        return slope == 0;
    }

    /**
     * Fires only when size mod tolerance is at least tolerance-1: with 4, at sizes 7, 11, 15 and
     * so on. Example size 7: entries 0-2 are compared with 4-6; if all match, the newest entry
     * takes entry 3's pitch, after updateProbabilities has already seen it, and the index from
     * findFoldStart is returned, else -1.
     */
    private int tryFold(int tolerance)
    {
        int size = entries.size();
        int quotient = size / tolerance;
        int modulus = size % tolerance;
        int refPitch = -1;
        if (quotient > 0 && modulus > tolerance - 2)
        {
            int anchorIndex = -1;
            boolean stableMatch = false;
            for (int i = 0; i < modulus; i++)
            {
                anchorIndex = (quotient - 1) * tolerance + i;
                if (entries.get(anchorIndex).getPitch() == entries.get(anchorIndex
                        + tolerance).getPitch())
                {
                    stableMatch = true;
                } else
                {
                    stableMatch = false;
                    break;
                }
            }
            if (stableMatch)
            {
                refPitch = findFoldStart(anchorIndex, tolerance);
                entries.get(anchorIndex + tolerance).setPitch(entries.get(anchorIndex + 1).getPitch());
            }
        }
        return refPitch;
    }

    /**
     * Scans back at most tolerance-2 entries for the first pitch unlike the one after anchor,
     * defaulting to anchor; a note outside the scale gives -1, which generate treats as no fold.
     */
    private int findFoldStart(int anchor, int tolerance)
    {
        int limit = tolerance - 2;
        int refPitch = entries.get(anchor + 1).getPitch();
        int start = anchor;
        for (int i = anchor - 1; i >= anchor - limit; i--)
        {
            if (entries.get(i).getPitch() != refPitch)
            {
                start = i;
                break;
            }
        }
        return pitchIndex(start);
    }

    private int pitchIndex(int i)
    {
        return generator.lookupScaleIndex(entries.get(i).getPitch());
    }

    public ArrayList<Note> generate()
    {
        int selected = generator.start();
        entries = new ArrayList<>(generator.getPitchCount());
        // Every entry records this start note as its user pitch.
        byte extScale = generator.pitchAt(selected);
        boolean isStable = false;
        int fold = -1;
        for (int i = 0; i < generator.getPitchCount(); i++)
        {
            if (fold > -1)
                selected = fold;
            else if (isStable)
                selected = generator.adjustPitch(selected, i);
            else
                selected = generator.choosePitch(selected, i);
            byte val = generator.pitchAt(selected);
            current = makeEntry(val, extScale);
            entries.add(current);
            generator.updateProbabilities(i, val);
            // Flatness needs three entries, so it is first tested at i = 2.
            if (i > 1)
                isStable = isStable(i);
            fold = tryFold(4);
        }
        generator.resetSequence();
        return entries;
    }

    public void update(Settings newSettings)
    {
        boolean resetMemory = lastRoot > -1 && lastMode > -1 && lastRandom > -1
                && (lastRoot != newSettings.getTone() || lastMode != newSettings.getScaleIndex()
                || lastRandom != newSettings.getRandom());
        lastRoot = newSettings.getTone();
        lastMode = newSettings.getScaleIndex();
        lastRandom = newSettings.getRandom();
        generator.configure(newSettings, resetMemory);
    }
}
