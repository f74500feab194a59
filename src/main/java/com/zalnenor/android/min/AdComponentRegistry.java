/*
 * Lazily created, process-wide singleton holding the attached ad views. The WeakHashMap backing
 * lets views drop out once they are garbage collected, and the wrapper synchronizes single calls
 * on the set.
 */
package com.zalnenor.android.min;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The in-feed ad views that are attached (held weakly).
 */
public final class AdComponentRegistry {
    private static AdComponentRegistry instance;
    public final Set<AdComponentView> components = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public static synchronized AdComponentRegistry getInstance() {
        if (instance == null) {
            instance = new AdComponentRegistry();
        }
        return instance;
    }
}
