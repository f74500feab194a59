package com.zalnenor.android;

import java.util.Map;

/**
 * Custom targeting parameters sent with tag requests.
 */
public interface CustomParameters {
    void setForPlacement(String placementId, Map<String, String> params);

    /**
     * Parameters not tied to one placement id.
     */
    void setGlobal(Map<String, String> params);
}
