// Stand-in for the Vungle 6 SDK's play configuration.
package com.vungle.warren;

public class AdConfig {
}
