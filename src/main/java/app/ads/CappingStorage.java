/*
 * Persists two separate capping JSON strings for each placement, read and written by placement.
 */
package app.ads;

public interface CappingStorage {
    String getCapping(String placement);

    String getSettings(String placement);

    void saveCapping(String placement, String json);

    void saveSettings(String placement, String json);
}
