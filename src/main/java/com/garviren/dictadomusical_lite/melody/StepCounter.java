package com.garviren.dictadomusical_lite.melody;

class StepCounter
{
    private int pivot;
    private double position;
    private double upStep;
    private double downStep;

    /**
     * Example: midPoint 7 and seqRange 22 give upStep 100/14 ≈ 7.14 and downStep 100/7 ≈ 14.29. A
     * midPoint of 0 or seqRange-1 makes a step Infinity.
     */
    public StepCounter(int midPoint, int seqRange)
    {
        init(midPoint, seqRange);
    }

    private void init(int midPoint, int seqRange)
    {
        pivot = midPoint;
        position = 0;
        // ste per scala sopra la nota centrale
        upStep = 100.0d / (double) (seqRange - midPoint - 1);
        // ste per scala sotto a partire al contrario dalla nota centrale
        downStep = 100.0d / (double) midPoint;
    }

    /**
     * Cumulative. Indices above the pivot add upStep, indices below subtract downStep, and the
     * pivot itself leaves position unchanged.
     */
    public double advance(int i)
    {
        if (i > pivot)
            position = position + upStep;
        else if (i < pivot)
            position = position - downStep;
        return position;
    }

}
