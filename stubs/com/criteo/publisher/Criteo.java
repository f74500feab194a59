// Stand-in for the Criteo SDK: its version only.
package com.criteo.publisher;

public class Criteo {
    public static String getVersion() {
        return "6.0.0";
    }
}
