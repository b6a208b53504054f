// Stands in for the AppLovin SDK's R class: only the view id the app's layouts use, as the app's own id.
package com.applovin.mediation;

public final class R {
    public static final class id {
        public static final int title = bravevel.mp3cutter.musiceditor.R.id.title;
    }
}
