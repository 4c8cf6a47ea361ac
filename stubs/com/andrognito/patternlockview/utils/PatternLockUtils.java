/*
 * Stand-in for the unserved com.andrognito:patternlockview library: turns a drawn pattern into the
 * string the app saves and compares.
 */
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {
    /**
     * Each dot as its index row * 3 + column, in drawing order, e.g. "0124"; no dots gives "".
     */
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        StringBuilder result = new StringBuilder();
        if (pattern != null) {
            for (PatternLockView.Dot dot : pattern) {
                result.append(dot.getRow() * 3 + dot.getColumn());
            }
        }
        return result.toString();
    }
}
