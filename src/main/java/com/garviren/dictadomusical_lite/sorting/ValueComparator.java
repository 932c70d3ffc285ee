/*
 * Orders Note objects by ascending weight, with equal weights comparing as 0; compare casts both
 * arguments to Note, so any other type throws ClassCastException.
 */
package com.garviren.dictadomusical_lite.sorting;

import com.garviren.dictadomusical_lite.melody.generator.Note;

import java.util.Comparator;

public class ValueComparator implements Comparator
{


    public int compareValues(final Note a, final Note b)
    {
        if (a.getWeight() > b.getWeight())
        {
            return 1;
        } else if (a.getWeight() < b.getWeight())
        {
            return -1;
        } else
        {
            return 0;
        }
    }

    @Override
    public int compare(final Object lhs, final Object rhs)
    {
        return compareValues((Note) lhs, (Note) rhs);
    }
}
