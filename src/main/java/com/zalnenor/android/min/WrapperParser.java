/*
 * Finishes parsing a wrapper Ad: after the base AdTagParser step it decides whether further
 * wrappers may be followed and stores the wrapper's VASTAdTagURI, failing with an
 * AdMessageException that carries the error URLs when that URI is missing or blank.
 */
package com.zalnenor.android.min;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public final class WrapperParser extends AdTagParser {


  @Override
  public final String getWrapperPath() {
    return "//VAST/Ad[1]/Wrapper";
  }

  @Override
  public final AdTrackingState parseWrapper(Document document, XPath xpath, AdTrackingState parseResult) throws XPathExpressionException {

    // The base step runs first, so its result is what receives the active flag and the vast URL.
    parseResult = super.parseWrapper(document, xpath, parseResult);
    NodeList nodes = (NodeList) xpath.evaluate("//VAST/Ad[1]/Wrapper", document, XPathConstants.NODESET);
    // Active unless the first Wrapper sets followAdditionalWrappers to false; a missing attribute,
    // or no Wrapper node, counts as true. E.g. followAdditionalWrappers="false" gives active
    // false.
    parseResult.active = (nodes.getLength() <= 0) || AttributeUtils.getBoolean(nodes.item(0).getAttributes(), "followAdditionalWrappers", true);
    extractVastTagUri(document, xpath, parseResult);
    return parseResult;

  }

  public static void extractVastTagUri(Document document, XPath xpath, AdTrackingState parseResult) {

    try {
      String vastUrl = null;
      NodeList nodes = (NodeList) xpath.evaluate(StringUtils.concat("//VAST/Ad[1]/Wrapper", "/VASTAdTagURI"), document, XPathConstants.NODESET);
      if (nodes.getLength() > 0) {
        // Only the first VASTAdTagURI is used, with surrounding whitespace trimmed.
        vastUrl = nodes.item(0).getTextContent().trim();
      }

      // Read before the check so the exception can list every registered error URL.
      Collection<TrackingEvent> events = parseResult.eventListeners.get(AdEventType.error);
      Collection<String> errorUrls = Checks.mapOrDefault(events, WrapperParser::extractUrls, Collections.emptyList());

      if (vastUrl == null || vastUrl.length() == 0) {
        VastException exception = new AdMessageException("wrapper without VASTAdTagURI");
        exception.errors.addAll(errorUrls);
        throw exception;
      }

      parseResult.vastUrl = vastUrl;

    } catch (Throwable e) {
      // Rethrows any failure unchanged, including XPathExpressionException, without a throws
      // clause.
      throw sneakyThrow(e);
    }

  }

  public static List extractUrls(Collection events) {
    return FilteredList.of(events).map((Mapper<TrackingEvent, String>) TrackingEvent::getUrl).items;
  }

  // rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
