// Stands in for the AppLovin SDK's ad view (not served here): the type the app's merged runnable casts to, no members.
package com.applovin.adview;

public class AppLovinAdView {
}
