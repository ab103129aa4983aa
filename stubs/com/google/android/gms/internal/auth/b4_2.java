// Stand-in for protobuf-lite's GeneratedMessageLite, the messages z3_2 builds.
package com.google.android.gms.internal.auth;

public abstract class b4_2<MessageType, BuilderType> extends v2_2 implements b5 {
    /**
     * The message type's own operations: 4 gives a new empty message, 5 a new builder.
     */
    protected abstract Object h(int method, Object arg0, Object arg1);
}
