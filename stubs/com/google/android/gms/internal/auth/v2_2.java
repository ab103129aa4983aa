// Stand-in for protobuf-lite's AbstractMessageLite, the base of the messages.
package com.google.android.gms.internal.auth;

public abstract class v2_2 {
}
