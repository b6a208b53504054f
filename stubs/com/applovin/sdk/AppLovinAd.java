// Stands in for the AppLovin SDK's ad (not served here): the type the app's merged runnable casts to.
package com.applovin.sdk;

public interface AppLovinAd {
}
