package app.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Class based reader which helps read words from a CSV file
 * into a list of String words.
 *
 */

public class CsvReader {
    final String appTag = "piquiz";
    InputStream stream;

    /**
     * Takes in a readable input stream holding the CSV data.
     */
    public CsvReader(InputStream stream) {
        this.stream = stream;
    }

    /**
     * Reads the {@code InputStream} line by line, splits
     * each line on commas and appends every value to a list
     * of all words found in the CSV file. The stream is closed afterwards.
     */
    public List<String> readRows() {
        // All values from all lines go into one flat list, and row boundaries are not kept.
        List<String> words = new ArrayList<>();

        BufferedReader reader = null;
        String line;
        String[] wordsPerRow;

        reader = new BufferedReader(new InputStreamReader(stream));
        try {
            while ((line = reader.readLine()) != null) {
                // Values are not trimmed, and trailing empty values are dropped. For example,
                // "a,,b," gives "a", "", "b", while an empty line adds one empty string.
                wordsPerRow = line.split(",");
                for (int i = 0; i < wordsPerRow.length; i++) {
                    words.add(wordsPerRow[i]);
                }
            }
            return words;
        } catch (IOException ex) {
            throw new RuntimeException("Error in reading CSV file: " + ex);
        } finally {
            try {
                // The stream is closed even on success, so each reader works once. A failure here
                // replaces the returned list or the earlier error.
                stream.close();
            } catch (IOException ex) {
                throw new RuntimeException("Error while closing input stream: " + ex);
            }
        }
    }
}
