// Stand-in for the Play services log wrapper of a tag; TaggedLogger only creates it.
package com.google.android.gms.common.internal;

public final class j_2 {
    private final String tag;

    public j_2(String tag) {
        this.tag = tag;
    }
}
