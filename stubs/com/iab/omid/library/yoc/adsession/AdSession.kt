// Stand-in for the Open Measurement SDK's ad session (not served by any registry).
package com.iab.omid.library.yoc.adsession

abstract class AdSession {
    abstract fun finish()
}
