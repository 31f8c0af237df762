// Stand-in for the pattern-lock view library's reactive part, which no registry here serves:
// RxJava Observables of a PatternLockView's events.
package com.andrognito.a;

import com.andrognito.a.a.b;
import com.andrognito.a.a.c;
import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class a_2 {

    /** One event for each start, progress, completion and clearing of the pattern. */
    public static Observable<c> a(final PatternLockView view) {
        return Observable.create(new ObservableOnSubscribe<c>() {
            @Override
            public void subscribe(final ObservableEmitter<c> emitter) {
                view.a(new PatternLockViewListener() {
                    @Override
                    public void a() {
                        emitter.onNext(new c(0, null));
                    }

                    @Override
                    public void a(List<PatternLockView.Dot> progressPattern) {
                        emitter.onNext(new c(1, progressPattern));
                    }

                    @Override
                    public void b() {
                        emitter.onNext(new c(3, null));
                    }

                    @Override
                    public void b(List<PatternLockView.Dot> pattern) {
                        emitter.onNext(new c(2, pattern));
                    }
                });
            }
        });
    }

    /** One event for each completed pattern. */
    public static Observable<b> b(final PatternLockView view) {
        return a(view).filter(event -> event.b() == 2).map(event -> new b(event.a()));
    }
}
