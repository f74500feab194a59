/*
 * Turns a VAST XML document into tracking state, or throws on invalid input.
 */
package com.zalnenor.android.min;

import org.w3c.dom.Document;

/**
 * Parses a VAST document.
 */
public interface AdParser {
    AdTrackingState parse(Document document) throws InvalidXPathException, NotVastException, VastVersionError;
}
