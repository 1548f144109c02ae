/*
 * Compares two packed colors channel by channel, ignoring alpha; a channel that differs by exactly
 * the tolerance still matches.
 */
package org.melnotra.mag322remote;

import android.graphics.Color;

public class ColorMatcher
{
    // True when red, green and blue each differ by at most the tolerance
    public boolean isCloseMatch(int a, int b, int tolerance)
    {
        return Math.abs(Color.red(a) - Color.red(b)) <= tolerance
            && Math.abs(Color.green(a) - Color.green(b)) <= tolerance
            && Math.abs(Color.blue(a) - Color.blue(b)) <= tolerance;
    }
}
