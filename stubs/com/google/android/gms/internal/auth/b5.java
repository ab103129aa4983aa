// Stand-in for protobuf-lite's MessageLite, what a builder's zzh returns.
package com.google.android.gms.internal.auth;

public interface b5 {
}
