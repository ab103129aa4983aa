package app.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * File storage class to synchronously write or retrieve lines of data.
 */
public class FileStorage {

    /**
     * Appends the string as a new line to the fixed file in the
     * app's private storage. Errors are printed and otherwise ignored.
     */
    public static void writeLine(Context context, String line) {
        FileOutputStream outputStream = null;
        BufferedWriter writer = null;

        try{
            // MODE_APPEND creates the file if it is missing and keeps earlier lines. The file name
            // must match the one in readLines.
            outputStream = context.openFileOutput("useda.inf",Context.MODE_APPEND);
            writer = new BufferedWriter(new OutputStreamWriter(outputStream));
            // A line containing line breaks will be read back as several lines.
            writer.write(line);
            writer.newLine();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    // Closing the writer flushes the buffered line. Without this the line may
                    // never reach the file.
                    writer.close();
                }
                if (outputStream != null) outputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Retrieve the lines of text from the stored text file.
     *
     * Exceptions are printed, and the lines read so far
     * (possibly none) are returned; the caller won't be made explicitly aware.
     *
     * @return {@code List<String>} values available
     */
    public static List<String> readLines(Context context) {
        List<String> loaded = new ArrayList<>();
        FileInputStream inputStream = null;
        BufferedReader reader = null;

        try {
            // Before the first writeLine the file does not exist. The resulting
            // FileNotFoundException is caught below and an empty list is returned.
            inputStream = context.openFileInput("useda.inf");
            // This uses the platform default charset, the same as writeLine.
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = reader.readLine()) != null) {
                loaded.add(line);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
                if (inputStream != null) inputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return loaded;
    }
}
