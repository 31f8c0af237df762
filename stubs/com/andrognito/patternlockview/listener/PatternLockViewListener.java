// Stand-in for the pattern-lock view library, which no registry here serves: only what
// PatternLockSet and PatternLockUse call, written from those callers.
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

/**
 * Told of a drawing on a {@link PatternLockView}: started, grown, completed and cleared.
 */
public interface PatternLockViewListener {

    /** A drag has started. */
    void a();

    /** The pattern has grown by a dot. */
    void a(List<PatternLockView.Dot> progressPattern);

    /** The pattern was cleared. */
    void b();

    /** The finger lifted with at least one dot drawn. */
    void b(List<PatternLockView.Dot> pattern);
}
