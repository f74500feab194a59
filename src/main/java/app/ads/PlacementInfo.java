/*
 * Holds what was sent for one ad request (placement, preferences, extra detail text, an optional
 * frame and a context) and renders it as a readable text block.
 */
package app.ads;

import android.content.Context;

import com.mngads.util.MNGFrame;
import com.mngads.util.MNGPreference;

public class PlacementInfo {
    private Context context;
    private MNGPreference preferences;
    private MNGFrame frame;
    private String details;
    private String placement;

    public PlacementInfo(String placement, MNGPreference preferences, String details, MNGFrame frame, Context context) {
        this.placement = placement;
        this.preferences = preferences;
        this.details = details;
        this.frame = frame;
        this.context = context;
    }

    public MNGPreference getPreferences() {
        return this.preferences;
    }

    /**
     * Preferences are serialized with the stored context, or shown as "null". A size line in dp
     * appears only when a frame is present, and each block ends with a row of asterisks.
     */
    @Override
    public String toString() {
        String result = "";
        String preferencesJson = "null";
        if (getPreferences() != null) {
            preferencesJson = getPreferences().getJson(this.context).toString();
        }
        if (this.frame != null) {
            result = "\n placement: " + this.placement + "\n\npreferences : " + preferencesJson + "\n\n" + this.details + "\nSize = width : " + this.frame.getWidth() + " dp, height : " + this.frame.getHeight() + " dp\n**********\n";
        } else {
            result = "\n placement : " + this.placement + "\n\npreferences : " + preferencesJson + "\n\n" + this.details + "\n**********\n";
        }
        return result;
    }
}
