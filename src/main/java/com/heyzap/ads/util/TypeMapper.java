/*
 * Redirects ad units through a fixed map, and derives set and queue-key forms from the same
 * redirection.
 */
package com.heyzap.ads.util;

import com.heyzap.internal.Constants.AdUnit;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Maps a requested unit to the unit that serves it. A unit that the mapping doesn't name maps to
 * itself.
 */
public class TypeMapper {
    private final Map<AdUnit, AdUnit> mapping;

    public TypeMapper(Map<AdUnit, AdUnit> mapping) {
        this.mapping = mapping;
    }

    public AdUnit map(AdUnit unit) {
        AdUnit mapped = mapping.get(unit);
        return mapped != null ? mapped : unit;
    }

    public Set<AdUnit> mapAll(Collection<AdUnit> units) {
        // An EnumSet drops duplicates, so if INTERSTITIAL and VIDEO both map to VIDEO, mapping
        // both gives just VIDEO.
        Set<AdUnit> mapped = EnumSet.noneOf(AdUnit.class);
        for (AdUnit unit : units) {
            mapped.add(map(unit));
        }
        return mapped;
    }

    /**
     * The fetch queue's key of the mapped unit.
     */
    public String keyFor(AdUnit unit) {
        // Units mapped to the same unit share a key, so their fetches share one FetchQueue
        // sequence.
        return map(unit).name();
    }
}
