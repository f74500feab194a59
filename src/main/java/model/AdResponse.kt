package model

/** A backfill (mediation) answer of the ad server. */
class AdResponse(val customOptions: String, val mediation: List<MediationEntry>?, val showAd: Boolean)
