/*
 * Tracks the direction of travel and decides when it should turn: reset and updateDirection open a
 * window at a position with a given length, and shouldSwitch compares the span of indices visited
 * so far with the span expected by the current position. distanceToEdge counts steps to either end
 * of the scale.
 */
package com.garviren.dictadomusical_lite.melody;

import com.garviren.dictadomusical_lite.exercise.IntRange;

class RangeTracker
{
    private int direction;
    private int limit;
    private int span;
    private int offset;
    private IntRange history;
    private int steps;

    public RangeTracker()
    {
    }

    private void updateLimit(int seqRange)
    {
        // Half the smaller of note count and scale size, rounded up: 10 notes on a 22-note scale
        // give 5.
        limit = (int) Math.ceil(0.5d * (double) Math.min(span, seqRange));
    }

    private int getOffset()
    {
        return offset;
    }

    /**
     * Past the window that opened at steps and lasts offset positions.
     */
    private boolean exceedsWindow(int i)
    {
        return i > getSteps() + getOffset();
    }

    private int getSteps()
    {
        return steps;
    }

    private int clampToHistory(int i)
    {
        if (i > history.getEnd())
            history.setEnd(i);
        if (i < history.getStart())
            history.setStart(i);
        return history.length();
    }

    public int getDirection()
    {
        return direction;
    }

    private void setDirection(int direction)
    {
        this.direction = direction;
    }

    private void setOffset(int offset)
    {
        this.offset = offset;
    }

    private void setSteps(int steps)
    {
        this.steps = steps;
    }

    public int distanceToEdge(int dir, int i, int seqRange)
    {
        int distance = 0;
        if (dir == 1)
        {
            // Any dir other than 1 counts steps to index 0; size 22, index 17: 4 up, 17 down.
            distance = (seqRange - i - 1);
        } else
        {
            distance = i;
        }
        return distance;
    }

    public void updateDirection(int i, int start)
    {
        if (getDirection() == 1)
        {
            setDirection(-1);
        } else
        {
            setDirection(1);
        }
        setOffset(start);
        setSteps(i);
    }

    public void reset(int start, int dir, int startIndex, int i, int seqRange)
    {
        setOffset(start);
        span = i;
        updateLimit(seqRange);
        setDirection(dir);
        setSteps(1);
        history = new IntRange(startIndex, startIndex);
    }

    public boolean shouldSwitch(int i, int midIndex, double stepValue)
    {
        int distance = clampToHistory(midIndex);
        // Integer division truncates before ceil: position 3, limit 5, span 10 give 4*5/10 = 2.
        int threshold = (int) Math.ceil((i + 1) * limit / span);
        boolean changes = false;
        int carryFlag = 0;
        int movement = stepValue > 0 ? -1 : 1;
        // When the visited span lags, turn only if movement, down for a positive stepValue,
        // opposes the direction; otherwise carryFlag stops window expiry from forcing a turn.
        if (threshold > distance)
        {
            int movedIn = movement;
            if (movedIn != getDirection())
            {
                changes = true;
            } else carryFlag = 1;
        }
        boolean exceeds = exceedsWindow(i);
        if (exceeds && !changes && carryFlag == 0)
        {
            changes = true;
        }
        return changes;
    }
}
