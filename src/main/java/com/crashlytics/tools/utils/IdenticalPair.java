/*
 * Pair whose two elements share one type and so can be swapped; the factories build it in the
 * given or reversed order, and cloneSwapped returns a new pair with the elements exchanged.
 */
package com.crashlytics.tools.utils;

public class IdenticalPair<A> extends Pair<A, A> {
    public IdenticalPair(A fst, A snd) {
        super(fst, snd);
    }

    public static <A> IdenticalPair<A> identicalPairOf(A fst, A snd) {
        return new IdenticalPair<A>(fst, snd);
    }
    
    public static <A> IdenticalPair<A> identicalPairOf(A fst, A snd, boolean reversed) {
    	return reversed ? new IdenticalPair<A>(snd, fst) : new IdenticalPair<A>(fst, snd);
    }

    public IdenticalPair<A> cloneSwapped() {
        return new IdenticalPair<A>(snd, fst);
    }
}
