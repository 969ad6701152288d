// Stand-in for the ad service's banner sizes (com.facebook.ads is not served here): only the size
// that PasscodeActivity asks for.
package com.facebook.ads;

public enum AdSize {
    BANNER_320_50
}
