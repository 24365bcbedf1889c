// Stand-in for the Tencent street view SDK's ItemizedOverlay: the markers an app may lay over a street view.
// The stand-in street view draws no overlays, so it has no members.
package com.tencent.tencentmap.streetviewsdk.overlay;

public class ItemizedOverlay {
}
