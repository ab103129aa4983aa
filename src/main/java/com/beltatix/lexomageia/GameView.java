/*
 * Runs one level of a Greek word-grid game on a custom View: a grid of hidden letters at the top,
 * a circular wheel of letter tiles below it, and a header with a coin count and a counter of extra
 * words found. The constructor reads the level id and saved progress from preferences and decodes
 * sounds and bitmaps. onSizeChanged then sizes everything and calls loadLevel(true) to build the
 * grid, wheel and word lists; onDraw and onTouchEvent depend on the state it sets. Dragging across
 * the wheel builds typedWord, which on lift is tested against the grid rows and columns and then
 * against the word list. Progress is stored as strings by saveProgress, and a fully revealed grid
 * leads to an optional interstitial ad and returnToMenu.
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

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import app.data.AssetDecryptor;
import app.data.CsvReader;

public class GameView extends View
{
    Context context;
    String logTag = AppUtils.logTag;
    GameActivity activity;
    int levelId;
    /**
     * Coins charged for each hint cell: 10, or 15 on levels above 1075.
     */
    int hintCost;
    /**
     * Grid size is 11×11, or 13×13 for levels above 1000. It is set in the constructor because
     * onSizeChanged and loadLevel both size their arrays and layout from it.
     */
    int rows = 11;
    int columns = 11;
    /**
     * Coin balance, mirrored in the preference "coins1"; it is drawn in the header and lowered by
     * hints.
     */
    int coins;
    /**
     * Accepted words in the form they are stored in the word list. Entry i matches entry i of
     * normalizedWords, so an index found in one list picks the same word in the other.
     */
    List<String> secretWords = new ArrayList<>();
    /**
     * The same words with "$" removed and Ϊ/Ϋ folded to Ι/Υ. typedWord is compared against this
     * form.
     */
    List<String> normalizedWords = new ArrayList<>();
    /**
     * Words from the list that the player found outside the grid, kept in secretWords form and
     * without duplicates. saveProgress stores them joined by "~".
     */
    ArrayList<String> extraWords = new ArrayList<>();
    /**
     * Saved grid: each cell followed by "~" and each row followed by "%". For example, a 2×2 grid
     * with cells $Α, Β, *, Γ is stored as "$Α~Β~%*~Γ~%". An empty string means there is no saved
     * progress.
     */
    String savedCrossString;
    String savedExtrasString;
    Rect textBounds = new Rect();
    /**
     * Labels of the wheel tiles selected in the current gesture, in touch order. It is emptied on
     * every lift.
     */
    String typedWord = "";
    /**
     * Each cell holds "*" for a blank square, a bare letter for a hidden cell, or "$" followed by
     * the letter once revealed. The solve, hint and bitmap code all test for the "$".
     */
    String[][] letterGrid;
    /**
     * Line segments drawn between selected wheel tiles. During a drag, the last segment follows
     * the finger.
     */
    ArrayList<Stroke> strokes = new ArrayList<>();
    /**
     * Wheel tiles, one per letter. Their positions stay fixed while shuffleLetters moves the
     * labels between them.
     */
    ArrayList<RectButton> tiles = new ArrayList<>();
    SoundPool soundPool;
    int correctSound;
    int errorSound;
    int bellSound;
    int shuffleSound;
    /**
     * Eight xylophone notes. Each tile added to a word plays the next note up.
     */
    int noteSounds[] = new int[8];

    int toneSound;


    int screenWidth;
    int screenHeight;
    float density;
    int panelWidth;
    int panelHeight;
    float spacing;
    /**
     * Distance from the wheel center to each tile center. The drawn circle and the height reserved
     * for the wheel both use radius*1.4.
     */
    int radius;
    /**
     * Top-left corner of the letter grid in pixels, set in onSizeChanged.
     */
    float gridOriginX, gridOriginY;
    int cellSize;
    int centerX, centerY;
    int iconSize;
    /**
     * Read from the preference "sound_enabled" (default true); playSound checks it before playing.
     */
    boolean soundEnabled;
    /**
     * Reused for every rounded rectangle drawn in onDraw.
     */
    RectF scratchRect = new RectF();
    /**
     * True while one of this view's dialogs is showing. While it is set, taps on the wand and star
     * areas open nothing.
     */
    boolean dialogOpen = false;

    /**
     * Touch area around the star counter in the top-right corner. It is twice the star's size in
     * each direction.
     */
    RectButton extraWordsButton;
    RectButton shuffleButton;
    RectButton wandButton;

    Bitmap background;

    Bitmap shuffleIcon;
    Bitmap wandIcon;
    Bitmap coinIcon;
    Bitmap starIcon;
    Bitmap starIcon2;

    Bitmap completedIcon;

    /**
     * Set once the grid is fully revealed. It makes onDraw show the completion icon and makes
     * onTouchEvent ignore all input.
     */
    boolean solved = false;

    Path path;
    Paint pathPaint;
    Paint linePaint;
    Paint guidePaint;
    Paint strokePaint;
    Paint circlePaint;
    Paint overlayPaint;
    Paint starPaint;
    Paint letterPaint;
    Paint typedWordPaint;
    Paint headerPaint;
    Paint counterPaint;

    //-----------------------------------------------------------------
    Bitmap[][] tileBitmaps;
    /**
     * One overlay bitmap per cell, drawn only while animating and with overlayPaint's fading
     * alpha. markedTile marks the cells to flash; every other cell gets transparentTile.
     */
    Bitmap[][] overlayBitmaps;
    Bitmap closedTile;
    Bitmap activeTile;


    /**
     * Index of the last note played in the current gesture. It starts at -1 so the first tile
     * plays noteSounds[0].
     */
    int lastNoteIndex = -1;

    //-----------------------------------------------------------------
    //GREEK TILE IMAGES
    private Bitmap tileAlpha, tileBeta, tileGamma, tileDelta, tileEpsilon;
    private Bitmap tileZeta, tileEta, tileTheta, tileIota, tileIota2;
    private Bitmap tileKappa, tileLamda, tileMi, tileNi, tileKsi;
    private Bitmap tileOmikron, tilePi, tileRo, tileSigma, tileTau;
    private Bitmap tileYpsilon, tileYpsilon2, tileFi, tileXi, tilePsi;
    private Bitmap tileOmega;

    /**
     * Drawn only on levels above 775. pulseNoThreeIcon replaces it with scaled copies while it
     * animates.
     */
    Bitmap noThreeIcon;
    Bitmap transparentTile;
    Bitmap markedTile;

    /**
     * Set by the load callback. It is cleared after the ad is shown or fails to show, and
     * saveProgress starts a new load when it is null.
     */
    InterstitialAd interstitialAd;
    /**
     * Result flag set by the markWord methods and read by onTouchEvent: true when the typed word
     * matched grid cells that were already all revealed.
     */
    boolean alreadyRevealed = false;
    /**
     * Horizontal shift of starIcon2 from the star's position.
     */
    int extraOffset = 0;
    /**
     * True while an animation runs. onDraw draws the cell overlays only while it is set.
     */
    boolean animating = false;

//-------------------------------------------------------------------------
    private static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Doubles the sample size while half the image, divided by it, still covers the request on
        // both axes, so the decoded bitmap is never smaller than requested. Example: a 2000×1000
        // image with a 300×300 request has halves of 1000×500. At 1 both halves cover 300, so the
        // size becomes 2. At 2 the halves give 500 and 250, and 250 < 300 stops the loop. The
        // result is 2, and the bitmap decodes at 1000×500.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth)
        {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
            {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
//-------------------------------------------------------------------------
    static Bitmap decodeSampledBitmap( Resources res, int resId, int reqWidth, int reqHeight)
    {
        // Reads the resource twice. The first pass, with inJustDecodeBounds, fills only outWidth
        // and outHeight without allocating pixels. The second pass decodes at the chosen sample
        // size, and it returns a bitmap only because inJustDecodeBounds is switched back to false
        // first.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

//-------------------------------------------------------------------------
    public GameView( Context context)
    {
        super(context);
        this.context = context;
        // The context is cast to GameActivity, so this view can only be created from that
        // activity. The cast reference supplies the intent, the volume stream and the font assets.
        activity = (GameActivity) context;

        // Volume keys control the music stream while this activity is in front.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Starts an ad load right away so an ad may be ready when the level ends. The result
        // arrives later through the load callback.
        if (interstitialAd == null)
        {
            loadInterstitial();
        }
        Intent intent = activity.getIntent();
        // The level id comes from the "LEVEL_ID" intent extra and defaults to level 1 when the
        // extra is missing.
        levelId = intent.getIntExtra("LEVEL_ID", 1);
        Log.d(logTag,"levelid= "+levelId);


        hintCost = 10;


        // Levels above 1000 use a 13×13 grid. This has to happen before onSizeChanged computes
        // cellSize from rows and columns.
        if (levelId > 1000)
        {
            rows = 13;
            columns = 13;
        }

        if(levelId>1075)
            hintCost=15;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        soundEnabled = prefs.getBoolean("sound_enabled", true);
        // A first run starts with 50 coins.
        coins = prefs.getInt("coins1", 50);
        savedCrossString=prefs.getString("crossString", "");
        Log.d(logTag,"crossString on restore= "+savedCrossString);
        savedExtrasString=prefs.getString("extrasString", "");
        Log.d(logTag,"extrasString on restore= "+savedExtrasString);

        // When "clear_enabled" is set, the saved grid and extras are wiped from preferences at
        // every level start, so each level opens fresh.
        if(prefs.getBoolean("clear_enabled", false)==true)
        {
            savedCrossString="";
            savedExtrasString="";
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("crossString", savedCrossString);
            editor.putString("extrasString", savedExtrasString);
            editor.apply();
            Log.d(logTag,"crossString cleared");
            Log.d(logTag,"extrasString cleared");
        }


        // Sounds are tagged as game sonification, and at most five play at the same time.
        AudioAttributes audioattr = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        soundPool = new SoundPool.Builder().setAudioAttributes(audioattr).setMaxStreams(5).build();
        // load returns sound IDs immediately while decoding continues in the background. A play
        // call made before a sound has finished loading produces no sound.
        shuffleSound = soundPool.load(context, R.raw.beep06triple, 1);
        toneSound=soundPool.load(context,R.raw.toneg5,1);
        noteSounds[0] = soundPool.load(context, R.raw.xylophone_c3, 1);
        noteSounds[1] = soundPool.load(context, R.raw.xylophone_d3, 1);
        noteSounds[2] = soundPool.load(context, R.raw.xylophone_e3, 1);
        noteSounds[3] = soundPool.load(context, R.raw.xylophone_f3, 1);
        noteSounds[4] = soundPool.load(context, R.raw.xylophone_g3, 1);
        noteSounds[5] = soundPool.load(context, R.raw.xylophone_a3, 1);
        noteSounds[6] = soundPool.load(context, R.raw.xylophone_b3, 1);
        noteSounds[7] = soundPool.load(context, R.raw.xylophone_c4, 1);
        correctSound = soundPool.load(context, R.raw.word_correct, 1);
        errorSound = soundPool.load(context, R.raw.word_error, 1);
        bellSound = soundPool.load(context, R.raw.bell1, 1);

        // Display metrics give first estimates only. onSizeChanged later replaces screenWidth and
        // screenHeight with the view's own size.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        density = this.getResources().getDisplayMetrics().density;
        // Gap between grid cells: 3 dp, or 2 dp on the 13×13 levels.
        spacing = 3 * density;
        if (levelId > 1000)
            spacing = 2 * density;

        // Example: with screenHeight 2400, 2400/2.8 = 857.1, /2 = 428.6 and /1.4 = 306. A
        // 1080-pixel width then caps the radius at 1080/4 = 270. Dividing by 1.4 keeps the drawn
        // circle, of radius radius*1.4, at most screenHeight/2.8 across.
        radius = (int) ((screenHeight / 2.8) / 2.0 / 1.4);
        Log.d(logTag,"radius initial="+radius);
        radius = Math.min(radius, screenWidth / 4);
        Log.d(logTag,"radius final="+radius);

        path = new Path();

        pathPaint = new Paint();
        pathPaint.setColor(Color.GREEN);

        linePaint = new Paint();
        linePaint.setColor(Color.GREEN);

        guidePaint = new Paint();
        guidePaint.setColor(Color.GREEN);

        strokePaint = new Paint();
        strokePaint.setColor(getResources().getColor(R.color.red2));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Shared by the word strokes and the box behind the typed word. The width is radius/12 in
        // integer division, e.g. 270/12 = 22 px.
        strokePaint.setStrokeWidth(radius/12);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        circlePaint = new Paint();
        circlePaint.setColor(getResources().getColor(R.color.backgroundwhite));
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeWidth(4);

        // overlayPaint and starPaint start fully transparent. Overlays and the second star appear
        // only while flashMarkedCells or flashStar animate their alpha.
        overlayPaint = new Paint();
        overlayPaint.setAlpha(0);

        starPaint = new Paint();
        starPaint.setAlpha(0);

        letterPaint = new Paint();
        letterPaint.setColor(Color.BLACK);
        letterPaint.setStyle(Paint.Style.FILL);
        // The text sizes set here are replaced in onSizeChanged once the tile sizes are known.
        letterPaint.setTextSize(40);
        letterPaint.setAntiAlias(true);

        typedWordPaint = new Paint();
        typedWordPaint.setColor(Color.WHITE);
        typedWordPaint.setStyle(Paint.Style.FILL);
        typedWordPaint.setTextSize(50);
        typedWordPaint.setAntiAlias(true);

        headerPaint = new Paint();
        headerPaint.setColor(Color.WHITE);
        headerPaint.setStyle(Paint.Style.FILL);
        headerPaint.setTextSize(50);
        headerPaint.setAntiAlias(true);
        headerPaint.setShadowLayer(3,3,3,Color.BLACK);

        counterPaint = new Paint();
        counterPaint.setColor(Color.BLACK);
        counterPaint.setDither(true);
        counterPaint.setAntiAlias(true);
        counterPaint.setFakeBoldText(true);
        // counterPaint gets its text size in onSizeChanged, from the star icon's width.
        counterPaint.setTextAlign(Paint.Align.LEFT);

        // The background drawable's name is built from the first character of the section title
        // and of the level word. For example, a section starting with '3' and a word starting with
        // 'b' give "level3packb".
        String section=InterActivity.getSectionTitle(levelId);
        String levelWord=InterActivity.getWordForLevel(levelId);
        String imgFileName="level"+section.charAt(0)+"pack"+levelWord.charAt(0);
        int imgResId=getResources().getIdentifier(imgFileName,"drawable", this.context.getPackageName());
        // The background is decoded at no less than screen size, and onSizeChanged crops it to the
        // view.
        background=decodeSampledBitmap(getResources(), imgResId, screenWidth, screenHeight);

        // Icons are decoded near their final size, and onSizeChanged rescales them to exact sizes.
        shuffleIcon=decodeSampledBitmap(getResources(), R.drawable.shuffle2, screenWidth / 8,screenWidth / 8);
        wandIcon=decodeSampledBitmap(getResources(), R.drawable.wand2, screenWidth / 8,screenWidth / 8);
        coinIcon=decodeSampledBitmap(getResources(), R.drawable.coin4, screenHeight / 32,screenHeight / 32);
        starIcon=decodeSampledBitmap(getResources(), R.drawable.star1, screenHeight / 32,screenHeight / 32);
        starIcon2=decodeSampledBitmap(getResources(), R.drawable.star2, screenHeight / 32,screenHeight / 32);
        completedIcon=decodeSampledBitmap(getResources(), R.drawable.completed1, screenWidth / 8,screenWidth / 8);
        noThreeIcon=decodeSampledBitmap(getResources(), R.drawable.nothree1, screenHeight / 32,screenHeight / 32);

        // The closed-tile style depends on the first character of the section title. Characters
        // not listed fall through to tile_closed.
        switch (InterActivity.getSectionTitle(levelId).charAt(0))
        {
            case '1':
                closedTile=decodeSampledBitmap(getResources(), R.drawable.tile_closed12,screenWidth / 8,screenWidth / 8);
                break;
            case '4':
            case '8':
            case 'k':
            case 'l':
            case 'o':
                closedTile=decodeSampledBitmap(getResources(), R.drawable.tile_closed101,screenWidth / 8,screenWidth / 8);
                break;
            case 'g':
            case 'h':
                closedTile=decodeSampledBitmap(getResources(), R.drawable.tile_closed3,screenWidth / 8,screenWidth / 8);
                break;
            case 'a':
            case 'c':
                closedTile=decodeSampledBitmap(getResources(), R.drawable.tile_closed5,screenWidth / 8,screenWidth / 8);
                break;
            case 'i':
                closedTile=decodeSampledBitmap(getResources(), R.drawable.tile_closed7,screenWidth / 8,screenWidth / 8);
                break;
            case '7':
            case 'm':
            case 'p':
                closedTile=decodeSampledBitmap(getResources(), R.drawable.tile_closed5,screenWidth / 8,screenWidth / 8);
                break;
            default:
                closedTile=decodeSampledBitmap(getResources(), R.drawable.tile_closed,screenWidth / 8,screenWidth / 8);
        }

        // Every cell bitmap is decoded near one-eighth of the width and later scaled to cellSize
        // in onSizeChanged.
        transparentTile=decodeSampledBitmap(getResources(), R.drawable.tile_transparent,screenWidth / 8,screenWidth / 8);
        markedTile=decodeSampledBitmap(getResources(), R.drawable.tile_marked,screenWidth / 8,screenWidth / 8);
        activeTile=decodeSampledBitmap(getResources(), R.drawable.tile_active,screenWidth / 8,screenWidth / 8);
        tileAlpha=decodeSampledBitmap(getResources(), R.drawable.tile_alpha,screenWidth / 8,screenWidth / 8);
        tileBeta=decodeSampledBitmap(getResources(), R.drawable.tile_beta,screenWidth / 8,screenWidth / 8);
        tileGamma=decodeSampledBitmap(getResources(), R.drawable.tile_gamma,screenWidth / 8,screenWidth / 8);
        tileDelta=decodeSampledBitmap(getResources(), R.drawable.tile_delta,screenWidth / 8,screenWidth / 8);
        tileEpsilon=decodeSampledBitmap(getResources(), R.drawable.tile_espilon,screenWidth / 8,screenWidth / 8);
        tileZeta=decodeSampledBitmap(getResources(), R.drawable.tile_zeta,screenWidth / 8,screenWidth / 8);
        tileEta=decodeSampledBitmap(getResources(), R.drawable.tile_eta,screenWidth / 8,screenWidth / 8);
        tileTheta=decodeSampledBitmap(getResources(), R.drawable.tile_theta,screenWidth / 8,screenWidth / 8);
        tileIota=decodeSampledBitmap(getResources(), R.drawable.tile_iota,screenWidth / 8,screenWidth / 8);
        tileIota2=decodeSampledBitmap(getResources(), R.drawable.tile_iota2,screenWidth / 8,screenWidth / 8);
        tileKappa=decodeSampledBitmap(getResources(), R.drawable.tile_kappa,screenWidth / 8,screenWidth / 8);
        tileLamda=decodeSampledBitmap(getResources(), R.drawable.tile_lamda,screenWidth / 8,screenWidth / 8);
        tileMi=decodeSampledBitmap(getResources(), R.drawable.tile_mi,screenWidth / 8,screenWidth / 8);
        tileNi=decodeSampledBitmap(getResources(), R.drawable.tile_ni,screenWidth / 8,screenWidth / 8);
        tileKsi=decodeSampledBitmap(getResources(), R.drawable.tile_ksi,screenWidth / 8,screenWidth / 8);
        tileOmikron=decodeSampledBitmap(getResources(), R.drawable.tile_omikron,screenWidth / 8,screenWidth / 8);
        tilePi=decodeSampledBitmap(getResources(), R.drawable.tile_pi,screenWidth / 8,screenWidth / 8);
        tileRo=decodeSampledBitmap(getResources(), R.drawable.tile_ro,screenWidth / 8,screenWidth / 8);
        tileSigma=decodeSampledBitmap(getResources(), R.drawable.tile_sigma,screenWidth / 8,screenWidth / 8);
        tileTau=decodeSampledBitmap(getResources(), R.drawable.tile_tau,screenWidth / 8,screenWidth / 8);
        tileYpsilon=decodeSampledBitmap(getResources(), R.drawable.tile_ypsilon,screenWidth / 8,screenWidth / 8);
        tileYpsilon2=decodeSampledBitmap(getResources(), R.drawable.tile_ypsilon2,screenWidth / 8,screenWidth / 8);
        tileFi=decodeSampledBitmap(getResources(), R.drawable.tile_fi,screenWidth / 8,screenWidth / 8);
        tileXi=decodeSampledBitmap(getResources(), R.drawable.tile_xi,screenWidth / 8,screenWidth / 8);
        tilePsi=decodeSampledBitmap(getResources(), R.drawable.tile_psi,screenWidth / 8,screenWidth / 8);
        tileOmega=decodeSampledBitmap(getResources(), R.drawable.tile_omega,screenWidth / 8,screenWidth / 8);

    } // end of constructor

//-------------------------------------------------------------------------
    private boolean matchesLetters(String crossString, List<String> letterList)
    {
        // Both strings lose the separators "~" and "%", the markers "$" and "*", and the dialytika
        // on Ι and Υ. This leaves only base letters, so a saved grid and the level file can be
        // compared letter for letter.
        String cross = crossString.replace("$","").replace("*","").replace("~","").replace("%","").replace("Ϊ","Ι").replace("Ϋ","Υ");
        String puzzle="";
        // Joins every field read from the level file: grid cells, wheel letters and the "*" end
        // marker, which the next line strips.
        for(int i=0; i<letterList.size(); i++)
            puzzle+=letterList.get(i);
        puzzle = puzzle.replace("$","").replace("*","").replace("~","").replace("%","").replace("Ϊ","Ι").replace("Ϋ","Υ");
        Log.d(logTag,"savedString before validation= "+cross);
        Log.d(logTag,"puzzleString before validation= "+puzzle);

        // The two loops make this a set comparison: every character of each string must occur
        // somewhere in the other, and counts or positions are not compared. Example: saved "ΑΒΒ"
        // against level "ΑΒ" passes, while "ΑΒ" against "ΑΒΓ" fails on Γ. An empty saved string
        // fails as soon as the level has any letter.
        for (char c : puzzle.toCharArray())
        {
            if (cross.indexOf(c) < 0)
            {
                return false;
            }
        }

        for (char c : cross.toCharArray())
        {
            if (puzzle.indexOf(c) < 0)
            {
                return false;
            }
        }

        return true;
    }
//-------------------------------------------------------------------------
    private void loadInterstitial()
    {
        // A negative npaMode sends no ad request at all. A value of 1 adds the "npa"="1" extra,
        // which asks AdMob for non-personalized ads. Other non-negative values make a plain
        // request.
        if(AppUtils.npaMode<0)
        {
            Log.d(AppUtils.logTag,"no consent and will not call a new interstitial ad!");
        }
        else
        {
            Log.d(AppUtils.logTag, "ready to call a new interstitial ad with npa: " + AppUtils.npaMode);
            Bundle extras = new Bundle();
            if (AppUtils.npaMode == 1)
                extras.putString("npa", "1");

            AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

            // The ad unit id comes from a string resource. Until the callback stores an ad,
            // interstitialAd stays null, and the end of a level then goes straight to
            // returnToMenu.
            InterstitialAd.load(this.context, getResources().getString(R.string.inter_ad_unit_id_active), adRequest, new InterstitialAdLoadCallback()
            {
                @Override
                public void onAdLoaded(InterstitialAd ad)
                {
                    interstitialAd = ad;
                    Log.i(logTag, "onAdLoaded");
                    if (interstitialAd != null)
                    {
                        // Dismissing the ad and failing to show it both clear the field and call
                        // returnToMenu. Either way, the ad path ends with the player leaving the
                        // level.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
                        {

                            @Override
                            public void onAdClicked()
                            {
                                Log.d(logTag, "Ad was clicked.");
                            }
                            @Override
                            public void onAdDismissedFullScreenContent()
                            {
                                Log.d(logTag, "Ad dismissed fullscreen content.");
                                interstitialAd = null;
                                returnToMenu();
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError)
                            {
                                Log.e(logTag, "Ad failed to show fullscreen content.");
                                interstitialAd = null;
                                returnToMenu();
                            }
                            @Override
                            public void onAdImpression()
                            {
                                Log.d(logTag, "Ad recorded an impression.");
                            }
                            @Override
                            public void onAdShowedFullScreenContent()
                            {
                                Log.d(logTag, "Ad showed fullscreen content.");
                            }
                        });
                    }
                }
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError)
                {
                    Log.d(logTag, "onAdFailedToLoad= " + loadAdError.toString());
                    // A failed load leaves the field null, and the next saveProgress call tries
                    // again.
                    interstitialAd = null;
                }
            });
        }
    }
//-------------------------------------------------------------------------
    private boolean loadLevel(boolean firstLoad)
    {

        // With firstLoad true, reads the level data and builds the grid, the wheel tiles and the
        // word lists. With false, it only rebuilds tileBitmaps from letterGrid, as done after
        // every reveal. A first load needs centerX, centerY, radius and the scaled tile bitmaps
        // from onSizeChanged, because the tiles and cell bitmaps come from them.
        if(firstLoad)
        {
            // Level data comes from raw resource "ang" + levelId as a flat list of fields. The
            // first rows*columns fields are grid cells in row-major order; the wheel letters
            // follow, up to a "*" field.
            String fileName = "ang" + levelId;
            int resourceId = getResources().getIdentifier(fileName, "raw", this.context.getPackageName());
            InputStream keywordsStream = getResources().openRawResource(resourceId);
            CsvReader reader = new CsvReader(keywordsStream);
            List<String> keywords = reader.readRows();

            // When the first field is longer than one character and doesn't begin with '$', its
            // first character is cut off. A revealed cell such as "$Α" is left whole.
            String firstLetterCheck = keywords.get(0);

            if (firstLetterCheck.length() > 1)
                if (!(firstLetterCheck.charAt(0) == '$'))
                    keywords.set(0, keywords.get(0).substring(1));

            // A saved grid whose letters don't match this level is discarded, and its extras go
            // with it.
            if(!matchesLetters(savedCrossString,keywords))
            {
                savedCrossString="";
                savedExtrasString="";
            }

            letterGrid = new String[rows][columns];
            int i=0;
            // For a fresh grid, cells are copied row by row from the level list. i ends at the
            // first wheel letter.
            if(savedCrossString.isEmpty())
            {
                for (int r = 0; r < rows; r++)
                {
                    for (int c = 0; c < columns; c++)
                    {
                        letterGrid[r][c] = keywords.get(i++);
                        Log.v(logTag, letterGrid[r][c]);
                    }
                }
            }
            else
            {
                // A saved grid is split into rows on "%" and into cells on "~". String.split drops
                // the empty piece after the final separator. i still counts the cells here, so the
                // wheel letters are read from the right place in the level list.
                String[] savedRows = savedCrossString.split("%");
                for (int r = 0; r < rows; r++)
                {
                    Log.d(logTag, "savedRows= " + savedRows[r]);
                    String[] rowCells = savedRows[r].split("~");
                    for (int c = 0; c < columns; c++)
                    {
                        Log.d(logTag, "rowCells= " + rowCells[c]);
                        letterGrid[r][c] = rowCells[c];
                        i++;
                    }
                }
            }

            // Extras are restored only together with a matching grid, because both strings were
            // emptied otherwise.
            extraWords.clear();
            if(!savedExtrasString.isEmpty())
            {
                String[] savedExtras = savedExtrasString.split("~");
                for (int r = 0; r < savedExtras.length; r++)
                {
                    extraWords.add(savedExtras[r]);
                }
            }
            tiles.clear();
            String letters="";
            String keywordString = keywords.get(i);

            // Joins the wheel-letter fields up to the "*" marker. For example, fields
            // "Α","Β","Γ","*" give "ΑΒΓ" and three tiles. Letter counts outside 3 to 8 add no
            // tiles.
            while (!keywordString.equals("*"))
            {
                letters+=keywords.get(i);

                keywordString = keywords.get(++i);
            }

            int numOfVertexes=letters.length();
            Log.d(logTag, "numOfVertexes= " + numOfVertexes);

            /*****************************************
            --RectButton(float left, float top, float right, float bottom, String label)
             *****************************************/
            if (numOfVertexes == 3)
            {
                // Three tiles form an equilateral triangle: one straight above the center and two
                // at 30° below the horizontal. With radius 270, halfTile = 67, x1 =
                // (int)(270·cos30°) = 233 and y1 = (int)(270·sin30°) = 135. The tile centers are
                // then (cx, cy−270), (cx−233, cy+135) and (cx+233, cy+135); screen y grows
                // downward.
                int halfTile = radius / 4;
                double angle = Math.PI;
                int y1 = (int) (radius * Math.sin(angle / 6));
                int x1 = (int) (radius * Math.cos(angle / 6));

                tiles.add(new RectButton(centerX - halfTile, centerY - radius - halfTile, centerX + halfTile, centerY - radius + halfTile, "" + letters.charAt(0)));

                tiles.add(new RectButton(centerX - x1 - halfTile, centerY + y1 - halfTile, centerX - x1 + halfTile, centerY + y1 + halfTile, "" + letters.charAt(1)));

                tiles.add(new RectButton(centerX + x1 - halfTile, centerY + y1 - halfTile, centerX + x1 + halfTile, centerY + y1 + halfTile, "" + letters.charAt(2)));
            }

            /*****************************************
            --RectButton(float left, float top, float right, float bottom, String label)
             *****************************************/
            if (numOfVertexes == 4)
            {
                // Four tiles sit at the top, bottom, left and right, each at distance radius from
                // the center.
                int halfTile = radius / 4;

                tiles.add(new RectButton(centerX - halfTile, centerY - radius - halfTile, centerX + halfTile, centerY - radius + halfTile, "" + letters.charAt(0)));

                tiles.add(new RectButton(centerX - halfTile, centerY + radius - halfTile, centerX + halfTile, centerY + radius + halfTile, "" + letters.charAt(1)));

                tiles.add(new RectButton(centerX - radius - halfTile, centerY - halfTile, centerX - radius + halfTile, centerY + halfTile, "" + letters.charAt(2)));

                tiles.add(new RectButton(centerX + radius - halfTile, centerY - halfTile, centerX + radius + halfTile, centerY + halfTile, "" + letters.charAt(3)));
            }

            /*****************************************
            --RectButton(float left, float top, float right, float bottom, String label)
             *****************************************/
            if (numOfVertexes == 5)
            {
                // Five tiles form a regular pentagon with its top vertex up, at 18° and 54° from
                // the horizontal. With radius 270, x1 = 256 and y1 = 83 place the upper pair above
                // the center; x2 = 158 and y2 = 218 place the lower pair below it.
                int halfTile = radius / 4;
                double angle5 = Math.PI;
                int x1 = (int) (radius * Math.cos(angle5 / 10));
                int y1 = (int) (radius * Math.sin(angle5 / 10));
                int x2 = (int) (radius * Math.cos(angle5 / 10 * 3));
                int y2 = (int) (radius * Math.sin(angle5 / 10 * 3));

                tiles.add(new RectButton(centerX - halfTile, centerY - radius - halfTile, centerX + halfTile, centerY - radius + halfTile, "" + letters.charAt(0)));

                tiles.add(new RectButton(centerX - x1 - halfTile, centerY - y1 - halfTile, centerX - x1 + halfTile, centerY - y1 + halfTile, "" + letters.charAt(1)));

                tiles.add(new RectButton(centerX + x1 - halfTile, centerY - y1 - halfTile, centerX + x1 + halfTile, centerY - y1 + halfTile, "" + letters.charAt(2)));

                tiles.add(new RectButton(centerX - x2 - halfTile, centerY + y2 - halfTile, centerX - x2 + halfTile, centerY + y2 + halfTile, "" + letters.charAt(3)));

                tiles.add(new RectButton(centerX + x2 - halfTile, centerY + y2 - halfTile, centerX + x2 + halfTile, centerY + y2 + halfTile, "" + letters.charAt(4)));
            }

            /*****************************************
            --RectButton(float left, float top, float right, float bottom, String label)
             *****************************************/
            if (numOfVertexes == 6)
            {
                // Six tiles form a hexagon: the top and bottom tiles plus four tiles at ±30° from
                // the horizontal on both sides.
                int halfTile = radius / 4;
                double angle6 = Math.PI;
                int x1 = (int) (radius * Math.cos(angle6 / 6));
                int y1 = (int) (radius * Math.sin(angle6 / 6));

                tiles.add(new RectButton(centerX - halfTile, centerY - radius - halfTile, centerX + halfTile, centerY - radius + halfTile, "" + letters.charAt(0)));

                tiles.add(new RectButton(centerX - halfTile, centerY + radius - halfTile, centerX + halfTile, centerY + radius + halfTile, "" + letters.charAt(1)));

                tiles.add(new RectButton(centerX - x1 - halfTile, centerY - y1 - halfTile, centerX - x1 + halfTile, centerY - y1 + halfTile, "" + letters.charAt(2)));

                tiles.add(new RectButton(centerX - x1 - halfTile, centerY + y1 - halfTile, centerX - x1 + halfTile, centerY + y1 + halfTile, "" + letters.charAt(3)));

                tiles.add(new RectButton(centerX + x1 - halfTile, centerY - y1 - halfTile, centerX + x1 + halfTile, centerY - y1 + halfTile, "" + letters.charAt(4)));

                tiles.add(new RectButton(centerX + x1 - halfTile, centerY + y1 - halfTile, centerX + x1 + halfTile, centerY + y1 + halfTile, "" + letters.charAt(5)));
            }

            /*****************************************
            --RectButton(float left, float top, float right, float bottom, String label)
             *****************************************/
            if (numOfVertexes == 7)
            {
                // Seven tiles form a regular heptagon with its top vertex up. Angles of 3π/14 ≈
                // 38.6°, π/14 ≈ 12.9° and 5π/14 ≈ 64.3° from the horizontal space the vertices
                // 360/7 ≈ 51.4° apart. The first pair lies above the center and the other two
                // pairs below it.
                int halfTile = radius / 4;

                double angle7 = Math.PI;
                int x1 = (int) (radius * Math.cos(angle7 / 14 * 3));
                int y1 = (int) (radius * Math.sin(angle7 / 14 * 3));
                int x2 = (int) (radius * Math.cos(angle7 / 14 * 1));
                int y2 = (int) (radius * Math.sin(angle7 / 14 * 1));
                int x3 = (int) (radius * Math.cos(angle7 / 14 * 5));
                int y3 = (int) (radius * Math.sin(angle7 / 14 * 5));

                tiles.add(new RectButton(centerX - halfTile, centerY - radius - halfTile, centerX + halfTile, centerY - radius + halfTile, "" + letters.charAt(0)));

                tiles.add(new RectButton(centerX + x1 - halfTile, centerY - y1 - halfTile, centerX + x1 + halfTile, centerY - y1 + halfTile, "" + letters.charAt(1)));

                tiles.add(new RectButton(centerX - x1 - halfTile, centerY - y1 - halfTile, centerX - x1 + halfTile, centerY - y1 + halfTile, "" + letters.charAt(2)));

                tiles.add(new RectButton(centerX + x2 - halfTile, centerY + y2 - halfTile, centerX + x2 + halfTile, centerY + y2 + halfTile, "" + letters.charAt(3)));

                tiles.add(new RectButton(centerX - x2 - halfTile, centerY + y2 - halfTile, centerX - x2 + halfTile, centerY + y2 + halfTile, "" + letters.charAt(4)));

                tiles.add(new RectButton(centerX + x3 - halfTile, centerY + y3 - halfTile, centerX + x3 + halfTile, centerY + y3 + halfTile, "" + letters.charAt(5)));

                tiles.add(new RectButton(centerX - x3 - halfTile, centerY + y3 - halfTile, centerX - x3 + halfTile, centerY + y3 + halfTile, "" + letters.charAt(6)));
            }

            /*****************************************
            --RectButton(float left, float top, float right, float bottom, String label)
             *****************************************/
            if (numOfVertexes == 8)
            {
                // Eight tiles form an octagon: top, bottom, left and right, plus four diagonals at
                // 45°. Because cos45° equals sin45°, x1 and y1 hold the same value.
                int halfTile = radius / 4;
                double angle8 = Math.PI;
                int x1 = (int) (radius * Math.cos(angle8 / 4));
                int y1 = (int) (radius * Math.sin(angle8 / 4));

                tiles.add(new RectButton(centerX - halfTile, centerY - radius - halfTile, centerX + halfTile, centerY - radius + halfTile, "" + letters.charAt(0)));

                tiles.add(new RectButton(centerX - halfTile, centerY + radius - halfTile, centerX + halfTile, centerY + radius + halfTile, "" + letters.charAt(1)));

                tiles.add(new RectButton(centerX - radius - halfTile, centerY - halfTile, centerX - radius + halfTile, centerY + halfTile, "" + letters.charAt(2)));

                tiles.add(new RectButton(centerX + radius - halfTile, centerY - halfTile, centerX + radius + halfTile, centerY + halfTile, "" + letters.charAt(3)));

                tiles.add(new RectButton(centerX + x1 - halfTile, centerY - y1 - halfTile, centerX + x1 + halfTile, centerY - y1 + halfTile, "" + letters.charAt(4)));

                tiles.add(new RectButton(centerX - x1 - halfTile, centerY - y1 - halfTile, centerX - x1 + halfTile, centerY - y1 + halfTile, "" + letters.charAt(5)));

                tiles.add(new RectButton(centerX + x1 - halfTile, centerY + y1 - halfTile, centerX + x1 + halfTile, centerY + y1 + halfTile, "" + letters.charAt(6)));

                tiles.add(new RectButton(centerX - y1 - halfTile, centerY + y1 - halfTile, centerX - y1 + halfTile, centerY + y1 + halfTile, "" + letters.charAt(7)));
            }

            // All tiles start in the unselected colour, the same one onTouchEvent restores on
            // lift.
            for (RectButton button : tiles)
            {
                button.fillPaint.setColor(getResources().getColor(R.color.backgroundwhite));
            }

            // Shuffling at load makes the wheel order differ from the file order. It also plays
            // the shuffle sound.
            shuffleLetters();

            secretWords.clear();
            // The word list is read through AssetDecryptor from raw resource e1. Each entry of the
            // returned list is taken as one accepted word.
            InputStream wordsStream = AssetDecryptor.openDecryptedResource(context, R.raw.e1);

            reader = new CsvReader(wordsStream);
            secretWords = reader.readRows();
            Log.d(logTag, "secretWords: " + secretWords.get(0) + " " + secretWords.size());

            normalizedWords.clear();

            // The normalized copy is built in the same order so indices stay aligned with
            // secretWords.
            for (String secretWord : secretWords)
            {
                secretWord = secretWord.replace("$","").replace("Ϊ","Ι").replace("Ϋ","Υ");
                normalizedWords.add(secretWord);
            }
        }

        // Maps each cell to a bitmap. "*" gets transparentTile. "$" plus a letter gets that
        // letter's tile, chosen by the character after "$", which the marking code always places
        // first. Anything else, and any letter without a case, gets closedTile.
        tileBitmaps = new Bitmap[rows][columns];

        for(int r = 0; r < rows; r++)
        {
            for(int c = 0; c < columns; c++)
            {
                if(letterGrid[r][c].contains("*"))
                    tileBitmaps[r][c] =transparentTile;
                else if(letterGrid[r][c].contains("$"))
                    switch(letterGrid[r][c].charAt(1))
                    {
                        case 'Α':
                            tileBitmaps[r][c] = tileAlpha;
                            break;
                        case 'Β':
                            tileBitmaps[r][c] = tileBeta;
                            break;
                        case 'Γ':
                            tileBitmaps[r][c] = tileGamma;
                            break;
                        case 'Δ':
                            tileBitmaps[r][c] =tileDelta;
                            break;
                        case 'Ε':
                            tileBitmaps[r][c] =tileEpsilon;
                            break;
                        case 'Ζ':
                            tileBitmaps[r][c] =tileZeta;
                            break;
                        case 'Η':
                            tileBitmaps[r][c] =tileEta;
                            break;
                        case 'Θ':
                            tileBitmaps[r][c] =tileTheta;
                            break;
                        case 'Ι':
                            tileBitmaps[r][c] =tileIota;
                            break;
                        case 'Ϊ':
                            tileBitmaps[r][c] =tileIota2;
                            break;
                        case 'Κ':
                            tileBitmaps[r][c] =  tileKappa;
                            break;
                        case 'Λ':
                            tileBitmaps[r][c] = tileLamda;
                            break;
                        case  'Μ':
                            tileBitmaps[r][c] = tileMi;
                            break;
                        case  'Ν':
                            tileBitmaps[r][c] = tileNi;
                            break;
                        case  'Ξ':
                            tileBitmaps[r][c] = tileKsi;
                            break;
                        case  'Ο':
                            tileBitmaps[r][c] = tileOmikron;
                            break;
                        case  'Π':
                            tileBitmaps[r][c] = tilePi;
                            break;
                        case  'Ρ':
                            tileBitmaps[r][c] = tileRo;
                            break;
                        case  'Σ':
                            tileBitmaps[r][c] = tileSigma;
                            break;
                        case  'Τ':
                            tileBitmaps[r][c] = tileTau;
                            break;
                        case  'Υ':
                            tileBitmaps[r][c] = tileYpsilon;
                            break;
                        case  'Ϋ':
                            tileBitmaps[r][c] = tileYpsilon2;
                            break;
                        case  'Φ':
                            tileBitmaps[r][c] = tileFi;
                            break;
                        case  'Χ':
                            tileBitmaps[r][c] = tileXi;
                            break;
                        case  'Ψ':
                            tileBitmaps[r][c] = tilePsi;
                            break;
                        case  'Ω':
                            tileBitmaps[r][c] = tileOmega;
                            break;
                        default:
                            tileBitmaps[r][c] = closedTile;
                    }
                else
                    tileBitmaps[r][c] =closedTile;
            }
        }
        return true;
    }
//-------------------------------------------------------------------------
    boolean markWordHorizontal(String word)
    {
        // Clears every overlay first. markWordVertical does not clear them, and in onTouchEvent it
        // always runs after this method.
        for(int r = 0; r < rows; r++)
        {
            for(int c = 0; c < columns; c++)
            {
                overlayBitmaps[r][c] = transparentTile;
            }
        }

        boolean matched=false;
        int startCol=0;
        int matchRow=0;

        // Each row is joined into one string with "$" removed and Ϊ/Ϋ folded. A string index
        // equals a column only while each cell reduces to one character. "*" is kept, so blanks
        // hold their place and break words apart. Example: cells *, $Α, Β, Γ, * give "*ΑΒΓ*",
        // where "ΑΒΓ" is found at column 1.
        for(int r = 0; r < rows; r++)
        {
            StringBuilder rowBuilder = new StringBuilder();
            for(String s: letterGrid[r])
                rowBuilder.append(s.replace("$","").replace("Ϊ","Ι").replace("Ϋ","Υ"));
            String rowText = rowBuilder.toString();

            if(rowText.contains(word))
            {
                startCol=rowText.indexOf(word);
                matchRow=r;
                // Rejects the match when the cell before it or the cell right after it holds a
                // letter. The second test runs only when the word ends before the last column, so
                // startCol + word.length() stays inside the row. Example with 11 columns, startCol=7 and a
                // 3-letter word: 3+7-1 = 9 < 10, so column 10 is checked.
                if ((startCol > 0 && !letterGrid[r][startCol - 1].equals("*")) || ((word.length()+startCol-1 < columns - 1) && !letterGrid[r][startCol + word.length()].equals("*")))
                    matched=false;
                else
                    matched=true;
            }

            // If the first occurrence in a row is rejected, the last one is tried. Only these two
            // positions are checked per row, and the first accepted row ends the search.
            if((!matched) && (rowText.lastIndexOf(word)!=rowText.indexOf(word)))
            {
                startCol=rowText.lastIndexOf(word);
                matchRow=r;
                if ((startCol > 0 && !letterGrid[r][startCol - 1].equals("*")) || ((word.length()+startCol-1 < columns - 1) && !letterGrid[r][startCol + word.length()].equals("*")))
                    matched=false;
                else
                    matched=true;
            }

            if(matched==true)
                break;
        }

        if(matched)
        {
            alreadyRevealed = true;
            // alreadyRevealed tells the caller that the word is in the grid but already revealed, so it
            // is not counted as an extra word.
            for (int i = startCol; i < startCol + word.length(); i++)
                if (!letterGrid[matchRow][i].contains("$"))
                {
                    alreadyRevealed = false;
                    break;
                }

            // A word that was already fully revealed returns false, so the caller neither saves
            // nor plays the success sound. The overlays set here still make its cells blink when
            // the error path calls flashMarkedCells.
            if (alreadyRevealed)
            {
                for (int i = startCol; i < startCol + word.length(); i++)
                    overlayBitmaps[matchRow][i] = markedTile;

                return false;
            } else
            {
                // Each cell is revealed by stripping any "$" and adding one in front, so a cell
                // never ends up with "$$". The overlays mark exactly the word's cells for the
                // success flash.
                for (int i = startCol; i < startCol + word.length(); i++)
                {
                    letterGrid[matchRow][i] = "$" + letterGrid[matchRow][i].replace("$", "");
                    overlayBitmaps[matchRow][i] = markedTile;
                }

                return matched;
            }
        }
        return matched;
    }
//-------------------------------------------------------------------------
    boolean markWordVertical(String word)
    {
        int startRow=0;
        int matchCol=0;
        boolean matched=false;

        // Works like the horizontal search, with a column read top to bottom as one string.
        for (int c = 0; c < columns; c++)
        {
            StringBuilder columnBuilder = new StringBuilder();
            for (int r = 0; r < rows; r++)
            {
                columnBuilder.append(letterGrid[r][c].replace("$","").replace("Ϊ","Ι").replace("Ϋ","Υ"));
            }
            String column= columnBuilder.toString();

            if (column.contains(word))
            {
                startRow = column.indexOf(word);
                matchCol=c;

                // The cell above the word's start and the cell below its end must be blank ("*")
                // or outside the grid. Example with 11 rows, startRow 8 and a 3-letter word: 3 + 8
                // − 1 = 10 is not below 10, so the word reaches the bottom edge and no cell below
                // is checked.
                if ((startRow > 0 && !letterGrid[startRow-1][c].equals("*")) || ((word.length()+startRow-1 < rows - 1) && !letterGrid[startRow+word.length()][c].equals("*")))
                    matched=false;
                else
                    matched=true;

                if((!matched) && (column.lastIndexOf(word)!=column.indexOf(word)))
                {
                    startRow=column.lastIndexOf(word);
                    matchCol=c;
                    if ((startRow > 0 && !letterGrid[startRow-1][c].equals("*")) || ((word.length()+startRow-1 < rows - 1) && !letterGrid[startRow+word.length()][c].equals("*")))
                        matched=false;
                    else
                        matched=true;
                }
            }
            if(matched==true)
                break;
        }

        // Handled the same way as a horizontal match: an already revealed word gets blink overlays
        // and returns false, and a new word is revealed and returns true.
        if(matched)
        {
            alreadyRevealed = true;
            for (int r = startRow; r < startRow + word.length(); r++)
                if (!letterGrid[r][matchCol].contains("$"))
                {
                    alreadyRevealed = false;
                    break;
                }

            if (alreadyRevealed)
            {
                for (int r = startRow; r < startRow + word.length(); r++)
                    overlayBitmaps[r][matchCol] = markedTile;

                return false;
            }
            else
            {
                for (int r = startRow; r < startRow + word.length(); r++)
                {
                    letterGrid[r][matchCol] = "$" + letterGrid[r][matchCol].replace("$", "");
                    overlayBitmaps[r][matchCol] = markedTile;
                }

                return matched;
            }
        }
        return matched ;
    }
//-------------------------------------------------------------------------
    boolean isSolved()
    {
        // True when no hidden cell remains, meaning every non-"*" cell carries "$". A grid of only
        // blanks also counts as solved.
        boolean solved = true;
        for(int r = 0; r < rows; r++)
            for(int c = 0; c < columns; c++)
                if((!letterGrid[r][c].equals("*")) && (!letterGrid[r][c].contains("$")))
                    solved = false;

        return solved;
    }
//-------------------------------------------------------------------------
    void flashMarkedCells()
    {
        // Fades the overlay alpha from 254 to 0 over 1.5 s with an accelerating curve, so the
        // marked cells stay bright at first and then fade quickly. Setting animating lets onDraw
        // draw the overlays at all.
        animating = true;
        ValueAnimator anim = ValueAnimator.ofInt(254, 0);
        anim.setDuration(1500);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                overlayPaint.setAlpha((int) anim.getAnimatedValue());
                invalidate();
            }
        });

        anim.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                if(!anim.isRunning())
                    animating = false;
            }
        });

        anim.start();
    }
//------------------------------------------------------------------------
    void playSound(int soundId)
    {
        // Plays at full volume on both channels, priority 1, no loop and normal rate. When sound
        // is off or there is no pool, nothing plays and a log line is written.
        if(soundEnabled && soundPool!=null)
            soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
        else
            Log.e("SoundPool", "SoundPool object is null. Unable to play sound.");
    }
//------------------------------------------------------------------------
    void pulseNoThreeIcon()
    {
        // Scales the icon from 1.0 to 1.5 and back to 1.0 over 1.5 s. Each frame rescales a
        // freshly decoded source rather than the previous frame's bitmap. Example: iconSize 112
        // gives a base of 112*6/10 = 67 px and 100 px at the peak, and the pulse ends at the base
        // size that onSizeChanged uses.
        animating = true;
        ValueAnimator anim = ValueAnimator.ofFloat(1.0f, 1.5f, 1.0f);
        Bitmap bonus=decodeSampledBitmap(getResources(), R.drawable.nothree1, screenHeight / 32,screenHeight / 32);
        anim.setDuration(1500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                noThreeIcon=Bitmap.createScaledBitmap(bonus,(int)(iconSize*6/10*(float)anim.getAnimatedValue()),(int)(iconSize*6/10*(float)anim.getAnimatedValue()),true);
                invalidate();
            }
        });

        anim.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                animating = false;
            }
        });

        anim.start();
    }
//------------------------------------------------------------------------
    void flashStar()
    {
        // Fades starPaint from 199 to 0 over 1.5 s. starIcon2 is drawn over the star with this
        // paint, so it shows briefly and then fades.
        animating = true;
        ValueAnimator anim = ValueAnimator.ofInt(199, 0);
        anim.setDuration(1500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                starPaint.setAlpha((int) anim.getAnimatedValue());
                invalidate();
            }
        });

        anim.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                animating = false;
            }
        });

        anim.start();
    }
//-------------------------------------------------------------------------
    void revealHint()
    {
        Log.d(logTag, "help pressed!");
        // Counts the hidden cells, draws n uniformly from 1 to that count, then walks the grid in
        // reading order to the n-th hidden cell and reveals it. Example: with 5 hidden cells and n
        // = 3, the third hidden cell in row-major order is revealed. With no hidden cells, nothing
        // changes.
        int hiddenCells = 0;
        for(int r = 0; r < rows; r++)
            for(int c = 0; c < columns; c++)
                if((!letterGrid[r][c].equals("*")) && (!letterGrid[r][c].contains("$")))
                    hiddenCells++;

        if (hiddenCells > 0)
        {
            // Clears all overlays so only the hint cell flashes.
            for(int r = 0; r < rows; r++)
                for(int c = 0; c < columns; c++)
                    overlayBitmaps[r][c] = transparentTile;

            Random rnd = new Random();
            int n = rnd.nextInt(hiddenCells) + 1;

            int count = 0;
            loop:
            for (int r = 0; r < rows; r++)
            {
                for (int c = 0; c < columns; c++)
                {
                    if ((!letterGrid[r][c].equals("*")) && (!letterGrid[r][c].contains("$")))
                        ++count;

                    // count can equal n only on a hidden cell, because the test runs right after
                    // the increment and the loop breaks at once.
                    if (count == n)
                    {
                        letterGrid[r][c]  = "$" + letterGrid[r][c].replace("$", "");
                        overlayBitmaps[r][c] = markedTile;
                        loadLevel(false);
                        break loop;
                    }
                }
            }
        }
    }
//-------------------------------------------------------------------------
    void saveProgress()
    {
        // Starts a new ad load if the previous ad was shown, failed, or never loaded.
        if (interstitialAd == null)
        {
            loadInterstitial();
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int score = prefs.getInt("score1", 0);

        // Empty strings are written when the grid is solved or "score1" is at least 1900, so the
        // next load of the level starts fresh.
        savedCrossString = "";
        savedExtrasString = "";

        if(!isSolved() && score<1900)
        {
            // Writes the format described at savedCrossString. Extras get one "~" after each word,
            // e.g. "ΑΒ~ΓΔ~".
            for (int r = 0; r < rows; r++)
            {
                for (int c = 0; c < columns; c++)
                {
                    savedCrossString += letterGrid[r][c] + "~";
                }
                savedCrossString += "%";
            }

            if(extraWords.size()>0)
            {
                for(String extraWord : extraWords)
                {
                    savedExtrasString+= extraWord +"~";
                }
            }
        }

        // apply writes the preferences asynchronously.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("crossString", savedCrossString);
        editor.putString("extrasString", savedExtrasString);
        editor.apply();

        Log.d(logTag,"crossString on save= "+savedCrossString);
        Log.d(logTag,"extrasString on save= "+savedExtrasString);
    }
//-------------------------------------------------------------------------
    void showExtraWords()
    {
        // Opens a full-screen dialog that can't be cancelled by back or an outside tap. Only its
        // OK button closes it, and that clears dialogOpen.
        dialogOpen = true;
        Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_extra_words);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.show();

        Button okButton = (Button) dialog.findViewById(R.id.buttonOk);
        Button rulesButton = (Button) dialog.findViewById(R.id.buttonRules);
        TextView textview2 = (TextView) dialog.findViewById(R.id.textview2);
        TextView textview3 = (TextView) dialog.findViewById(R.id.textview3);
        TextView textview4 = (TextView) dialog.findViewById(R.id.textview4);
        // Lists the extras one per line, in their secretWords form.
        if(extraWords.size()>0)
        {
            String words="";
            for(String extraWord : extraWords)
            {
                words+= extraWord+"\n";
            }
            textview2.setText(words);
        }

        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialogOpen = false;
                dialog.dismiss();
            }
        });

        // The rules button replaces the word list with fixed rule text across three text views and
        // then hides itself.
        rulesButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                textview2.setText("οι παρακάτω λέξεις δεν είναι αποδεκτές:\n");
                String txt= "· ουσιαστικά σε αιτιατική/γενική/κλητική πτώση\n";
                txt+= "· επίθετα σε αιτιατική/γενική/κλητική πτώση\n";
                txt+= "· ρήματα σε 2ο/3ο πρόσωπο\n";
                txt+= "· λέξεις με 2 γράμματα\n";
                txt+= "· λέξεις με 3 γράμματα όταν υπάρχει το σχετικό σήμα\n";
                txt+= "· ακρωνύμια (αρκτικόλεξα)\n";
                txt+= "· κύρια ονόματα\n";
                txt+= "· προσβλητικές λέξεις\n";
                textview3.setText(txt);
                textview3.setVisibility(View.VISIBLE);
                txt ="αν πιστεύετε ότι πρέπει να προσθέσουμε ή να αφαιρέσουμε λέξεις, στείλτε μας email στη διεύθυνση που θα βρείτε στο Google Play\n";
                textview4.setText(txt);
                textview4.setVisibility(View.VISIBLE);
                rulesButton.setVisibility(View.INVISIBLE);
            }
        });


        // The dialog width is set to panelWidth; the height is kept from the window's current
        // attributes.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = panelWidth;
        window.setLayout(layoutParams.width, layoutParams.height);
    }
//-------------------------------------------------------------------------
    void showHintDialog()
    {
        dialogOpen = true;
        Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_help);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.show();

        Button okButton = (Button) dialog.findViewById(R.id.buttonOk);
        Button cancelButton = (Button) dialog.findViewById(R.id.buttonCancel);
        TextView textview2 = (TextView) dialog.findViewById(R.id.textview2);

        // Without enough coins, the OK button is hidden and cancel gets the back label. The
        // message depends on AppUtils.getRewardMinutesLeft, with separate texts for 0 minutes, 1
        // minute and more than one.
        if (coins < hintCost)
        {
            okButton.setVisibility(View.INVISIBLE);
            cancelButton.setText("ΠΙΣΩ");

            switch (AppUtils.getRewardMinutesLeft(context))
            {
                case 0:
                    textview2.setText("δεν έχετε αρκετά νομίσματα\nσυνδεθείτε στο Internet και ελέγξτε για ανταμοιβή στην αρχική οθόνη");
                    break;
                case 1:
                    textview2.setText("δεν έχετε αρκετά νομίσματα\nεπόμενη ανταμοιβή σε 1 λεπτό");
                    break;
                default:
                    textview2.setText("δεν έχετε αρκετά νομίσματα\nεπόμενη ανταμοιβή σε "+AppUtils.getRewardMinutesLeft(context)+" λεπτά");
            }
        }

        TextView textview3 = (TextView) dialog.findViewById(R.id.textview3);
        // Shows the cost as a negative amount, in the font loaded from assets.
        Typeface type = Typeface.createFromAsset(activity.getAssets(), "fonts/GILSANUB.TTF");
        textview3.setTypeface(type);
        textview3.setText("-" + hintCost);

        View.OnClickListener dialogCancelListener = new View.OnClickListener()
        {
            public void onClick(View view)
            {
                dialogOpen = false;
                dialog.dismiss();
            }
        };

        // Reveals a cell, charges the coins, stores the balance, saves the grid and closes the
        // dialog. saveProgress must come after revealHint so the new cell is stored; on a grid
        // just solved it writes empty progress instead. This listener is reached only when coins ≥
        // hintCost, since the OK button is hidden otherwise.
        View.OnClickListener dialogConfirmListener = new View.OnClickListener()
        {
            public void onClick(View view)
            {
                revealHint();

                coins -= hintCost;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("coins1", coins);
                editor.apply();

                saveProgress();
                dialog.dismiss();

                // After 200 ms, dialogOpen is cleared, the success sound plays and the new cell
                // flashes. Until then, taps on the wand and star areas still open no dialog.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dialogOpen = false;
                        playSound(correctSound);
                        flashMarkedCells();
                    }
                }, 200);

                // A finished grid shows the completion icon. Four seconds later, levels above 5
                // show the interstitial if one has loaded; otherwise the game goes straight to the
                // menu. The ad callbacks return to the menu after the ad.
                if (isSolved())
                {
                    solved = true;
                    invalidate();

                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (levelId > 5 && interstitialAd != null)
                            {
                                Log.d(logTag, "ready to show interstitial ad!");
                                interstitialAd.show((Activity) context);
                            }
                            else
                            {
                                returnToMenu();
                            }
                        }
                    }, 4000);
                }
            }
        };

        okButton.setOnClickListener(dialogConfirmListener);
        cancelButton.setOnClickListener(dialogCancelListener);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = panelWidth;
        window.setLayout(layoutParams.width, layoutParams.height);
    }
//-------------------------------------------------------------------------
    @Override
    protected void onDraw(Canvas canvas)
    {
        int textX;
        int textY;

        // Draw order: background, header, grid, overlays, wheel circle, strokes, tiles, buttons,
        // completion icon, then the typed word. Each later item covers the earlier ones.
        canvas.drawBitmap(background, 0, 0, null);

        // The title is the level word from its third character on, then "-" and the stage level
        // from InterActivity. It is centered in a header band of height iconSize.
        String title = InterActivity.getWordForLevel(levelId).substring(2) + "-" + InterActivity.toStageLevel(levelId);
        headerPaint.getTextBounds(title, 0, title.length(), textBounds);
        textX = (screenWidth / 2) - (textBounds.width() / 2);
        textY = ((iconSize - textBounds.height()) / 2) + textBounds.height();
        canvas.drawText(title, textX, textY, headerPaint);

        // The star counter appears only once a word list is loaded. The digits are centered
        // horizontally on the star, and their baseline sits a little below the star's middle
        // through the 11/20 factor.
        if(secretWords.size() > 0)
        {
            canvas.drawBitmap(starIcon, screenWidth - starIcon.getWidth() - (iconSize - coinIcon.getHeight()) / 2, (iconSize - starIcon.getHeight()) / 2, null);
            // The second star is drawn at the same spot minus extraOffset, using the paint whose
            // alpha flashStar animates.
            canvas.drawBitmap(starIcon2, screenWidth - starIcon.getWidth() - (iconSize - coinIcon.getHeight()) / 2 - extraOffset, (iconSize - starIcon.getHeight()) / 2, starPaint);
            String extras = "" + extraWords.size();
            counterPaint.getTextBounds(extras, 0, extras.length(), textBounds);
            textX =  screenWidth - starIcon.getWidth() - (iconSize - coinIcon.getHeight()) / 2 + ((starIcon.getWidth() - textBounds.width()) / 2) - textBounds.left;
            textY =  textBounds.height() + (iconSize - starIcon.getHeight()) / 2 + ((starIcon.getHeight() - textBounds.height()) * 11 / 20);
            canvas.drawText(extras, textX, textY, counterPaint);
        }

        // Levels above 775 show the no-three icon left of the star. On these levels onTouchEvent
        // rejects 3-letter list words.
        if(levelId > 775)
        {
            canvas.drawBitmap(noThreeIcon, screenWidth - starIcon.getWidth() - noThreeIcon.getWidth() - (iconSize - coinIcon.getHeight()) * 2 / 3, (iconSize - noThreeIcon.getHeight()) / 2, null);
        }

        // The coin icon is centered vertically in the header band, followed by "×" and the count.
        canvas.drawBitmap(coinIcon, (iconSize - coinIcon.getHeight()) / 2, (iconSize - coinIcon.getHeight()) / 2, null);
        String coinsText = "×" + coins;
        headerPaint.getTextBounds(coinsText, 0, coinsText.length(), textBounds);
        textX = ((iconSize - coinIcon.getHeight()) * 3 / 4) + coinIcon.getWidth();
        textY = ((iconSize - textBounds.height()) / 2) + textBounds.height();
        canvas.drawText(coinsText, textX, textY, headerPaint);

        // A cell is placed at the origin plus its index times (bitmap size + spacing). All cell
        // bitmaps are cellSize square after onSizeChanged, so rows and columns line up.
        for(int r = 0; r < rows; r++)
        {
            for(int c = 0; c < columns; c++)
            {
                canvas.drawBitmap(tileBitmaps[r][c], gridOriginX + c * (tileBitmaps[r][c].getWidth() + spacing), gridOriginY + r * (tileBitmaps[r][c].getHeight() + spacing),null);

                if(animating)
                    canvas.drawBitmap(overlayBitmaps[r][c], gridOriginX + c * (overlayBitmaps[r][c].getWidth() + spacing), gridOriginY + r * (overlayBitmaps[r][c].getHeight() + spacing), overlayPaint);
            }
        }

        // The backdrop circle has radius*1.4, enclosing tiles whose centers lie at radius and
        // which extend radius/4 beyond it.
        canvas.drawCircle(centerX, centerY, radius*1.4f, circlePaint);

        for (Stroke stroke : strokes)
            canvas.drawLine(stroke.startX, stroke.startY, stroke.endX, stroke.endY, strokePaint);

        // Each tile is rotated about its center by the angle shuffleLetters gave it. The label is
        // centered from its text bounds, with textBounds.left correcting for the glyph's side
        // bearing.
        for (RectButton button : tiles)
        {
            letterPaint.getTextBounds(button.label, 0, button.label.length(), textBounds);

            canvas.save();
            canvas.rotate(button.rotation, button.centerX, button.centerY);
            scratchRect.set(button.left, button.top, button.right, button.bottom);
            canvas.drawRoundRect(scratchRect, scratchRect.width() / 10, scratchRect.height() / 10, button.fillPaint);
            canvas.drawText(button.label, button.left + ((button.right - button.left) - textBounds.width()) / 2 - textBounds.left, button.bottom - ((button.bottom - button.top - textBounds.height()) / 2), button.textPaint);
            canvas.restore();
        }

        canvas.drawBitmap(shuffleIcon, shuffleButton.left, shuffleButton.top, null);
        canvas.drawBitmap(wandIcon, wandButton.left, wandButton.top, null);

        if(solved)
            canvas.drawBitmap(completedIcon, centerX - completedIcon.getWidth() / 2, centerY - completedIcon.getHeight() / 2, null);

        if(typedWord.length() > 0)
        {
            /*left    The X coordinate of the left side of the rectangle
            top     The Y coordinate of the top of the rectangle
            right   The X coordinate of the right side of the rectangle
            bottom  The Y coordinate of the bottom of the rectangle */

            typedWordPaint.getTextBounds(typedWord, 0, typedWord.length(), textBounds);

            // The box behind the typed word is centered horizontally and placed in the middle of
            // the gap between the grid and the wheel. That gap's height equals gridOriginY,
            // because onSizeChanged makes the three vertical gaps equal. The box has 4 px of
            // padding on each side.
            scratchRect.set((screenWidth / 2) - (textBounds.width() / 2) - 4, centerY-radius*1.4f - ((gridOriginY - textBounds.height()) / 2) + textBounds.bottom - textBounds.height() - 4, ((screenWidth / 2) + (textBounds.width() / 2) + 4), centerY-radius*1.4f-((gridOriginY-textBounds.height())/2)+textBounds.bottom+4);
            canvas.drawRoundRect(scratchRect, scratchRect.height() / 10, scratchRect.height() / 10, strokePaint);

            canvas.drawText(typedWord, (screenWidth / 2) - (textBounds.width() / 2) - textBounds.left, centerY-radius*1.4f-((gridOriginY-textBounds.height())/2)+textBounds.bottom, typedWordPaint);
        }

    } //end of onDraw
//-------------------------------------------------------------------------
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        Log.d(logTag, "onSizeChanged called");
        super.onSizeChanged(w, h, oldw, oldh);

        // The shorter side is treated as the width and the longer as the height, so the layout is
        // always portrait.
        screenWidth = Math.min(w, h);

        screenHeight = Math.max(h, w);

        // The panel width is half the height, at least 700, and at most the screen width. Example
        // 1080×2400: max(1200, 700) = 1200 is capped to 1080, and panelHeight becomes 1440.
        panelWidth = Math.min(Math.max(screenHeight / 2, 700), screenWidth);
        panelHeight = 4 * panelWidth / 3;

        // The division is integer, and spacing is subtracted afterwards. Example with height 2400,
        // 11 rows and density 3: 36000/32 = 1125, /11 = 102, − 9 = 93. The loop then shrinks cells
        // until columns + 1 of them fit the width: (93 + 9)·12 = 1224 > 1080, and it stops at 81
        // because (81 + 9)·12 = 1080.
        cellSize = (int) (screenHeight * 15 / 32 / rows - spacing);
        while ((cellSize + spacing) * (columns + 1) > screenWidth)
        {
            cellSize--;
        }


        // Centers the grid horizontally: (1080 − 81·11 − 10·9)/2 = 49.5.
        gridOriginX = (screenWidth - cellSize * columns - (columns - 1) * spacing) / 2.0f;
        // The height left after the grid and the wheel circle is split into three equal gaps:
        // above the grid, between the grid and the wheel, and below the wheel. Example: (2400 −
        // 891 − 90 − 756)/3 = 221, where 756 is the circle's diameter at radius 270.
        gridOriginY = (screenHeight - cellSize * rows - (rows - 1) * spacing - radius * 2 * 1.4f) / 3.0f;
        // The header band height is min(2400·3/64 = 112, 221) = 112.
        iconSize = Math.min((screenHeight * 3 / 64), (int)gridOriginY);

        centerX = screenWidth / 2;
        // centerY = 2400 − 221 − 378 = 1801, which leaves 221 px below the circle.
        centerY = (int) (screenHeight - gridOriginY - radius * 1.4f);

        // The shuffle button is a square of radius·7/12 (157 px at radius 270) placed just left of
        // the circle's top. The wand button mirrors it on the right.
        shuffleIcon = Bitmap.createScaledBitmap(shuffleIcon, radius * 7 / 12, radius* 7 / 12, true);
        float left = centerX - radius * 1.3f - shuffleIcon.getWidth() ;
        float top = centerY - radius * 1.4f;
        float right = centerX - radius * 1.3f;
        float bottom = centerY - radius * 1.4f + shuffleIcon.getHeight();
        shuffleButton = new RectButton(left, top, right, bottom, "");

        wandIcon = Bitmap.createScaledBitmap(wandIcon, radius * 7 / 12, radius * 7 / 12, true);
        top = centerY - radius * 1.4f;
        right = centerX + radius * 1.3f + wandIcon.getWidth();
        bottom = centerY - radius * 1.4f + wandIcon.getHeight();
        wandButton = new RectButton(centerX + radius * 1.3f, top, right, bottom, "");

        completedIcon = Bitmap.createScaledBitmap(completedIcon, radius * 7 / 8, radius * 7 / 8, true);

        // Header icons are sized from iconSize: the coin and no-three icons at 60%, the star at
        // full size. The counter text is a little over a third of the star's width.
        coinIcon=Bitmap.createScaledBitmap(coinIcon,iconSize*6/10,iconSize*6/10,true);

        starIcon=Bitmap.createScaledBitmap(starIcon,iconSize*10/10,iconSize*10/10,true);
        counterPaint.setTextSize(starIcon.getWidth()/2.7f);
        starIcon2=Bitmap.createScaledBitmap(starIcon2,iconSize*10/10,iconSize*10/10,true);
        noThreeIcon=Bitmap.createScaledBitmap(noThreeIcon,iconSize*6/10,iconSize*6/10,true);

        // The extra-words touch area covers a square twice the star's size in the top-right
        // corner.
        left = screenWidth - starIcon.getWidth()*2;
        top = 0;
        right = screenWidth;
        bottom = starIcon.getHeight()*2;
        extraWordsButton = new RectButton(left, top, right, bottom, "");

        // Center-crops the background to the view size.
        background = ThumbnailUtils.extractThumbnail(background, screenWidth, screenHeight);

        // Every cell bitmap is scaled to cellSize, and onDraw's cell positions rely on that size.
        transparentTile=Bitmap.createScaledBitmap(transparentTile,cellSize,cellSize,true);
        closedTile=Bitmap.createScaledBitmap(closedTile,cellSize,cellSize,true);
        markedTile=Bitmap.createScaledBitmap(markedTile,cellSize,cellSize,true);
        activeTile=Bitmap.createScaledBitmap(activeTile,cellSize,cellSize,true);
        tileAlpha=Bitmap.createScaledBitmap(tileAlpha,cellSize,cellSize,true);
        tileBeta=Bitmap.createScaledBitmap(tileBeta,cellSize,cellSize,true);
        tileGamma=Bitmap.createScaledBitmap(tileGamma,cellSize,cellSize,true);
        tileDelta=Bitmap.createScaledBitmap(tileDelta,cellSize,cellSize,true);
        tileEpsilon=Bitmap.createScaledBitmap(tileEpsilon,cellSize,cellSize,true);
        tileZeta=Bitmap.createScaledBitmap(tileZeta,cellSize,cellSize,true);
        tileEta=Bitmap.createScaledBitmap(tileEta,cellSize,cellSize,true);
        tileTheta=Bitmap.createScaledBitmap(tileTheta,cellSize,cellSize,true);
        tileIota=Bitmap.createScaledBitmap(tileIota,cellSize,cellSize,true);
        tileIota2=Bitmap.createScaledBitmap(tileIota2,cellSize,cellSize,true);
        tileKappa=Bitmap.createScaledBitmap(tileKappa,cellSize,cellSize,true);
        tileLamda=Bitmap.createScaledBitmap(tileLamda,cellSize,cellSize,true);
        tileMi=Bitmap.createScaledBitmap(tileMi,cellSize,cellSize,true);
        tileNi=Bitmap.createScaledBitmap(tileNi,cellSize,cellSize,true);
        tileKsi=Bitmap.createScaledBitmap(tileKsi,cellSize,cellSize,true);
        tileOmikron=Bitmap.createScaledBitmap(tileOmikron,cellSize,cellSize,true);
        tilePi=Bitmap.createScaledBitmap(tilePi,cellSize,cellSize,true);
        tileRo=Bitmap.createScaledBitmap(tileRo,cellSize,cellSize,true);
        tileSigma=Bitmap.createScaledBitmap(tileSigma,cellSize,cellSize,true);
        tileTau=Bitmap.createScaledBitmap(tileTau,cellSize,cellSize,true);
        tileYpsilon=Bitmap.createScaledBitmap(tileYpsilon,cellSize,cellSize,true);
        tileYpsilon2=Bitmap.createScaledBitmap(tileYpsilon2,cellSize,cellSize,true);
        tileFi=Bitmap.createScaledBitmap(tileFi,cellSize,cellSize,true);
        tileXi=Bitmap.createScaledBitmap(tileXi,cellSize,cellSize,true);
        tilePsi=Bitmap.createScaledBitmap(tilePsi,cellSize,cellSize,true);
        tileOmega=Bitmap.createScaledBitmap(tileOmega,cellSize,cellSize,true);

        // The level is loaded here because tile placement and cell bitmaps need the centers,
        // radius and scaled bitmaps computed above. Each size change reloads the level and
        // reshuffles the wheel.
        loadLevel(true);

        // Overlays are allocated after the grid exists. The markWord methods and revealHint write
        // into this array.
        overlayBitmaps = new Bitmap[rows][columns];
        for(int r = 0; r < rows; r++)
            for(int c = 0; c < columns; c++)
                overlayBitmaps[r][c] = transparentTile;

        // Grows the font from 10 px, one step at a time, until the first tile's label is at least
        // 10/16 of the tile's height; a 134 px tile needs about 84 px. This loop needs at least
        // one tile.
        int fontSize=10;

        do
        {
            letterPaint.setTextSize(fontSize++);
            letterPaint.getTextBounds(tiles.get(0).label, 0, tiles.get(0).label.length(), textBounds);
        }while(textBounds.height() < (tiles.get(0).bottom - tiles.get(0).top) * 10 / 16);

        // Typed-word text is capped at 80% of the gap above the wheel, and header text at 55% of
        // the header band.
        typedWordPaint.setTextSize(Math.min(letterPaint.getTextSize(), (int)(gridOriginY * 0.8)));
        headerPaint.setTextSize(Math.min(letterPaint.getTextSize(), (int)(iconSize * 0.55)));

        for (RectButton button : tiles)
        {
            button.textPaint.setTextSize(letterPaint.getTextSize());
        }

        // On level 1, the how-to dialog opens every time the size is set.
        if(levelId==1)
            showHowToDialog();
    } // end of onSizeChanged
//-------------------------------------------------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (solved) return true;

        // allSelected is true when every wheel tile is already in the word. In that case only the lift
        // event is handled, so the word can still be submitted.
        boolean allSelected = true;

        int action = event.getAction();

        for (RectButton button : tiles)
        {
            if (!button.selected)
            {
                allSelected = false;
                break;
            }
        }

        if(allSelected && action != MotionEvent.ACTION_UP) return true;

        int touchX = (int)event.getX();
        int touchY = (int)event.getY();

        // Touch down on an unselected tile starts the word, and a stroke at that tile's center.
        // The same touch is also checked against the shuffle, wand and star areas. The wand and
        // star areas respond only with no dialog open, and the star area only once the word list
        // is loaded.
        if (action == MotionEvent.ACTION_DOWN)
        {
            path.reset();

            for (RectButton button : tiles)
            {
                if(button.contains(touchX, touchY) && !button.selected)
                {
                    strokes.add(new Stroke(button.centerX, button.centerY));

                    button.selected = true;

                    // The note index moves up one step per tile. Because a lift resets it to -1,
                    // each gesture starts on the lowest note.
                    lastNoteIndex = (lastNoteIndex + 1) % 7;
                    playSound(noteSounds[lastNoteIndex]);

                    button.fillPaint.setColor(getResources().getColor(R.color.red2));
                    button.textPaint.setColor(Color.WHITE);
                    typedWord += button.label;
                    break;
                }
            }

            if (shuffleButton.contains(touchX, touchY))
            {
                shuffleLetters();
            }

            if (wandButton.contains(touchX, touchY) && !dialogOpen)
            {
                showHintDialog();
            }

            if (extraWordsButton.contains(touchX, touchY) && !dialogOpen && secretWords.size()>0)
            {
                showExtraWords();
            }
        }
        else if (action == MotionEvent.ACTION_MOVE)
        {
            // While dragging, the end of the last stroke follows the finger.
            if (strokes.size() > 0)
            {
                Stroke stroke = strokes.get(strokes.size() - 1);
                stroke.endX = event.getX();
                stroke.endY = event.getY();
            }

            // When the finger enters a new tile, the last stroke's end snaps to that tile's center
            // and a new stroke starts there, so the strokes form a connected chain. A tile stays
            // selected until lift, so it can't be used twice in one word.
            for (RectButton button : tiles)
            {
                if(button.contains(touchX, touchY) && !button.selected)
                {
                    button.selected = true;

                    lastNoteIndex = (lastNoteIndex + 1) % 8;
                    playSound(noteSounds[lastNoteIndex]);

                    if (strokes.size() > 0)
                    {
                        Stroke stroke = strokes.get(strokes.size() - 1);
                        stroke.endX = button.centerX;
                        stroke.endY = button.centerY;
                    }

                    strokes.add(new Stroke(button.centerX, button.centerY));

                    button.fillPaint.setColor(getResources().getColor(R.color.red2));
                    button.textPaint.setColor(Color.WHITE);

                    typedWord += button.label;

                }
            }
        }
        else if(action == MotionEvent.ACTION_UP)
        {
            // Reset before the checks, since the markWord methods set it only when they find a
            // match.
            alreadyRevealed = false;
            lastNoteIndex = -1;

            // Single letters are ignored. Because of ||, the vertical search runs only when the
            // horizontal one returns false. On success the game saves, plays the success sound,
            // rebuilds the cell bitmaps and flashes the new cells.
            if(typedWord.length() >1 && (markWordHorizontal(typedWord) || markWordVertical(typedWord)))
            {
                saveProgress();
                playSound(correctSound);
                loadLevel(false);
                flashMarkedCells();
            }
            else if(levelId > 775 && (typedWord.length() == 3) && normalizedWords.contains(typedWord))
            {
                playSound(errorSound);
                pulseNoThreeIcon();
            }
            else if(!alreadyRevealed && normalizedWords.contains(typedWord))
            {
                int index = normalizedWords.indexOf(typedWord);
                flashStar();

                if (!extraWords.contains(secretWords.get(index)))
                {
                    extraWords.add(secretWords.get(index));
                    saveProgress();
                    playSound(bellSound);
                } else
                    playSound(errorSound);

                //Extra word
            } else if (typedWord.length() > 1)
            {
                playSound(errorSound);
                flashMarkedCells();
            }
            // Whatever the outcome, the gesture ends with strokes cleared, tiles unselected and
            // recoloured, and the word emptied.
            path.reset();
            strokes.clear();

            for (RectButton button : tiles)
            {
                button.selected = false;
                button.fillPaint.setColor(getResources().getColor(R.color.backgroundwhite));
                button.textPaint.setColor(Color.BLACK);
            }
            typedWord = "";

            // Checks for a solved grid after every lift and, when solved, runs the same ending as
            // the hint dialog.
            if(isSolved())
            {
                solved = true;
                invalidate();

                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(levelId>5 && interstitialAd!=null)
                        {
                            Log.d(logTag,"ready to show interstitial ad!");
                            interstitialAd.show((Activity) context);
                        }
                        else
                        {
                            returnToMenu();
                        }
                    }
                }, 4000);
            }
        }
        // Every event triggers a redraw.
        invalidate();
        return true;
    }
//-------------------------------------------------------------------------
    void showHowToDialog()
    {
        // Uses the same modal, non-cancellable pattern as the other dialogs; OK clears dialogOpen.
        dialogOpen = true;
        Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_howto);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.show();

        Button okButton = (Button) dialog.findViewById(R.id.buttonOk);

        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialogOpen = false;
                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = panelWidth;
        window.setLayout(layoutParams.width, layoutParams.height);
    }

//-------------------------------------------------------------------------
    void shuffleLetters()
    {
        // Only the labels move; tile positions stay the same. Each tile also gets a rotation whose
        // sign is −1 or +1 and whose size is 0 to 24°. For example, nextInt(2) = 0 and nextInt(25)
        // = 17 give −17°. An empty wheel changes nothing, but the sound still plays.
        ArrayList<String> lettersCopy = new ArrayList<>();

        for (RectButton button : tiles)
            lettersCopy.add(button.label);

        Collections.shuffle(lettersCopy, new Random());

        int i = 0;
        Random rand = new Random();

        for (RectButton button : tiles)
        {
            button.label = lettersCopy.get(i);
            button.rotation = (-1 + rand.nextInt(2)*2)*rand.nextInt(25);
            i++;
        }

        playSound(shuffleSound);
        invalidate();
    }
//-------------------------------------------------------------------------
    public void returnToMenu()
    {
        // Clears the saved progress before leaving, so the level starts over next time. It then
        // finishes this activity and opens InterActivity with the level id and the number of extra
        // words found.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("crossString", "");
        editor.putString("extrasString", "");
        editor.apply();

        ((GameActivity) context).finish();
        Intent back = new Intent(context, InterActivity.class);
        back.putExtra("LEVEL_ID",levelId);
        back.putExtra("EXTRA_WORDS",extraWords.size());
        context.startActivity(back);
    }
//-------------------------------------------------------------------------
}
