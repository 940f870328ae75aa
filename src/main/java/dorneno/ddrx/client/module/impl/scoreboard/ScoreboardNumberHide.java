/*
 * Decides whether scoreboard score numbers are hidden. They are always hidden when showNumbers is
 * false, and otherwise only when smart hiding is on and the scores form the plain enumeration
 * 0..n-1.
 */
package dorneno.ddrx.client.module.impl.scoreboard;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ScoreboardNumberHide {
    private ScoreboardNumberHide() {}

    public static boolean shouldHideNumbers(boolean showNumbers, boolean smartNumberHide, Collection<Integer> scores) {
        if (!showNumbers) {
            return true;
        }
        if (!smartNumberHide) {
            return false;
        }
        return isFillerEnumeration(scores);
    }

    /** True when the scores are exactly the distinct values {@code 0..n-1}, i.e. a plain line enumeration. */
    public static boolean isFillerEnumeration(Collection<Integer> scores) {
        int n = scores.size();
        // Fewer than two scores never count, so a lone score of 0 stays shown.
        if (n < 2) {
            return false;
        }
        Set<Integer> unique = new HashSet<>(n);
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int value : scores) {
            if (!unique.add(value)) {
                return false;
            }
            if (value < min) {
                min = value;
            }
            if (value > max) {
                max = value;
            }
        }
        // n distinct values with minimum 0 and maximum n-1 must be exactly 0..n-1, e.g. {2,0,1} is
        // true and {0,1,3} is false.
        return min == 0 && max == n - 1;
    }
}
