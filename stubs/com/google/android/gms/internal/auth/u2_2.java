// Stand-in for protobuf-lite's AbstractMessageLite.Builder, the base of z3_2.
package com.google.android.gms.internal.auth;

public abstract class u2_2<MessageType, BuilderType> {
    /** Merges a message into the one being built. */
    protected abstract u2_2 b(v2_2 message);

    /** The message built so far. */
    public abstract MessageType zzg();

    /** The default instance of the message type. */
    public abstract b5 zzh();
}
