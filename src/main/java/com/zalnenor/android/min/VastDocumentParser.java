/*
 * Parses a VAST document into an AdTrackingState: the version must be 2 or above, error URLs under
 * VAST/Error are registered, the first Ad must exist, and then a WrapperParser or InlineParser
 * finishes the parse depending on whether that Ad holds a Wrapper or an InLine element. XPath
 * expression failures become InvalidXPathException.
 */
package com.zalnenor.android.min;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public final class VastDocumentParser implements AdParser {

  public final AdTrackingState parse(Document document)
    throws InvalidXPathException, NotVastException, VastVersionError {

    XPath xpath = XPathFactory.newInstance().newXPath();

    try {

      AdTrackingState parseResult = readVersion(document, xpath);

      // Collected before the Ad check so a missing Ad can report these URLs; entries that are
      // blank after trimming are skipped.
      NodeList errorElements = (NodeList) xpath.evaluate("//VAST/Error", document, XPathConstants.NODESET);
      for (int i = 0; i < errorElements.getLength(); ++i) {
        String errorUrl = errorElements.item(i).getTextContent().trim();
        if (errorUrl.length() > 0) {
          parseResult.addEvent(AdEventType.error, errorUrl, null);
        }
      }

      checkAdPresence(document, xpath, parseResult);

      // Wrapper is tested first, so an Ad holding both Wrapper and InLine is parsed as a wrapper;
      // only the first Ad is considered.
      boolean isWrapper = ((NodeList) xpath.evaluate("//VAST/Ad[1]/Wrapper", document, XPathConstants.NODESET)).getLength() > 0;
      AdTagParser parser;
      if (isWrapper) {
        parser = new WrapperParser();
      } else {
        boolean isInline = ((NodeList) xpath.evaluate("//VAST/Ad[1]/InLine", document, XPathConstants.NODESET)).getLength() > 0;
        if (isInline) {
          parser = new InlineParser();
        } else {
          // With neither child present the document is not treated as VAST.
          throw new NotVastException("This is no VAST Tag", null);
        }
      }

      return parser.parseWrapper(document, xpath, parseResult);

    } catch (XPathExpressionException e) {
      throw new InvalidXPathException(e);
    }

  }

  public static AdTrackingState readVersion(Document document, XPath xpath) throws VastVersionError, XPathExpressionException {

    // An absent attribute yields an empty string; a NumberFormatException from parsing gives
    // VastVersionError, as does any version below 2.
    String versionText = xpath.evaluate("//VAST/@version", document);
    try {
      VastVersion currentVersion = new VastVersion(VastVersion.parseVersion(versionText));
      if (currentVersion.compareTo(new VastVersion(2)) < 0) {
        throw new VastVersionError(versionText);
      } else {
        return new AdTrackingState(currentVersion);
      }
    } catch (NumberFormatException e) {
      throw new VastVersionError(versionText);
    }

  }

  /**
   * Declares no checked exceptions, yet the AdMessageException it builds is rethrown unchanged
   * through sneakyThrow.
   */
  public static void checkAdPresence(Document document, XPath xpath, AdTrackingState parseResult) {
    try {

      NodeList nodes = (NodeList) xpath.evaluate("//VAST/Ad[1]", document, XPathConstants.NODESET);
      if (nodes.getLength() == 0) {

        VastException exception = new AdMessageException("no Ad element found");

        Collection<TrackingEvent> events = parseResult.eventListeners.get(AdEventType.error);
        // Attaches the error URLs already registered, or none when no error listeners exist.
        exception.errors.addAll(Checks.mapOrDefault(events, VastDocumentParser::extractUrls, Collections.emptyList()));

        throw exception;
      }

    } catch (Throwable e) {
      throw sneakyThrow(e);
    }

  }

  /**
   * Maps each TrackingEvent to its URL.
   */
  public static List extractUrls(Collection events) {
    return FilteredList.of(events).map((Mapper<TrackingEvent, String>) TrackingEvent::getUrl).items;
  }

  // rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased, so the original throwable is thrown; callers write "throw
    // sneakyThrow(e)" only so the compiler sees that path end.
    throw (T) thrown;
  }
}
