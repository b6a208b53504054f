package com.norletix.audioedit;

public final class R {
    private R() {}
}
