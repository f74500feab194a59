/*
 * Decides for each placement whether an ad request is capped, combining a shift-and-frequency rule
 * with a count-then-wait period rule. Each placement has a pair in memory: first the configured
 * settings, second the mutable running status. checkCappingOnPlacement fetches or rebuilds that
 * pair and runs both rules against it. It appends Y/N marks to the status histories and writes
 * both halves to CappingStorage so a later process can resume. getCapping exposes the status
 * without running the rules.
 */
package app.ads;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CappingManager {
    private static CappingManager instance;
    private CappingStorage storage;
    private Map<String, Pair<CappingState, CappingState>> cappingCache = new HashMap<>();

    /**
     * The storage is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static CappingManager getInstance(CappingStorage storage) {
        if (instance == null) {
            instance = new CappingManager(storage);
        }
        return instance;
    }

    private CappingManager(CappingStorage storage) {
        this.storage = storage;
    }

    /**
     * Returns true when the request passes. A positive status shift is the number of requests
     * still to block; 0 or -1 lets the next one pass and starts counting; -2 counts down
     * status.capping blocked requests. Example with capping 2 and shift 1: the first call drops
     * shift to 0 and blocks, and the second passes and sets shift -2 and capping 2. The third and
     * fourth block while capping goes 2, 1, 0, and the fifth passes and refills capping to 2.
     */
    private boolean isCapAndShift(CappingState settings, CappingState status) {
        boolean isOk = false;
        int maxCapping = settings.capping;
        // A configured capping of 0 turns this rule off and leaves the status untouched.
        if (maxCapping == 0) {
            isOk = true;
        } else {
            int shift = status.cappingShift;
            if (shift == 0 || shift == -1) {
                status.cappingShift = -2;
                status.capping = settings.capping;
                Logger2.debug("MNGCappingManagerTAG", "isCapAndShift: request is not capped, max capping: " + settings.capping);
                isOk = true;
            } else if (shift > 0) {
                status.cappingShift = shift - 1;
                Logger2.debug("MNGCappingManagerTAG", "isCapAndShift: capping is shifted. remaining shifts: " + status.cappingShift);
                isOk = false;
            } else {
                int remaining = status.capping;
                if (remaining != 0) {
                    status.capping = remaining - 1;
                    Logger2.debug("MNGCappingManagerTAG", "isCapAndShift: request is capped, remaining capped requests: " + status.capping);
                    isOk = false;
                } else {
                    status.capping = settings.capping;
                    Logger2.debug("MNGCappingManagerTAG", "isCapAndShift: request is not capped, max capping: " + settings.capping);
                    isOk = true;
                }
            }
        }
        return isOk;
    }

    /**
     * Lets settings.cappingPeriod requests through, then blocks until status.cappingPeriodDelay
     * seconds have passed since the last of them. Example with period 3 and delay 60: three calls
     * pass while the counter goes 3, 2, 1, 0, and the third records the start time. Calls within
     * 60 seconds fail. The first call after that passes and sets the counter to 2, so two more
     * pass before the next wait.
     */
    private boolean isCapAndPeriod(CappingState settings, CappingState status) {
        boolean isOk = true;
        if (settings.cappingPeriod != 0) {
            if (status.cappingPeriod != 0) {
                status.cappingPeriod--;
                Logger2.debug("MNGCappingManagerTAG", "capAndPeriod: remaining capping period: " + status.cappingPeriod);
                if (status.cappingPeriod == 0) {
                    status.periodStartDate = System.currentTimeMillis();
                    Logger2.debug("MNGCappingManagerTAG", "started capping period delay.");
                }
            } else {
                // Whole seconds, since the start date is in milliseconds and the delay is compared
                // as seconds.
                long timeElapsed = (System.currentTimeMillis() - status.periodStartDate) / 1000;
                if (timeElapsed >= status.cappingPeriodDelay) {
                    Logger2.debug("MNGCappingManagerTAG", "isCapAndPeriod: time spent since capping started is: " + timeElapsed + ". Disabling capping.");
                    status.periodStartDate = 0L;
                    // A period of 1 also resets to 1, so that case lets the reset call and one
                    // more through per wait.
                    status.cappingPeriod = settings.cappingPeriod > 1 ? settings.cappingPeriod - 1 : 1;
                } else {
                    isOk = false;
                    Logger2.debug("MNGCappingManagerTAG", "isCapAndPeriod: time spent since capping started is: " + timeElapsed + ". Capping still enabled.");
                }
            }
        }
        return isOk;
    }

    @NonNull
    private Pair<CappingState, CappingState> createCapping(int capping, int shift, int period, int periodDelay) {
        Logger2.debug("MNGCappingManagerTAG", "No capping in cache, creating capping.");
        CappingState storedSettings = new CappingState(capping, shift, period, periodDelay);
        CappingState currentStatus = new CappingState(capping, shift, period, periodDelay);
        return new Pair<>(storedSettings, currentStatus);
    }

    /**
     * Only the status half comes from storage; the settings half is rebuilt from the arguments.
     * Returns null when nothing is stored or the stored JSON lacks a key or fails to parse.
     */
    private Pair<CappingState, CappingState> loadSavedCapping(String placement, int capping, int shift, int period, int periodDelay) {
        String savedStatus = this.storage.getSettings(placement);
        if (savedStatus != null) {
            try {
                CappingState storedSettings = new CappingState(capping, shift, period, periodDelay);
                CappingState currentStatus = new CappingState(savedStatus);
                return new Pair<>(storedSettings, currentStatus);
            } catch (JSONException e) {
                Logger2.debug("MNGCappingManagerTAG", "An error occurred while parsing saved capping: " + e.getMessage());
                return null;
            }
        }
        return null;
    }

    @NonNull
    private Pair<CappingState, CappingState> resolveCapping(String placement, int capping, int shift, int period, int periodDelay, boolean force) {
        Pair<CappingState, CappingState> createdCapping;
        if (!force && (createdCapping = loadSavedCapping(placement, capping, shift, period, periodDelay)) != null) {
            String savedSettings = this.storage.getCapping(placement);
            try {
                // Any failure while reading the stored settings, such as a missing key or a
                // non-numeric value, lands in the catch and keeps the loaded pair.
                JSONObject savedSettingsJson = new JSONObject(savedSettings);
                if (createdCapping.first != null) {
                    if (Integer.parseInt(savedSettingsJson.getString("capping")) != createdCapping.first.capping || Integer.parseInt(savedSettingsJson.getString("cappingShift")) != createdCapping.first.cappingShift || Integer.parseInt(savedSettingsJson.getString("cappingPeriod")) != createdCapping.first.cappingPeriod) {
                        createdCapping = createCapping(capping, shift, period, periodDelay);
                    }
                }
            } catch (Exception e) {
            }
        } else {
            createdCapping = createCapping(capping, shift, period, periodDelay);
        }
        this.cappingCache.put(placement, createdCapping);
        return createdCapping;
    }

    /**
     * A cache hit is returned as is unless capping, shift or period differ from the arguments;
     * then storage is bypassed with force and counting restarts.
     */
    private Pair<CappingState, CappingState> getOrCreateCapping(String placement, int capping, int shift, int period, int periodDelay) {
        Pair<CappingState, CappingState> wrapper = this.cappingCache.get(placement);
        if (wrapper == null) {
            return resolveCapping(placement, capping, shift, period, periodDelay, false);
        }
        CappingState settings = wrapper.first;
        if (settings != null && (settings.capping != capping || settings.cappingShift != shift || settings.cappingPeriod != period)) {
            return resolveCapping(placement, capping, shift, period, periodDelay, true);
        }
        return wrapper;
    }

    /**
     * A cached status is returned even if the given config differs from the one it was built from;
     * the config is read only on a cache miss.
     */
    public CappingState getCapping(String placement, CappingConfig settings) {
        CappingState currentStatus = null;
        Pair<CappingState, CappingState> wrapper = this.cappingCache.get(placement);
        if (wrapper != null) {
            currentStatus = wrapper.second;
        } else {
            currentStatus = resolveCapping(placement, settings.getCapping(), settings.getCappingShift(), settings.getCappingPeriod(), settings.getCappingPeriodDelay(), false).second;
        }
        return currentStatus;
    }

    public boolean checkCapping(String placement, CappingConfig settings) {
        return checkCappingOnPlacement(placement, settings.getCapping(), settings.getCappingShift(), settings.getCappingPeriod(), settings.getCappingPeriodDelay());
    }

    /**
     * Returns true when the request is capped.
     */
    boolean checkCappingOnPlacement(String placement, int maxCapping, int cappingShift, int cappingPeriod, int cappingPeriodDelay) {
        Logger2.debug("MNGCappingManagerTAG", "checking capping on placement: " + placement);
        Pair<CappingState, CappingState> wrapper = getOrCreateCapping(placement, maxCapping, cappingShift, cappingPeriod, cappingPeriodDelay);
        CappingState storedSettings = wrapper.first;
        CappingState currentStatus = wrapper.second;
        if (wrapper.first != null) {
            Logger2.debug("MNGCappingManagerTAG", "checking settings: " + wrapper.first.toJson());
        }
        if (wrapper.second != null) {
            Logger2.debug("MNGCappingManagerTAG", "checking status: " + wrapper.second.toJson());
        }
        // Both rules always run, so a request blocked by one rule still advances the other rule's
        // counters.
        boolean shiftOk = isCapAndShift(storedSettings, currentStatus);
        currentStatus.shiftHistory += (shiftOk ? "_Y_" : "_N_");
        boolean periodOk = isCapAndPeriod(storedSettings, currentStatus);
        currentStatus.periodHistory += (periodOk ? "_Y_" : "_N_");
        currentStatus.cappingHistory += (shiftOk && periodOk ? "_Y_" : "_N_");
        this.cappingCache.put(placement, new Pair<>(wrapper.first, currentStatus));
        // These key names are crossed: the status goes under saveSettings and the settings under
        // saveCapping, and loadSavedCapping and resolveCapping read them back the same way.
        this.storage.saveSettings(placement, currentStatus.toJson());
        this.storage.saveCapping(placement, storedSettings.toJson());
        currentStatus.logState(placement);
        return !shiftOk || !periodOk;
    }
}
