/*
 * Builds a REGULATIONS name/value pair that reads "gdpr" only when gdpr applies.
 */
package com.zalnenor.android.min;

public final class GdprRegulations extends NameValuePair {
    public GdprRegulations(boolean gdpr) {
        super("REGULATIONS", gdpr ? "gdpr" : "");
    }
}
