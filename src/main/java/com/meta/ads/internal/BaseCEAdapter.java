package com.meta.ads.internal;

import com.google.android.gms.ads.mediation.Adapter;

/** Base of the custom-event adapters: each names itself by its tag in the ad log. */
public abstract class BaseCEAdapter extends Adapter {
    public String getTag() {
        return getClass().getSimpleName();
    }
}
