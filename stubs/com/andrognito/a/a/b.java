// Stand-in for the pattern-lock view library's reactive part, which no registry here serves.
package com.andrognito.a.a;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

/**
 * A completed pattern.
 */
public class b extends a_2 {

    public b(List<PatternLockView.Dot> pattern) {
        super(pattern);
    }
}
