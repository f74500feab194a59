/*
 * Holds one set of capping counters, used both as configured settings and as running status, and
 * converts it to and from a flat JSON object. toJson and the string constructor use the same keys,
 * so a saved status round-trips. The three history strings are not saved and start empty after
 * loading.
 */
package app.ads;

import org.json.JSONException;
import org.json.JSONObject;

public class CappingState {
    String cappingHistory;
    int capping;
    int cappingPeriod;
    long cappingPeriodDelay;
    int cappingShift;
    String periodHistory;
    long periodStartDate;
    String shiftHistory;

    /**
     * Zero or negative inputs become 0, which for capping and period turns that rule off.
     */
    public CappingState(int capping, int cappingShift, int cappingPeriod, int cappingPeriodDelay) {
        this.shiftHistory = "";
        this.periodHistory = "";
        this.cappingHistory = "";
        this.periodStartDate = 0L;
        this.capping = capping <= 0 ? 0 : capping;
        this.cappingShift = cappingShift <= 0 ? 0 : cappingShift;
        this.cappingPeriod = cappingPeriod <= 0 ? 0 : cappingPeriod;
        this.cappingPeriodDelay = cappingPeriodDelay > 0 ? cappingPeriodDelay : 0L;
    }

    /**
     * Throws JSONException when any of the five keys is missing or not numeric; stored values are
     * taken without the clamping of the other constructor.
     */
    public CappingState(String jsonState) throws JSONException {
        this.shiftHistory = "";
        this.periodHistory = "";
        this.cappingHistory = "";
        this.periodStartDate = 0L;
        JSONObject json = new JSONObject(jsonState);
        this.capping = json.getInt("capping");
        this.cappingShift = json.getInt("cappingShift");
        this.cappingPeriod = json.getInt("cappingPeriod");
        this.cappingPeriodDelay = json.getInt("cappingPeriodDelay");
        this.periodStartDate = json.getLong("cappingPeriodStartDate");
    }

    public String toJson() {
        return "{\"capping\":" + this.capping + ", \"cappingShift\":" + this.cappingShift + ", \"cappingPeriod\":" + this.cappingPeriod + ", \"cappingPeriodDelay\":" + this.cappingPeriodDelay + ", \"cappingPeriodStartDate\":" + this.periodStartDate + "}";
    }

    public int getCapping() {
        return this.capping;
    }

    void logState(String logKey) {
        Logger2.debug("CappingTAG", logKey + ": capping And Shift History: " + this.shiftHistory);
        Logger2.debug("CappingTAG", logKey + ": capping And Period History: " + this.periodHistory);
        Logger2.debug("CappingTAG", logKey + ": capping History: " + this.cappingHistory);
    }
}
