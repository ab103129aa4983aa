package app.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the tab-separated values of a stream into one flat list of words.
 */
public class TsvReader {
    InputStream stream;

    /**
     * Takes in a readable input stream holding the tab-separated data.
     */
    public TsvReader(InputStream stream) {
        this.stream = stream;
    }

    /**
     * Splits every line on tabs and returns all values of all lines in order. The stream is
     * closed afterwards.
     */
    public List<String> read() {
        List<String> words = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                words.addAll(Arrays.asList(line.split("\t")));
            }
            return words;
        } catch (IOException ex) {
            throw new RuntimeException("Error in reading TSV file: " + ex);
        }
    }
}
