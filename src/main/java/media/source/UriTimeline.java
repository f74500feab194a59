/*
 * Timeline built from a video id that also keeps the given Uri in a public field.
 */
package media.source;

import android.net.Uri;

import player.BaseTimeline;

public class UriTimeline extends BaseTimeline {
    public final Uri uri;

    public UriTimeline(String videoId, Uri uri) {
        super(videoId, null, false, 1);
        this.uri = uri;
    }
}
