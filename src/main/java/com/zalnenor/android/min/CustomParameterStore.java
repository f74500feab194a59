/*
 * Stores custom request parameters at two levels, global and per placement, and merges them when
 * asked. The setters store copies, and the lookup builds a new map each time from both levels,
 * with placement values taking precedence.
 */
package com.zalnenor.android.min;

import com.zalnenor.android.CustomParameters;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public final class CustomParameterStore implements CustomParameters {

    public final AtomicReference<Map<String, String>>               globalParameters    = new AtomicReference<>(null);
    public final ConcurrentHashMap<String, Map<String, String>> placementParameters = new ConcurrentHashMap<>();


    /**
     * Adds global entries first and placement entries second, so the placement wins on a shared
     * key. For example, global {a=1, b=2} and placement {b=3} give {a=1, b=3}. The result is a
     * fresh map each time.
     */
    public final Map<String, String> getParametersForPlacement(String placementId) {
        Map<String, String> fullParams  = new HashMap<>();
        Map<String, String> globalParam = this.globalParameters.get();
        Checks.ifPresent(fullParams::putAll, globalParam);
        Map<String, String> customParams = this.placementParameters.get(placementId);
        Checks.ifPresent(fullParams::putAll, customParams);
        return fullParams;
    }

    @Override
    public final void setForPlacement(String placementID, Map<String, String> params) {
        Checks.checkNotNull(placementID, "placement ID must not be null");
        // A null map stores an empty map, so the placement still has an entry.
        placementParameters.put(placementID, params == null ? new HashMap<>() : new HashMap<>(params));

    }

    @Override
    public final void setGlobal(Map<String, String> params) {
        // A null map clears the global parameters.
        globalParameters.set(params == null ? null : new HashMap<>(params));

    }
}
