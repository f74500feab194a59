/*
 * Reads the first InLine ad of a VAST document with XPath. parseWrapper adds to the base tracker
 * parsing the duration, the first media file's URL and type, and the first creative's id. The
 * static readers return media files, click-through, ad parameters, skip offset and verification
 * scripts for the loader. Every path is rooted at Ad[1], so later ads in the document are ignored.
 * Missing elements give empty lists, null, 0 or -1 rather than exceptions, and malformed numbers
 * fall back the same way.
 */
package com.zalnenor.android.min;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Handles an InLine ad: its trackers, duration, first media file and creative id; the static
 * readers give the loader what the tracking state has no fields for.
 */
public final class InlineParser extends AdTagParser {
    public static final String PATH = "//VAST/Ad[1]/InLine";
    /**
     * Several Creative elements can match this path: string evaluations take the first match in
     * document order, while node-set evaluations take all of them.
     */
    private static final String LINEAR = PATH + "/Creatives/Creative/Linear";

    @Override
    public final String getWrapperPath() {
        return PATH;
    }

    @Override
    public final AdTrackingState parseWrapper(Document document, XPath xpath, AdTrackingState parseResult) throws XPathExpressionException {
        // Base parsing runs first, so the fields set below overwrite whatever it set.
        parseResult = super.parseWrapper(document, xpath, parseResult);
        // A missing or malformed Duration gives 0, which also makes percentage skip offsets 0.
        parseResult.durationMillis = parseTime(xpath.evaluate(LINEAR + "/Duration", document), 0);
        List<VastMediaFile> files = readMediaFiles(document, xpath);
        // Only the first listed media file is used; its type, size and bitrate are not compared.
        if (!files.isEmpty()) {
            parseResult.setMediaUrl(files.get(0).url);
            parseResult.mediaType = files.get(0).mimeType;
        }
        String creativeId = xpath.evaluate(PATH + "/Creatives/Creative[1]/@id", document);
        // An empty or missing id attribute becomes null.
        parseResult.creativeId = creativeId.length() > 0 ? creativeId : null;
        return parseResult;
    }

    public static List<VastMediaFile> readMediaFiles(Document document, XPath xpath) throws XPathExpressionException {
        NodeList nodes = (NodeList) xpath.evaluate(LINEAR + "/MediaFiles/MediaFile", document, XPathConstants.NODESET);
        List<VastMediaFile> files = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            // Missing width, height or bitrate attributes read as empty strings and become 0, and
            // a missing apiFramework becomes null.
            files.add(new VastMediaFile(element.getTextContent().trim(),
                    element.getAttribute("type"),
                    parseInt(element.getAttribute("width")),
                    parseInt(element.getAttribute("height")),
                    parseInt(element.getAttribute("bitrate")),
                    AttributeUtils.getBoolean(element.getAttributes(), "scalable", false),
                    AttributeUtils.getBoolean(element.getAttributes(), "maintainAspectRatio", false),
                    element.hasAttribute("apiFramework") ? element.getAttribute("apiFramework") : null));
        }
        return files;
    }

    public static String readClickThrough(Document document, XPath xpath) throws XPathExpressionException {
        // The text is trimmed, so whitespace alone counts as no click-through.
        String clickThrough = xpath.evaluate(LINEAR + "/VideoClicks/ClickThrough", document).trim();
        return clickThrough.length() > 0 ? clickThrough : null;
    }

    public static String readAdParameters(Document document, XPath xpath) throws XPathExpressionException {
        NodeList nodes = (NodeList) xpath.evaluate(LINEAR + "/AdParameters", document, XPathConstants.NODESET);
        // Unlike the click-through, this text is returned untrimmed.
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
    }

    /**
     * The skip offset in milliseconds (a time or a percentage of the duration), -1 when there is
     * none.
     */
    public static long readSkipOffset(Document document, XPath xpath, long durationMillis) throws XPathExpressionException {
        String offset = xpath.evaluate(LINEAR + "/@skipoffset", document).trim();
        // A percentage scales the duration: "25%" of 20000 ms gives 20000*25/100 = 5000, with
        // integer division truncating. A non-integer percent such as "12.5%" gives -1.
        if (offset.endsWith("%")) {
            try {
                return durationMillis * Integer.parseInt(offset.substring(0, offset.length() - 1)) / 100;
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        // In time form, "00:00:05" gives 5000, and a missing attribute (an empty string) gives -1.
        return parseTime(offset, -1);
    }

    /**
     * Each Verification becomes a group keyed by its vendor: one entry per script URL, the
     * verification parameters as its label.
     */
    public static List<TagGroup> readVerifications(Document document, XPath xpath) throws XPathExpressionException {
        NodeList nodes = (NodeList) xpath.evaluate(PATH + "/AdVerifications/Verification", document, XPathConstants.NODESET);
        List<TagGroup> groups = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element verification = (Element) nodes.item(i);
            // A missing vendor attribute gives an empty key.
            TagGroup group = new TagGroup(verification.getAttribute("vendor"));
            // getElementsByTagName searches all descendants of the Verification, not only its
            // direct children.
            NodeList scripts = verification.getElementsByTagName("JavaScriptResource");
            for (int j = 0; j < scripts.getLength(); j++) {
                Element script = (Element) scripts.item(j);
                group.entries.add(new TagGroup.TagEntry(script.getTextContent().trim(), script.getAttribute("apiFramework"), true));
            }
            NodeList parameters = verification.getElementsByTagName("VerificationParameters");
            if (parameters.getLength() > 0) {
                // Only the first VerificationParameters is used; without one, the label keeps
                // whatever TagGroup starts with.
                group.label = parameters.item(0).getTextContent().trim();
            }
            groups.add(group);
        }
        return groups;
    }

    /**
     * "HH:MM:SS" or "HH:MM:SS.mmm" in milliseconds; anything else gives the default.
     */
    public static long parseTime(String text, long defaultValue) {
        // Example: "00:01:30.5" splits into 0, 1 and 30.5, giving (0*3600+1*60)*1000 + 30500 =
        // 90500. "90" has a single part and gives the default.
        String[] parts = text == null ? new String[0] : text.trim().split(":");
        if (parts.length != 3) {
            return defaultValue;
        }
        try {
            return (Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60) * 1000
                    + Math.round(Double.parseDouble(parts[2]) * 1000);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The text is trimmed first, so " 640 " gives 640, while blank or non-numeric text gives 0.
     */
    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
