// Stand-in for the pattern-lock view library, which no registry here serves: only what
// PatternLockSet and PatternLockUse call, written from those callers.
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {

    /**
     * The pattern as the ids of its dots in drawn order, a dot's id being row × dotCount + column.
     */
    public static String a(PatternLockView view, List<PatternLockView.Dot> pattern) {
        StringBuilder ids = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            ids.append(dot.row * view.getDotCount() + dot.column);
        }
        return ids.toString();
    }
}
