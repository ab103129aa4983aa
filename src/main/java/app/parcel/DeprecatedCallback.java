package app.parcel;

/**
 * Listener that receives an {@link EventData} instance.
 */
@Deprecated
public interface DeprecatedCallback {
    /**
     * Called with an {@link EventData} instance.
     *
     * @param data the {@link EventData} instance.
     */
    void onEvent(EventData data);
}
