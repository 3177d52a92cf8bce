/*
 * Copies the requested units into a fresh EnumSet; canSelect is true exactly when that copy is
 * non-empty.
 */
package com.heyzap.ads.util;

import com.heyzap.internal.Constants.AdUnit;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

public class TypeSelector {
    /**
     * A new set of the units, for the caller to narrow.
     */
    public Set<AdUnit> select(Collection<AdUnit> units) {
        Set<AdUnit> selected = EnumSet.noneOf(AdUnit.class);
        // An EnumSet keeps enum order, drops duplicates and rejects null elements with a
        // NullPointerException.
        selected.addAll(units);
        return selected;
    }

    public boolean canSelect(Collection<AdUnit> units) {
        return !select(units).isEmpty();
    }
}
