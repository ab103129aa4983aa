/*
 * Runs one expert-level crossword word game screen. A 13×13 grid of hidden letters sits above a
 * circle of letter buttons, and the player joins the buttons by dragging. The constructor reads
 * level settings, saved progress, sounds and bitmaps; onSizeChanged then sizes everything for the
 * screen and builds the puzzle on a worker thread, and only after that does layoutReady let onDraw
 * and onTouchEvent act. Each released drag is checked against grid rows, then columns, then the
 * dictionary lists; matches reveal cells by prefixing them with "$", and saveProgress writes grid
 * and extra words to shared preferences after each change. When every letter cell is revealed, a 4
 * second delay leads to an interstitial ad if one is loaded, and both the ad's dismissal and its
 * absence end in startNextQuiz.
 */
package com.beltatix.lexomageia;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.data.AssetDecryptor;
import app.data.CrosswordGenerator;
import app.data.CsvReader;
import app.data.FileStorage;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ExpertGameView extends View {
    String logTag = AppUtils.logTag;
    /**
     * Dictionary entries as read from the resources, which may still carry "$" and dialytika
     * letters. normalizedWords holds the same entries in the same order with those removed, so an
     * index found in normalizedWords picks the stored spelling here.
     */
    List<String> secretWords=new ArrayList<String>();
    List<String> normalizedWords=new ArrayList<String>();
    /**
     * Dictionary words the player found that are not part of the grid. A word is added at most
     * once. saveProgress persists the list joined with "~", and startNextQuiz passes its size to
     * the next screen.
     */
    ArrayList<String> extraWords = new ArrayList<String>();
    int levelId;
    /**
     * Makes onSizeChanged do its layout and puzzle setup only the first time it runs. Later size
     * changes, such as a rotation, keep the first layout; screenWidth and screenHeight are
     * normalized to min and max anyway.
     */
    private boolean sizeInitialized = false;
    /**
     * Only filled by handleConfigurationChange so that onSizeChanged can log it.
     */
    private String orientationNote = "";
    Rect textBounds = new Rect();
    Context context;

    /**
     * Labels of the buttons picked in the current drag, in the order they were entered; reset to
     * empty on ACTION_UP.
     */
    String selection = "";
    /**
     * Set by markWordInRows/markWordInColumns when the matched word is already fully revealed. The
     * ACTION_UP handler then does not treat that word as an extra word.
     */
    boolean alreadyRevealed = false;

    /**
     * Letter button centers lie on a circle of radius circleRadius, while the drawn base circle is
     * 1.4 times larger. starSpacing stays 0 here, so the outline star is drawn exactly over the
     * filled star.
     */
    int centerX, centerY, circleRadius,tileSize, iconSize, starSpacing=0, dialogWidth, dialogHeight;
    float density, gridTop, gridLeft;

    /**
     * One line segment per selected button, starting at its center; the last segment follows the
     * finger until the next button is entered.
     */
    ArrayList<Stroke> strokes = new ArrayList<>();
    ArrayList<RectButton> letterSlots = new ArrayList<>();
    /**
     * tileBitmaps is the base tile per cell. overlayBitmaps is the highlight per cell, drawn with
     * flashPaint only while animating. overlayBitmaps is created on the UI thread after setup, and
     * the code that writes it is reached only through touches, which wait for layoutReady.
     */
    Bitmap[][] tileBitmaps, overlayBitmaps;
    RectButton shuffleSlot, helpSlot, extrasSlot;
    Path path;
    /**
     * flashPaint's alpha drives the fading grid highlight and starOutlinePaint's alpha drives the
     * star flash; both start fully transparent.
     */
    Paint linePaint, circlePaint, flashPaint, starOutlinePaint, letterPaint, selectionPaint, shadowTextPaint, greenPaintA, greenPaintB, greenPaintC, badgeTextPaint;

    /**
     * hintCost is the coin price of one revealed letter; coins mirrors the "coins1" preference and
     * is written back whenever a hint is bought.
     */
    int hintCost, coins;
    float cellSpacing; // Tight gaps
    SoundPool soundPool;
    /**
     * noteIndex is the index into noteSoundIds of the last note played. It is reset to -1 after
     * each gesture, so the first letter of a drag plays index 0.
     */
    int correctSound, wrongSound, shuffleSound, bellSound, toneSound, noteIndex= -1;
    int[] noteSoundIds = new int[8];
    /**
     * rowCount and colCount also bound the reads from the generated crossword array and from the
     * saved-grid string in setupPuzzle.
     */
    int rowCount = 13, colCount = 13, screenWidth, screenHeight;
    /**
     * savedGrid follows each cell with "~" and each row with "%"; savedExtras follows each extra
     * word with "~". An empty string means there is nothing saved.
     */
    String savedGrid, savedExtras;
    /**
     * Cell encoding: "*" is a blank cell, "$" followed by a letter is a revealed letter, and a
     * bare letter is still hidden. Letters may be dialytika forms, which are normalized before any
     * comparison.
     */
    String [][] letterGrid;
    /**
     * solved becomes true once every letter cell is revealed; it blocks further touches and makes
     * onDraw show the completed badge over the circle.
     */
    boolean soundEnabled, solved=false, animating=false;
    RectF tmpRect = new RectF();
    /**
     * dialogOpen keeps the help and extra-word buttons from opening a second dialog while one is
     * shown.
     */
    boolean dialogOpen = false;
    /**
     * Set by the load callback and cleared when the ad is dismissed or fails to show. While it is
     * null, saveProgress requests a new load.
     */
    InterstitialAd interstitialAd; //Full screen ads
    ExpertGameActivity activity;
    /**
     * False until the worker-thread setup and the follow-up sizing on the UI thread are done.
     * While false, onDraw shows only the background and the progress bar, and onTouchEvent ignores
     * input.
     */
    private boolean layoutReady = false;

    //Bitmaps
    Bitmap backgroundBitmap, shuffleBitmap, wandBitmap, coinBitmap, starBitmap, starOutlineBitmap, completedBitmap, noThreeBitmap, closedTileBitmap, transparentTileBitmap, markedTileBitmap, activeTileBitmap;
    /**
     * Revealed-letter tiles, one per Greek capital plus two extra tiles for the dialytika forms of
     * iota and upsilon. setupPuzzle picks among them by the character after "$".
     */
    private Bitmap tileAlpha;
    private Bitmap tileBeta;
    private Bitmap tileGamma;
    private Bitmap tileDelta;
    private Bitmap tileEpsilon;
    private Bitmap tileZeta;
    private Bitmap tileEta;
    private Bitmap tileTheta;
    private Bitmap tileIota;
    private Bitmap tileKappa;
    private Bitmap tileLamda;
    private Bitmap tileMi;
    private Bitmap tileNi;
    private Bitmap tileKsi;
    private Bitmap tileOmikron;
    private Bitmap tilePi;
    private Bitmap tileRo;
    private Bitmap tileSigma;
    private Bitmap tileTau;
    private Bitmap tileUpsilon;
    private Bitmap tilePhi;
    private Bitmap tileXi;
    private Bitmap tilePsi;
    private Bitmap tileOmega;
    private Bitmap tileUpsilon2;
    private Bitmap tileIota2;

    /**
     * Casts the context to ExpertGameActivity, so this view can only live in that activity. The
     * view reads that activity's intent, shows ads against it and later toggles its progressBar.
     */
    @SuppressWarnings("deprecation")
    public ExpertGameView(Context context) {
        super(context);
        this.context = context;
        this.activity = (ExpertGameActivity) context;
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Log.d(logTag, "ExpertGameView() constructor is called");

        // interstitialAd is still null at construction, so a load is requested right away.
        if(interstitialAd==null) loadInterstitialAd(); //load the interstitial ad in this thread
        Intent intent = activity.getIntent();
        // Falls back to 10001 when no "LEVEL_ID" extra is present; the title then shows level 1,
        // because onDraw subtracts 10000.
        levelId= intent.getIntExtra("LEVEL_ID",10001);
        Log.d(logTag, "levelid= "+levelId);

        //Set the parameters of the game, rowCount, colCount, tile spacing, hint cost etc.
        // EXPERT GAME SETTINGS
        int tileSpacing = 3;
        hintCost=10;

        if(levelId > 1000) {
            rowCount = 13; // set rows and columns according to levelId
            colCount = 13;
            tileSpacing = 2;
        }
        if(levelId > 1075) {
            hintCost = 15; // set hint cost according to levelId
        }
        if(levelId > 10000) {
            hintCost = 25; // set hint cost according to levelId
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        soundEnabled = prefs.getBoolean("sound_enabled", true);
        // A first run starts with 50 coins.
        coins = prefs.getInt("coins1",50);
        savedGrid = prefs.getString("crossString", "");
        Log.d(logTag, "crossString on restore= "+savedGrid);
        savedExtras = prefs.getString("extrasString", "");
        Log.d(logTag, "extrasString on restore= "+savedExtras);
        //clear user history
        boolean clearEnabled = prefs.getBoolean("clear_enabled", false);

        if (clearEnabled) {
            savedGrid= "";
            savedExtras= "";
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("crossString", savedGrid);
            editor.putString("extrasString", savedExtras);
            editor.apply();
            Log.d(logTag, "crossString cleared");
            Log.d(logTag, "extrasString cleared");
        }

        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
        // At most 5 sounds can overlap. load() returns an id at once while decoding continues in
        // the background.
        soundPool = new SoundPool.Builder().setAudioAttributes(audioAttributes).setMaxStreams(5).build();
        shuffleSound= soundPool.load(this.context, R.raw.beep06triple, 1);
        toneSound= soundPool.load(this.context, R.raw.toneg5, 1);
        // Eight xylophone notes in scale order; each newly selected letter plays the next one
        // through noteIndex.
        noteSoundIds[0]= soundPool.load(this.context, R.raw.xylophone_c3, 1);
        noteSoundIds[1]= soundPool.load(this.context, R.raw.xylophone_d3, 1);
        noteSoundIds[2]= soundPool.load(this.context, R.raw.xylophone_e3, 1);
        noteSoundIds[3]= soundPool.load(this.context, R.raw.xylophone_f3, 1);
        noteSoundIds[4]= soundPool.load(this.context, R.raw.xylophone_g3, 1);
        noteSoundIds[5]= soundPool.load(this.context, R.raw.xylophone_a3, 1);
        noteSoundIds[6]= soundPool.load(this.context, R.raw.xylophone_b3, 1);
        noteSoundIds[7]= soundPool.load(this.context, R.raw.xylophone_c4, 1);
        correctSound = soundPool.load(this.context, R.raw.word_correct, 1);
        wrongSound= soundPool.load(this.context, R.raw.word_error, 1);
        bellSound= soundPool.load(this.context, R.raw.bell1, 1);

        // Provisional sizes taken from the display; onSizeChanged replaces width and height with
        // the view's own size before anything is laid out.
        screenWidth= getResources().getDisplayMetrics().widthPixels;
        screenHeight= getResources().getDisplayMetrics().heightPixels;
        density = getResources().getDisplayMetrics().density;
        // Tile gap in pixels: spacing times density. For example, 2 × 2.625 = 5.25 px.
        cellSpacing = tileSpacing*density;
        // Radius limited by both height and width. Example for 1080×2400: 2400/2.8/2/1.4 = 306,
        // then min(306, 1080/4 = 270) = 270.
        circleRadius = (int) (screenHeight/2.8/2/1.4); //vertical
        Log.d(logTag, "radius initial="+circleRadius);
        circleRadius = Math.min(circleRadius, screenWidth/4); //horizontal
        Log.d(logTag, "radius final="+circleRadius);

        //Paints and layers
        path = new Path();
        greenPaintA = new Paint();
        greenPaintA.setColor(Color.GREEN);
        greenPaintB = new Paint();
        greenPaintB.setColor(Color.GREEN);
        greenPaintC = new Paint();
        greenPaintC.setColor(Color.GREEN);
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.red2));
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The stroke width scales with the radius; for example, 270/12 = 22 px.
        linePaint.setStrokeWidth(circleRadius/12);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint = new Paint();
        circlePaint.setColor(getResources().getColor(R.color.backgroundwhite));
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeWidth(4f); //border
        flashPaint = new Paint();
        flashPaint.setAlpha(0);
        starOutlinePaint = new Paint();
        starOutlinePaint.setAlpha(0);
        letterPaint = new Paint();
        letterPaint.setColor(Color.BLACK);
        letterPaint.setStyle(Paint.Style.FILL);
        letterPaint.setTextSize(40);
        letterPaint.setAntiAlias(true);
        selectionPaint = new Paint();
        selectionPaint.setColor(Color.WHITE);
        selectionPaint.setStyle(Paint.Style.FILL);
        selectionPaint.setTextSize(50);
        selectionPaint.setAntiAlias(true);
        shadowTextPaint = new Paint();
        shadowTextPaint.setColor(Color.WHITE);
        shadowTextPaint.setStyle(Paint.Style.FILL);
        shadowTextPaint.setTextSize(50);
        shadowTextPaint.setAntiAlias(true);
        shadowTextPaint.setShadowLayer(3,3,3, Color.BLACK);
        badgeTextPaint = new Paint();
        badgeTextPaint.setColor(Color.BLACK);
        badgeTextPaint.setDither(true);
        badgeTextPaint.setAntiAlias(true);
        badgeTextPaint.setFakeBoldText(true);
        badgeTextPaint.setTextAlign(Paint.Align.LEFT);

        //Bitmaps
        int resource= getResources().getIdentifier("expertgameview", "drawable", this.context.getPackageName());
        backgroundBitmap = decodeScaledBitmap(getResources(),resource, screenWidth,screenHeight );
        shuffleBitmap = decodeScaledBitmap(getResources(),R.drawable.shuffle2, screenWidth/8,screenWidth/8 );
        wandBitmap = decodeScaledBitmap(getResources(),R.drawable.wand2, screenWidth/8,screenWidth/8 );
        coinBitmap = decodeScaledBitmap(getResources(),R.drawable.coin4, screenHeight/32,screenHeight/32);
        starBitmap = decodeScaledBitmap(getResources(),R.drawable.star1, screenHeight/32,screenHeight/32);
        starOutlineBitmap = decodeScaledBitmap(getResources(),R.drawable.star2, screenHeight/32,screenHeight/32);
        completedBitmap = decodeScaledBitmap(getResources(),R.drawable.completed1, screenWidth/8,screenWidth/8 );
        noThreeBitmap = decodeScaledBitmap(getResources(),R.drawable.nothree1, screenHeight/32,screenHeight/32);
        closedTileBitmap = decodeScaledBitmap(getResources(),R.drawable.tile_closed, screenWidth/8,screenWidth/8);
        transparentTileBitmap = decodeScaledBitmap(getResources(),R.drawable.tile_transparent, screenWidth/8,screenWidth/8);
        markedTileBitmap = decodeScaledBitmap(getResources(),R.drawable.tile_marked, screenWidth/8,screenWidth/8);
        activeTileBitmap = decodeScaledBitmap(getResources(),R.drawable.tile_active, screenWidth/8,screenWidth/8);
        tileAlpha = decodeScaledBitmap(getResources(),R.drawable.tile_alpha, screenWidth/8,screenWidth/8);
        tileBeta = decodeScaledBitmap(getResources(),R.drawable.tile_beta, screenWidth/8,screenWidth/8);
        tileGamma = decodeScaledBitmap(getResources(),R.drawable.tile_gamma, screenWidth/8,screenWidth/8);
        tileDelta = decodeScaledBitmap(getResources(),R.drawable.tile_delta, screenWidth/8,screenWidth/8);
        tileEpsilon = decodeScaledBitmap(getResources(),R.drawable.tile_espilon, screenWidth/8,screenWidth/8);
        tileZeta = decodeScaledBitmap(getResources(),R.drawable.tile_zeta, screenWidth/8,screenWidth/8);
        tileEta = decodeScaledBitmap(getResources(),R.drawable.tile_eta, screenWidth/8,screenWidth/8);
        tileTheta = decodeScaledBitmap(getResources(),R.drawable.tile_theta, screenWidth/8,screenWidth/8);
        tileIota = decodeScaledBitmap(getResources(),R.drawable.tile_iota, screenWidth/8,screenWidth/8);
        tileIota2 = decodeScaledBitmap(getResources(),R.drawable.tile_iota2, screenWidth/8,screenWidth/8);
        tileKappa = decodeScaledBitmap(getResources(),R.drawable.tile_kappa, screenWidth/8,screenWidth/8);
        tileLamda = decodeScaledBitmap(getResources(),R.drawable.tile_lamda, screenWidth/8,screenWidth/8);
        tileMi = decodeScaledBitmap(getResources(),R.drawable.tile_mi, screenWidth/8,screenWidth/8);
        tileNi = decodeScaledBitmap(getResources(),R.drawable.tile_ni, screenWidth/8,screenWidth/8);
        tileKsi = decodeScaledBitmap(getResources(),R.drawable.tile_ksi, screenWidth/8,screenWidth/8);
        tileOmikron = decodeScaledBitmap(getResources(),R.drawable.tile_omikron, screenWidth/8,screenWidth/8);
        tilePi = decodeScaledBitmap(getResources(),R.drawable.tile_pi, screenWidth/8,screenWidth/8);
        tileRo = decodeScaledBitmap(getResources(),R.drawable.tile_ro, screenWidth/8,screenWidth/8);
        tileSigma = decodeScaledBitmap(getResources(),R.drawable.tile_sigma, screenWidth/8,screenWidth/8);
        tileTau = decodeScaledBitmap(getResources(),R.drawable.tile_tau, screenWidth/8,screenWidth/8);
        tileUpsilon = decodeScaledBitmap(getResources(),R.drawable.tile_ypsilon, screenWidth/8,screenWidth/8);
        tileUpsilon2 = decodeScaledBitmap(getResources(),R.drawable.tile_ypsilon2, screenWidth/8,screenWidth/8);
        tilePhi = decodeScaledBitmap(getResources(),R.drawable.tile_fi, screenWidth/8,screenWidth/8);
        tileXi = decodeScaledBitmap(getResources(),R.drawable.tile_xi, screenWidth/8,screenWidth/8);
        tilePsi = decodeScaledBitmap(getResources(),R.drawable.tile_psi, screenWidth/8,screenWidth/8);
        tileOmega = decodeScaledBitmap(getResources(),R.drawable.tile_omega, screenWidth/8,screenWidth/8);
    }

    /**
     * Returns the largest power of two by which the image can be subsampled while both halved
     * dimensions still reach the requested size. Example: an 800×800 image with 100×100 requested
     * gives halves of 400; 400/1, 400/2 and 400/4 are all at least 100, so the size doubles to 8;
     * 400/8 = 50 stops the loop, and decoding at 1/8 gives 100×100. Images no larger than the
     * request get 1.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // See if image raw height and width is bigger than requested height and width
        if (height > reqHeight || width > reqWidth) {
            //half the height and width of image
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Two-pass decode. The first pass only fills outWidth/outHeight without allocating pixels; the
     * second decodes at the computed sample size, so the result is at least the requested size and
     * is scaled exactly later.
     */
    static Bitmap decodeScaledBitmap(Resources res, int resId,int reqWidth, int reqHeight){
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeResource(res, resId, options);
        // Calculate inSampleSize and decode bitmap
        options.inSampleSize= calculateSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds=false;
        return BitmapFactory.decodeResource(res, resId,options);
    }

    /**
     * Works on a copy so that retainAll does not modify listA; true when any string appears in
     * both lists.
     */
    private static boolean sharesElement(List<String> listA, List<String> listB){
        List<String> shared = new ArrayList <>(listA);
        shared.retainAll(listB);
        return !shared.isEmpty();
    }

    /**
     * Checks that a saved grid and the main word use the same set of letters. The grid markers
     * "$", "*", "~" and "%" are stripped and dialytika letters are folded first, and both
     * directions are checked. Counts are ignored, so "ΑΒΑ" and "ΑΒ" match, while a grid containing
     * a letter the main word lacks does not.
     */
    private boolean lettersMatch(String cross, String letters){
        //here the real problem is Iota and Ypsilon because they have 2 representations
        cross = cross.replace("$", "");
        cross = cross.replace("*", "");
        cross = cross.replace("~", "");
        cross = cross.replace("%", "");
        cross = cross.replace("Ϊ", "Ι");
        cross = cross.replace("Ϋ", "Υ");
        Log.d(logTag, "savedString before validation= "+cross);
        Log.d(logTag, "gameLetters before validation= "+letters);
        for (char letter : letters.toCharArray()) {
            if (cross.indexOf(letter) < 0) {
                return false;
            }
        }
        for(char crossChar : cross.toCharArray()){
            if(letters.indexOf(crossChar) <0){
                return false;
            }
        }
        return true;
    }

    /**
     * Returns one line of the word list split on commas or whitespace; setupPuzzle treats element
     * 0 as the main word whose letters become the buttons. It prefers lines not linked to the last
     * five recently used main words.
     */
    private String[] pickPuzzleWords(){
        List<String> words = new ArrayList<>();
        List<String> recentWords= new ArrayList<>();
        List<String> shortenedWords = new ArrayList<>();
        List<String> notRecentShortenedWords= new ArrayList<>();
        List<String> usedWords = new ArrayList<>();
        int numOfWords = 5;
        String currentWord;

        // Lines come from a decrypted raw resource. Any failure is only logged, leaving whatever
        // lines were read, possibly none.
        try {
            Log.d(logTag, "ready to read wordlist file...");
            InputStream is = AssetDecryptor.openDecryptedResource(this.context, R.raw.w1);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                words.add(line);
            }
            is.close();
        } catch (Throwable t) {
            Log.e(logTag, t.toString());
        }

        // The list is shuffled so that the first-match searches below land on a random eligible
        // line.
        Collections.shuffle(words); //shuffle words before processing
        // shortenedWords keeps first 8 chars of words
        for (String word : words) {
            // First 8 characters of each line; these are compared below with the stored history of
            // recent main words.
            shortenedWords.add(word.substring(0, Math.min(word.length(), 8)));
        }
        recentWords= FileStorage.readLines(context);

        if(!words.isEmpty()) {
            if (!recentWords.isEmpty()) {
                //collect the words of the most recently used lines
                for (int i = Math.max(0, recentWords.size() - numOfWords); i < recentWords.size(); i++) {
                    currentWord = recentWords.get(i);
                    for (String word : words) {
                        if (word.contains(currentWord)) {
                            String[] splitWords = word.split("[,\\s]+"); //split by , or whitespace
                            usedWords.addAll(Arrays.asList(splitWords));
                        }
                    }
                }
                //try to find by shortenedWords
                for (String word : shortenedWords) {
                    if (!recentWords.contains(word)) {
                        notRecentShortenedWords.add(word);
                    }
                }
                // First choice: a line that contains a non-recent prefix and shares no word with
                // usedWords. contains() is a substring test, so the matching line need not be the
                // one the prefix came from.
                for (String word : notRecentShortenedWords) {
                    for (String line : words) {
                        if (line.contains(word) && !sharesElement(Arrays.asList(line.split("[,\\s]+")), usedWords)) {
                            return line.split("[,\\s]+");
                        }
                    }
                }

                // Second choice, when every candidate overlaps usedWords: the first line
                // containing any non-recent prefix.
                for (String word : notRecentShortenedWords) {
                    for (String line : words) {
                        if (line.contains(word)) {
                            return line.split("[,\\s]+");
                        }
                    }
                }
            }
            // Reached when there is no history or no candidate was found: any random line.
            return words.get(new Random().nextInt(words.size())).split("[,\\s]+");
        }
        return new String[0]; // return an empty array if no words are loaded
    }

    /**
     * A negative AppUtils.npaMode skips the request entirely. A value of 1 adds the npa
     * extra.
     */
    private void loadInterstitialAd() {
        if(AppUtils.npaMode<0){
            Log.d(AppUtils.logTag, "no consent and will not call a new interstitial ad!");
            return;
        }
        Log.d(AppUtils.logTag, "ready to call a new interstitial ad with npa: "+AppUtils.npaMode);
        Bundle extras = new Bundle();
        if(AppUtils.npaMode==1){extras.putString("npa", "1");} //npa ~ not personalized ads
        // The "npa" extra travels in the AdMob adapter's network extras bundle.
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

        // The load is asynchronous; interstitialAd is only set once onAdLoaded runs.
        InterstitialAd.load(
                context,
                getResources().getString(R.string.inter_ad_unit_id_active),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i(logTag, "onAdLoaded");
                        // Set the FullScreenContentCallback to handle callbacks including ad dismissal.
                        if (interstitialAd != null) {
                            // Both the dismissal and the failure to show clear the field and call
                            // startNextQuiz, so the delayed flow after solving always moves on to
                            // the next screen.
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Ad dismissed, proceed with the next quiz.
                                    Log.d(logTag, "Ad dismissed fullscreen content.");
                                    interstitialAd = null;
                                    // Start the next quiz immediately
                                    startNextQuiz();
                                }
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when ad fails to show.
                                    Log.e(logTag, "Ad failed to show fullscreen content.");
                                    interstitialAd = null;
                                    // Start the next quiz immediately
                                    startNextQuiz();
                                }
                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when ad is shown.
                                    Log.d(logTag, "Ad showed fullscreen content.");
                                }
                                @Override
                                public void onAdImpression() {
                                    // Called when an impression is recorded for an ad.
                                    Log.d(logTag, "Ad recorded an impression.");
                                }
                                @Override
                                public void onAdClicked() {
                                    // Called when ad is clicked.
                                    Log.d(logTag, "Ad was clicked.");
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.d(logTag, "onAdFailedToLoad= " + adError.toString());
                        // After a failed load, the solved flow goes straight to startNextQuiz.
                        // The next saveProgress tries loading again.
                        interstitialAd = null;
                    }
                }
        );
    }

    /**
     * With completeSetup true, picks or restores a puzzle, fills letterGrid and extraWords, saves,
     * places the letter buttons and loads the dictionaries; onSizeChanged calls it this way on its
     * worker thread. With false, only tileBitmaps is rebuilt from letterGrid, which is used after
     * cells are revealed on the UI thread. It returns true in every case.
     */
    private boolean setupPuzzle(boolean completeSetup) {
        Log.d(logTag, "updateSlots() is called");
        if(completeSetup) {
            char[][] crossword= null;
            String[] words= null;
            String gameLetters="";
            // Nothing saved: generate a new board.
            if(savedGrid.isEmpty()){
                // Retry until a crossword is found non-null
                while (crossword == null) {
                    words = pickPuzzleWords();
                    // Generate the crossword board
                    crossword = new CrosswordGenerator().generate(words, 10000);
                }
                // Dialytika letters are folded so that button labels compare equal to
                // normalizedWords. The raw main word is appended to the history file, which the
                // restore branch below reads back.
                gameLetters=words[0].replace("Ϊ", "Ι").replace("Ϋ", "Υ");
                FileStorage.writeLine(context,words[0]);
            }else{
                //get the main word
                List<String> recentWords = FileStorage.readLines(context);
                if(recentWords.size() > 0) {
                    gameLetters = recentWords.get(recentWords.size() - 1);
                    gameLetters=gameLetters.replace("Ϊ", "Ι").replace("Ϋ", "Υ");
                }else{
                    // Seven... this placeholder uses only Ω, so lettersMatch below fails for any
                    // saved grid containing another letter, which sends control into the
                    // regeneration branch.
                    gameLetters="ΩΩΩΩΩΩΩΩ"; //to result in a non-match for grid-letters
                }
            }

            //if we have to reproduce - check if crossword letters and game letters match
            if(!savedGrid.isEmpty() && !lettersMatch(savedGrid, gameLetters)) {
                savedGrid="";
                savedExtras="";
                // Retry until a crossword is found non-null
                while (crossword == null) {
                    words = pickPuzzleWords();
                    // Generate the crossword board
                    crossword = new CrosswordGenerator().generate(words, 10000);
                }
                gameLetters=words[0].replace("Ϊ", "Ι").replace("Ϋ", "Υ");
                FileStorage.writeLine(context,words[0]);
            }

            //Initialize the letterGrid
            letterGrid= new String[rowCount][colCount];

            //use the crossword to fill the letterGrid
            if(savedGrid.isEmpty()) {
                // Each generated char becomes a one-character string. The generator's array must
                // be at least rowCount × colCount.
                for (int row = 0; row < rowCount; row++) {
                    for (int col = 0; col < colCount; col++) {
                        letterGrid[row][col] = String.valueOf(crossword[row][col]);
                        Log.v(logTag, letterGrid[row][col]);
                    }
                }
            } else {
                //use the savedGrid to fill the letterGrid (instead of the crossword)
                String [] rows = savedGrid.split("%");
                for(int row=0; row<rowCount; row++){
                    Log.d(logTag, "split1= "+rows[row]);
                    String[] cols = rows[row].split("~");
                    for(int col=0; col<colCount;col++){
                        Log.d(logTag,"split2= "+cols[col]);
                        letterGrid[row][col] = cols[col];
                    }
                }
            }
            // Cleared first so that a second full setup does not append duplicates.
            extraWords.clear();
            //populate the extraWords
            if(!savedExtras.isEmpty()){
                String [] exWords=savedExtras.split("~");
                for(int i=0; i< exWords.length;i++){
                    extraWords.add(exWords[i]);
                }
            }

            // Saves at once so that a newly generated board survives a restart and stays paired
            // with the history entry just written; this call also requests an ad load if none is
            // held.
            saveProgress();

            letterSlots.clear();
            // The number of buttons equals the main word's length. Only lengths 3 to 8 are laid
            // out; any other length leaves letterSlots empty.
            int numOfVertexes=gameLetters.length();
            Log.d(logTag,"numOfVertexes= "+numOfVertexes);
            // Each button is a square of side circleRadius/2 centered on the circle. Example for
            // three letters with r = 270: the top one is centered at (cx, cy−270), and the lower
            // ones at (cx∓233, cy+135), from cos 30° and sin 30°.
            if(numOfVertexes==3) {
                int halfTile=circleRadius/4;
                int radiusXY = (int) (circleRadius * Math.sin(Math.PI / 6));
                int radiusR = (int) (circleRadius * Math.cos(Math.PI / 6));
                letterSlots.add(new RectButton(centerX - halfTile, centerY - circleRadius - halfTile, centerX + halfTile, centerY - circleRadius + halfTile, "" + gameLetters.charAt(0)));
                letterSlots.add(new RectButton(centerX - radiusR - halfTile, centerY + radiusXY - halfTile, centerX - radiusR + halfTile, centerY + radiusXY + halfTile, "" + gameLetters.charAt(1)));
                letterSlots.add(new RectButton(centerX + radiusR - halfTile, centerY + radiusXY - halfTile, centerX + radiusR + halfTile, centerY + radiusXY + halfTile, "" + gameLetters.charAt(2)));
            }
            // Four letters: top, bottom, left and right of the center.
            if(numOfVertexes==4) {
                int halfTile=circleRadius/4;
                letterSlots.add(new RectButton(centerX - halfTile, centerY - circleRadius - halfTile, centerX + halfTile, centerY - circleRadius + halfTile, ""+gameLetters.charAt(0)));
                letterSlots.add(new RectButton(centerX - halfTile, centerY + circleRadius - halfTile, centerX + halfTile, centerY + circleRadius + halfTile, ""+gameLetters.charAt(1)));
                letterSlots.add(new RectButton(centerX - circleRadius - halfTile, centerY - halfTile, centerX - circleRadius + halfTile, centerY + halfTile, ""+gameLetters.charAt(2)));
                letterSlots.add(new RectButton(centerX + circleRadius - halfTile, centerY - halfTile, centerX + circleRadius + halfTile, centerY + halfTile, ""+gameLetters.charAt(3)));
            }
            // Pentagon: top, two at 18° above the horizontal and two at 54° below it. With r = 270
            // the offsets are 256 across and 83 up, then 158 across and 218 down.
            if(numOfVertexes==5) {
                int halfTile=circleRadius/4;
                int radiusYY= (int) (circleRadius * Math.sin(Math.PI/10));
                int radiusRR= (int) (circleRadius * Math.cos(Math.PI/10));
                int radiusXX= (int) (circleRadius * Math.cos(0.9424777960769379)); //54 deg
                int radiusX= (int) (circleRadius * Math.sin(0.9424777960769379));
                letterSlots.add(new RectButton(centerX-halfTile, centerY-circleRadius-halfTile, centerX+halfTile, centerY-circleRadius+halfTile, ""+gameLetters.charAt(0)));
                letterSlots.add(new RectButton(centerX - radiusRR - halfTile, centerY-radiusYY-halfTile, centerX - radiusRR + halfTile, centerY-radiusYY+halfTile, ""+gameLetters.charAt(1)));
                letterSlots.add(new RectButton(centerX+radiusRR-halfTile, centerY-radiusYY-halfTile, centerX+radiusRR+halfTile, centerY-radiusYY+halfTile, ""+gameLetters.charAt(2)));
                letterSlots.add(new RectButton(centerX - radiusXX - halfTile, centerY + radiusX - halfTile, centerX - radiusXX + halfTile, centerY + radiusX + halfTile, ""+gameLetters.charAt(3)));
                letterSlots.add(new RectButton(centerX+radiusXX-halfTile, centerY+radiusX-halfTile, centerX+radiusXX+halfTile, centerY+radiusX+halfTile, ""+gameLetters.charAt(4)));
            }

            // Hexagon: top and bottom, plus four at 30° above and below the horizontal on either
            // side.
            if(numOfVertexes==6) {
                int halfTile=circleRadius/4;
                int radiusXY = (int) (circleRadius * Math.sin(Math.PI / 6));
                int radiusR = (int) (circleRadius * Math.cos(Math.PI / 6));
                letterSlots.add(new RectButton(centerX - halfTile, centerY - circleRadius - halfTile, centerX + halfTile, centerY - circleRadius + halfTile, "" + gameLetters.charAt(0)));
                letterSlots.add(new RectButton(centerX - halfTile, centerY + circleRadius - halfTile, centerX + halfTile, centerY + circleRadius + halfTile, "" + gameLetters.charAt(1)));
                letterSlots.add(new RectButton(centerX - radiusR - halfTile, centerY - radiusXY - halfTile, centerX - radiusR + halfTile, centerY - radiusXY + halfTile, "" + gameLetters.charAt(2)));
                letterSlots.add(new RectButton(centerX - radiusR - halfTile, centerY + radiusXY - halfTile, centerX - radiusR + halfTile, centerY + radiusXY + halfTile, "" + gameLetters.charAt(3)));
                letterSlots.add(new RectButton(centerX + radiusR - halfTile, centerY - radiusXY - halfTile, centerX + radiusR + halfTile, centerY - radiusXY + halfTile, "" + gameLetters.charAt(4)));
                letterSlots.add(new RectButton(centerX + radiusR - halfTile, centerY + radiusXY - halfTile, centerX + radiusR + halfTile, centerY + radiusXY + halfTile, "" + gameLetters.charAt(5)));
            }

            // Heptagon with 360/7 ≈ 51.4° between neighbors: top, one pair above the horizontal,
            // one pair just below it and one pair low, mirrored left and right. The angles are
            // given in radians.
            if(numOfVertexes==7) {
                int halfTile=circleRadius/4;
                int radiusXY = (int) (circleRadius * Math.sin(0.6731984257692414)); //38.5 deg
                int radiusR = (int) (circleRadius * Math.cos(0.6731984257692414));
                int radiusXY2 = (int) (circleRadius * Math.sin(0.2243994752564138)); //12.8 deg
                int radiusR2 = (int) (circleRadius * Math.cos(0.2243994752564138));
                int radiusX2 = (int) (circleRadius * Math.sin(1.121997376282069)); //64.3 deg
                int radiusR3 = (int) (circleRadius * Math.cos(1.121997376282069));
                letterSlots.add(new RectButton(centerX-halfTile, centerY-circleRadius-halfTile, centerX+halfTile, centerY-circleRadius+halfTile, ""+gameLetters.charAt(0)));
                letterSlots.add(new RectButton(centerX+radiusR-halfTile, centerY-radiusXY-halfTile, centerX+radiusR+halfTile, centerY-radiusXY+halfTile, ""+gameLetters.charAt(1)));
                letterSlots.add(new RectButton(centerX-radiusR-halfTile, centerY-radiusXY-halfTile, centerX-radiusR+halfTile, centerY-radiusXY+halfTile, ""+gameLetters.charAt(2)));
                letterSlots.add(new RectButton(centerX + radiusR2 - halfTile, centerY + radiusXY2 - halfTile, centerX + radiusR2 + halfTile, centerY + radiusXY2 + halfTile, "" + gameLetters.charAt(3)));
                letterSlots.add(new RectButton(centerX - radiusR2 - halfTile, centerY + radiusXY2 - halfTile, centerX - radiusR2 + halfTile, centerY + radiusXY2 + halfTile, "" + gameLetters.charAt(4)));
                letterSlots.add(new RectButton(centerX + radiusR3 - halfTile, centerY + radiusX2 - halfTile, centerX + radiusR3 + halfTile, centerY + radiusX2 + halfTile, "" + gameLetters.charAt(5)));
                letterSlots.add(new RectButton(centerX - radiusR3 - halfTile, centerY + radiusX2 - halfTile, centerX - radiusR3 + halfTile, centerY + radiusX2 + halfTile, "" + gameLetters.charAt(6)));
            }

            // Octagon: the four axis points plus four diagonals at 45°.
            if(numOfVertexes==8){
                int halfTile=circleRadius/4;
                int radiusXY = (int) (circleRadius * Math.sin(Math.PI / 4)); //45 deg
                int radiusR = (int) (circleRadius * Math.cos(Math.PI / 4));
                letterSlots.add(new RectButton(centerX-halfTile, centerY-circleRadius-halfTile, centerX+halfTile, centerY-circleRadius+halfTile, ""+gameLetters.charAt(0)));
                letterSlots.add(new RectButton(centerX-halfTile, centerY+circleRadius-halfTile, centerX+halfTile, centerY+circleRadius+halfTile, ""+gameLetters.charAt(1)));
                letterSlots.add(new RectButton(centerX-circleRadius-halfTile, centerY-halfTile, centerX-circleRadius+halfTile, centerY+halfTile, ""+gameLetters.charAt(2)));
                letterSlots.add(new RectButton(centerX+circleRadius-halfTile, centerY-halfTile, centerX+circleRadius+halfTile, centerY+halfTile, ""+gameLetters.charAt(3)));
                letterSlots.add(new RectButton(centerX + radiusR - halfTile, centerY - radiusXY - halfTile, centerX + radiusR + halfTile, centerY - radiusXY + halfTile, "" + gameLetters.charAt(4)));
                letterSlots.add(new RectButton(centerX - radiusR - halfTile, centerY - radiusXY - halfTile, centerX - radiusR + halfTile, centerY - radiusXY + halfTile, "" + gameLetters.charAt(5)));
                letterSlots.add(new RectButton(centerX + radiusR - halfTile, centerY + radiusXY - halfTile, centerX + radiusR + halfTile, centerY + radiusXY + halfTile, "" + gameLetters.charAt(6)));
                letterSlots.add(new RectButton(centerX - radiusXY - halfTile, centerY + radiusXY - halfTile, centerX - radiusXY + halfTile, centerY + radiusXY + halfTile, "" + gameLetters.charAt(7)));
            }
            // Every button starts unselected with the white fill; ACTION_UP restores the same
            // color.
            for(RectButton vertexSlot : letterSlots){
                vertexSlot.fillPaint.setColor(getResources().getColor(R.color.backgroundwhite));
            }

            //MAKE A LIST OF WORDS PER BOARD: and seperate list of words to find (normalize)
            shuffleLetters();
            secretWords.clear();
            // All entries of one resource are accepted; from the second resource only words of 4
            // to 8 letters are added, so a 3- or 9-letter entry is skipped.
            InputStream secretWordsStream = AssetDecryptor.openDecryptedResource(context, R.raw.e2);
            CsvReader csv1= new CsvReader(secretWordsStream);
            secretWords=csv1.readRows();
            //add more words
            InputStream moreWordsStream = AssetDecryptor.openDecryptedResource(context, R.raw.e1);
            CsvReader csv2= new CsvReader(moreWordsStream);
            List<String> moreWords = csv2.readRows(); //add only words between 4 and 8 letters
            for(String word: moreWords){
                if(word.length()>3 && word.length()<9) {
                    secretWords.add(word);
                }
            }
            Log.d(logTag, "secretWords: "+secretWords.get(0)+" "+secretWords.size());
            //we strip down the $ sign and unify the dialytika letters
            normalizedWords.clear();
            for(String word:secretWords){
                word= word.replace("$","");
                word= word.replace("Ϊ", "Ι").replace("Ϋ", "Υ");
                normalizedWords.add(word);
            }
        }
        //after every update
        tileBitmaps=new Bitmap[rowCount][colCount];
        for(int row=0; row<rowCount;row++){
            for(int col=0; col<colCount;col++){
                if(letterGrid[row][col].contains("*")) {
                    tileBitmaps[row][col]=transparentTileBitmap;
                } else if(letterGrid[row][col].contains("$")){
                    switch (letterGrid[row][col].charAt(1)){
                        case 'Α': tileBitmaps[row][col]=tileAlpha; break;
                        case 'Β': tileBitmaps[row][col]=tileBeta; break;
                        case 'Γ': tileBitmaps[row][col]=tileGamma; break;
                        case 'Δ': tileBitmaps[row][col]=tileDelta; break;
                        case 'Ε': tileBitmaps[row][col]=tileEpsilon; break;
                        case 'Ζ': tileBitmaps[row][col]=tileZeta; break;
                        case 'Η': tileBitmaps[row][col]=tileEta; break;
                        case 'Θ': tileBitmaps[row][col]=tileTheta; break;
                        case 'Ι': tileBitmaps[row][col]=tileIota; break;
                        case 'Κ': tileBitmaps[row][col]=tileKappa; break;
                        case 'Λ': tileBitmaps[row][col]=tileLamda; break;
                        case 'Μ': tileBitmaps[row][col]=tileMi; break;
                        case 'Ν': tileBitmaps[row][col]=tileNi; break;
                        case 'Ξ': tileBitmaps[row][col]=tileKsi; break;
                        case 'Ο': tileBitmaps[row][col]=tileOmikron; break;
                        case 'Π': tileBitmaps[row][col]=tilePi; break;
                        case 'Ρ': tileBitmaps[row][col]=tileRo; break;
                        case 'Σ': tileBitmaps[row][col]=tileSigma; break;
                        case 'Τ': tileBitmaps[row][col]=tileTau; break;
                        case 'Υ': tileBitmaps[row][col]=tileUpsilon; break;
                        case 'Φ': tileBitmaps[row][col]=tilePhi; break;
                        case 'Χ': tileBitmaps[row][col]=tileXi; break;
                        case 'Ψ': tileBitmaps[row][col]=tilePsi; break;
                        case 'Ω': tileBitmaps[row][col] = tileOmega; break;
                        case 'Ϊ': tileBitmaps[row][col]=tileIota2; break;
                        case 'Ϋ': tileBitmaps[row][col]=tileUpsilon2; break;
                        default: tileBitmaps[row][col]=closedTileBitmap; break;
                    }
                } else{
                    tileBitmaps[row][col]=closedTileBitmap;
                }
            }
        }
        return true;
    }

    /**
     * Looks for the word in the rows as a whole entry bounded by blanks or the grid edge. It
     * returns true only when that placement still had a hidden cell, which is then revealed and
     * highlighted. A word that is already fully revealed is highlighted, sets alreadyRevealed and
     * returns false.
     */
    boolean markWordInRows(String word){
        //clear all layers
        for(int row= 0; row < rowCount; row++){
            for(int col=0; col< colCount; col++){
                overlayBitmaps[row][col]=transparentTileBitmap;
            }
        }
        String rowString;
        int index=0, row=0;
        boolean found=false;
        //find the right row (return row, index) //return the first row that contains the word
        for(int i=0;i<rowCount;i++){
            StringBuilder rowStringBuilder= new StringBuilder();
            for(String letter: letterGrid[i]) {
                letter= letter.replace("$","");
                letter= letter.replace("Ϊ", "Ι").replace("Ϋ", "Υ");
                rowStringBuilder.append(letter);
            }
            rowString=rowStringBuilder.toString();
            if(rowString.contains(word)){
                index= rowString.indexOf(word);
                // Rejects a match that touches another letter on either side, which means it is
                // part of a longer entry. Example: in "**ΛΟΓΟΣ******" the word "ΛΟΓ" starts at 2,
                // but column 5 holds "Ο" rather than "*", so it is rejected.
                if((index>0 && !letterGrid[i][index - 1].equals("*") ) || (index + word.length() - 1 < colCount - 1 && !letterGrid[i][index + word.length()].equals("*"))){
                    row = i;
                    found=false;
                }else{
                    row = i;
                    found=true;
                }
            }
            // When the first occurrence is rejected, the last occurrence in the row is tried;
            // occurrences in between are never checked.
            if(!found && !(rowString.lastIndexOf(word)==rowString.indexOf(word)) ){
                index=rowString.lastIndexOf(word);
                if((index>0 && !letterGrid[i][index - 1].equals("*") ) || (index + word.length() - 1 < colCount - 1 && !letterGrid[i][index + word.length()].equals("*"))){
                    row=i;
                    found=false;
                }else{
                    row=i;
                    found=true;
                }
            }
            if(found) break;
        }

        // Only the first accepted row is used; index and row point at its cells.
        if(found){
            //check if it has already been found and fully revealed (if yes just flash these revealed letters and exit)
            alreadyRevealed =true;
            for(int col=index; col < index + word.length(); col++){
                //if one of the letters is closed, then it hasnt been revealed as a whole
                if(!letterGrid[row][col].contains("$")){
                    alreadyRevealed =false;
                    break;
                }
            }
            //do a simple flash of these letters
            if(alreadyRevealed){
                for(int col=index; col < index + word.length(); col++){
                    overlayBitmaps[row][col] = markedTileBitmap;
                }
                return false;
            }
            //if not flash them all
            for(int col=index; col < index + word.length(); col++){
                letterGrid[row][col] ="$"+letterGrid[row][col].replace("$","");
                overlayBitmaps[row][col] = markedTileBitmap;
            }
        }
        return found;
    }

    /**
     * The same search as markWordInRows but down the columns, where a string index equals the row
     * index, with the same return rules and the same alreadyRevealed handling. It does not clear
     * the overlays itself; markWordInRows is always called first and has already done so.
     */
    boolean markWordInColumns(String word){
        String colString;
        boolean found =false;
        int col=0,index=0;
        for(int colId=0; colId<colCount; colId++){
            StringBuilder colStringBuilder = new StringBuilder();
            for(int row=0; row<rowCount; row++){
                String letter= letterGrid[row][colId];
                letter= letter.replace("$","");
                letter= letter.replace("Ϊ", "Ι").replace("Ϋ", "Υ");
                colStringBuilder.append(letter);
            }
            colString=colStringBuilder.toString();
            if(colString.contains(word)){
                index=colString.indexOf(word);
                // Rejects a match with a letter directly above or below it, exactly as for rows.
                if((index>0 && !letterGrid[index - 1][colId].equals("*")) || (index + word.length() - 1 < rowCount - 1 && !letterGrid[index + word.length()][colId].equals("*"))){
                    found=false;
                }else{
                    found=true;
                }
                if(!found && !(colString.lastIndexOf(word)==colString.indexOf(word)) ){
                    index=colString.lastIndexOf(word);
                    if(index>0 && !letterGrid[index - 1][colId].equals("*") || (index + word.length() - 1 < rowCount - 1 && !letterGrid[index + word.length()][colId].equals("*"))){
                        found=false;
                        col=colId;
                    }else{
                        found=true;
                        col=colId;
                    }
                }
                else{
                    col=colId;
                }
            }
            if(found) break;
        }
        if(found){
            //check if it has already been found and fully revealed (if yes just flash these revealed letters and exit)
            alreadyRevealed=true;
            for(int row=index; row < index + word.length(); row++){
                //if one of the letters is closed, then it hasnt been revealed as a whole
                if(!letterGrid[row][col].contains("$")){
                    alreadyRevealed=false;
                    break;
                }
            }
            //do a simple flash of these n letters
            if(alreadyRevealed){
                for(int row=index; row< index + word.length(); row++){
                    overlayBitmaps[row][col] = markedTileBitmap;
                }
                return false;
            }
            //if not flash them all
            for(int row=index; row< index + word.length(); row++){
                letterGrid[row][col] ="$"+letterGrid[row][col].replace("$","");
                overlayBitmaps[row][col] = markedTileBitmap;
            }
        }
        return found;
    }

    /**
     * Solved when every cell is either blank or revealed; a single hidden letter makes it false.
     */
    boolean isGridSolved(){
        boolean isSolved= true;
        for(int row=0; row < rowCount; row++){
            for(int col=0; col < colCount; col++){
                if(letterGrid[row][col].equals("*")||letterGrid[row][col].contains("$"))
                    continue;
                else{
                    isSolved=false;
                    break;
                }
            }
        }
        return isSolved;
    }

    /**
     * Only records a text for the next onSizeChanged log; no layout is redone here.
     */
    public void handleConfigurationChange(Configuration newConfig) {
        Log.d(logTag, "handleConfigurationChange() is called");
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // Handle landscape orientation
                orientationNote="Landscape orientation change";
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                // Handle portrait orientation
                orientationNote="Portrait orientation change";
                break;
            default:
                orientationNote=newConfig.toString();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d(logTag, "onSizeChanged() is called: "+ orientationNote);
        super.onSizeChanged(w, h, oldw, oldh);
        // Prevent multiple executions on orientation change
        if (sizeInitialized) {
            Log.d(logTag, "onSizeChanged() is called and cancelled");
            return;
        }
        Log.d(logTag, "onSizeChanged() is called and continued");

        sizeInitialized = true;

        // Portrait-normalized: the shorter side is always treated as the width.
        screenWidth= Math.min(w,h);
        screenHeight= Math.max(h, w);
        //dialog width and height
        int guidingSize = Math.min(Math.max(screenHeight/2,700), screenWidth);
        dialogWidth = guidingSize;
        dialogHeight=dialogWidth*4/3;

        //Calculate tileSize and grid position
        tileSize=(int) ((screenHeight*15/32)/rowCount - cellSpacing);
        while((tileSize+cellSpacing)*(colCount+1)>screenWidth){ //fill most of the screen
            tileSize= tileSize-1;
        }
        // Centers the grid horizontally: (1080 − 71×13 − 5.25×12)/2 = 47.
        gridLeft=(float)(screenWidth-(tileSize*colCount)-(cellSpacing*(colCount-1)))/2;
        // Splits the height left over after the grid and the circle area into three equal gaps:
        // above the grid, between grid and circle, and below the circle. Example: (2400 − 923 − 63
        // − 756)/3 ≈ 219.
        gridTop=(float) (screenHeight-(tileSize*rowCount)-(cellSpacing*(rowCount-1))-circleRadius*2*1.4f)/3;
        // The top icons must fit in the gap above the grid; for example, min(2400×3/64 = 112, 219)
        // = 112.
        iconSize =Math.min(screenHeight*3/64, (int) gridTop);
        //Calculate circle position and radius
        centerX=screenWidth/2;
        centerY=(int) (screenHeight - gridTop-circleRadius*1.4f);
        //Calculate button positions
        shuffleBitmap = Bitmap.createScaledBitmap(shuffleBitmap, circleRadius*7/12, circleRadius*7/12, true);
        shuffleSlot = new RectButton(centerX-circleRadius*1.3f-shuffleBitmap.getWidth(),centerY-circleRadius*1.4f, centerX-circleRadius*1.3f, centerY-circleRadius*1.4f+shuffleBitmap.getHeight(), "");

        wandBitmap = Bitmap.createScaledBitmap(wandBitmap, circleRadius*7/12, circleRadius*7/12, true);
        helpSlot= new RectButton(centerX+circleRadius*1.3f, centerY-circleRadius*1.4f, centerX+circleRadius*1.3f+wandBitmap.getWidth(), centerY-circleRadius*1.4f+wandBitmap.getHeight(), "");
        completedBitmap = Bitmap.createScaledBitmap(completedBitmap, circleRadius *7/8, circleRadius *7/8, true);
        coinBitmap = Bitmap.createScaledBitmap(coinBitmap, iconSize *6/10, iconSize *6/10, true); //hint coin bitmap
        starBitmap = Bitmap.createScaledBitmap(starBitmap, iconSize *10/10, iconSize *10/10, true); //found words stars
        // The found-words count is drawn over the star at a size proportional to the star.
        badgeTextPaint.setTextSize(starBitmap.getWidth()/2.7f); //found words stars number
        starOutlineBitmap = Bitmap.createScaledBitmap(starOutlineBitmap, iconSize *10/10, iconSize *10/10, true);
        noThreeBitmap = Bitmap.createScaledBitmap(noThreeBitmap, iconSize *6/10, iconSize *6/10, true); //after input was less than 3 letters

        // The tap area for the extra-word list covers twice the star's size in the top-right
        // corner.
        extrasSlot=new RectButton(screenWidth-starBitmap.getWidth()*2, 0, screenWidth, starBitmap.getHeight()*2, "" );

        //Scale tile bitmaps
        backgroundBitmap= ThumbnailUtils.extractThumbnail(backgroundBitmap,screenWidth,screenHeight);
        transparentTileBitmap= Bitmap.createScaledBitmap(transparentTileBitmap, tileSize, tileSize, true);
        closedTileBitmap= Bitmap.createScaledBitmap(closedTileBitmap, tileSize, tileSize, true);
        markedTileBitmap= Bitmap.createScaledBitmap(markedTileBitmap, tileSize, tileSize, true);
        activeTileBitmap= Bitmap.createScaledBitmap(activeTileBitmap, tileSize, tileSize, true);
        tileAlpha = Bitmap.createScaledBitmap(tileAlpha, tileSize, tileSize, true);
        tileBeta = Bitmap.createScaledBitmap(tileBeta, tileSize, tileSize, true);
        tileGamma = Bitmap.createScaledBitmap(tileGamma, tileSize, tileSize, true);
        tileDelta = Bitmap.createScaledBitmap(tileDelta, tileSize, tileSize, true);
        tileEpsilon = Bitmap.createScaledBitmap(tileEpsilon, tileSize, tileSize, true);
        tileZeta= Bitmap.createScaledBitmap(tileZeta, tileSize, tileSize, true);
        tileEta = Bitmap.createScaledBitmap(tileEta, tileSize, tileSize, true);
        tileTheta = Bitmap.createScaledBitmap(tileTheta, tileSize, tileSize, true);
        tileIota= Bitmap.createScaledBitmap(tileIota, tileSize, tileSize, true);
        tileIota2= Bitmap.createScaledBitmap(tileIota2, tileSize, tileSize, true);
        tileKappa= Bitmap.createScaledBitmap(tileKappa, tileSize, tileSize, true);
        tileLamda= Bitmap.createScaledBitmap(tileLamda, tileSize, tileSize, true);
        tileMi= Bitmap.createScaledBitmap(tileMi, tileSize, tileSize, true);
        tileNi= Bitmap.createScaledBitmap(tileNi, tileSize, tileSize, true);
        tileKsi= Bitmap.createScaledBitmap(tileKsi, tileSize, tileSize, true);
        tileOmikron= Bitmap.createScaledBitmap(tileOmikron, tileSize, tileSize, true);
        tilePi= Bitmap.createScaledBitmap(tilePi, tileSize, tileSize, true);
        tileRo= Bitmap.createScaledBitmap(tileRo, tileSize, tileSize, true);
        tileSigma= Bitmap.createScaledBitmap(tileSigma, tileSize, tileSize, true);
        tileTau= Bitmap.createScaledBitmap(tileTau, tileSize, tileSize, true);
        tileUpsilon= Bitmap.createScaledBitmap(tileUpsilon, tileSize, tileSize, true);
        tileUpsilon2= Bitmap.createScaledBitmap(tileUpsilon2, tileSize, tileSize, true);
        tilePhi= Bitmap.createScaledBitmap(tilePhi, tileSize, tileSize, true);
        tileXi= Bitmap.createScaledBitmap(tileXi, tileSize, tileSize, true);
        tilePsi= Bitmap.createScaledBitmap(tilePsi, tileSize, tileSize, true);
        tileOmega= Bitmap.createScaledBitmap(tileOmega, tileSize, tileSize, true);

        //create solving and init thread
        Runnable setupTask= new Runnable() {
            @Override
            public void run() {
                layoutReady = false;
                //set up the puzzle off the UI thread
                setupPuzzle(true);
                //when setupPuzzle is finished..
                post(new Runnable() {
                    @Override
                    public void run() {
                        //at this point we can draw
                        overlayBitmaps = new Bitmap[rowCount][colCount];
                        for (int row = 0; row < rowCount; row++) {
                            for (int col = 0; col < colCount; col++) {
                                overlayBitmaps[row][col] = transparentTileBitmap;
                            }
                        }
                        //set up font sizes
                        int textSize = 10;
                        letterPaint.setTextSize(textSize);
                        letterPaint.getTextBounds(letterSlots.get(0).label, 0, letterSlots.get(0).label.length(), textBounds);
                        while (textBounds.height() < (letterSlots.get(0).bottom - letterSlots.get(0).top) * 10.0f / 16.0f) {
                            textSize += 1;
                            letterPaint.setTextSize(textSize);
                            letterPaint.getTextBounds(letterSlots.get(0).label, 0, letterSlots.get(0).label.length(), textBounds);
                        }
                        // The selection text must fit the gap above the circle and the coin text
                        // the top bar, so each is capped below the button letter size.
                        selectionPaint.setTextSize(Math.min(letterPaint.getTextSize(), (int) (gridTop * 0.8)));
                        shadowTextPaint.setTextSize(Math.min(letterPaint.getTextSize(), (int) (iconSize * 0.55)));
                        for (RectButton vertexSlot : letterSlots) {
                            vertexSlot.textPaint.setTextSize(letterPaint.getTextSize());
                        }
                        activity.progressBar.setVisibility(View.GONE);
                        layoutReady=true;
                        postInvalidate();
                    }
                });
            }
        };
        Thread setupThread= new Thread(setupTask);
        setupThread.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //Draw background
        canvas.drawBitmap(backgroundBitmap,0,0,null);
        //prevent drawing if the layout is not ready
        if(!layoutReady){
            activity.progressBar.setVisibility(View.VISIBLE);
            return;
        }
        //Draw title text
        String levelText = "ΠΕΡΙΠΛΑΝΗΣΗ"+"-"+(levelId - 10000);
        shadowTextPaint.getTextBounds(levelText, 0, levelText.length(), textBounds);
        // Baseline chosen to center the text vertically in the top bar of height iconSize.
        canvas.drawText(levelText, screenWidth/2-(textBounds.width())/2, (iconSize -textBounds.height())/2+textBounds.height(), shadowTextPaint);
        // The star and its count appear only once the dictionary has loaded.
        if(secretWords.size()>0) {
            canvas.drawBitmap(starBitmap, screenWidth - starBitmap.getWidth() - (iconSize -coinBitmap.getHeight())/2, (iconSize - starBitmap.getHeight()) / 2, null);
            // starOutlinePaint carries the alpha that playFoundFlash animates, so the outline flashes
            // when an extra word is found.
            canvas.drawBitmap(starOutlineBitmap, screenWidth - starBitmap.getWidth() - (iconSize -coinBitmap.getHeight())/2 - starSpacing, (iconSize - starBitmap.getHeight()) / 2, starOutlinePaint);
            String extraText = "" + extraWords.size();
            badgeTextPaint.getTextBounds(extraText, 0, extraText.length(), textBounds);
            canvas.drawText(extraText, screenWidth - starBitmap.getWidth() - (iconSize -coinBitmap.getHeight())/2+(starBitmap.getWidth() - textBounds.width()) / 2 - textBounds.left, textBounds.height() + (iconSize - starBitmap.getHeight()) / 2 + ((starBitmap.getHeight() - textBounds.height())*11/20), badgeTextPaint);
        }
        // The icon for the three-letter rule appears only above level 775; playNoThreeAnimation
        // resizes this bitmap.
        if(levelId > 775) canvas.drawBitmap(noThreeBitmap, screenWidth - starBitmap.getWidth() - noThreeBitmap.getWidth() - (iconSize -coinBitmap.getHeight())*2/3, (iconSize - noThreeBitmap.getHeight()) / 2, null);
        canvas.drawBitmap(coinBitmap, (iconSize-coinBitmap.getHeight())/2,(iconSize-coinBitmap.getHeight())/2, null); //coins bitmap
        String coinText = "×" + coins;
        shadowTextPaint.getTextBounds(coinText, 0, coinText.length(), textBounds);
        canvas.drawText(coinText, (iconSize-coinBitmap.getHeight())*3/4+coinBitmap.getWidth(), (iconSize-textBounds.height())/2+textBounds.height(), shadowTextPaint);

        //Draw the main grid tiles
        for (int row=0; row< rowCount; row++) {
            for (int col=0; col< colCount; col++){
                canvas.drawBitmap(tileBitmaps[row][col],gridLeft + col *(tileBitmaps[row][col].getWidth()+cellSpacing), gridTop + row *(tileBitmaps[row][col].getHeight()+cellSpacing), null);
                // Highlights are drawn only during an animation, faded by flashPaint's alpha.
                if(animating) canvas.drawBitmap(overlayBitmaps[row][col],gridLeft + col *(overlayBitmaps[row][col].getWidth()+cellSpacing), gridTop + row *(overlayBitmaps[row][col].getHeight()+cellSpacing), flashPaint);
            }
        }
        //Draw the cirlce as the base layer for the letter buttons
        canvas.drawCircle(centerX,centerY, circleRadius*1.4f, circlePaint);

        //Draw the lines based on the strokes
        for (Stroke stroke: strokes) {
            canvas.drawLine(stroke.startX, stroke.startY, stroke.endX, stroke.endY, linePaint);
        }

        //Draw the letter buttons
        for(RectButton vertexSlot: letterSlots){
            letterPaint.getTextBounds(vertexSlot.label,0,vertexSlot.label.length(), textBounds);
            canvas.save();
            canvas.rotate(vertexSlot.rotation,vertexSlot.centerX,vertexSlot.centerY);
            tmpRect.set(vertexSlot.left, vertexSlot.top, vertexSlot.right, vertexSlot.bottom);
            canvas.drawRoundRect(tmpRect, tmpRect.width()/10, tmpRect.height()/10, vertexSlot.fillPaint); //solid
            canvas.drawText(vertexSlot.label, vertexSlot.left + (vertexSlot.right - vertexSlot.left  - textBounds.width()) / 2 - textBounds.left, vertexSlot.bottom - (vertexSlot.bottom - vertexSlot.top  - textBounds.height()) / 2, vertexSlot.textPaint);
            canvas.restore();
        }

        //Draw the shuffle and help buttons
        canvas.drawBitmap(shuffleBitmap,shuffleSlot.left,shuffleSlot.top,null);
        canvas.drawBitmap(wandBitmap,helpSlot.left,helpSlot.top,null);
        if(solved) canvas.drawBitmap(completedBitmap,centerX-completedBitmap.getWidth()/2, centerY-completedBitmap.getHeight()/2, null);

        //Draw the selection
        if(selection.length()>0){
            selectionPaint.getTextBounds(selection,0,selection.length(),textBounds);
            tmpRect.set(screenWidth/2-textBounds.width()/2-4, centerY-circleRadius*1.4f-(gridTop-textBounds.height())/2+textBounds.bottom-textBounds.height()-4,screenWidth/2+textBounds.width()/2+4, centerY-circleRadius*1.4f-(gridTop-textBounds.height())/2+textBounds.bottom+4);
            canvas.drawRoundRect(tmpRect, tmpRect.height()/10, tmpRect.height()/10, linePaint);
            canvas.drawText(selection, screenWidth/2-textBounds.width()/2-textBounds.left, centerY-circleRadius*1.4f-(gridTop-textBounds.height())/2+textBounds.bottom, selectionPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!layoutReady){
            return true;
        }
        if(solved) return true;
        int action = event.getAction();
        //don't react to touches while all RectButtons are selected and no action==ACTION_UP is detected
        boolean allSelected=true;
        for(RectButton vertexSlot:letterSlots){
            if(!vertexSlot.selected){
                allSelected=false;
                break;
            }
        }
        if(allSelected && action!=MotionEvent.ACTION_UP){
            return true;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();

        // A press can start a selection on an unused button, and it can also hit the shuffle, help
        // or extra-word controls.
        if(action == MotionEvent.ACTION_DOWN){
            path.reset();
            for(RectButton vertexSlot:letterSlots){
                if(vertexSlot.contains(x,y) && !vertexSlot.selected){
                    strokes.add(new Stroke(vertexSlot.centerX, vertexSlot.centerY));
                    vertexSlot.selected=true;
                    //play selection sound
                    noteIndex=(noteIndex+1)%7;
                    playSound(noteSoundIds[noteIndex]);
                    vertexSlot.fillPaint.setColor(getResources().getColor(R.color.red2));
                    vertexSlot.textPaint.setColor(Color.WHITE);
                    selection=selection+vertexSlot.label;
                    break;
                }
            }
            if(shuffleSlot.contains(x,y)){
                shuffleLetters();
            }
            if(helpSlot.contains(x,y) && !dialogOpen){
                showConfirmHelpDialog();
            }
            if(extrasSlot.contains(x,y) && !dialogOpen && secretWords.size()>0){
                showExtraWordsDialog();
            }
        }
        else if(action == MotionEvent.ACTION_MOVE){
            // The open segment follows the finger.
            if(strokes.size()>0){
                Stroke currentStroke = strokes.get(strokes.size()-1);
                currentStroke.endX= event.getX();
                currentStroke.endY= event.getY();
            }
            for(RectButton vertexSlot:letterSlots){
                if(vertexSlot.contains(x,y) && !vertexSlot.selected){
                    vertexSlot.selected=true;
                    //play selection sound
                    noteIndex= (noteIndex+1)%8;
                    playSound(noteSoundIds[noteIndex]);
                    // Entering a button snaps the open segment to its center and starts a new
                    // segment there.
                    if(strokes.size()>0 ){
                        Stroke currentStroke = strokes.get(strokes.size()-1);
                        currentStroke.endX= vertexSlot.centerX;
                        currentStroke.endY= vertexSlot.centerY;
                    }
                    strokes.add(new Stroke(vertexSlot.centerX, vertexSlot.centerY));
                    vertexSlot.fillPaint.setColor(getResources().getColor(R.color.red2));
                    vertexSlot.textPaint.setColor(Color.WHITE);
                    selection=selection+vertexSlot.label;
                }
            }
        }
        else if(action == MotionEvent.ACTION_UP){
            // Checks in order: grid rows, grid columns, the three-letter rule, then the extra-word
            // list. Anything else counts as wrong when at least two letters were chosen.
            alreadyRevealed =false;
            // check whether the selection is a word of the grid, first in the rows and then in the columns
            boolean found= false;
            noteIndex=-1;
            // A single letter is never looked up in the grid.
            if(selection.length()>1){
                found = markWordInRows(selection);
                if(!found)
                    found = markWordInColumns(selection);
            }
            // A newly revealed word is saved, its tiles are rebuilt and it flashes.
            if(found){
                saveProgress();
                playSound(correctSound);
                setupPuzzle(false);
                flashMarkedCells();
            }
            else if(levelId > 775 && selection.length()==3 && normalizedWords.contains(selection)){
                playSound(wrongSound);
                playNoThreeAnimation();
            }
            else if(!alreadyRevealed && normalizedWords.contains(selection)){
                int index = normalizedWords.indexOf(selection);
                playFoundFlash();
                int sound;
                if(!extraWords.contains(secretWords.get(index))) {
                    extraWords.add(secretWords.get(index));
                    saveProgress();
                    sound= bellSound;
                }else{
                    sound= wrongSound;
                }
                playSound(sound);
            } else{
                //report wrong word by playing error sound and animating the selection
                if(selection.length()>1){
                    playSound(wrongSound);
                    flashMarkedCells();
                }

            }
            // Clears the drag and returns every button to the unselected look for the next
            // gesture.
            path.reset();
            strokes.clear();
            for(RectButton vertexSlot:letterSlots){
                vertexSlot.selected=false;
                vertexSlot.fillPaint.setColor(getResources().getColor(R.color.backgroundwhite));
                vertexSlot.textPaint.setColor(Color.BLACK);
            }
            selection="";
            // The completed badge shows at once; the next step waits 4 seconds.
            if(isGridSolved()) {
                solved = true;
                invalidate();
                // Delay for 4000 milliseconds (4 seconds) before proceeding
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                // After the delay, check if any ad is loaded and show it
                                if (levelId > 5 && interstitialAd != null) { //show no ad to beginners
                                    Log.d(logTag, "ready to show interstitial ad!");
                                    interstitialAd.show((Activity) context);
                                } else {
                                    // If no ad is available, proceed to the next quiz
                                    startNextQuiz();
                                }
                            }
                        },
                        4000
                );
            }
        }
        invalidate();
        return true;
    }


    /**
     * Fades the highlight overlays from alpha 254 to 0 over 1.5 s, accelerating. Each frame sets
     * flashPaint and redraws, and the end clears animating so onDraw stops drawing overlays.
     */
    void flashMarkedCells(){
        animating=true;
        ValueAnimator animator= ValueAnimator.ofInt(254, 0);
        animator.setDuration(1500);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int alpha=(Integer) animator.getAnimatedValue();
                flashPaint.setAlpha(alpha);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(!animator.isRunning()){
                    animating=false;
                }
            }
        });
        animator.start();
    }

    /**
     * Plays at full volume on both channels with priority 1, no loop and normal rate. Nothing
     * plays when sound is disabled in settings.
     */
    void playSound(int soundId){
        // Check if SoundPool object has been initialized and is not null
        if (soundEnabled && soundPool != null) {
            // Play the sound you want to notify the user
            soundPool.play(soundId, 1, 1, 1, 0, 1.0f);
        } else {
            // Log an error or take alternative action
            Log.e("SoundPool", "SoundPool object is null. Unable to play sound.");
        }

    }

    /**
     * Pulses the three-letter icon from 1.0 to 1.5 and back to 1.0 times its base size of
     * iconSize×6/10 over 1.5 s. Example: iconSize 112 gives 67 px, peaking at 100. Each frame
     * rescales a freshly decoded source, so repeated scaling does not degrade the image.
     */
    void playNoThreeAnimation(){
        animating=true;
        ValueAnimator animator= ValueAnimator.ofFloat(1.0f, 1.5f, 1.0f);
        Bitmap noThree = decodeScaledBitmap(getResources(),R.drawable.nothree1, screenHeight/32,screenHeight/32);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int frameSize = (int) ((iconSize *6/10)*(Float) animator.getAnimatedValue());
                noThreeBitmap=Bitmap.createScaledBitmap(noThree, frameSize, frameSize, true);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating=false;
            }
        });
        animator.start();
    }

    /**
     * Fades the outline star over the filled star from alpha 199 to 0 in 1.5 s to signal a new
     * extra word.
     */
    void playFoundFlash(){
        //animation details
        animating=true;
        ValueAnimator animator = ValueAnimator.ofInt(199, 0);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int alpha= (Integer) animator.getAnimatedValue();
                starOutlinePaint.setAlpha(alpha);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating=false;
            }
        });
        animator.start();
    }

    /**
     * Reveals one random hidden letter cell and highlights it alone, then rebuilds the tiles.
     * Nothing changes when no hidden cell remains. Cells are collected as "row,col" strings and
     * parsed back.
     */
    void revealHint(){
        Log.d(logTag, "help pressed!");

        List<String> closedCells = new ArrayList <>();
        for(int row=0; row< rowCount; row++){
            for(int col=0; col<colCount; col++){
                if(letterGrid[row][col].equals("*") || letterGrid[row][col].contains("$"))
                    continue;
                else closedCells.add(row+","+col);
            }
        }
        //pick one at random and reveal it
        if(closedCells.size()>0){
            for(int row=0; row < rowCount; row++){
                for(int col=0; col <colCount; col++){
                    overlayBitmaps[row][col]=transparentTileBitmap;
                }
            }
            Random rand= new Random();
            String [] coord= closedCells.get(rand.nextInt(closedCells.size())).split(",");
            int row= Integer.parseInt(coord[0]);
            int col= Integer.parseInt(coord[1]);
            letterGrid[row][col]="$"+letterGrid[row][col].replace("$","");
            overlayBitmaps[row][col] = markedTileBitmap;
            setupPuzzle(false);
        }
    }

    /**
     * Writes the grid and extra words to preferences in the savedGrid format. It is called after
     * every change and also from setupPuzzle on the worker thread.
     */
    void saveProgress(){
        //Load an interstitial ad on the main thread
        if(interstitialAd==null) {
            // The ad load is posted to the main looper because this method can run on the setup
            // thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loadInterstitialAd();
                }
            });
        }

        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(this.context);
        savedGrid="";
        savedExtras="";

        // A solved grid is stored as empty strings, so the next launch generates a new board
        // instead of restoring a finished one.
        if(!isGridSolved()){
            for(int row=0; row< rowCount; row++){
                for(int col=0; col< colCount; col++){
                    // Example for a 2×2 grid: "Α~$Β~%*~Γ~%", every cell and row terminated.
                    savedGrid=savedGrid+letterGrid[row][col]+"~";
                }
                savedGrid=savedGrid+"%";
            }
            if(extraWords.size()>0){
                for(String extra: extraWords){
                    savedExtras=savedExtras+extra+"~";
                }
            }
        }
        SharedPreferences.Editor editor= prefs.edit();
        editor.putString("crossString", savedGrid);
        editor.putString("extrasString", savedExtras);
        editor.apply();
        Log.d(logTag, "crossString on save= "+savedGrid);
        Log.d(logTag, "extrasString on save= "+savedExtras);
    }

    /**
     * Shows the found extra words one per line in a full-screen dialog that only its OK button can
     * close; this resets dialogOpen.
     */
    void showExtraWordsDialog(){
        dialogOpen=true;
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_extra_words);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.show();
        final Button okButton = (Button) dialog.findViewById(R.id.buttonOk);
        final Button rulesButton = (Button) dialog.findViewById(R.id.buttonRules);
        final TextView textview2 = (TextView) dialog.findViewById(R.id.textview2);
        final TextView textview3 = (TextView) dialog.findViewById(R.id.textview3);
        final TextView textview4 = (TextView) dialog.findViewById(R.id.textview4);

        if(extraWords.size()>0){
            String listString="";
            for(String word: extraWords){
                listString=listString+word+"\n";
            }
            textview2.setText(listString);
        }
        View.OnClickListener okButtonHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogOpen=false;
                dialog.dismiss();
            }};
        // Replaces the list with the rules text and hides the rules button so it can be shown only
        // once per dialog.
        View.OnClickListener rulesButtonHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textview2.setText("οι παρακάτω λέξεις δεν είναι αποδεκτές:"+"\n");
                String moreText = "";
                moreText+= "· "+"λέξεις με 2 γράμματα"+"\n";
                moreText+= "· "+"λέξεις με 3 γράμματα"+"\n";
                moreText+= "· "+"ακρωνύμια (αρκτικόλεξα)"+"\n";
                moreText+= "· "+"κύρια ονόματα"+"\n";
                moreText+= "· "+"προσβλητικές λέξεις"+"\n";
                textview3.setText(moreText);
                textview3.setVisibility(View.VISIBLE);
                String noteText= "αν πιστεύετε ότι πρέπει να προσθέσουμε ή να αφαιρέσουμε λέξεις, στείλτε μας email στη διεύθυνση που θα βρείτε στο Google Play"+"\n";
                textview4.setText(noteText);
                textview4.setVisibility(View.VISIBLE);
                rulesButton.setVisibility(View.INVISIBLE);
            }};
        rulesButton.setOnClickListener(rulesButtonHandler);
        okButton.setOnClickListener(okButtonHandler);
        // The width is the dialogWidth from onSizeChanged; the height is taken from the window's
        // current attributes, a wrap-content value.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        int dialogHeight = lp.height; //wrap content
        window.setLayout(dialogWidth, dialogHeight);
    }

    /**
     * Asks whether to spend hintCost coins on one letter. With too few coins the OK button is
     * hidden, the cancel button is relabeled, and the message tells how long until the next reward
     * according to AppUtils.getRewardMinutesLeft.
     */
    void showConfirmHelpDialog(){
        dialogOpen=true;
        final Dialog dialog = new Dialog(context,R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_help);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.show();
        final Button okButton = (Button) dialog.findViewById(R.id.buttonOk);
        final Button cancelButton = (Button) dialog.findViewById(R.id.buttonCancel);
        final TextView textview2 = (TextView) dialog.findViewById(R.id.textview2);
        if (coins<hintCost){
            int mins = AppUtils.getRewardMinutesLeft(context);
            String message;
            switch(mins){
                case 0: message= "δεν έχετε αρκετά νομίσματα\nσυνδεθείτε στο Internet και ελέγξτε για ανταμοιβή στην αρχική οθόνη"; break;
                case 1: message= "δεν έχετε αρκετά νομίσματα\nεπόμενη ανταμοιβή σε 1 λεπτό"; break;
                default:
                    message= "δεν έχετε αρκετά νομίσματα\nεπόμενη ανταμοιβή σε "+AppUtils.getRewardMinutesLeft(context)+" λεπτά";
            }
            textview2.setText(message);
            okButton.setVisibility(View.INVISIBLE);
            cancelButton.setText("ΠΙΣΩ");
        }
        // Shows the price as a negative number in a custom asset font.
        TextView textview3 = (TextView)dialog.findViewById(R.id.textview3);
        Typeface typeface = Typeface.createFromAsset(this.activity.getAssets(), "fonts/GILSANUB.TTF");
        textview3.setTypeface(typeface);
        textview3.setText("-"+hintCost);

        View.OnClickListener cancelButtonHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogOpen=false;
                dialog.dismiss();
            }};
        // Reveals, deducts and persists the coins, then saves the grid. The flash and sound follow
        // 200 ms after the dialog closes, and dialogOpen is only reset then. If this hint
        // completes the grid, the same 4-second ad-or-next flow as in onTouchEvent starts.
        View.OnClickListener okButtonHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revealHint();
                coins=coins-hintCost;
                SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor= prefs.edit();
                editor.putInt("coins1", coins);
                editor.apply();
                saveProgress();
                dialog.dismiss();
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                dialogOpen=false;
                                playSound(correctSound);
                                flashMarkedCells();
                            }
                        },
                        200);
                if(isGridSolved()) {
                    solved = true;
                    invalidate();
                    // Delay for 4000 milliseconds (4 seconds) before proceeding
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    // After the delay, check if any ad is loaded and show it
                                    if (levelId > 5 && interstitialAd != null) { //show no ad to beginners
                                        Log.d(logTag, "ready to show interstitial ad!");
                                        interstitialAd.show((Activity) context);
                                    } else {
                                        // If no ad is available, proceed to the next quiz
                                        startNextQuiz();
                                    }
                                }
                            },
                            4000
                    );
                }
            }};
        cancelButton.setOnClickListener(cancelButtonHandler);
        okButton.setOnClickListener(okButtonHandler);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        int dialogHeight = lp.height; //wrap content
        window.setLayout(dialogWidth, dialogHeight);
    }

    /**
     * Moves the labels among the fixed button positions in random order and gives each button a
     * random tilt. The positions themselves never change.
     */
    void shuffleLetters(){
        ArrayList<String> indexedLetters = new ArrayList<>();
        for(RectButton vertexSlot:letterSlots){
            indexedLetters.add(vertexSlot.label);
        }
        Collections.shuffle(indexedLetters, new Random());
        Random random = new Random();
        int i=0;
        for(RectButton vertexSlot:letterSlots){
            vertexSlot.label=indexedLetters.get(i);
            // The tilt is −1 or +1 times a value from 0 to 24, so it ranges over −24 to 24
            // degrees.
            vertexSlot.rotation= (random.nextInt(2)*2-1)*random.nextInt(25);
            i=i+1;
        }
        playSound(shuffleSound);
        postInvalidate();
    }

    /**
     * Clears the saved board and extras so the next game starts fresh, closes this activity and
     * opens the between-levels screen with the level, the extra-word count and a flag marking
     * expert mode.
     */
    public void startNextQuiz(){
        Log.d(logTag, "inside startNextQuiz()");

        //clear the saved progress
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("crossString","");
        editor.putString("extrasString","");
        editor.apply();
        ((ExpertGameActivity)context).finish();
        Intent newIntent;
        newIntent = new Intent(context, InterActivity.class);
        newIntent.putExtra("LEVEL_ID",levelId);
        newIntent.putExtra("EXTRA_WORDS", extraWords.size());
        newIntent.putExtra("EXPERT_GAME",true);
        context.startActivity(newIntent);
    }
}
