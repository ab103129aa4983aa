package app.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the key words used so far, one history per word length, in the app's private storage.
 */
public class UsageStore {

    /**
     * The file holding the history of words with the given number of letters.
     */
    static String fileName(int letters) {
        return "usage" + letters + ".inf";
    }

    /**
     * Appends the word as a new line to the history of its length. Errors are printed and
     * otherwise ignored.
     */
    public static void saveUsage(Context context, String word) {
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                context.openFileOutput(fileName(word.length()), Context.MODE_APPEND)))) {
            writer.write(word);
            writer.newLine();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the words of the given length in the order they were saved. Before the first save,
     * or on an error (which is printed), the lines read so far are returned, possibly none.
     */
    public static List<String> loadUsageLines(Context context, int letters) {
        List<String> loaded = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.openFileInput(fileName(letters))))) {
            String line;
            while ((line = reader.readLine()) != null) {
                loaded.add(line);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return loaded;
    }
}
