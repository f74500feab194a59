// Stand-in for the Bluestack SDK's request preference: keeps location, keywords and content URL.
package com.mngads.util;

import android.content.Context;
import android.location.Location;

public class MNGPreference {
    public Location location;
    public String keyword;
    public String contentUrl;

    public void setLocation(Location location, int accuracy, Context context) {
        this.location = location;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
}
