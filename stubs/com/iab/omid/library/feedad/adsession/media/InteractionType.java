// Stand-in for the Open Measurement SDK: a user interaction with an ad.
package com.iab.omid.library.feedad.adsession.media;

public enum InteractionType {
    CLICK
}
