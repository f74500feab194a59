/*
 * Collects tracker URLs with XPath queries under a path that the subclass supplies through
 * getWrapperPath, adding them to the given AdTrackingState. Impressions, errors and linear click
 * trackers are added without offsets. Linear tracking events then follow, typed by their event
 * attribute and keeping any offset.
 */
package com.zalnenor.android.min;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the trackers of a Wrapper or InLine ad: impressions, errors, tracking events and click
 * trackers.
 */
public abstract class AdTagParser {

    public abstract String getWrapperPath();

    /**
     * Adds to the given state and returns that same object; XPath errors propagate to the caller.
     */
    public AdTrackingState parseWrapper(Document document, XPath xpath, AdTrackingState parseResult) throws XPathExpressionException {
        String path = getWrapperPath();
        addAll(document, xpath, path + "/Impression", AdEventType.impression, parseResult);
        addAll(document, xpath, path + "/Error", AdEventType.error, parseResult);
        addAll(document, xpath, path + "/Creatives/Creative/Linear/VideoClicks/ClickTracking", AdEventType.click, parseResult);
        // Matches across all creatives under the path, e.g. two Linear creatives with one start
        // tracker each add two start entries.
        NodeList tracking = (NodeList) xpath.evaluate(path + "/Creatives/Creative/Linear/TrackingEvents/Tracking", document, XPathConstants.NODESET);
        for (int i = 0; i < tracking.getLength(); i++) {
            Element element = (Element) tracking.item(i);
            // The name must equal a constant name exactly, case included: "firstQuartile" matches
            // but "FirstQuartile" does not, and a missing attribute reads as empty text, which
            // matches none.
            AdEventType type = eventType(element.getAttribute("event"));
            String url = element.getTextContent().trim();
            // Events the SDK does not know and empty URLs are skipped.
            if (type != null && url.length() > 0) {
                String offset = element.getAttribute("offset");
                // An absent or empty offset is passed as null.
                parseResult.addEvent(type, url, offset.length() > 0 ? offset : null);
            }
        }
        return parseResult;
    }

    private static void addAll(Document document, XPath xpath, String expression, AdEventType type, AdTrackingState parseResult) throws XPathExpressionException {
        NodeList nodes = (NodeList) xpath.evaluate(expression, document, XPathConstants.NODESET);
        for (int i = 0; i < nodes.getLength(); i++) {
            // Trimmed, because URLs in VAST often sit between whitespace or on CDATA lines, and
            // getTextContent keeps that.
            String url = nodes.item(i).getTextContent().trim();
            if (url.length() > 0) {
                parseResult.addEvent(type, url, null);
            }
        }
    }

    private static AdEventType eventType(String name) {
        // A linear scan that returns null for unknown names where valueOf would throw.
        for (AdEventType type : AdEventType.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
