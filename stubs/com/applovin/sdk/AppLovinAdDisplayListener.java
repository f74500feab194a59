// Stand-in for the AppLovin SDK's display listener (type only).
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
}
