// Stand-in for the Bluestack SDK's frame type.
package com.mngads.util;

public class MNGFrame {
}
