package com.andrognito.a.a;

import com.andrognito.patternlockview.PatternLockView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for pattern events. It keeps the dot list it is given, without copying it.
 */
public abstract class a_2 {

    protected List<PatternLockView.Dot> a;

    protected a_2(List<PatternLockView.Dot> dots) {
        this.a = dots;
    }

    /**
     * @return A copy of the list of {@link PatternLockView.Dot} that represents the drawn pattern.
     */
    public List<PatternLockView.Dot> a() {
        // Hands back a new list on every call. A null list gives an empty one, so callers never
        // get null.
        return a == null ? new ArrayList<PatternLockView.Dot>() : new ArrayList<>(a);
    }
}
