package com.taltator.addapptr.internal.module

/**
 * Targeting set for the whole app, and the keywords that come with the rules.
 */
internal object GlobalTargetingInformation {
    var keywordTargetingMap: Map<String, List<String>>? = null
    var contentTargetingUrl: String? = null
    var keywordTargetingFromServer: Map<String, List<String>>? = null
}
