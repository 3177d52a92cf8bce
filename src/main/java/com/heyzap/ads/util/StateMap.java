/*
 * Holds one state per ad unit, created lazily by the factory, and remembers which stored states a
 * reset should keep.
 */
package com.heyzap.ads.util;

import com.google.common.base.Supplier;
import com.heyzap.internal.Constants.AdUnit;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * One state a unit, made by the factory when a unit has none.
 */
public class StateMap<T> {
    private final Supplier<T> factory;
    private final Map<AdUnit, T> states = new EnumMap<>(AdUnit.class);
    // Units whose state has not been through a fetch yet.
    private final Set<AdUnit> unfetched = EnumSet.noneOf(AdUnit.class);

    public StateMap(Supplier<T> factory) {
        this.factory = factory;
    }

    public synchronized T get(AdUnit unit) {
        T state = states.get(unit);
        if (state == null) {
            state = factory.get();
            put(unit, state);
        }
        return state;
    }

    public synchronized void put(AdUnit unit, T state) {
        states.put(unit, state);
        unfetched.add(unit);
    }

    /**
     * Starts a fetch of the unit: a state that has been through a fetch already gives way to a
     * fresh one, while one that hasn't is kept, since its future may have been handed out.
     */
    public synchronized void reset(AdUnit unit) {
        // Example: get stores A through put, which marks it; the first reset unmarks A and keeps
        // it; a second reset stores a fresh B without marking it, so a third reset replaces B too.
        if (!unfetched.remove(unit)) {
            states.put(unit, factory.get());
        }
    }
}
