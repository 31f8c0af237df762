// Stand-in for the pattern-lock view library's reactive part, which no registry here serves.
package com.andrognito.a.a;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

/**
 * A change to the pattern: 0 started, 1 progress, 2 complete, 3 cleared.
 */
public class c extends a_2 {

    private final int type;

    public c(int type, List<PatternLockView.Dot> pattern) {
        super(pattern);
        this.type = type;
    }

    public int b() {
        return type;
    }
}
