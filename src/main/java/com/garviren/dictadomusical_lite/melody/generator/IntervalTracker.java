/*
 * Keeps the melody's direction, 1 up or -1 down, and how many steps it has taken that way.
 * SongGenerator sets the limit and seeds the direction, then calls advance before each step.
 * advance turns the melody around at the pitch range's edges or when the run reaches the limit.
 */
package com.garviren.dictadomusical_lite.melody.generator;

import com.garviren.dictadomusical_lite.data.Constants;

class IntervalTracker {
    private int direction;
    private int repetitions;
    private int limit;

    public IntervalTracker() {

    }
    private void setDirection(int direction) { this.direction = direction; }
    private boolean isAtLimit() { return repetitions >= limit; }
    private boolean canGoUp(int i, int j) { return j + i < Constants.PITCH_COUNT; }
    private boolean canGoDown(int i, int j) {
        return j - i >= 0;
    }

    public int getDirection() {
        return direction;
    }
    public void updateDirection(int previousPitch, int nextPitch) {
        if(previousPitch > 0 && nextPitch < previousPitch)
            setDirection(-1);
        else
            setDirection(1);
    }
    /**
     * The limit shrinks as i and d grow: i = 3, j = 8, d = 0.05 gives (0.3 + 0.25 + 0.05) * 8 =
     * 4.8, cut to 4, so limit = 4.
     */
    public void setLimit(int i, int j, double d) {
        double d1 = i, d2 = j;
        limit = j - (int)((d1 * 0.10 + 0.25 + d) * d2);
    }
    /**
     * At the limit, a turn needs room the other way plus either k == 0 or no room this way; a turn
     * resets repetitions to 1.
     */
    public void advance(int j, int i, int k) {
        boolean flag = false;
        if(isAtLimit()) {
            if(getDirection() == 1) {
                if(canGoDown(j, i) && (k == 0 || !canGoUp(j, i))) {
                    setDirection(-1);
                    flag = true;
                }
            }
            else if(getDirection() == -1 && canGoUp(j, i) && (k == 0 || !canGoDown(j, i))) {
                setDirection(1);
                flag = true;
            }
        }
        else {
            if(getDirection() == 1) {
                if(!canGoUp(j, i)) {
                    setDirection(-1);
                    flag = true;
                }
            }
            else if(getDirection() == -1 && !canGoDown(j, i)) {
                setDirection(1);
                flag = true;
            }
        }
        if(!flag) {
            repetitions++;
        } else {
            repetitions = 1;
        }
    }
}
