package com.zalnenor.android.min;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * XML attribute helpers.
 */
public final class AttributeUtils {

    /**
     * "true" or "false" (any case) of the named attribute, or the default when it is absent or
     * neither.
     */
    public static boolean getBoolean(NamedNodeMap attributes, String name, boolean defaultValue) {
        Node node = attributes == null ? null : attributes.getNamedItem(name);
        if (node == null) {
            return defaultValue;
        }
        // Surrounding spaces are ignored, so " TRUE " reads as true; values like "1" fall back to
        // the default.
        String value = node.getNodeValue().trim();
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }
}
