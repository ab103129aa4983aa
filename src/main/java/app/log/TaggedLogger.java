package app.log;

import android.util.Log;

import com.google.android.gms.common.internal.GmsLogger;

import java.util.Locale;

/**
 * Helper class for providing a simplistic tag based logger, which format can support
 * multiple tags which will then be shown at the start of the output logs in a
 * comma-separated list.
 *
 * The lowest level that the operating system allows for the tag is determined once;
 * debug output below that level is skipped together with its string formatting.
 */
public class TaggedLogger {
    /**
     * The lowest level (2 = VERBOSE up to 7 = ASSERT) that {@link Log#isLoggable}
     * accepts for the tag, or 8 if no level is loggable.
     */
    private final int level;

    /**
     * The prefix that will be prepended to each log output message.
     * It lists the supplied tags in brackets, with a comma
     * between each tag, or is empty when no tags were supplied.
     */
    private final String prefix;

    /**
     * The tag that is used when printing logcat output.
     */
    private final String tag;

    /**
     * Wrapper created for the same tag.
     */
    private final GmsLogger tagWrapper;

    /**
     * Creates a logger for the given logcat tag, whose messages are prefixed
     * with the supplied path tags.
     *
     * @param tag  the logcat tag.
     * @param path tags shown at the start of each message.
     */
    public TaggedLogger(final String tag,
                        final String... path) {
        // Tags are joined without spaces. For example, the tags ("net", "io") give the prefix
        // "[net,io] ".
        final int length = path.length;
        String prefix;
        if (length == 0) {
            prefix = "";
        } else {
            StringBuilder sb = new StringBuilder().append('[');
            for(int i = 0; i < length; i++) {
                final String pathTag = path[i];

                // logic to append delimiter and tag (once the list has at least one entry)
                if (sb.length() > 1) {
                    // An empty first tag leaves the builder at length 1, so no comma comes before
                    // the next tag. For example, ("", "b") gives "[b] ".
                    sb.append(",");
                }
                sb.append(pathTag);
            }
            prefix = sb.append("] ").toString();
        }
        // set the prefix to what was appended, if anything
        this.prefix = prefix;
        this.tag = tag;
        this.tagWrapper = new GmsLogger(tag);

        // The level is probed only once, here, so later changes to the tag's loggable setting are
        // not seen. If no level from 2 to 7 is loggable, the loop ends at 8 and isLoggable is
        // false for every level.
        int level = Log.VERBOSE;
        while (level <= Log.ASSERT) {
            if (Log.isLoggable(this.tag, level)) {
                break;
            }
            level++;
        }
        this.level = level;
    }

    /**
     * Outputs a log message with a debug level.
     *
     * @param message The message to append to the log, which can
     * be formatted to include supplied arguments.
     * @param args Optional arguments to format into the message that
     * will be logged as debug level.
     */
    public void debug(String message, Object... args) {
        // The check comes before formatting, so a suppressed debug call never runs String.format.
        if (isLoggable(Log.DEBUG)) {
            Log.d(this.tag, format(message, args));
        }
    }

    /**
     * Outputs a log message with an error level.
     *
     * @param message The message to append to the log, which can
     * be formatted to include supplied arguments.
     * @param args Optional arguments to format into the message that
     * will be logged as error level.
     */
    public void error(String message, Object... args) {
        // Error and warning output is not gated by the probed level.
        Log.e(this.tag, format(message, args));
    }

    /**
     * Formats the supplied <code>message</code> that is to be logged
     * with the supplied <code>args</code>, if any, and prepends the prefix.
     *
     * @param message The main message body that will be logged.
     * @param args Optional arguments to format into the message.
     */
    protected String format(String message, Object ... args) {
        // Without arguments the message is used verbatim, so a literal '%' needs no escaping. With
        // arguments, Locale.US keeps number formatting the same on every device.
        String mainBody = (args != null && args.length > 0) ? String.format(Locale.US, message, args): message;
        // append the main message body to the prefix of the log then return
        return this.prefix.concat(mainBody);
    }

    /**
     * Returns whether a log statement of the given level will be emitted.
     *
     * @param level The level to check.
     */
    public boolean isLoggable(int level) {
        // For example, with a level of 4 (INFO), isLoggable(3) is false and isLoggable(6) is true.
        return this.level <= level;
    }

    /**
     * Outputs a log message with a warning level.
     *
     * @param message The message to append to the log, which can
     * be formatted to include supplied arguments.
     * @param args Optional arguments to format into the message that
     * will be logged as warning level.
     */
    public void warn(String message, Object... args) {
        Log.w(this.tag, format(message, args));
    }
}
