// Stands in for the AppLovin SDK's ad-view event listener (not served here): the type the app's merged runnable casts to.
package com.applovin.adview;

public interface AppLovinAdViewEventListener {
}
