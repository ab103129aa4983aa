/*
 * Builder that keeps the default instance f and a working message g, merging other messages into
 * g. Once zzg() has run its finishing step on g, the flag h is set, and the next merge first
 * copies g into a fresh instance. A message already handed out is therefore never changed by later
 * merges.
 */
package com.google.android.gms.internal.auth;

public class z3_2<MessageType extends b4_2<MessageType, BuilderType>, BuilderType extends z3_2<MessageType, BuilderType>> extends u2_2<MessageType, BuilderType> {
    private final b4_2 f;
    protected b4_2 g;
    /**
     * True while g is the instance last returned by zzg(), so it must be copied before any further
     * change.
     */
    protected boolean h;

    protected z3_2(MessageType defaultInstance) {
        this.f = defaultInstance;
        // h(4, ...) yields a new message instance of the same type
        this.g = (b4_2) defaultInstance.h(4, null, null);
        this.h = false;
    }

    private static final void n(b4_2 target, b4_2 source) {
        k5.a().b(target.getClass()).c(target, source);
    }

    @Override
    protected final u2_2 b(v2_2 message) {
        g((b4_2) message);
        return this;
    }

    @Override
    public final z3_2 clone() {
        // h(5, ...) yields a new builder
        z3_2 builder = (z3_2) this.f.h(5, null, null);
        // The new builder gets the finished current message merged into it.
        builder.g(zzg());
        return builder;
    }

    /**
     * Copy-on-write: when h is set, g is replaced by a copy before merging, and h is cleared.
     */
    public final z3_2 g(b4_2 other) {
        if (this.h) {
            m();
            this.h = false;
        }
        n(this.g, other);
        return this;
    }

    @Override
    public MessageType zzg() {
        // Repeated calls without a merge in between return the same instance without repeating the
        // finishing step.
        if (this.h) {
            return (MessageType) this.g;
        }
        b4_2 message = this.g;
        k5.a().b(message.getClass()).d(message);
        this.h = true;
        return (MessageType) this.g;
    }

    /**
     * Creates a fresh instance from the current message and merges the current contents into it.
     */
    protected void m() {
        b4_2 copy = (b4_2) this.g.h(4, null, null);
        n(copy, this.g);
        this.g = copy;
    }

    @Override
    public final b5 zzh() {
        return this.f;
    }
}
