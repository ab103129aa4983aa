package app.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/*
PLACE WORDS IN GRID, TRYING TO FORM A CROSSWORD.

- Words are placed in a 13x13 grid, alternating between across and down
- Each word after the first has to cross exactly one letter already in the grid
- At most 20 words are used
- Empty cells hold '*'

Usage:
    Create an object of this class
    Call the `generate` method and supply the string array returned by the CSV reader class
    The generated crossword is returned by `generate`
 */

public class CrosswordGenerator {

    /**
     * Holds the centred result of the last generate call that got past the word-count check, or
     * null if placement failed.
     */
    private char[][] grid = null;
    private String[] words = null;
    /**
     * The number of placeWords calls made by the last generate call.
     */
    private int attempts = 0;

    /**
     * Centres the placed words in the grid by shifting rows and columns
     * until the empty borders on opposite sides are balanced.
     */
    private void compactGrid(char[][] g) {
        if (g == null) return;

        // Each offset counts the fully empty rows or columns from that edge inward.
        int nTopOffset = 0, nBottomOffset = 0, nLeftOffset = 0, nRightOffset = 0;

        // determine the top offset
        for (int i=0; i < 13; i++) {
            boolean empty = true;
            for (int j=0; j < 13; j++) {
                if (g[i][j] != '*') {
                    empty = false;
                    break;
                }
            }
            if (empty) nTopOffset++;
            else break;
        }

        // determine the bottom offset
        for (int i=12; i > 0; i--) {
            boolean empty = true;
            for (int j=0; j < 13; j++) {
                if (g[i][j] != '*') {
                    empty = false;
                    break;
                }
            }
            if (empty) nBottomOffset++;
            else break;
        }

        // determine the left offset
        for (int i=0; i < 13; i++) {
            boolean empty = true;
            for (int j=0; j < 13; j++) {
                if (g[j][i] != '*') {
                    empty = false;
                    break;
                }
            }
            if (empty) nLeftOffset++;
            else break;
        }

        // determine the right offset
        for (int i=12; i > 0; i--) {
            boolean empty = true;
            for (int j=0; j < 13; j++) {
                if (g[j][i] != '*') {
                    empty = false;
                    break;
                }
            }
            if (empty) nRightOffset++;
            else break;
        }

        // Example: letters in rows 4 to 6 give a top offset of 4 and a bottom offset of 6. The
        // else branch then shifts down once, leaving 5 empty rows on each side.
        if (nTopOffset > nBottomOffset) {
            while (nTopOffset > nBottomOffset) {
                for (int i=0; i < 12; i++) {
                    // arraycopy copies the characters, so row 12 can be cleared afterwards without
                    // touching row 11.
                    System.arraycopy(g[i + 1], 0, g[i], 0, 13);
                }
                for (int i=0; i < 13; i++) {
                    g[12][i] = '*';
                }

                nTopOffset--;
                nBottomOffset++;
            }
        }
        else if (nTopOffset < nBottomOffset) {
            while (nBottomOffset > ++nTopOffset) {
                for (int i=12; i > 0; i--) {
                    System.arraycopy(g[i - 1], 0, g[i], 0, 13);
                }
                for (int i=0; i < 13; i++) {
                    g[0][i] = '*';
                }
                nBottomOffset--;
            }
        }

        if (nLeftOffset > nRightOffset) {
            while (nLeftOffset > nRightOffset) {
                for (int i=0; i < 13; i++) {
                    for (int j=0; j < 12; j++) {
                        g[i][j] = g[i][j + 1];
                    }
                    g[i][12] = '*';
                }

                nLeftOffset--;
                nRightOffset++;
            }
        }
        else if (nLeftOffset < nRightOffset) {
            while (nRightOffset > ++nLeftOffset) {
                for (int i=0; i < 13; i++) {
                    for (int j=12; j > 0; j--) {
                        g[i][j] = g[i][j - 1];
                    }
                    g[i][0] = '*';
                }
                nRightOffset--;
            }
        }

        grid = g;
    }

    /**
     * Places all supplied words in a 13x13 grid and returns it as a {@code char[][]}
     *
     * @param words {@code String[]} containing words to place to the grid.
     * @return {@code char[][]} the grid containing the words with remaining
     * space occupied with {@code '*'}, or null if a word could not be placed
     * within 1000 tries
     */
    private char[][] placeWords(String[] words) {
        // Words alternate direction. Index 0 and every even index go across, and odd indices go
        // down.
        char[][] g = newEmptyGrid();

        // A word longer than 13 letters has no start position, so this attempt fails.
        for (String word : words) {
            if (word.length() > 13)
                return null;
        }

        ArrayList<Integer> row_opts = new ArrayList<Integer>();
        for (int i=0; i < 13; i++) {
            row_opts.add(i);
        }

        ArrayList<Integer> col_opts = new ArrayList<Integer>();
        // Start columns leave room for the whole word, so a 5-letter word may start at columns 0
        // to 8.
        for (int i=0; i < 13 - words[0].length() + 1; i++) {
            col_opts.add(i);
        }

        // The first word is written without checks, since the grid is still empty and these ranges
        // keep it inside.
        int x = pickRandom(row_opts);
        int y = pickRandom(col_opts);

        // place first word
        writeWord(g, words[0], x, y, true);

        for (int i=1; i < words.length; i++) {
            if (i % 2 != 0) {
                row_opts.clear();
                for (int k=0; k < 13 - words[i].length() + 1; k++) {
                    row_opts.add(k);
                }
                col_opts.clear();
                for (int k=0; k < 13; k++) {
                    col_opts.add(k);
                }

                x = pickRandom(row_opts);
                y = pickRandom(col_opts);
                int tries = 0; // rejected positions

                // canPlaceWord also writes the word when it returns true, so this loop both
                // searches and places. After 1001 rejected positions the whole attempt is
                // abandoned.
                while (!(canPlaceWord(g, words[i], x, y, false))) {
                    x = pickRandom(row_opts);
                    y = pickRandom(col_opts);

                    tries++;
                    if (tries > 1000)
                        return null; // interrupt
                }
            }
            else {
                row_opts.clear();
                for (int k=0; k < 13; k++) {
                    row_opts.add(k);
                }
                col_opts.clear();
                for (int k=0; k < 13 - words[i].length() + 1; k++) {
                    col_opts.add(k);
                }

                x = pickRandom(row_opts);
                y = pickRandom(col_opts);
                int tries = 0; // rejected positions

                while (!(canPlaceWord(g, words[i], x, y, true))) {
                    x = pickRandom(row_opts);
                    y = pickRandom(col_opts);

                    tries++;
                    if (tries > 1000)
                        return null; // interrupt
                }
            }
        }

        return g;
    }

    private int pickRandom(ArrayList<Integer> opts) {
        Random rand = new Random();
        // This throws IllegalArgumentException when opts is empty.
        return opts.get(rand.nextInt(opts.size()));
    }

    /**
     * Creates a new 13x13 grid intialized with '*' in all elements
     *
     * @return {@code char[][]} the initialized grid
     */
    private char[][] newEmptyGrid() {
        char[][] g = new char[13][13];
        for (int i=0; i < 13; i++) {
            for (int j=0; j < 13; j++) {
                g[i][j] = '*';
            }
        }
        return g;
    }

    /**
     * Places the word inside the grid at the given location without any checks
     *
     * @param g the grid where words are being placed
     * @param word the word to be placed in the grid
     * @param x the vertical coordinate
     * @param y the horizontal coordinate
     * @param is_across direction
     */
    private boolean writeWord(char[][] g, String word, int x, int y, boolean is_across) {
        int len = word.length();

        if (is_across) {
            for (int i = 0; i < len; i++) {
                g[x][y + i] = word.charAt(i);
            }
        }
        else {
            for (int i = 0; i < len; i++) {
                g[x + i][y] = word.charAt(i);
            }
        }

        // Always returns true. Callers must keep the word inside the grid.
        return true;
    }

    /**
     * Checks if a word can be placed at the given position and, if so, writes it to the grid.
     *
     * Rules:
     * 1. the word must cross exactly one occupied cell, and that cell must hold the same letter
     * 2. the cells just before and just after the word must be empty
     * 3. every empty cell the word covers must have no occupied neighbour on either side
     *
     * @param g the grid where words are being placed
     * @param word the word to be placed
     * @param x the row of the first letter
     * @param y the column of the first letter
     * @param is_across direction
     * @return true if the word was written to the grid
     */
    private boolean canPlaceWord(char[][] g, String word, int x, int y, boolean is_across) {
        int len = word.length();

        // criterion 1
        int points = 0;

        // criterion 2 - the cells before and after the word
        if (is_across) {
            // A word ending at the last column has no cell after it, so only the cell before it is
            // checked.
            if ( (y > 0 && g[x][y - 1] != '*') || ((y + len < 13) && g[x][y + len] != '*') ) {
                return false;
            }
        }
        else {
            if ( (x > 0 && g[x - 1][y] != '*') || ((x + len < 13) && g[x + len][y] != '*') ) {
                return false;
            }
        }

        // criterion 3, while counting the occupied cells for criterion 1
        if (is_across) {
            for (int i = 0; i < len; i++) {
                // The crossed cell is exempt from the neighbour check, because its neighbours
                // belong to the word already there.
                if (g[x][y+i] != '*') points++;
                else if (x > 0 && g[x-1][y+i] != '*' || (x < 12 && g[x + 1][y+i] != '*'))
                    return false;
            }
        }
        else {
            for (int i = 0; i < len; i++) {
                if (g[x+i][y] != '*')
                    points++;
                else if (y > 0 && g[x+i][y-1] != '*' || (y < 12 && g[x+i][y+1] != '*'))
                    return false;
            }
        }
        // Exactly one occupied cell is required, since zero would leave the word unconnected to
        // the grid.
        if (!(points == 1))
            return false;
        else
            points = 0;

        // criterion 1 - the crossed cell must hold the same letter
        if (is_across) {
            for (int i=0; i < len; i++) {
                if (g[x][y+i] == word.charAt(i))
                    points++;
            }
        }
        else {
            for (int i=0; i < len; i++) {
                if (g[x+i][y] == word.charAt(i))
                    points++;
            }
        }
        // Writing happens only after every check passes, so a rejected position leaves the grid
        // unchanged.
        if (!(points == 1))
            return false;

        // write all the characters to the grid
        if (is_across) {
            for (int i = 0; i < len; i++) {
                g[x][y+i] = word.charAt(i);
            }
        }
        else {
            for (int i = 0; i < len; i++) {
                g[x+i][y] = word.charAt(i);
            }
        }

        return true;
    }

    /**
     * Removes a random word, never one of the first three, by shifting the
     * following words down, and returns the shortened array.
     */
    private String[] removeRandomWord(String[] arr) {
        if (arr.length > 0) {
            Random rand = new Random();
            // The index is drawn from 3 to length - 1, for example 3 to 20 for 21 words. The array
            // needs more than 3 words or nextInt throws, and both callers ensure that.
            int index = rand.nextInt(arr.length - 3) + 3;
            // The shift happens in a copy, so the caller's wordList, which words also references,
            // stays as it was.
            arr = arr.clone();
            for (int i = index; i < arr.length - 1; i++) {
                arr[i] = arr[i + 1];
            }
            arr = Arrays.copyOf(arr, arr.length - 1);
        }
        return arr;
    }

    /**
     * The generate method needs a minimum of 10 words and uses at most 20;
     * longer lists have random words dropped. The placement is retried up to
     * {@code retry} times, and every 1000th attempt drops one more random word
     * while more than 3 words remain.
     *
     * @param wordList the words to place
     * @param retry the number of retries after the first attempt
     * @return the centred grid, or null if too few words were given or no attempt succeeded
     */
    public char[][] generate(String[] wordList, int retry) {
       // With fewer than 10 words this returns null at once, leaving grid and attempts as they
       // were.
       if (wordList == null || wordList.length < 10)
           return null;

        words = wordList;

       String[] arr = wordList;

       // For example, 25 words lose 5 random ones, never among the first three.
       while (arr.length > 20) {
           arr = removeRandomWord(arr);
       }

       grid = placeWords(arr);

       int attempt = 1;
       while (grid == null && attempt <= retry) {
           // For example, with retry 2500 one word is dropped at attempts 1000 and 2000 while no
           // grid has been found.
           if (attempt % 1000 == 0 && arr.length > 3) {
                arr = removeRandomWord(arr);
           }
            grid = placeWords(arr);
            attempt++;
        }

       // This counts every placeWords call, including the first. Success on the first try stores
       // 1, and exhausting all retries stores retry + 1.
       attempts = attempt;

       // This does nothing when every attempt failed, so null is returned.
       compactGrid(grid);

       return grid;
    }

}
