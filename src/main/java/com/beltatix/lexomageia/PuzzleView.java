/*
 * Shows the day's word puzzle. The constructor picks one word from the decrypted e1 rows by
 * today's date, shuffles its letters with a random seeded by that date, and loads one tile bitmap
 * per letter along with the sounds. onSizeChanged lays the shuffled letters out as buttons on a
 * circle. onDraw paints a row of slots that fills with tiles as letters are chosen, and
 * onTouchEvent adds each tile touched during a drag to typedWord. On release the word is checked
 * against answer, and because both the pick and the shuffle depend only on the date string, a
 * given day always yields the same word and letter order.
 */
package com.beltatix.lexomageia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import app.data.AssetDecryptor;
import app.data.CsvReader;

/**
 * The daily quiz: one word of the list e1 a day, its letters shuffled on a wheel of tiles. The
 * word is formed by dragging across the tiles as in GameView; the right word marks the quiz as
 * solved for today and closes it.
 */
public class PuzzleView extends View
{
    /**
     * The letters that have a tile image, and those images in the same order.
     */
    static final String TILE_LETTERS = "ΑΒΓΔΕΖΗΘΙΪΚΛΜΝΞΟΠΡΣΤΥΫΦΧΨΩ";
    /**
     * Must stay index-aligned with TILE_LETTERS (26 entries each): the constructor finds a
     * letter's position with TILE_LETTERS.indexOf and uses that index here to pick the image.
     */
    static final int[] TILE_IDS = {R.drawable.tile_alpha, R.drawable.tile_beta, R.drawable.tile_gamma,
            R.drawable.tile_delta, R.drawable.tile_espilon, R.drawable.tile_zeta, R.drawable.tile_eta,
            R.drawable.tile_theta, R.drawable.tile_iota, R.drawable.tile_iota2, R.drawable.tile_kappa,
            R.drawable.tile_lamda, R.drawable.tile_mi, R.drawable.tile_ni, R.drawable.tile_ksi,
            R.drawable.tile_omikron, R.drawable.tile_pi, R.drawable.tile_ro, R.drawable.tile_sigma,
            R.drawable.tile_tau, R.drawable.tile_ypsilon, R.drawable.tile_ypsilon2, R.drawable.tile_fi,
            R.drawable.tile_xi, R.drawable.tile_psi, R.drawable.tile_omega};

    Context context;
    String date;
    String answer;
    /**
     * Labels of the tiles chosen in the current drag, in order; it is compared with answer on
     * release and cleared on a miss.
     */
    String typedWord = "";
    /**
     * The answer's letters as one-character strings after the date-seeded shuffle; this order is
     * the order of the tiles around the wheel.
     */
    List<String> letters = new ArrayList<>();
    ArrayList<RectButton> tiles = new ArrayList<>();
    /**
     * Holds a tile image only for letters of answer, which is enough because every typed letter
     * comes from a tile label taken from answer.
     */
    HashMap<Character, Bitmap> letterTiles = new HashMap<>();
    Bitmap closedTile;

    SoundPool soundPool;
    int correctSound;
    int errorSound;
    int noteSounds[] = new int[8];
    /**
     * -1 means no note has played in this drag yet, so the first pick plays noteSounds[0].
     */
    int lastNoteIndex = -1;
    boolean soundEnabled;
    /**
     * Set once the word is solved; from then on touches are swallowed until the activity finishes.
     */
    boolean transitioning = false;

    int screenWidth;
    int screenHeight;
    int panelWidth;
    int radius;
    int centerX, centerY;
    RectF scratchRect = new RectF();
    Paint circlePaint;
    Paint titlePaint;

//-------------------------------------------------------------------------
    public PuzzleView(Context context)
    {
        super(context);
        this.context = context;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        soundEnabled = prefs.getBoolean("sound_enabled", true);

        AudioAttributes audioattr = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder().setAudioAttributes(audioattr).setMaxStreams(5).build();
        int[] notes = {R.raw.xylophone_c3, R.raw.xylophone_d3, R.raw.xylophone_e3, R.raw.xylophone_f3,
                R.raw.xylophone_g3, R.raw.xylophone_a3, R.raw.xylophone_b3, R.raw.xylophone_c4};
        for (int i = 0; i < notes.length; i++)
            noteSounds[i] = soundPool.load(context, notes[i], 1);
        correctSound = soundPool.load(context, R.raw.word_correct, 1);
        errorSound = soundPool.load(context, R.raw.word_error, 1);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The same wheel size as GameView's.
        radius = (int) ((screenHeight / 2.8) / 2.0 / 1.4);
        // Example: a 1080 x 1960 screen gives 1960 / 2.8 / 2 / 1.4 = 250, below the cap of 1080 /
        // 4 = 270, so radius is 250. It is computed only here and not again in onSizeChanged.
        radius = Math.min(radius, screenWidth / 4);

        date = AppUtils.getTodayDate();
        List<String> words = new CsvReader(AssetDecryptor.openDecryptedResource(context, R.raw.e1)).readRows();
        answer = pickWord(words, date);

        // The letters are shuffled the same way all day.
        for (char c : answer.toCharArray())
            letters.add("" + c);
        // Seeding with the date's hash makes the shuffle repeat exactly for the same date string.
        Collections.shuffle(letters, new Random(date.hashCode()));

        // indexOf cannot return -1 here because pickWord keeps only words whose every letter is in
        // TILE_LETTERS; a repeated letter just decodes its tile again under the same key.
        for (char c : answer.toCharArray())
            letterTiles.put(c, GameView.decodeSampledBitmap(getResources(), TILE_IDS[TILE_LETTERS.indexOf(c)], screenWidth / 8, screenWidth / 8));
        closedTile = GameView.decodeSampledBitmap(getResources(), R.drawable.tile_closed, screenWidth / 8, screenWidth / 8);

        circlePaint = new Paint();
        circlePaint.setColor(getResources().getColor(R.color.backgroundwhite));
        circlePaint.setAntiAlias(true);

        titlePaint = new Paint();
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setFakeBoldText(true);
        titlePaint.setAntiAlias(true);
        titlePaint.setShadowLayer(3, 3, 3, Color.BLACK);
    }

//-------------------------------------------------------------------------
    /**
     * The word of the day: of the words of 4 to 8 letters that all have tiles (normalised as
     * GameView normalises them), the one at the date's hash modulo their count.
     */
    static String pickWord(List<String> words, String date)
    {
        List<String> candidates = new ArrayList<>();
        for (String word : words)
        {
            // Strips dollar signs and maps the two dotted letters to their plain forms before the
            // checks, so the returned word is the normalised one, e.g. "$ΑΒΓΔ" becomes the
            // candidate "ΑΒΓΔ".
            word = word.replace("$", "").replace("Ϊ", "Ι").replace("Ϋ", "Υ");
            boolean hasTiles = word.length() >= 4 && word.length() <= 8;
            for (char c : word.toCharArray())
                hasTiles = hasTiles && TILE_LETTERS.indexOf(c) >= 0;
            if (hasTiles)
                candidates.add(word);
        }
        // floorMod keeps the index non-negative for negative hashes: a hash of -7 with 5
        // candidates picks index 3, where % would give -2. With no candidates the divisor is zero
        // and floorMod throws ArithmeticException.
        return candidates.get(Math.floorMod(date.hashCode(), candidates.size()));
    }

//-------------------------------------------------------------------------
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Width and height are taken as the short and long sides, so the layout is always computed
        // as portrait whatever the view's orientation.
        screenWidth = Math.min(w, h);
        screenHeight = Math.max(h, w);
        panelWidth = Math.min(Math.max(screenHeight / 2, 700), screenWidth);

        centerX = screenWidth / 2;
        // The wheel's centre sits 2.1 radii above the bottom edge, leaving room for the 1.4-radius
        // backing circle; with radius 250 and a view 1960 tall, centerY is 1435.
        centerY = screenHeight - (int) (radius * 1.4f * 1.5f);

        // The tiles stand evenly on the wheel, the first at the top, each 2 * radius / 4 wide.
        int x = radius / 4;
        // Tiles are rebuilt on every size change, so any highlight from before is lost.
        tiles.clear();
        for (int i = 0; i < letters.size(); i++)
        {
            // Angle 0 points straight up, and angles grow clockwise on screen because y points
            // down: with 4 letters and radius 250, tile 1 is centred at (centerX + 250, centerY).
            double angle = 2 * Math.PI * i / letters.size();
            int tx = centerX + (int) (radius * Math.sin(angle));
            int ty = centerY - (int) (radius * Math.cos(angle));
            RectButton button = new RectButton(tx - x, ty - x, tx + x, ty + x, letters.get(i));
            button.fillPaint.setColor(getResources().getColor(R.color.backgroundwhite));
            // Text size is 1.2 times the half-width, i.e. 0.6 of the tile's side.
            button.textPaint.setTextSize(x * 1.2f);
            button.textPaint.setTextAlign(Paint.Align.CENTER);
            tiles.add(button);
        }
        titlePaint.setTextSize(screenWidth / 14f);
    }

//-------------------------------------------------------------------------
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        canvas.drawText("ΛΕΞΗ ΤΗΣ ΗΜΕΡΑΣ", screenWidth / 2f, screenHeight / 8f, titlePaint);

        // One slot per letter: the entered letters as their tiles, the rest closed.
        float slot = Math.min(screenWidth / (answer.length() + 1f), radius * 0.8f);
        // Slot width is the smaller of an even split of the width with one slot to spare and 0.8
        // radius. For example, 1080 wide, 5 letters and radius 250 give min(180, 200) = 180, and
        // left = (1080 - 900) / 2 = 90, which centres the row.
        float left = (screenWidth - slot * answer.length()) / 2;
        float top = screenHeight / 4f;
        for (int i = 0; i < answer.length(); i++)
        {
            Bitmap tile = i < typedWord.length() ? letterTiles.get(typedWord.charAt(i)) : closedTile;
            // The 2-pixel inset on each side and 4 at the bottom leave a gap between neighbouring
            // slots.
            scratchRect.set(left + i * slot + 2, top, left + (i + 1) * slot - 2, top + slot - 4);
            canvas.drawBitmap(tile, null, scratchRect, null);
        }

        // Drawn before the tiles so it stays behind them; at 1.4 radius it covers the tiles, whose
        // outer edges reach 1.25 radius.
        canvas.drawCircle(centerX, centerY, radius * 1.4f, circlePaint);

        for (RectButton button : tiles)
        {
            scratchRect.set(button.left, button.top, button.right, button.bottom);
            canvas.drawRoundRect(scratchRect, scratchRect.width() / 10, scratchRect.height() / 10, button.fillPaint);
            // Subtracting half of descent plus ascent shifts the baseline so the glyphs are
            // centred vertically on the tile.
            canvas.drawText(button.label, button.centerX, button.centerY - (button.textPaint.descent() + button.textPaint.ascent()) / 2, button.textPaint);
        }
    }

//-------------------------------------------------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // After a solve every touch is consumed without effect, so the finished word cannot change
        // during the one-second delay.
        if (transitioning) return true;

        int action = event.getAction();
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        // Down and move are handled alike, so both the first touch and every point of the drag can
        // pick tiles. The break limits each event to one tile, and the selected flag stops a tile
        // joining twice in one drag.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
        {
            // As on GameView's wheel, a tile under the finger joins the word once.
            for (RectButton button : tiles)
            {
                if (button.contains(touchX, touchY) && !button.selected)
                {
                    button.selected = true;
                    // Notes climb through the eight loaded sounds and wrap back to the first after
                    // the eighth.
                    lastNoteIndex = (lastNoteIndex + 1) % 8;
                    playSound(noteSounds[lastNoteIndex]);
                    button.fillPaint.setColor(getResources().getColor(R.color.red2));
                    button.textPaint.setColor(Color.WHITE);
                    typedWord += button.label;
                    break;
                }
            }
        }
        else if (action == MotionEvent.ACTION_UP)
        {
            // Reset so the next drag starts again from the first note.
            lastNoteIndex = -1;
            // On a match the tiles stay highlighted and typedWord stays full, so the completed
            // word remains visible until the activity closes.
            if (typedWord.equals(answer))
            {
                playSound(correctSound);
                solve();
            }
            else
            {
                // A single tapped tile is cleared silently; the error sound plays only for
                // attempts of two or more letters.
                if (typedWord.length() > 1)
                    playSound(errorSound);
                typedWord = "";
                for (RectButton button : tiles)
                {
                    button.selected = false;
                    button.fillPaint.setColor(getResources().getColor(R.color.backgroundwhite));
                    button.textPaint.setColor(Color.BLACK);
                }
            }
        }
        invalidate();
        return true;
    }

//-------------------------------------------------------------------------
    /**
     * Stores today as the day the quiz was solved and, after a second, closes the quiz; the menu
     * below it then hides its button on resume.
     */
    void solve()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply saves the preference in the background and returns at once.
        prefs.edit().putString("dailyquizLastSolvedDate", date).apply();
        // Set before the delay so onTouchEvent ignores input while waiting.
        transitioning = true;

        // A Handler made with no arguments uses the calling thread's looper, here the UI thread
        // handling the touch. The view must be created with an Activity context, or the cast in
        // run fails.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                ((Activity) context).finish();
            }
        }, 1000);
    }

//-------------------------------------------------------------------------
    void playSound(int soundId)
    {
        // The sound preference is read once in the constructor, so changing it takes effect only
        // for a new view.
        if (soundEnabled && soundPool != null)
            soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
    }
}
