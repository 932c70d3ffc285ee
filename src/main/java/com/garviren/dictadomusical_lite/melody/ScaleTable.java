/*
 * Lists a scale's notes over a fixed note range and maps between scale index and note value. The
 * constructor rebuilds a static array shared by all instances and the static lookups, so the
 * latest instance wins; only rootIndex is per instance.
 */
package com.garviren.dictadomusical_lite.melody;

import com.garviren.dictadomusical_lite.data.Constants;

public class ScaleTable
{
    private static Byte[] scale;
    private int rootIndex;

    public ScaleTable(int index, int tone)
    {
        buildScale(index, tone);
    }

    private void buildScale(int index, int tone)
    {
        // The first pass counts notes from FIRST_NOTE to 83 whose pitch class is a degree shifted
        // by tone, the second fills the array; the root is the first kept note with pitch class
        // equal to tone, else -1.
        setRootIndex(-1);
        int ind = 0;
        for (byte i = Constants.FIRST_NOTE; i < 84; i++)
        {
            int pitch = i % 12;
            for (int t = 0; t < Constants.SCALES[index].length; t++)
            {
                if ((Constants.SCALES[index][t] + tone) % 12 == pitch)
                {
                    ind++;
                    break;
                }
            }
        }
        scale = new Byte[ind];
        ind = 0;
        for (byte i = Constants.FIRST_NOTE; i < 84; i++)
        {
            int pitch = i % 12;
            for (int t = 0; t < Constants.SCALES[index].length; t++)
            {
                if ((Constants.SCALES[index][t] + tone) % 12 == pitch)
                {
                    scale[ind] = i;
                    if ((tone == pitch) && (getRootIndex() < 0))
                    {
                        setRootIndex(ind);
                    }
                    ind++;
                    break;
                }
            }
        }
    }

    public static boolean isInScale(int i)
    {
        // Checks only that i lies between the lowest and highest notes, not that it is in the
        // scale.
        return i >= scale[0] && i <= scale[scale.length - 1];
    }

    private static boolean inRange(int i)
    {
        return i >= 0 && i < scale.length;
    }

    public static Byte noteAt(int i)
    {
        if (!inRange(i))
            return 0;
        return scale[i];
    }

    public static int indexOf(int i)
    {
        // Negative input is returned unchanged; a value not in the scale gives -1.
        if (i < 0)
            return i;
        for (int ind = 0; ind < scale.length; ind++)
        {
            if (scale[ind] == i)
                return ind;
        }
        return -1;
    }

    public int size()
    {
        return scale.length;
    }

    public int getRootIndex()
    {
        return rootIndex;
    }

    private void setRootIndex(int rootIndex)
    {
        this.rootIndex = rootIndex;
    }

}
