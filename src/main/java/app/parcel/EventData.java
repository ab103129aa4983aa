package app.parcel;

/**
 * Event passed to a {@link DeprecatedCallback}. It carries no data.
 */
public final class EventData {
}
