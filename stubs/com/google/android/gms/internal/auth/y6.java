// Stand-in for the value type of the flag z6.a() gives.
package com.google.android.gms.internal.auth;

public final class y6 {
}
