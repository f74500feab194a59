package com.taltator.addapptr

/**
 * Ad networks that rules can name.
 */
enum class AdNetwork {
    ADCOLONY,
    ADMOB,
    AMAZONHB,
    APPLOVIN,
    APPLOVINMAX,
    APPNEXUS,
    BLUESTACK,
    CRITEOSDK,
    /**
     * DFP and DFPDIRECT, with ADMOB, are the only networks with precise impression prices.
     */
    DFP,
    DFPDIRECT,
    EMPTY,
    FACEBOOK,
    FEEDAD,
    HUAWEI,
    INMOBI,
    IRONSOURCE,
    MINTEGRAL,
    OGURY,
    PUBNATIVE,
    RTB2,
    SMAATO,
    SMARTAD,
    SMARTADSERVERDIRECT,
    TEADS,
    UNITY,
    VUNGLE2,
    YOC;

    /**
     * True for networks whose adapters report paid events with a price.
     */
    fun supportsPreciseImpression(): Boolean = this == ADMOB || this == DFP || this == DFPDIRECT
}
