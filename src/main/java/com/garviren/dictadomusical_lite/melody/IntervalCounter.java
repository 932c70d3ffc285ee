/*
 * Rate-limits a trigger: start sets a cap and a spacing, and shouldTrigger passes only under the
 * cap and at least gap positions past the last resumeAt position.
 */
package com.garviren.dictadomusical_lite.melody;

class IntervalCounter
{
    private int active;
    private int count;
    private int interval;
    private int gap;

    public IntervalCounter()
    {
    }

    private int getActive()
    {
        return active;
    }

    private int getCount()
    {
        return count;
    }

    private void setActive(int active)
    {
        this.active = active;
    }

    private void setCount(int count)
    {
        this.count = count;
    }

    public void start(int limit, int seqRange)
    {
        setCount(0);
        interval = limit;
        // Limit 3 and range 12 give gap (12-6)/3 = 2; limit 0 skips the division and uses the
        // whole range.
        gap = limit > 0 ? (seqRange - limit * 2) / limit : seqRange;
        setActive(1);
    }

    public boolean shouldTrigger(int i)
    {
        // The count rises on every call, passing or not, so only the first limit-1 calls can pass.
        setCount(getCount() + 1);
        // se l'intervallo è minore al limite minimo di intervallo e passato abbastanza tempo dall'ultimo intervallo
        return getCount() < interval && i >= getActive() + gap;
    }

    public void resumeAt(int i)
    {
        setActive(i);
    }

}
