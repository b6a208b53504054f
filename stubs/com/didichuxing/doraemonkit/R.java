// Stands in for the DoKit library's R class: only the colour the app reads, as the app's own colour.
package com.didichuxing.doraemonkit;

public final class R {
    public static final class color {
        public static final int colorAccent = bravevel.mp3cutter.musiceditor.R.color.colorAccent;
    }
}
