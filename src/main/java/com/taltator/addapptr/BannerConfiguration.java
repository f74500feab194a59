package com.taltator.addapptr;

/**
 * Settings of an in-feed banner placement. Without manual counting the placement counts an ad
 * space per request.
 */
public class BannerConfiguration {
    /**
     * False by default: the placement then counts an ad space per request on its own.
     */
    private boolean manualAdSpaceCounting;

    public boolean isManualAdSpaceCounting() {
        return manualAdSpaceCounting;
    }

    public void setManualAdSpaceCounting(boolean manualAdSpaceCounting) {
        this.manualAdSpaceCounting = manualAdSpaceCounting;
    }
}
