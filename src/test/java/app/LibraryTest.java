/*
 * Robolectric unit tests for three helpers, each fed input and checked against exact output. They
 * cover TaggedLogger's tag prefixes, locale-independent formatting and level gate as seen through
 * ShadowLog, CsvReader's splitting of lines and closing of the stream, and FileStorage's appending
 * of lines.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.data.CsvReader;
import app.data.FileStorage;
import app.log.TaggedLogger;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /** TaggedLogger prefixes the tags, formats with Locale.US and gates on the tag's lowest loggable level. */
    @Test
    public void taggedLoggerPrefixAndLevel() {
        // The default locale is switched to Germany so the test shows formatting ignores it, since
        // a German default would print "1,5". The finally block restores it for other tests.
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            new TaggedLogger("Tag", "net", "io").warn("a %.1f", 1.5);
            // Expected back unchanged; put through String.format with no arguments, the trailing
            // percent sign would throw.
            new TaggedLogger("Tag").warn("plain 100%");
            // The empty extra tag leaves no trace in the prefix, giving "[b] c".
            new TaggedLogger("Tag", "", "b").error("c");
        } finally {
            Locale.setDefault(saved);
        }
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tag")) {
            messages.add(item.msg);
        }
        // ShadowLog keeps the messages for a tag in the order they were logged.
        assertEquals(Arrays.asList("[net,io] a 1.5", "plain 100%", "[b] c"), messages);

        // Makes WARN the lowest loggable level for this tag, so INFO is refused and WARN accepted.
        ShadowLog.setLoggable("L1gate", Log.WARN);
        TaggedLogger gated = new TaggedLogger("L1gate");
        assertFalse(gated.isLoggable(Log.INFO));
        assertTrue(gated.isLoggable(Log.WARN));
        // DEBUG is below the gate, so nothing reaches the log.
        gated.debug("hidden %d", 1);
        assertTrue(ShadowLog.getLogsForTag("L1gate").isEmpty());
    }

    /** CsvReader: values of all lines in one list, empty values kept but trailing ones dropped, stream closed. */
    @Test
    public void csvReaderSplitsAndCloses() {
        // A one-element array lets the anonymous subclass record the close call in a variable the
        // test can read afterwards.
        boolean[] closed = {false};
        ByteArrayInputStream in = new ByteArrayInputStream("a,,b,\n\nc".getBytes(StandardCharsets.UTF_8)) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        // Trace: "a,,b," gives a, "", b with the trailing empty value dropped, the blank line
        // gives one "", and "c" gives c.
        assertEquals(Arrays.asList("a", "", "b", "", "c"), new CsvReader(in).readRows());
        assertTrue(closed[0]);
    }

    /** FileStorage: no lines before the first write, then the written lines in order. */
    @Test
    public void fileStorageAppendsLines() {
        Context context = RuntimeEnvironment.getApplication();
        // The test relies on storage holding nothing before the first write.
        assertTrue(FileStorage.readLines(context).isEmpty());
        FileStorage.writeLine(context, "PERRO");
        FileStorage.writeLine(context, "GATO");
        assertEquals(Arrays.asList("PERRO", "GATO"), FileStorage.readLines(context));
    }
}
