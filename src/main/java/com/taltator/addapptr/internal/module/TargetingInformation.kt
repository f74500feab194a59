package com.taltator.addapptr.internal.module

/**
 * Keywords and content URL handed to one ad request.
 */
class TargetingInformation(
    var keywordTargetingMap: Map<String, List<String>>? = null,
    var contentTargetingUrl: String? = null
)
