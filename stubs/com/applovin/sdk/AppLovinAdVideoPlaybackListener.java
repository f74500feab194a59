// Stand-in for the AppLovin SDK's playback listener (type only).
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
}
