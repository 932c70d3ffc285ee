/*
 * Chooses the scale index of each melody note from random draws, the current direction of travel
 * and a table of pitches matched against earlier sequences. configure must run before start, which
 * seeds the picker, interval counter, range tracker and step counter and returns the first index.
 * Later notes come from choosePitch or adjustPitch, updateProbabilities runs after every note, and
 * resetSequence ends the melody. Bounds holds the room toward each scale edge, capped at
 * threshold, and that room minus the matches on that side.
 */
package com.garviren.dictadomusical_lite.melody;

import com.garviren.dictadomusical_lite.data.Constants;
import com.garviren.dictadomusical_lite.melody.prediction.sequence.SequenceHistory;
import com.garviren.dictadomusical_lite.matching.MatchCandidate;
import com.garviren.dictadomusical_lite.matching.MatchTable;
import com.garviren.dictadomusical_lite.model.Settings;

import java.util.ArrayList;

class MelodyGenerator
{
    private final SequenceHistory sequencer; // track history
    private final RandomPicker picker;
    private final RangeTracker range;
    private final IntervalCounter intervals;
    private final MatchTable weights;
    private final Bounds bounds;


    private ScaleTable scaleTable;
    private StepCounter stepCounter;
    private Settings settings; // app settings
    /**
     * Largest jump size, drawn in start from the secondary table, so between 2 and 7.
     */
    private int threshold;

    public MelodyGenerator()
    {
        sequencer = new SequenceHistory();
        picker = new RandomPicker();
        range = new RangeTracker();
        intervals = new IntervalCounter();
        weights = new MatchTable();
        bounds = new Bounds();
    }

    /**
     * Bounds must already describe the current pitch; the fallback rules apply only when a switch
     * is due and there is room behind.
     */
    private int chooseMode(boolean isExceeding)
    {
        int mode = 0;
        if (isExceeding && bounds.upperLimit > 0)
        {
            mode = selectFallbackMode(bounds);
        } else
        {
            mode = selectMode(bounds);
        }
        return mode;
    }

    private void setScaleTable(ScaleTable scaleTable)
    {
        this.scaleTable = scaleTable;
    }

    private boolean containsPitch(int i, ArrayList<MatchCandidate> scaleArray)
    {
        boolean found = false;
        for (MatchCandidate candidate : scaleArray)
        {
            if (candidate.getPitch() == i)
            {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Walks up to distance steps from start toward the bucket's first pitch and returns the
     * pickIndex-th pitch, counting from 0, that is not in the bucket. Example: start 10, distance
     * 3, bucket {11}, pickIndex 1: 11 is skipped, 12 is free 0, 13 is free 1 and is returned. An
     * empty bucket steps pickIndex+1 in the current direction; a walk that runs out returns start.
     */
    private int findNearbyPitch(int start, int distance)
    {
        int pickable = 0;
        int i = 0;
        boolean upward = false;
        int target = 0;
        int pickIndex = 0;
        ArrayList<MatchCandidate> bucket = weights.matchesAt(range.getDirection());
        if (distance - bucket.size() < 0)
            pickable = 0;
        else
            pickable = distance - bucket.size();
        pickIndex = randomIndex(pickable);
        i = start;
        if (bucket.size() != 0)
        {
            if (bucket.get(0).getPitch() > i)
                upward = true;
            else
                upward = false;
            target = i;
            // counts the free pitches passed so far
            int free = -1;
            for (int j = 0; j < distance; j++)
            {
                if (upward)
                    target++;
                else
                    target--;
                if (!containsPitch(target, bucket))
                {
                    free++;
                    if (free == pickIndex)
                        return target;
                }
            }
        } else
            i = start + range.getDirection() * (pickIndex + 1);
        return i;
    }

    /**
     * Flips the range direction and opens a new window at pos whose length is drawn from the
     * primary table.
     */
    private void recordPitch(int pos)
    {
        int dist = picker.pickFromPrimary(settings.getRandom() + 1);
        range.updateDirection(pos, dist);
    }

    /**
     * Lower means the current direction, upper the opposite. Returns 0 when unmatched room lies
     * ahead, 1 when it lies only behind, 2 when both sides have room but none unmatched, 3 at the
     * edge ahead with none unmatched behind, 4 when matched room lies ahead and the edge is
     * behind.
     */
    private int selectMode(Bounds b)
    {
        int condition = 1;
        if (b.lowerLimit > 0)
        {
            if (b.lowerDistance < 1)
            {
                if (b.upperLimit > 0)
                {
                    if (b.upperDistance <= 0)
                        condition = 2;
                } else
                    condition = 4;
            } else
                condition = 0;
        } else
        {
            if (b.upperDistance <= 0)
                condition = 3;
            else
                condition = 1;
        }
        return condition;
    }

    /**
     * Both branches test the current direction: true when the room ahead exceeds threshold, which
     * keeps a threshold+1 jump inside the scale.
     */
    private boolean canMoveUpward(int pitch)
    {
        if (range.getDirection() == 1)
        {
            if (range.distanceToEdge(1, pitch, scaleTable.size()) - threshold > 0)
                return true;
            else
                return false;
        } else
        {
            if (range.distanceToEdge(-1, pitch, scaleTable.size()) - threshold > 0)
                return true;
            else
                return false;
        }
    }

    /**
     * Prefers turning around (1) while unmatched room lies behind, else 0 if unmatched room lies
     * ahead, else 3.
     */
    private int selectFallbackMode(Bounds
                                           b)
    {
        return b.upperDistance < 1
                ? (b.lowerLimit > 0 && b.lowerDistance > 0 ? 0 : 3)
                : 1;
    }

    /**
     * Tests the room behind; callers flip with recordPitch before jumping so the jump goes that
     * way.
     */
    private boolean canMoveDownward(int pitch)
    {
        if (range.getDirection() == 1)
        {
            if (range.distanceToEdge(-1, pitch, scaleTable.size()) - threshold > 0)
                return true;
            else
                return false;
        } else
        {
            if (range.distanceToEdge(1, pitch, scaleTable.size()) - threshold > 0)
                return true;
            else
                return false;
        }
    }

    /**
     * With threshold 3 and direction -1, 10 becomes 6; the canMove checks need room of at least 4
     * for that, so index 4 lands on 0 at worst.
     */
    private int offsetByThreshold(int pitch)
    {
        return pitch + (threshold + 1) * range.getDirection();
    }

    /**
     * A random draw through the engine's pitch table, not a check of stored data.
     */
    private boolean hasCandidates()
    {
        return picker.pickIndex() > 0;
    }

    private int randomIndex(int distance)
    {
        return picker.pickScaled(distance);
    }

    private boolean hasMoreCandidates()
    {
        return picker.pickAlternate() > 0;
    }

    private ScaleTable getScaleTable()
    {
        return scaleTable;
    }

    private void setThreshold(int threshold)
    {
        this.threshold = threshold;
    }

    private int getThreshold()
    {
        return threshold;
    }

    /**
     * Used while the recent contour is flat: steps toward the edge ahead by lowerLimit minus a
     * random pick when there is room, else turns and jumps if the room behind allows, else keeps
     * input.
     */
    public int adjustPitch(int input, int pos)
    {
        stepCounter.advance(input);
        bounds.update(input, scaleTable.size());
        if (bounds.lowerLimit > 0)
        {
            int distance = bounds.lowerLimit - randomIndex(bounds.lowerLimit);
            if (range.getDirection() == 1)
                input += distance;
            else
                input -= distance;
        } else if (canMoveDownward(input))
        {
            recordPitch(pos);
            input = offsetByThreshold(input);
        }
        return input;
    }

    public Byte pitchAt(int i)
    {
        return ScaleTable.noteAt(i);
    }

    public void resetSequence()
    {
        sequencer.commitCurrent();
    }

    /**
     * Rebuilds the match table from scratch after appending ext, matching position idx for every
     * index below sequencer.count().
     */
    public void updateProbabilities(int idx, byte ext)
    {
        weights.clear();
        sequencer.getCurrent().addNote(ext);
        for (int i = 0; i < sequencer.count(); i++)
        {
            weights.findMatches(sequencer, i, idx, settings.getNumNotes());
        }
    }

    public void configure(Settings settings, boolean clear)
    {
        if (clear)
        {
            sequencer.clear();
        }
        this.settings = settings;
        // ScaleTable holds its notes in a static array, so this also changes what pitchAt and
        // lookupScaleIndex read.
        this.setScaleTable(new ScaleTable(settings.getScaleIndex(), settings.getTone()));
        // getRandom()+1 selects a row of the picker's five-row tables here and in start, so
        // getRandom must lie in 0..4.
        picker.initialize(settings.getRandom() + 1);
    }

    public int start()
    {
        // iniziamo a generare la sequenza:
        setThreshold(picker.pickFromTable(settings.getRandom() + 1));
        picker.reseed(getThreshold() + 1, settings.getRandom() + 1);
        intervals.start(picker.computeLimit(settings.getRandom() + 1, settings.getNumNotes()), settings.getNumNotes());
        // Octave times the scale's degree count added to the root: 7 degrees, root index 3, octave
        // 2 give 3 + 14 = 17.
        int midIndex = getScaleTable().getRootIndex() + settings.getOctave() *
                Constants.SCALES[settings.getScaleIndex()].length;
        int dist = picker.pickFromPrimary(settings.getRandom() + 1);
        int dir = picker.compareRandom(midIndex, getScaleTable().size());
        range.reset(dist, dir, midIndex, settings.getNumNotes(), getScaleTable().size());
        this.sequencer.startSequence(getPitchCount());
        // stepCounter exists only from here, so adjustPitch and choosePitch need start to have
        // run.
        stepCounter = new StepCounter(midIndex, getScaleTable().size());
        return midIndex;
    }

    public int lookupScaleIndex(int pitch)
    {
        return ScaleTable.indexOf(pitch);
    }

    public int choosePitch(int i, int pos)
    {
        boolean candidatesPresent = hasCandidates();
        if (pos != 0)
        {
            // The interval counter is consulted, and so counts, only when the first draw succeeds;
            // a pass repeats the pitch and moves the spacing origin to pos.
            if (candidatesPresent && intervals.shouldTrigger(pos))
            {
                intervals.resumeAt(pos);
            } else
            {
                boolean isExtended = hasMoreCandidates();
                // stepCounter.advance runs on every pass through this branch; a switch counts only
                // with room behind.
                boolean isExceeding = range.shouldSwitch(pos, i, stepCounter.advance(i))
                        && range.distanceToEdge(-1 * range.getDirection(), i, scaleTable.size()) > 0;
                bounds.update(i, scaleTable.size());
                int mode = chooseMode(isExceeding);
                switch (mode)
                {
                    case 0:
                        i = findNearbyPitch(i, bounds.lowerLimit);
                        break;
                    case 1:
                        recordPitch(pos);
                        // Bounds were taken before the flip, so upperLimit is the room in what is
                        // now the current direction.
                        i = findNearbyPitch(i, bounds.upperLimit);
                        break;
                    case 2:
                        if (isExtended && canMoveUpward(i))
                        {
                            i = offsetByThreshold(i);
                        } else if (isExtended && canMoveDownward(i))
                        {
                            recordPitch(pos);
                            i = offsetByThreshold(i);
                        } else
                        {
                            // Takes the side whose matches total lower, the current side on a tie;
                            // bestMatchPitch reads the old direction before recordPitch flips it.
                            double midPitch = weights.matchTotalScores(range.getDirection());
                            if (weights.matchTotalScores(-1 * range.getDirection()) < midPitch)
                            {
                                i = weights.bestMatchPitch(-1 * range.getDirection());
                                recordPitch(pos);
                            } else
                                i = weights.bestMatchPitch(range.getDirection());
                        }
                        break;
                    case 3:
                        recordPitch(pos);
                        if (isExtended && canMoveUpward(i))
                        {
                            i = offsetByThreshold(i);
                        } else
                            i = weights.bestMatchPitch(range.getDirection());
                        break;
                    default:
                        if (isExtended && canMoveUpward(i))
                        {
                            i = offsetByThreshold(i);
                        } else
                            i = weights.bestMatchPitch(range.getDirection());
                        break;
                }
            }
        }
        return i;
    }

    public int getPitchCount()
    {
        return settings.getNumNotes();
    }

    // distances to the scale edges in both directions, capped at the threshold
    class Bounds
    {
        private int lowerLimit;
        private int upperLimit;
        private int lowerDistance;
        private int upperDistance;

        /**
         * Example: index 2, direction -1, threshold 3 give lowerLimit 2; with 2 matches below,
         * lowerDistance is 0.
         */
        void update(int i, int scaleSize)
        {
            int dist = range.distanceToEdge(range.getDirection(), i, scaleSize);
            lowerLimit = dist >= threshold ? threshold : dist;
            lowerDistance = lowerLimit - weights.countMatches(range.getDirection());
            dist = range.distanceToEdge(-1 * range.getDirection(), i, scaleSize);
            upperLimit = dist >= threshold ? threshold : dist;
            upperDistance = upperLimit - weights.countMatches(-1 * range.getDirection());
        }
    }
}
