// Stand-in for the Play services log wrapper of a tag; TaggedLogger only creates it.
package com.google.android.gms.common.internal;

public final class GmsLogger {
    private final String tag;

    public GmsLogger(String tag) {
        this.tag = tag;
    }
}
