/*
 * Runs one level of a word-crossword game as a custom view, from reading saved state to handing
 * off when the grid is solved. The constructor reads the level extras, coin balance and any saved
 * grid for the current word length, and decodes every bitmap. onSizeChanged lays out the 13×13
 * grid and the letter disc, then starts a worker thread that builds or restores the grid and the
 * ring of letter slots before flagging the board ready for onDraw and onTouchEvent. A swipe across
 * the slots spells a word, which is matched against grid rows and columns and then against a bonus
 * dictionary, with saveProgress persisting grid cells and bonus words to default shared
 * preferences after each change. A solved grid shows a badge, then an interstitial ad or
 * exitToInterstitial moves on to InterActivity.
 */
package com.beltatix.lexomageia.esp;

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
import android.media.AudioManager;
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
import com.beltatix.lexomageia.R;

import app.data.AssetDecryptor;
import app.data.CrosswordGenerator;
import app.data.TsvReader;
import app.data.UsageStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;


/**
 * Fields are shared between the UI thread and the loader thread started in onSizeChanged;
 * boardReady is set only after the loader's results have been posted back, and the touch and draw
 * paths check it first.
 */
public class WordSearchView extends View {
	/**
	 * Log tag taken from RewardTimer, so this view logs under the same tag as that class.
	 */
	String logTag = RewardTimer.TAG;

	//set the dimensions of the grid:
	int rows = 13;
	/**
	 * The grid is square; updateSlots, the two markWord methods, isSolved, revealLetter and
	 * saveProgress all size their loops from these two fields, so a restored grid string must hold
	 * at least this many rows and cells per row.
	 */
	int columns = 13;
	
	//set the essential layout-related variables	
	int screenWidth;
	int screenHeight;
	int dialogWidth;
	int dialogHeight;
	/**
	 * Pixel position of the top-left cell, set once in onSizeChanged; onDraw places cell (j, i) at
	 * gridLeft + i*(tile width + spacing), gridTop + j*(tile height + spacing).
	 */
	float gridLeft;
	float gridTop;
	/**
	 * Gap between adjacent cells: 2 dp converted to pixels in the constructor, for example 6 px at
	 * density 3.
	 */
	float spacing;
	int cellSize;
	int iconSize;
	float density;
	int centerX;	
	int centerY;	
	/**
	 * Distance from the disc centre to each slot centre; the disc itself is drawn with radius
	 * 1.4*radius, and the help and shuffle icons sit just outside 1.3*radius.
	 */
	int radius;
	
	//introduce the variables relevant to the trail of the player's swipes
	ArrayList<TrailSegment> trail;	
	Path path;
	
	Paint greenPaint;
	Paint greenPaint2;
	Paint greenPaint3;
	/**
	 * Red stroke used for the swipe trail and for the box behind the typed word; its width is
	 * radius/12, about 20 px when radius is 244.
	 */
	Paint trailPaint;
	Paint circlePaint;
	/**
	 * Alpha is animated by fadeOutOverlay; it starts at 0, so the marked-cell overlay stays
	 * invisible until a match or a reveal.
	 */
	Paint overlayPaint;
	/**
	 * Alpha is animated by flashStar; starting at 0 keeps the second star copy hidden until a
	 * bonus word is typed.
	 */
	Paint badgePaint;
	Paint wordTextPaint;
	Paint slotTextPaint;
	Paint levelTextPaint;
	Paint countPaint;
	/**
	 * Scratch rectangles reused by onDraw and by the text-size search; their values only mean
	 * anything right after the call that fills them.
	 */
	RectF tempRect;
    Rect textBounds;
    /**
     * Letters appended in swipe order from the pressed slots; cleared on every ACTION_UP.
     */
    String typedWord;
	
	//declare the variables relevant to the generated grid-based arrays
	String[][] cellLetters;
	/**
	 * cellLetters, declared above, codes each cell as "*" for empty, a bare letter for a hidden
	 * cell, or "$" followed by the letter once revealed; cellBitmaps holds the tile updateSlots
	 * picks from that code, and overlayBitmaps the highlight drawn over each cell while an
	 * animation runs.
	 */
	Bitmap[][] cellBitmaps;
	Bitmap[][] overlayBitmaps;
	Bitmap backgroundBitmap;
	Bitmap shuffleIcon;
	Bitmap wandIcon;
	Bitmap coinIcon;
	Bitmap starIcon;
	Bitmap starIcon2;
	Bitmap completedBadge;
    Bitmap noThreeBadge;
	/**
	 * Generic tiles: closed for hidden letters, transparent for empty cells and for the cleared
	 * overlay, marked for the highlight; all are rescaled to cellSize in onSizeChanged.
	 */
	Bitmap tileClosed;
	Bitmap tileTransparent;
	Bitmap tileMarked;
	Bitmap tileActive;
	/**
	 * Letter tiles chosen by the switch in updateSlots; those with the suffix 1 are the accented
	 * vowels and Ñ.
	 */
	private Bitmap tileA;
	private Bitmap tileA1;
	private Bitmap tileB;
	private Bitmap tileC;
	private Bitmap tileD;
	private Bitmap tileE;
	private Bitmap tileE1;
	private Bitmap tileF;
	private Bitmap tileG;
	private Bitmap tileH;
	private Bitmap tileI;
	private Bitmap tileI1;
	private Bitmap tileJ;
	private Bitmap tileK;
	private Bitmap tileL;
	private Bitmap tileM;
	private Bitmap tileN;
	private Bitmap tileN1;
	private Bitmap tileO;
	private Bitmap tileO1;
	private Bitmap tileP;
	private Bitmap tileQ;
	private Bitmap tileR;
	private Bitmap tileS;
	private Bitmap tileT;
	private Bitmap tileU;
	private Bitmap tileU1;
	private Bitmap tileV;
	private Bitmap tileW;
	private Bitmap tileY;
	private Bitmap tileX;
	private Bitmap tileZ;
	
	/**
	 * secretWords keeps the bonus dictionary entries as read, and validWords the same entries in
	 * the same order with "$" removed and the two code-point substitutions applied, so an index
	 * found in validWords addresses the matching secretWords entry.
	 */
	List<String> secretWords = new ArrayList<>();
	List<String> validWords = new ArrayList<>();
	/**
	 * Bonus words the player has found, stored in their secretWords form; serialised into
	 * savedExtras and counted in the star badge.
	 */
	ArrayList<String> foundWords = new ArrayList<>();
	int levelId;		
	/**
	 * Word length for this level; it picks the word list, the help cost and the preference keys,
	 * and any value other than 6, 7 or 8 is treated like 5 in those switches.
	 */
	int numOfLetters;
	int helpCost;
	boolean soundEnabled;
	int coins;
	/**
	 * Serialised grid: each cell followed by "~", each row followed by "%"; an empty string means
	 * no grid to restore. savedExtras lists the found bonus words, each followed by "~".
	 */
	String savedGrid;
	String savedExtras;
    
    //letter slots around the circle
	ArrayList<RectButton> slots = new ArrayList<>();	
	/**
	 * Touch areas for the shuffle icon, the help wand and the top-right star; all three are
	 * created in onSizeChanged.
	 */
	RectButton shuffleSlot;
	RectButton wandSlot;
	RectButton extraWordsSlot;
	/**
	 * Shared by fadeOutOverlay, pulseNoThreeBadge and flashStar; onDraw paints overlayBitmaps only
	 * while it is true, and the end listeners clear it.
	 */
	boolean animating = false;
	
    Context context;
    GameActivity activity;
    SoundPlayer soundPlayer;
    
    /**
     * Set while the help or bonus-word dialog is showing so a second tap cannot open another one;
     * the dialog buttons clear it.
     */
    boolean dialogOpen = false;  
    boolean gameWon = false;
    /**
     * The loaded ad, or null when none is loaded or after one has been dismissed or failed to
     * show; a win shows it only if non-null.
     */
    InterstitialAd interstitialAd;
    /**
     * Becomes true on the UI thread once the loader thread's grid and slots are in place and text
     * sizes are computed.
     */
    private boolean boardReady = false;
    /**
     * Makes onSizeChanged lay out and load only once; later size changes return early.
     */
    private boolean sizeApplied = false;
    /**
     * Set by the markWord methods when the matched word was already fully revealed, which makes
     * onTouchEvent skip the bonus-word check.
     */
    boolean allLettersMarked = false;
    /**
     * Horizontal shift of the flashing star copy; only read in onDraw and left at 0 here.
     */
    int badgeOffset = 0;
    /**
     * Xylophone note of the current swipe: 0 on the first slot, then cycling 1 to 7 and back to 0;
     * -1 between swipes.
     */
    int noteIndex = -1;
	
	
    /**
     * The context must be a GameActivity, since the cast below throws ClassCastException for any
     * other type.
     */
    public WordSearchView(Context context) {
    	super(context);    	
    	trail = new ArrayList<TrailSegment>();
    	path = new Path();
    	tempRect = new RectF();
    	textBounds = new Rect();    	
    	typedWord = "";    	    	    	
    	this.context = context;
    	activity = (GameActivity)context;    	
    	// Routes the hardware volume keys to the music stream while this activity is in front.
    	activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);     

        //load the interstitial Ad in order to get it ready to show
        if(interstitialAd == null)
            loadInterstitial();

    	//retrieve levelId and numOfLetters from getExtras()
    	levelId = activity.getIntent().getIntExtra("NEXT_LEVEL_ID", 1);
    	// Missing extras fall back to level 1 and five letters.
    	numOfLetters = activity.getIntent().getIntExtra("NUM_OF_LETTERS", 5);
    	Log.d(logTag, "levelId= "+levelId);
    	Log.d(logTag, "numOfLetters= "+numOfLetters);
    	
    	//set the cost of each help according to numOfLetters
    	helpCost = 5;
    	// Help price by word length: 5 coins for five letters (and any unlisted length), 10 for
    	// six, 15 for seven, 20 for eight.
    	switch(numOfLetters) {
    	case 6: helpCost = 10; break;
    	case 7: helpCost = 15; break;
    	case 8: helpCost = 20; break;
    	}
    	Log.d(logTag, "helpCost= "+helpCost);
    	    	    	
    	//initialize essential preferences and then retrieve the cross/extra strings from shared preferences
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);		
    	// Sound defaults to on, and a player with no stored balance starts with 50 coins.
    	soundEnabled = sharedPreferences.getBoolean("sound_enabled", true);		
		coins = sharedPreferences.getInt("esp_coins1", 50);
		// Each word length keeps its own saved grid and extras under keys suffixed with the
		// length, so levels of different lengths do not overwrite each other.
		switch(numOfLetters) {
    	case 5: savedGrid = sharedPreferences.getString("esp_crossString_5", ""); savedExtras = sharedPreferences.getString("esp_extrasString_5", ""); break;
    	case 6: savedGrid = sharedPreferences.getString("esp_crossString_6", ""); savedExtras = sharedPreferences.getString("esp_extrasString_6", ""); break;
    	case 7: savedGrid = sharedPreferences.getString("esp_crossString_7", ""); savedExtras = sharedPreferences.getString("esp_extrasString_7", ""); break;
    	case 8: savedGrid = sharedPreferences.getString("esp_crossString_8", ""); savedExtras = sharedPreferences.getString("esp_extrasString_8", ""); break;
    	default: savedGrid = sharedPreferences.getString("esp_crossString_5", ""); savedExtras = sharedPreferences.getString("esp_extrasString_5", ""); break;
    	}
    	Log.d(logTag, "crossString on restore= "+savedGrid);
    	Log.d(logTag, "extrasString on restore= "+savedExtras);
    	    									
		//check if there is a reason to clear the cross/extra strings from shared preferences
		boolean doClear = sharedPreferences.getBoolean("clear_enabled", false);		
    	// This view only reads the clear flag; while it stays set, every new view wipes the saved
    	// grid and extras for the current length and starts fresh.
    	if(doClear) {
    		savedGrid = "";
    		savedExtras = "";
    		SharedPreferences.Editor editor = sharedPreferences.edit();
    		switch(numOfLetters) {
        	case 5: editor.putString("esp_crossString_5", savedGrid); editor.putString("esp_extrasString_5", savedExtras); break;
        	case 6: editor.putString("esp_crossString_6", savedGrid); editor.putString("esp_extrasString_6", savedExtras); break;
        	case 7: editor.putString("esp_crossString_7", savedGrid); editor.putString("esp_extrasString_7", savedExtras); break;
        	case 8: editor.putString("esp_crossString_8", savedGrid); editor.putString("esp_extrasString_8", savedExtras); break;
        	default: editor.putString("esp_crossString_5", savedGrid); editor.putString("esp_extrasString_5", savedExtras); break;
        	}
			editor.apply();    		
    		Log.d(logTag, "crossString cleared");
        	Log.d(logTag, "extrasString cleared");
    	}
    	    	    	 	    	    	    		    
    	//retrieve essential system values    	
    	soundPlayer = new SoundPlayer(this.context);		    	
    	// Provisional sizes from the display metrics, used only to pick decode sizes;
    	// onSizeChanged replaces them with the view's own width and height.
    	screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
    	density = getResources().getDisplayMetrics().density;
        // 2 dp in pixels; onSizeChanged's cell-size loop and gridLeft/gridTop depend on it, so it
        // must be set before layout.
        spacing = 2 * density;

		//after describing the metrics parameters of the display, calculate the available space and the radius size accordingly
		radius = (int)((screenHeight/2.8)/2/1.4);				
		Log.d(logTag, "radius initial="+radius);		
		// Example for a 1080×1920 screen: 1920/2.8/2/1.4 ≈ 244, and screenWidth/4 is 270, so
		// radius stays 244. The height formula makes the 2.8×radius disc span screenHeight/2.8,
		// and the width cap keeps that disc within 0.7 of the width.
		radius = Math.min(radius, screenWidth/4);				
		Log.d(logTag, "radius final="+radius);
    	    	
    	//declare all essential paints:
		greenPaint = new Paint();
        greenPaint.setColor(Color.GREEN);
        
        greenPaint2 = new Paint();
        greenPaint2.setColor(Color.GREEN);
        
        greenPaint3 = new Paint();
        greenPaint3.setColor(Color.GREEN);
                                
        trailPaint = new Paint();
        trailPaint.setColor(getResources().getColor(R.color.red2));
        trailPaint.setAntiAlias(true);        
        trailPaint.setStyle(Paint.Style.FILL_AND_STROKE);        
        // Stroke width scales with the disc, so the trail looks the same relative to the slots on
        // any screen.
        trailPaint.setStrokeWidth(radius/12);        
        trailPaint.setStrokeCap(Paint.Cap.ROUND);
                
        circlePaint = new Paint();
        circlePaint.setColor(getResources().getColor(R.color.backgroundwhite));
        circlePaint.setAntiAlias(true);        
        circlePaint.setStyle(Paint.Style.FILL);        
        circlePaint.setStrokeWidth(4);
    	
        overlayPaint = new Paint();
        // Alpha 0 keeps overlay bitmaps invisible until fadeOutOverlay drives the alpha.
        overlayPaint.setAlpha(0);
        
        badgePaint = new Paint();
        badgePaint.setAlpha(0);
        
        slotTextPaint = new Paint();
        slotTextPaint.setColor(Color.BLACK);        
        slotTextPaint.setStyle(Paint.Style.FILL);        
        // Placeholder size; the loader's posted runnable searches for the real size once the slot
        // rectangles exist.
        slotTextPaint.setTextSize(40);
        slotTextPaint.setAntiAlias(true);
        
        wordTextPaint = new Paint();
        wordTextPaint.setColor(Color.WHITE);        
        wordTextPaint.setStyle(Paint.Style.FILL);        
        wordTextPaint.setTextSize(50);
        wordTextPaint.setAntiAlias(true);
        
        levelTextPaint = new Paint();
        levelTextPaint.setColor(Color.WHITE);        
        levelTextPaint.setStyle(Paint.Style.FILL);   
        levelTextPaint.setTextSize(50);
        levelTextPaint.setAntiAlias(true);
        // Black shadow offset 3 px right and down, so the white level and coin text stays readable
        // on the background image.
        levelTextPaint.setShadowLayer(3, 3, 3, Color.BLACK);
        
        countPaint = new Paint();
        countPaint.setColor(Color.BLACK);    
        countPaint.setDither(true);             
        countPaint.setAntiAlias(true);
        countPaint.setFakeBoldText(true);
        // Paint for the bonus-word count drawn inside the star; onSizeChanged sets its size from
        // the star width.
        countPaint.setTextAlign(Paint.Align.LEFT);
    	        
        //declare the essential bitmaps and correspondingly scale the ones that will be needed:
        int identifier = getResources().getIdentifier("expertgameview", "drawable", this.context.getPackageName());
        // Decoded near screen size only to bound memory through sampling; onSizeChanged crops and
        // scales it to the final view size.
        backgroundBitmap = decodeScaledBitmap(getResources(),identifier, screenWidth, screenHeight);
        // Icons and tiles are decoded near screenWidth/8 or screenHeight/32 only to choose a
        // sample size; onSizeChanged rescales each to its final size from radius, iconSize or
        // cellSize.
        shuffleIcon = decodeScaledBitmap(getResources(), R.drawable.shuffle2, screenWidth/8, screenWidth/8);
        wandIcon = decodeScaledBitmap(getResources(), R.drawable.wand2, screenWidth/8, screenWidth/8);
        coinIcon = decodeScaledBitmap(getResources(), R.drawable.coin4, screenHeight/32, screenHeight/32);
        starIcon = decodeScaledBitmap(getResources(), R.drawable.star1, screenHeight/32, screenHeight/32);
        starIcon2 = decodeScaledBitmap(getResources(), R.drawable.star2, screenHeight/32, screenHeight/32);
        completedBadge = decodeScaledBitmap(getResources(), R.drawable.completed1, screenWidth/8, screenWidth/8); 
        noThreeBadge = decodeScaledBitmap(getResources(), R.drawable.nothree1, screenHeight/32, screenHeight/32);

        // Every tile is decoded at about an eighth of the screen width and shrunk to cellSize
        // later, so a smaller screen decodes fewer pixels.
        tileClosed = decodeScaledBitmap(getResources(), R.drawable.tile_closed, screenWidth/8, screenWidth/8);
        tileTransparent = decodeScaledBitmap(getResources(), R.drawable.tile_transparent, screenWidth/8, screenWidth/8);
        tileMarked = decodeScaledBitmap(getResources(), R.drawable.tile_marked, screenWidth/8, screenWidth/8);
        tileActive = decodeScaledBitmap(getResources(), R.drawable.tile_active, screenWidth/8, screenWidth/8);
        tileA = decodeScaledBitmap(getResources(), R.drawable.tile_a, screenWidth/8, screenWidth/8);
        tileA1 = decodeScaledBitmap(getResources(), R.drawable.tile_a1, screenWidth/8, screenWidth/8);
        tileB = decodeScaledBitmap(getResources(), R.drawable.tile_b, screenWidth/8, screenWidth/8);
        tileC = decodeScaledBitmap(getResources(), R.drawable.tile_c, screenWidth/8, screenWidth/8);
        tileD = decodeScaledBitmap(getResources(), R.drawable.tile_d, screenWidth/8, screenWidth/8);
        tileE = decodeScaledBitmap(getResources(), R.drawable.tile_e, screenWidth/8, screenWidth/8);
        tileE1 = decodeScaledBitmap(getResources(), R.drawable.tile_e1, screenWidth/8, screenWidth/8);
        tileF = decodeScaledBitmap(getResources(), R.drawable.tile_f, screenWidth/8, screenWidth/8);
        tileG = decodeScaledBitmap(getResources(), R.drawable.tile_g, screenWidth/8, screenWidth/8);
        tileH = decodeScaledBitmap(getResources(), R.drawable.tile_h, screenWidth/8, screenWidth/8);
        tileI = decodeScaledBitmap(getResources(), R.drawable.tile_i, screenWidth/8, screenWidth/8);
        tileI1 = decodeScaledBitmap(getResources(), R.drawable.tile_i1, screenWidth/8, screenWidth/8);
        tileJ = decodeScaledBitmap(getResources(), R.drawable.tile_j, screenWidth/8, screenWidth/8);
        tileK = decodeScaledBitmap(getResources(), R.drawable.tile_k, screenWidth/8, screenWidth/8);
        tileL = decodeScaledBitmap(getResources(), R.drawable.tile_l, screenWidth/8, screenWidth/8);
        tileM = decodeScaledBitmap(getResources(), R.drawable.tile_m, screenWidth/8, screenWidth/8);
        tileN = decodeScaledBitmap(getResources(), R.drawable.tile_n, screenWidth/8, screenWidth/8);
        tileN1 = decodeScaledBitmap(getResources(), R.drawable.tile_n1, screenWidth/8, screenWidth/8);
        tileO = decodeScaledBitmap(getResources(), R.drawable.tile_o, screenWidth/8, screenWidth/8);
        tileO1 = decodeScaledBitmap(getResources(), R.drawable.tile_o1, screenWidth/8, screenWidth/8);
        tileP = decodeScaledBitmap(getResources(), R.drawable.tile_p, screenWidth/8, screenWidth/8);
        tileQ = decodeScaledBitmap(getResources(), R.drawable.tile_q, screenWidth/8, screenWidth/8);
        tileR = decodeScaledBitmap(getResources(), R.drawable.tile_r, screenWidth/8, screenWidth/8);
        tileS = decodeScaledBitmap(getResources(), R.drawable.tile_s, screenWidth/8, screenWidth/8);
        tileT = decodeScaledBitmap(getResources(), R.drawable.tile_t, screenWidth/8, screenWidth/8);
        tileU = decodeScaledBitmap(getResources(), R.drawable.tile_u, screenWidth/8, screenWidth/8);
        tileU1 = decodeScaledBitmap(getResources(), R.drawable.tile_u1, screenWidth/8, screenWidth/8);
        tileV = decodeScaledBitmap(getResources(), R.drawable.tile_v, screenWidth/8, screenWidth/8);
        tileW = decodeScaledBitmap(getResources(), R.drawable.tile_w, screenWidth/8, screenWidth/8);
        tileY = decodeScaledBitmap(getResources(), R.drawable.tile_y, screenWidth/8, screenWidth/8);
        tileX = decodeScaledBitmap(getResources(), R.drawable.tile_x, screenWidth/8, screenWidth/8);
        tileZ = decodeScaledBitmap(getResources(), R.drawable.tile_z, screenWidth/8, screenWidth/8);       
    }
    
    /**
     * Returns the largest power of two that keeps both half-dimensions at or above the target.
     * Example: a 2000×2000 image for a 270×270 target gives halves of 1000; 1000/1 and 1000/2 are
     * ≥ 270, 1000/4 = 250 is not, so the result is 4 and the image decodes at 500×500. Images
     * already within the target get 1.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int desiredWidth, int desiredHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > desiredHeight || width > desiredWidth) {
            final int halfHeight = height/2;
            final int halfWidth = width/2;
            while ((halfHeight/inSampleSize) >= desiredHeight && (halfWidth/inSampleSize) >= desiredWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Two-pass decode: the first pass with inJustDecodeBounds fills only outWidth/outHeight, the
     * sample size is computed from them, and the second pass decodes the pixels at that reduced
     * size.
     */
    static Bitmap decodeScaledBitmap(Resources resources, int resId, int desiredWidth, int desiredHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;                        
        BitmapFactory.decodeResource(resources, resId, options);        
        options.inSampleSize = calculateSampleSize(options, desiredWidth, desiredHeight);
        options.inJustDecodeBounds = false;        
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    /**
     * Works on a copy so retainAll leaves the caller's list unchanged; true when at least one
     * element of the first list equals one in the second.
     */
    private static boolean containsAny(List<String> theseWords, List<String> thoseWords) {  
        List<String> list = new ArrayList<>(theseWords);  
        list.retainAll(thoseWords);  
        return !list.isEmpty();
    }

    /**
     * Checks that both strings use the same set of characters, ignoring repeats. Grid markers "$",
     * "*", "~" and "%" are stripped first and the two code-point substitutions applied, so only
     * letters are compared. Example: a saved grid spelling CASA and SACO against game letters
     * "CASO" passes; a grid containing an R does not.
     */
    private boolean lettersMatch(String savedString, String gameLetters) {

        String modifiedSavedString = savedString.replace("$", "").replace("*", "").replace("~", "").replace("%", "")
                .replace("\u03AA", "\u0399").replace("\u03AB", "\u03A5");
        Log.d(logTag, "savedString before validation= "+modifiedSavedString);
        Log.d(logTag, "gameLetters before validation= "+gameLetters);

        // Every game letter must appear somewhere in the grid; the next loop checks the reverse,
        // making the test a set equality.
        for(char c: gameLetters.toCharArray()) {
            if(modifiedSavedString.indexOf(c) < 0) return false;
        }

        for(char c: modifiedSavedString.toCharArray()) {
            if(gameLetters.indexOf(c) < 0) return false;
        }

        return true;
    }

    /**
     * Returns the words of one line of the word list for the current length, split on commas and
     * whitespace; the first element is later used as the slot letters. Lines overlapping recent
     * games are avoided where possible.
     */
    private String[] pickWords() {
        List<String> wordLines = new ArrayList<>();
        try {
            Log.d(logTag, "ready to read wordlist file...");
            InputStream istream;
            switch(numOfLetters) {
                case 6: istream = AssetDecryptor.openDecryptedResource(context, R.raw.esp_w6); break;
                case 7: istream = AssetDecryptor.openDecryptedResource(context, R.raw.esp_w7); break;
                case 8: istream = AssetDecryptor.openDecryptedResource(context, R.raw.esp_w8); break;
                default: istream = AssetDecryptor.openDecryptedResource(context, R.raw.esp_w5); break;
            }
            // Reads with the platform default charset, which on Android is UTF-8.
            BufferedReader reader = new BufferedReader(new InputStreamReader(istream));
            String line;
            while ((line = reader.readLine()) != null) {
                wordLines.add(line);
            }
            istream.close();
        } catch (Throwable t) {
            Log.e(logTag, t.toString());
        }

        //shuffle the word line
        Collections.shuffle(wordLines);

        //collect the candidate words; prefer lines that do not overlap with the last 5 used lines
        List<String> candidateWords = new ArrayList<>();
        // Each candidate is the first numOfLetters characters of its line, in the shuffled order,
        // so the line's leading word is tried first; a shorter line is taken whole.
        for(String line: wordLines) {
            String theWord = line.substring(0, Math.min(line.length(), (numOfLetters)));
            candidateWords.add(theWord);
            Log.d(logTag, "candidateWord= "+theWord);
        }
        // Stored usage lines for this length; their entries are compared with the candidates
        // below.
        List<String> usedLines = UsageStore.loadUsageLines(context, numOfLetters);
        if(!wordLines.isEmpty()) {
            if(!usedLines.isEmpty()) {
                List<String> overlapWords = new ArrayList<>();
                // Only the last five usage entries count. Every line containing one of them
                // contributes all its words to overlapWords, so lines sharing any word with those
                // recent games can be skipped.
                for(int i = Math.max(0, usedLines.size()-5); i < usedLines.size(); i ++) {
                    String usedWord = usedLines.get(i);
                    for(String line: wordLines) {
                        // contains is a substring test, so a line also matches when a used word
                        // appears inside a longer word.
                        if(line.contains(usedWord)) {
                            String[] wordArray = line.split("[,\\s]+");
                            for(String singleword: wordArray)
                                overlapWords.add(singleword);
                        }
                    }
                }
                //look for an unused candidate word whose line shares no word with the recent lines
                for(String candidateWord: candidateWords) {
                    // First pass: an unused candidate whose first containing line, in shuffled
                    // order, shares no word with overlapWords; the split of that line is returned
                    // at once.
                    if(!usedLines.contains(candidateWord)) {
                        for (String line : wordLines) {
                            if (line.contains(candidateWord) && !containsAny(Arrays.asList(line.split("[,\\s]+")), overlapWords)) {
                                return line.split("[,\\s]+");
                            }
                        }
                    }
                }
                //otherwise take any line containing an unused candidate word
                for(String candidateWord: candidateWords) {
                    // Second pass, reached when every fresh line overlaps recent games: the first
                    // line containing any unused candidate, ignoring overlap.
                    if (!usedLines.contains(candidateWord)) {
                        for (String line : wordLines) {
                            if (line.contains(candidateWord)) {
                                return line.split("[,\\s]+");
                            }
                        }
                    }
                }
            }
            // Reached when no usage is stored or every candidate has been used: any line at
            // random.
            return wordLines.get(new Random().nextInt(wordLines.size())).split("[,\\s]+");
        }
        // An empty or unreadable word list yields an empty array.
        return new String[0];
    }
        
    private void loadInterstitial() {
        // A negative npaMode means no request is made. A value of 1 adds the AdMob "npa"
        // extra, which asks for non-personalized ads.
        if (RewardTimer.npaMode < 0) {
            Log.d(RewardTimer.TAG, "no consent and will not call a new interstitial ad!");
            return;
        }
        Log.d(RewardTimer.TAG, "ready to call a new interstitial ad with npa: "+RewardTimer.npaMode);
        Bundle extras = new Bundle();
        if (RewardTimer.npaMode == 1)
            extras.putString("npa", "1");
        // The npa extra, when set, travels to the AdMob adapter through the network extras bundle.
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        // Loads asynchronously; the callback fills interstitialAd, which a win checks before
        // showing, and a failed load leaves it null so the next saveProgress asks again.
        InterstitialAd.load(
                context,
                getResources().getString(R.string.inter_ad_unit_id_active),
                adRequest,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.d(RewardTimer.TAG, "onAdFailedToLoad= "+adError.toString());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i(RewardTimer.TAG, "onAdLoaded");
                        if (interstitialAd != null) {
                            // Both the dismiss and the failed-show paths clear the ad and continue
                            // to exitToInterstitial, so the player leaves the level whether or not
                            // the ad appears.
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdClicked() {
                                    // Called when a click is recorded for an ad.
                                    Log.d(RewardTimer.TAG, "Ad was clicked.");
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when ad is dismissed.
                                    Log.d(RewardTimer.TAG, "Ad dismissed fullscreen content.");
                                    interstitialAd = null;
                                    // Set the ad reference to null so you don't show the ad a second time.
                                    exitToInterstitial();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when ad fails to show.
                                    Log.e(RewardTimer.TAG, "Ad failed to show fullscreen content.");
                                    interstitialAd = null;
                                    // Set the ad reference to null so you don't show the ad a second time.
                                    exitToInterstitial();
                                }

                                @Override
                                public void onAdImpression() {
                                    // Called when an impression is recorded for an ad.
                                    Log.d(RewardTimer.TAG, "Ad recorded an impression.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when ad is shown.
                                    Log.d(RewardTimer.TAG, "Ad showed fullscreen content.");
                                }
                            });
                        }
                    }
                });
    }
    
    /**
     * With newGrid true, chooses the letters and grid (restored or generated), restores bonus
     * words, saves, builds and shuffles the slot ring and loads the bonus dictionary; with false
     * it skips all that. Both modes rebuild cellBitmaps from cellLetters, so callers run it with
     * false after revealing cells. Slot positions read centerX, centerY and radius, so the newGrid
     * pass must follow onSizeChanged's layout.
     */
    private boolean updateSlots(boolean newGrid) {
    	Log.d(logTag, "updateSlots() is called");
    	char[][] intermediateGrid = null;
    	String[] words = null;
        String savedString = "";
    	String gameLetters;
		// Only the loader thread passes true; touch handling and revealLetter pass false.
		if(newGrid) {
			 //from the initially available options, create a new grid
			if(savedGrid.isEmpty()) {
                //retry with new words until a grid is generated
	    		while(intermediateGrid == null) {
	    			// A null grid from the generator counts as failure, so the loop draws a fresh
	    			// word line and tries again with a budget of 10000.
	    			words = pickWords();	    			
	    			intermediateGrid = new CrosswordGenerator().generate(words, 10000);
	    		}
	    		// The first word of the chosen line supplies the slot letters, after the two
	    		// code-point substitutions; it is recorded in UsageStore so later pickWords calls
	    		// can avoid it.
	    		gameLetters = words[0].replace("\u03AA", "\u0399").replace("\u03AB", "\u03A5");
	    		UsageStore.saveUsage(context, words[0]);
			} else {
                // Restoring a saved grid: the most recent usage entry supplies the letters. With
                // no entry, the placeholder letters are compared instead, and lettersMatch then
                // passes only for a saved grid built from that single letter.
                List<String> usedLines = UsageStore.loadUsageLines(context, numOfLetters);
                if(usedLines.size() > 0) {
                    savedString = usedLines.get(usedLines.size() - 1);
                    gameLetters = savedString.replace("\u03AA", "\u0399").replace("\u03AB", "\u03A5");
                }
                else gameLetters = "\u03A9\u03A9\u03A9\u03A9\u03A9\u03A9\u03A9\u03A9"; //placeholder letters used when no line has been stored
            }
	    	//check that the saved grid and gameLetters contain the same letters, otherwise start a new grid
			if(!savedGrid.isEmpty() && !lettersMatch(savedGrid, gameLetters)) {
	    		// Clearing both strings makes the copy step below take the fresh grid and drops
	    		// the old bonus words, since they belonged to other letters.
	    		savedGrid = "";
	    		savedExtras = "";
	    		//iterate until a new grid is successfully generated
	    		while(intermediateGrid == null) {
	    			words = pickWords();
	    			intermediateGrid = new CrosswordGenerator().generate(words, 10000);
	    		}
	    		gameLetters = words[0].replace("\u03AA", "\u0399").replace("\u03AB", "\u03A5");
	    		UsageStore.saveUsage(context, words[0]);
	    	}
			// Rebuilt on each newGrid pass; onDraw, the markWord methods and saveProgress index it
			// directly, so it must be complete before boardReady is set.
			cellLetters = new String[rows][columns]; 
			//create a copy of intermediateGrid and place each cell's value to cellLetters
	        if(savedGrid.isEmpty()) {
	        	// Each generator char becomes a one-character string, so a fresh grid starts with
	        	// every letter hidden. The generator's grid must be at least rows × columns, with
	        	// empty cells given as the "*" the rest of this class tests for.
	        	for (int i = 0; i < rows; i++) {
	                for (int j = 0; j < columns; j++) {
	                	cellLetters[i][j] = String.valueOf(intermediateGrid[i][j]);
	                	Log.v(logTag, cellLetters[i][j]);
	                }
	            }
	        } else {	        		        	
	        	//split the saved string into rows
	        	String[] savedRows, rowCells;
	        	// Parsing mirrors saveProgress: "A~*~$B~…~%…" splits on "%" into rows and each row
	        	// on "~" into cells; split drops the trailing empty piece, leaving rows entries of
	        	// columns cells each.
	        	savedRows = savedGrid.split("%");
	        	for(int i = 0; i < rows; i++) {
	        		//retrieve each cell from the sequence of the i-th row strings
	        		Log.d(logTag, "savedRows= "+savedRows[i]);
	        		rowCells = savedRows[i].split("~");
	        		for(int j = 0; j < columns; j++) {
	        			Log.d(logTag, "rowCells= "+rowCells[j]);
	        			cellLetters[i][j] = rowCells[j];
	        		}
	        	}
	        }
	        //restore the extra words found so far
	    	foundWords.clear();
	    	// Bonus words found earlier are restored from the "~"-joined list; an empty string
	    	// leaves foundWords empty.
	    	if(!savedExtras.isEmpty()) {
            	String[] splits;
            	splits = savedExtras.split("~");
            	for(int i = 0; i < splits.length; i++) {
            		foundWords.add(splits[i]);
            	}
            }
			// Persists the grid at once, so a freshly generated grid is the one restored after a
			// restart; it also requests an ad if none is loaded.
			saveProgress();
		
			slots.clear();       
	        // One slot per game letter; the ring is a regular polygon with a vertex at the top for
	        // lengths 3 to 8, and other lengths add no slots.
	        int numOfVertexes = gameLetters.length();
	    	Log.d(logTag, "numOfVertexes= "+numOfVertexes);        
	        // Each slot is a square of side radius/2 centred on a point at distance radius from
	        // the disc centre. Example with radius 244: the top slot spans centerX ± 61
	        // horizontally and centerY − 305 to centerY − 183 vertically. The other two sit 30°
	        // below horizontal on each side.
	        if(numOfVertexes == 3) {        	
	        	slots.add(new RectButton(centerX - radius/4, centerY - radius - radius/4, centerX + radius/4, centerY - radius + radius/4, gameLetters.charAt(0)+""));
	        	slots.add(new RectButton(centerX - (int)(radius*Math.cos(Math.PI/6)) - radius/4, centerY + (int)(radius*Math.sin(Math.PI/6)) - radius/4, centerX - (int)(radius*Math.cos(Math.PI/6)) + radius/4, centerY + (int)(radius*Math.sin(Math.PI/6)) + radius/4, gameLetters.charAt(1)+""));
	        	slots.add(new RectButton(centerX + (int)(radius*Math.cos(Math.PI/6)) - radius/4, centerY + (int)(radius*Math.sin(Math.PI/6)) - radius/4, centerX + (int)(radius*Math.cos(Math.PI/6)) + radius/4, centerY + (int)(radius*Math.sin(Math.PI/6)) + radius/4, gameLetters.charAt(2)+""));
	        }
	        
	        if(numOfVertexes == 4) {
	        	// Four letters: top, bottom, left and right of the centre, each one radius away.
	        	slots.add(new RectButton(centerX - radius/4, centerY - radius - radius/4, centerX + radius/4, centerY - radius + radius/4, gameLetters.charAt(0)+""));
	        	slots.add(new RectButton(centerX - radius/4, centerY + radius - radius/4, centerX + radius/4, centerY + radius + radius/4, gameLetters.charAt(1)+""));
	        	slots.add(new RectButton(centerX - radius - radius/4, centerY - radius/4, centerX - radius + radius/4, centerY + radius/4, gameLetters.charAt(2)+""));
	        	slots.add(new RectButton(centerX + radius - radius/4, centerY - radius/4, centerX + radius + radius/4, centerY + radius/4, gameLetters.charAt(3)+""));    
	        }
	        
	        //0.9424777960769379 is 3*PI/10
	        if(numOfVertexes == 5) {
	        	// Regular pentagon: top, two vertices 18° (PI/10) above horizontal, and two 54°
	        	// (3*PI/10) below it, mirrored left and right.
	        	slots.add(new RectButton(centerX - radius/4, centerY - radius - radius/4, centerX + radius/4, centerY - radius + radius/4, gameLetters.charAt(0)+""));
	        	slots.add(new RectButton(centerX - (int)(radius*Math.cos(Math.PI/10)) - radius/4, centerY - (int)(radius*Math.sin(Math.PI/10)) - radius/4, centerX - (int)(radius*Math.cos(Math.PI/10)) + radius/4, centerY - (int)(radius*Math.sin(Math.PI/10)) + radius/4, gameLetters.charAt(1)+""));
	        	slots.add(new RectButton(centerX + (int)(radius*Math.cos(Math.PI/10)) - radius/4, centerY - (int)(radius*Math.sin(Math.PI/10)) - radius/4, centerX + (int)(radius*Math.cos(Math.PI/10)) + radius/4, centerY - (int)(radius*Math.sin(Math.PI/10)) + radius/4, gameLetters.charAt(2)+""));
	        	slots.add(new RectButton(centerX - (int)(radius*Math.cos(0.9424777960769379)) - radius/4, centerY + (int)(radius*Math.sin(0.9424777960769379)) - radius/4, centerX - (int)(radius*Math.cos(0.9424777960769379)) + radius/4, centerY + (int)(radius*Math.sin(0.9424777960769379)) + radius/4, gameLetters.charAt(3)+""));
	        	slots.add(new RectButton(centerX + (int)(radius*Math.cos(0.9424777960769379)) - radius/4, centerY + (int)(radius*Math.sin(0.9424777960769379)) - radius/4, centerX + (int)(radius*Math.cos(0.9424777960769379)) + radius/4, centerY + (int)(radius*Math.sin(0.9424777960769379)) + radius/4, gameLetters.charAt(4)+""));     
	        }
	        
	        if(numOfVertexes == 6) {
	        	// Regular hexagon: top, bottom, and four vertices 30° above and below horizontal
	        	// on each side.
	        	slots.add(new RectButton(centerX - radius/4, centerY - radius - radius/4, centerX + radius/4, centerY - radius + radius/4, gameLetters.charAt(0)+""));
	        	slots.add(new RectButton(centerX - radius/4, centerY + radius - radius/4, centerX + radius/4, centerY + radius + radius/4, gameLetters.charAt(1)+""));
	        	slots.add(new RectButton(centerX - (int)(radius*Math.cos(Math.PI/6)) - radius/4, centerY - (int)(radius*Math.sin(Math.PI/6)) - radius/4, centerX - (int)(radius*Math.cos(Math.PI/6)) + radius/4, centerY - (int)(radius*Math.sin(Math.PI/6)) + radius/4, gameLetters.charAt(2)+""));
	        	slots.add(new RectButton(centerX - (int)(radius*Math.cos(Math.PI/6)) - radius/4, centerY + (int)(radius*Math.sin(Math.PI/6)) - radius/4, centerX - (int)(radius*Math.cos(Math.PI/6)) + radius/4, centerY + (int)(radius*Math.sin(Math.PI/6)) + radius/4, gameLetters.charAt(3)+""));
	        	slots.add(new RectButton(centerX + (int)(radius*Math.cos(Math.PI/6)) - radius/4, centerY - (int)(radius*Math.sin(Math.PI/6)) - radius/4, centerX + (int)(radius*Math.cos(Math.PI/6)) + radius/4, centerY - (int)(radius*Math.sin(Math.PI/6)) + radius/4, gameLetters.charAt(4)+""));        	
	        	slots.add(new RectButton(centerX + (int)(radius*Math.cos(Math.PI/6)) - radius/4, centerY + (int)(radius*Math.sin(Math.PI/6)) - radius/4, centerX + (int)(radius*Math.cos(Math.PI/6)) + radius/4, centerY + (int)(radius*Math.sin(Math.PI/6)) + radius/4, gameLetters.charAt(5)+""));
	        }
	        
	        //the angles are 3*PI/14 (0.6731984257692414), PI/14 (0.2243994752564138) and 5*PI/14 (1.121997376282069)
	        if(numOfVertexes == 7) {
	        	// Regular heptagon: top, then pairs at 3*PI/14 above horizontal, PI/14 below and
	        	// 5*PI/14 below, each pair mirrored about the vertical axis.
	        	slots.add(new RectButton(centerX - radius/4, centerY - radius - radius/4, centerX + radius/4, centerY - radius + radius/4, gameLetters.charAt(0)+""));
	        	slots.add(new RectButton(centerX + (int)(radius*Math.cos(0.6731984257692414)) - radius/4, centerY - (int)(radius*Math.sin(0.6731984257692414)) - radius/4, centerX + (int)(radius*Math.cos(0.6731984257692414)) + radius/4, centerY - (int)(radius*Math.sin(0.6731984257692414)) + radius/4, gameLetters.charAt(1)+""));
	        	slots.add(new RectButton(centerX - (int)(radius*Math.cos(0.6731984257692414)) - radius/4, centerY - (int)(radius*Math.sin(0.6731984257692414)) - radius/4, centerX - (int)(radius*Math.cos(0.6731984257692414)) + radius/4, centerY - (int)(radius*Math.sin(0.6731984257692414)) + radius/4, gameLetters.charAt(2)+""));
	        	slots.add(new RectButton(centerX + (int)(radius*Math.cos(0.2243994752564138)) - radius/4, centerY + (int)(radius*Math.sin(0.2243994752564138)) - radius/4, centerX + (int)(radius*Math.cos(0.2243994752564138)) + radius/4, centerY + (int)(radius*Math.sin(0.2243994752564138)) + radius/4, gameLetters.charAt(3)+""));
	        	slots.add(new RectButton(centerX - (int)(radius*Math.cos(0.2243994752564138)) - radius/4, centerY + (int)(radius*Math.sin(0.2243994752564138)) - radius/4, centerX - (int)(radius*Math.cos(0.2243994752564138)) + radius/4, centerY + (int)(radius*Math.sin(0.2243994752564138)) + radius/4, gameLetters.charAt(4)+""));        	        	        
	        	slots.add(new RectButton(centerX + (int)(radius*Math.cos(1.121997376282069)) - radius/4, centerY + (int)(radius*Math.sin(1.121997376282069)) - radius/4, centerX + (int)(radius*Math.cos(1.121997376282069)) + radius/4, centerY + (int)(radius*Math.sin(1.121997376282069)) + radius/4, gameLetters.charAt(5)+""));
	        	slots.add(new RectButton(centerX - (int)(radius*Math.cos(1.121997376282069)) - radius/4, centerY + (int)(radius*Math.sin(1.121997376282069)) - radius/4, centerX - (int)(radius*Math.cos(1.121997376282069)) + radius/4, centerY + (int)(radius*Math.sin(1.121997376282069)) + radius/4, gameLetters.charAt(6)+""));
	        }	
	        
	        if(numOfVertexes == 8) {
	        	// Regular octagon: the four axis points plus the four 45° diagonals.
	        	slots.add(new RectButton(centerX - radius/4, centerY - radius - radius/4, centerX + radius/4, centerY - radius + radius/4, gameLetters.charAt(0)+""));
	        	slots.add(new RectButton(centerX - radius/4, centerY + radius - radius/4, centerX + radius/4, centerY + radius + radius/4, gameLetters.charAt(1)+""));
	        	slots.add(new RectButton(centerX - radius - radius/4, centerY - radius/4, centerX - radius + radius/4, centerY + radius/4, gameLetters.charAt(2)+""));
	        	slots.add(new RectButton(centerX + radius - radius/4, centerY - radius/4, centerX + radius + radius/4, centerY + radius/4, gameLetters.charAt(3)+""));
	        	slots.add(new RectButton(centerX + (int)(radius*Math.cos(Math.PI/4)) - radius/4, centerY - (int)(radius*Math.sin(Math.PI/4)) - radius/4, centerX + (int)(radius*Math.cos(Math.PI/4)) + radius/4, centerY - (int)(radius*Math.sin(Math.PI/4)) + radius/4, gameLetters.charAt(4)+""));
	        	slots.add(new RectButton(centerX - (int)(radius*Math.cos(Math.PI/4)) - radius/4, centerY - (int)(radius*Math.sin(Math.PI/4)) - radius/4, centerX - (int)(radius*Math.cos(Math.PI/4)) + radius/4, centerY - (int)(radius*Math.sin(Math.PI/4)) + radius/4, gameLetters.charAt(5)+""));
	        	slots.add(new RectButton(centerX + (int)(radius*Math.cos(Math.PI/4)) - radius/4, centerY + (int)(radius*Math.sin(Math.PI/4)) - radius/4, centerX + (int)(radius*Math.cos(Math.PI/4)) + radius/4, centerY + (int)(radius*Math.sin(Math.PI/4)) + radius/4, gameLetters.charAt(6)+""));
	        	slots.add(new RectButton(centerX - (int)(radius*Math.sin(Math.PI/4)) - radius/4, centerY + (int)(radius*Math.sin(Math.PI/4)) - radius/4, centerX - (int)(radius*Math.sin(Math.PI/4)) + radius/4, centerY + (int)(radius*Math.sin(Math.PI/4)) + radius/4, gameLetters.charAt(7)+""));   
	        }
	        
	        // Slots start unpressed-white; onTouchEvent turns a pressed slot red and ACTION_UP
	        // sets it back.
	        for(RectButton slot: slots) {
	            slot.fillPaint.setColor(getResources().getColor(R.color.backgroundwhite));
	        }
	                
	        // Letters were placed in word order; shuffling redistributes labels and gives each
	        // slot a random tilt, so the ring does not spell the word.
	        shuffleSlots();
	        
	        Log.d(logTag, "secretWords start");
	        InputStream dictionaryStream;
	        // The bonus dictionary is reread for every new grid; validWords is rebuilt in the same
	        // order with "$" removed and the substitutions applied, keeping indexes aligned with
	        // secretWords.
	        secretWords.clear();
	        dictionaryStream = AssetDecryptor.openDecryptedResource(context, R.raw.esp_e1);
	        secretWords = new TsvReader(dictionaryStream).read();
	        validWords.clear();
	        for(String line: secretWords) {
	            validWords.add(line.replace("$", "").replace("\u03AA", "\u0399").replace("\u03AB", "\u03A5"));
	        }
	        Log.d(logTag, "secretWords: "+validWords.get(0)+" "+validWords.size());
	        Log.d(logTag, "secretWords stop");
		}
    	    	
    	// Rebuilt in both modes; cells are read in the codes described on cellBitmaps, so any
    	// change to cellLetters needs this pass before it shows.
    	cellBitmaps = new Bitmap[rows][columns];    		
    	for(int j = 0; j < rows; j++) {
			for(int i = 0; i < columns; i++) {
                // "*" is an empty cell and "$X" is a revealed letter (charAt(1) skips the "$"). A
                // plain letter is still hidden and shows tileClosed, as does any letter without its
                // own tile.
                if(cellLetters[j][i].contains("*"))
                    cellBitmaps[j][i] = tileTransparent;
                else if(cellLetters[j][i].contains("$"))
                    switch (cellLetters[j][i].charAt(1)) {
                    case 'A': cellBitmaps[j][i] = tileA; break;
                    case 'B': cellBitmaps[j][i] = tileB; break;
                    case 'C': cellBitmaps[j][i] = tileC; break;
                    case 'D': cellBitmaps[j][i] = tileD; break;
                    case 'E': cellBitmaps[j][i] = tileE; break;
                    case 'F': cellBitmaps[j][i] = tileF; break;
                    case 'G': cellBitmaps[j][i] = tileG; break;
                    case 'H': cellBitmaps[j][i] = tileH; break;
                    case 'I': cellBitmaps[j][i] = tileI; break;
                    case 'J': cellBitmaps[j][i] = tileJ; break;
                    case 'K': cellBitmaps[j][i] = tileK; break;
                    case 'L': cellBitmaps[j][i] = tileL; break;
                    case 'M': cellBitmaps[j][i] = tileM; break;
                    case 'N': cellBitmaps[j][i] = tileN; break;
                    case 'O': cellBitmaps[j][i] = tileO; break;
                    case 'P': cellBitmaps[j][i] = tileP; break;
                    case 'Q': cellBitmaps[j][i] = tileQ; break;
                    case 'R': cellBitmaps[j][i] = tileR; break;
                    case 'S': cellBitmaps[j][i] = tileS; break;
                    case 'T': cellBitmaps[j][i] = tileT; break;
                    case 'U': cellBitmaps[j][i] = tileU; break;
                    case 'V': cellBitmaps[j][i] = tileV; break;
                    case 'W': cellBitmaps[j][i] = tileW; break;
                    case 'X': cellBitmaps[j][i] = tileX; break;
                    case 'Y': cellBitmaps[j][i] = tileY; break;
                    case 'Z': cellBitmaps[j][i] = tileZ; break;
                    //accented vowels and the letter Ñ
                    case '\u00C1': cellBitmaps[j][i] = tileA1; break;
                    case '\u00C9': cellBitmaps[j][i] = tileE1; break;
                    case '\u00CD': cellBitmaps[j][i] = tileI1; break;
                    case '\u00D1': cellBitmaps[j][i] = tileN1; break;
                    case '\u00D3': cellBitmaps[j][i] = tileO1; break;
                    case '\u00DA': cellBitmaps[j][i] = tileU1; break;
                    default: cellBitmaps[j][i] = tileClosed;
                }
                else cellBitmaps[j][i] = tileClosed;
			}
		}
    	// The result is always true, and no shown caller reads it.
    	return true;
    }
        
    /**
     * Looks for the typed word as a whole word in some row; on a match it reveals those cells and
     * marks them in the overlay. Returns true only when the word had at least one hidden cell; a
     * match on an already revealed word sets allLettersMarked, highlights it and returns false.
     * The overlay is cleared first, so the highlight shows only this swipe.
     */
    boolean markWordHorizontal(String stringTyped) {
        for(int i = 0; i < rows; i++)
            for(int j = 0; j < columns; j++)
                overlayBitmaps[i][j] = tileTransparent;

    	boolean result = false;
    	String aRow;
    	int startCol = 0;
    	int matchRow = 0;
    	for(int i = 0; i < rows; i++) {
    		StringBuilder sb = new StringBuilder();
            for (String cell : cellLetters[i]) {
                // After removing "$", every cell contributes exactly one character, including "*"
                // for empties, so a string index equals the column index. Example: cells
                // "*","C","$A","S","A","*" build "*CASA*", and "CASA" is found at column 1.
                sb.append(cell.replace("$", "").replace("\u03AA", "\u0399").replace("\u03AB", "\u03A5"));
            }
			aRow = sb.toString();
    		if(aRow.contains(stringTyped)) {
    			//in order to avoid partial matches inside a larger word,
    			//check if the first word occurrence is surrounded by empty (*) cells
    			startCol = aRow.indexOf(stringTyped);     			
    			// A hit counts only when the cells on both sides are "*" or the grid edge, which
    			// rejects words embedded in longer ones. Example: "CASA" at column 1 of "*CASAS*"
    			// fails because column 5 holds "S".
    			if(	(startCol > 0 && !cellLetters[i][startCol-1].equals("*")) ||
    				(startCol+stringTyped.length()-1 < columns-1 && !cellLetters[i][startCol+stringTyped.length()].equals("*"))) {
                    result = false;
                    matchRow = i;
                } else {
                    //the first row occurrence is a whole word
                    result = true;
                    matchRow = i;
                }
    		}
    		//if word is not matched, check if the last word occurrence is so
    		if(!result && aRow.lastIndexOf(stringTyped) != aRow.indexOf(stringTyped)) {
    			// Only the first and last occurrences in a row are tried; an occurrence between
    			// two embedded ones is not checked.
    			startCol = aRow.lastIndexOf(stringTyped);     			
    			if(	(startCol > 0 && !cellLetters[i][startCol-1].equals("*")) ||
    				(startCol+stringTyped.length()-1 < columns-1 && !cellLetters[i][startCol+stringTyped.length()].equals("*"))) {
                    result = false;
                    matchRow = i;
                } else {
                    //the last row occurrence is a whole word
                    result = true;
                    matchRow = i;
                }
    		}
    		
    		//if the word has been matched, proceed to cell-level
    		if(result) break;    		
    	}
    	
    	if(result) { //mark the cells of the matched word
            // Checks whether every cell of the match already carries "$" before anything is
            // changed.
            allLettersMarked = true; //initialize allLettersMarked
            for (int s = startCol; s < startCol + stringTyped.length(); s++)
                if (!cellLetters[matchRow][s].contains("$")) {
                    allLettersMarked = false;
                    break;
                }

            // The already-found word is highlighted but not re-revealed; returning false sends
            // onTouchEvent past the grid branch, and allLettersMarked then stops it counting the
            // word as a bonus, so it plays the error sound and fades the highlight.
            if(allLettersMarked) {
                for (int s = startCol; s < startCol + stringTyped.length(); s++)
                    overlayBitmaps[matchRow][s] = tileMarked;
                return false;
            }

            // Reveals each cell by prefixing "$" after removing any existing one, so cells shared
            // with a crossing word never gain a second "$".
            for (int s = startCol; s < startCol + stringTyped.length(); s++) {
                cellLetters[matchRow][s] = "$" + cellLetters[matchRow][s].replace("$", "");
                overlayBitmaps[matchRow][s] = tileMarked;
            }
        }
    	
    	return result;
    }
    
    /**
     * Column version of markWordHorizontal with the same boundary and occurrence rules. It does
     * not clear overlayBitmaps itself; onTouchEvent calls it only after markWordHorizontal has
     * returned false, which has already cleared them.
     */
    boolean markWordVertical(String stringTyped) {
    	boolean result = false;
    	String aColumn;
    	int startRow = 0;
    	int matchCol = 0;
    	for(int j = 0; j < columns; j++) {
    		StringBuilder sb = new StringBuilder();
    		for (int i = 0; i < rows; i++) {
                sb.append(cellLetters[i][j].replace("$", "").replace("\u03AA", "\u0399").replace("\u03AB", "\u03A5"));
            }
    		aColumn = sb.toString();
    		if(aColumn.contains(stringTyped)) {
    			//in order to avoid partial matches inside a larger word,
    			//check if the first word occurrence is surrounded by empty (*) cells
    			startRow = aColumn.indexOf(stringTyped);     			
    			// Boundary test on the cells above and below the occurrence, using rows as the
    			// edge.
    			if(	(startRow > 0 && !cellLetters[startRow-1][j].equals("*")) ||
    				(startRow+stringTyped.length()-1 < rows-1 && !cellLetters[startRow+stringTyped.length()][j].equals("*"))) {
                    result = false;
                    matchCol = j;
                } else {
                    //the first column occurrence is a whole word
                    result = true;
                    matchCol = j;
                }
    		}
    		
    		//if word is not matched, check if the last word occurrence is so
    		if(!result && aColumn.lastIndexOf(stringTyped) != aColumn.indexOf(stringTyped)) {
    			startRow = aColumn.lastIndexOf(stringTyped);     			
    			if(	(startRow > 0 && !cellLetters[startRow-1][j].equals("*")) ||
    				(startRow+stringTyped.length()-1 < rows-1 && !cellLetters[startRow+stringTyped.length()][j].equals("*"))) {
                    result = false;
                    matchCol = j;
                } else {
                    //the last column occurrence is a whole word
                    result = true;
                    matchCol = j;
                }
    		}
    		
    		//if the word has been matched, proceed to cell-level
    		if(result) break;    		
    	}
    	
    	if(result) { //mark the cells of the matched word

            // Same already-revealed check as the horizontal case, walking down the matched column.
            allLettersMarked = true; //initialize allLettersMarked
            for(int s = startRow; s < startRow+stringTyped.length(); s++)
                if(!cellLetters[s][matchCol].contains("$")) {
                    allLettersMarked = false;
                    break;
                }

            if(allLettersMarked) {
                for (int s = startRow; s < startRow + stringTyped.length(); s++)
                    overlayBitmaps[s][matchCol] = tileMarked;
                return false;
            }

            for (int s = startRow; s < startRow + stringTyped.length(); s++) {
                cellLetters[s][matchCol] = "$" + cellLetters[s][matchCol].replace("$", "");
                overlayBitmaps[s][matchCol] = tileMarked;
            }
        }
    	    	
    	return result;
    }
    
    /**
     * The grid is solved when no cell is a bare hidden letter, meaning every non-"*" cell carries
     * "$"; a grid with no letters counts as solved.
     */
    boolean isSolved() {
    	boolean result = true;
    	for(int j = 0; j < rows; j++) {
			for(int i = 0; i < columns; i++) {
				if(!cellLetters[j][i].equals("*") && !cellLetters[j][i].contains("$")) {
					result = false;
				}
			}
		}
    	return result;
    }
    
    /**
     * Fades the overlay alpha from 254 to 0 over 1.5 s, accelerating towards the end; each frame
     * invalidates, and onDraw paints the overlay only while animating is set.
     */
    void fadeOutOverlay() {
        animating = true;
        final ValueAnimator animator = ValueAnimator.ofInt(254, 0);
        animator.setDuration(1500);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                overlayPaint.setAlpha((Integer) animator.getAnimatedValue());
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator unused) {
                // Clears the flag only if this animator has really stopped.
                if(!animator.isRunning())
                    animating = false;
            }
        });
        animator.start();
    }

    /**
     * Grows the no-three badge to 1.5 times its base size and back over 1.5 s; every frame
     * rescales a freshly decoded source so quality does not degrade from scaling a scaled copy.
     */
    void pulseNoThreeBadge() {
        animating = true;
        final ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 1.5f, 1.0f);
        final Bitmap badgeSource = decodeScaledBitmap(getResources(), R.drawable.nothree1, screenHeight / 32, screenHeight / 32);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Base size is iconSize*6/10; with iconSize 90 the badge runs from 54 px up to 81
                // px and back.
                int scale = (int)(iconSize*6/10*(Float) animator.getAnimatedValue());
                noThreeBadge = Bitmap.createScaledBitmap(badgeSource, scale, scale, true);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator unused) {
                animating = false;
            }
        });
        animator.start();
    }

    /**
     * Fades the overlaid star copy from alpha 199 to 0 over 1.5 s, a short flash drawn on top of
     * the regular star.
     */
    void flashStar() {
        animating = true;
        final ValueAnimator animator = ValueAnimator.ofInt(199, 0);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                badgePaint.setAlpha((Integer) animator.getAnimatedValue());
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator unused) {
                animating = false;
            }
        });
        animator.start();
    }
    
    /**
     * Paints, back to front: background, header (level, star count, coins), grid with optional
     * overlay, disc, trail, slots, icons, win badge and the typed word. Until boardReady only the
     * background and the progress bar appear.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    	canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        // Fields such as cellBitmaps and slots are filled by the loader thread, so drawing stops
        // here until it finishes.
        if(!boardReady) {
            activity.progressBar.setVisibility(VISIBLE);
            return;
        }
    	String levelString = "RONDA-"+levelId;
        levelTextPaint.getTextBounds(levelString, 0, levelString.length(), textBounds);
        // Centres the level label horizontally and vertically within the top band of height
        // iconSize.
        canvas.drawText(levelString, screenWidth / 2 - textBounds.width() / 2, (iconSize - textBounds.height()) / 2 + textBounds.height(), levelTextPaint);

        //draw the foundWords.size() icon on the body of the starIcon2
        if(secretWords.size() > 0) {
            // The star sits at the right edge with the same inset as the coin at the left,
            // (iconSize − coin height)/2; with iconSize 90 and a 54 px coin that is 18 px.
            canvas.drawBitmap(starIcon, screenWidth - starIcon.getWidth() - (iconSize - coinIcon.getHeight())/2, (iconSize - starIcon.getHeight())/2, null);
            // A second star copy drawn with badgePaint, whose alpha flashStar animates.
            canvas.drawBitmap(starIcon2, screenWidth - starIcon.getWidth() - (iconSize - coinIcon.getHeight())/2 - badgeOffset, (iconSize - starIcon.getHeight())/2, badgePaint);
            String countText = "" + foundWords.size();
            countPaint.getTextBounds(countText, 0, countText.length(), textBounds);
            // The count is centred horizontally in the star, with textBounds.left correcting glyph
            // side bearing, and placed 11/20 of the way down the free vertical space.
            canvas.drawText(countText, screenWidth - starIcon.getWidth() - (iconSize - coinIcon.getHeight())/2 + (starIcon.getWidth() - textBounds.width())/2 - textBounds.left, (iconSize - starIcon.getHeight())/2 + textBounds.height() + ((starIcon.getHeight() - textBounds.height())*11/20), countPaint);
        }
        // On levels above 775 the no-three badge is drawn just left of the star.
        if(levelId > 775) canvas.drawBitmap(noThreeBadge, screenWidth - starIcon.getWidth() - noThreeBadge.getWidth() - (iconSize - coinIcon.getHeight())*2/3, (iconSize - noThreeBadge.getHeight())/2, null);
        canvas.drawBitmap(coinIcon, (iconSize - coinIcon.getHeight())/2, (iconSize - coinIcon.getHeight())/2, null);
        String coinText = "\u00D7"+coins;
        levelTextPaint.getTextBounds(coinText, 0, coinText.length(), textBounds);
        // Coin count, a multiplication sign followed by the balance, starts a short gap to the
        // right of the coin icon.
        canvas.drawText(coinText, (iconSize - coinIcon.getHeight())*3/4 + coinIcon.getWidth(), (iconSize - textBounds.height())/2 + textBounds.height(), levelTextPaint);

    	for(int j = 0; j < rows; j++) {
			for(int i = 0; i < columns; i++) {
				// Positions use each tile's own width, so every tile must be exactly cellSize for
				// rows and columns to line up.
				canvas.drawBitmap(cellBitmaps[j][i], gridLeft + i*(cellBitmaps[j][i].getWidth() + spacing), gridTop + j*(cellBitmaps[j][i].getHeight() + spacing), null);
                if(animating)
                    canvas.drawBitmap(overlayBitmaps[j][i], gridLeft + i*(overlayBitmaps[j][i].getWidth() + spacing), gridTop + j*(overlayBitmaps[j][i].getHeight() + spacing), overlayPaint);
			}
		}    	    	    	
    	// Drawn after the grid so it sits under the trail and slots.
    	canvas.drawCircle(centerX, centerY, 1.4f*radius, circlePaint);
    	       	    	
    	for(TrailSegment tr: trail) {
    		// Each segment runs from a slot centre to the next slot or to the finger.
    		canvas.drawLine(tr.startX, tr.startY, tr.endX, tr.endY, trailPaint);
    	}
    	
    	for(RectButton slot: slots) {
            slotTextPaint.getTextBounds(slot.label, 0, slot.label.length(), textBounds);
    		//draw the slot as a rotated rounded rectangle with its letter
    		canvas.save();
            // The canvas is rotated around the slot centre by its random tilt for the box and
            // letter, then restored so the next slot starts unrotated.
            canvas.rotate(slot.rotation, slot.centerX, slot.centerY);
            tempRect.set(slot.left, slot.top, slot.right, slot.bottom);
    	    canvas.drawRoundRect(tempRect, tempRect.width()/10, tempRect.height()/10, slot.fillPaint);
    	    // Centres the letter in the box, subtracting textBounds.left to offset the glyph's
    	    // bearing.
    	    canvas.drawText(slot.label, slot.left + (slot.right-slot.left-textBounds.width())/2F - textBounds.left, slot.bottom - (slot.bottom-slot.top-textBounds.height())/2F, slot.textPaint);
    	    canvas.restore();
    	}
    	
    	canvas.drawBitmap(shuffleIcon, shuffleSlot.left, shuffleSlot.top, null);
    	canvas.drawBitmap(wandIcon, wandSlot.left, wandSlot.top, null);

    	// Drawn over the disc centre once the grid is solved; touches are ignored from then on.
    	if(gameWon) {    		
        	canvas.drawBitmap(completedBadge, centerX - completedBadge.getWidth()/2, centerY - completedBadge.getHeight()/2, null);
    	}

    	if(typedWord.length() > 0) {    		
    		// Bounds come from a copy with the accented vowels and Ñ replaced by plain letters, so
    		// the box is sized from the plain glyphs; the real typed word is drawn afterwards.
    		String word = typedWord.replace('\u00C1', 'A').replace('\u00DA', 'U').replace('\u00D3', 'O').replace('\u00CD', 'I').replace('\u00C9', 'E').replace('\u00D1', 'N');
    		wordTextPaint.getTextBounds(word, 0, typedWord.length(), textBounds);
    		// The box hugs the word with a 4 px margin and is centred in the gap of height gridTop
    		// between the grid and the top of the disc.
    		tempRect.set(screenWidth / 2 - textBounds.width() / 2 - 4, centerY - 1.4f*radius - (gridTop - textBounds.height())/2 + textBounds.bottom - textBounds.height() - 4, screenWidth / 2 + textBounds.width() / 2 + 4, centerY - 1.4f*radius - (gridTop - textBounds.height())/2 + textBounds.bottom + 4);
    	    canvas.drawRoundRect(tempRect, tempRect.height()/10, tempRect.height()/10, trailPaint);
    	    canvas.drawText(typedWord, screenWidth / 2 - textBounds.width() / 2 - textBounds.left, centerY - 1.4f*radius - (gridTop - textBounds.height())/2 + textBounds.bottom, wordTextPaint);
    	}
    }
    
    /**
     * Runs layout and loading once: it normalises to portrait, sizes cells, grid, disc and icons,
     * rescales every bitmap, then loads the board on a worker thread. Later size changes are
     * ignored, so the layout keeps its first measurements.
     */
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

        if(sizeApplied) {
            Log.d(logTag, "onSizeChanged() is called and cancelled");
            return;
        }

        Log.d(logTag, "onSizeChanged() is called and continued");
        sizeApplied = true;

		// Treats the shorter side as width, so layout math is the same even if the view is first
		// measured in landscape.
		screenWidth = Math.min(w, h);
		screenHeight = Math.max(h, w);
        // Dialogs are half the height but at least 700 px, never wider than the screen, with a 4:3
        // height ratio. Example: 1080×1920 gives 960 wide by 1280 high.
        int dialogSize = Math.min(Math.max(screenHeight/2, 700), screenWidth);
        dialogWidth = dialogSize;
        dialogHeight = 4*dialogSize/3;

		//calculate the cell size of the grid so that it fits the screen width
    	int cellSizeNew = (int)((screenHeight*15/32)/rows - spacing);
    	cellSize = cellSizeNew;
    	// Starts from 15/32 of the height split over 13 rows, then shrinks until columns + 1 cells
    	// fit the width, leaving one cell of margin. Example at 1920 high with 6 px spacing:
    	// 900/13 − 6 = 63; 14 × 69 = 966 ≤ 1080, so 63 stands.
    	while((cellSize + spacing)*(columns + 1) > screenWidth) {
    		cellSize --;
    	}
    	// Centres the grid horizontally: (1080 − 13×63 − 12×6)/2 = 94.5 in the example.
    	gridLeft = (screenWidth-cellSize*columns-(columns-1)*spacing)/2;
		// Splits the height left over after the grid and the 2.8×radius disc into three equal
		// gaps: above the grid, between grid and disc, and below the disc. Example: (1920 − 891 −
		// 683.2)/3 ≈ 115.3.
		gridTop = (screenHeight-cellSize*rows-(rows-1)*spacing-2*radius*1.4f)/3;
		// Header height: 3/64 of the screen height, 90 px at 1920, unless the top gap is smaller.
		iconSize = Math.min(screenHeight*3/64, (int)gridTop);
    	centerX = screenWidth/2;
		// Puts the disc bottom exactly gridTop above the screen bottom, matching the third gap.
		centerY = (int)(screenHeight - gridTop - 1.4f*radius);
		shuffleIcon = Bitmap.createScaledBitmap(shuffleIcon, 7*radius/12, 7*radius/12, true);
    	// The shuffle icon sits left of the disc, level with its top edge, and the wand mirrors it
    	// on the right; each is 7/12 of radius square.
    	shuffleSlot = new RectButton(centerX - 1.3f*radius - shuffleIcon.getWidth(), centerY - 1.4f*radius, centerX - 1.3f*radius, centerY - 1.4f*radius + shuffleIcon.getHeight(), "");
    	wandIcon = Bitmap.createScaledBitmap(wandIcon, 7*radius/12, 7*radius/12, true);
		wandSlot = new RectButton(centerX + 1.3f*radius, centerY - 1.4f*radius, centerX + 1.3f*radius + wandIcon.getWidth(), centerY - 1.4f*radius + wandIcon.getHeight(), "");
        completedBadge = Bitmap.createScaledBitmap(completedBadge, radius*7/8, radius*7/8, true);
        coinIcon = Bitmap.createScaledBitmap(coinIcon, iconSize*6/10, iconSize*6/10, true);
        starIcon = Bitmap.createScaledBitmap(starIcon, iconSize*10/10, iconSize*10/10, true);
        countPaint.setTextSize(starIcon.getWidth()/2.7F);
        starIcon2 = Bitmap.createScaledBitmap(starIcon2, iconSize*10/10, iconSize*10/10, true);
        noThreeBadge = Bitmap.createScaledBitmap(noThreeBadge, iconSize*6/10, iconSize*6/10, true);
		// The star's touch area is the top-right square of twice the star size, larger than the
		// drawn star.
		extraWordsSlot = new RectButton(screenWidth - starIcon.getWidth()*2, 0, screenWidth, starIcon.getHeight()*2, "");

        // Centre-crops and scales the background to exactly the view size, so drawing at (0, 0)
        // fills the view without distortion.
        backgroundBitmap = ThumbnailUtils.extractThumbnail(backgroundBitmap, screenWidth, screenHeight);        
        // Every tile must be exactly cellSize, because onDraw steps cell positions by the tile
        // width.
        tileTransparent = Bitmap.createScaledBitmap(tileTransparent, cellSize, cellSize, true);        
        tileClosed = Bitmap.createScaledBitmap(tileClosed, cellSize, cellSize, true);
        tileMarked = Bitmap.createScaledBitmap(tileMarked, cellSize, cellSize, true);
        tileActive = Bitmap.createScaledBitmap(tileActive, cellSize, cellSize, true);
        tileA = Bitmap.createScaledBitmap(tileA, cellSize, cellSize, true);
        tileA1 = Bitmap.createScaledBitmap(tileA1, cellSize, cellSize, true);
        tileB = Bitmap.createScaledBitmap(tileB, cellSize, cellSize, true);
        tileC = Bitmap.createScaledBitmap(tileC, cellSize, cellSize, true);
        tileD = Bitmap.createScaledBitmap(tileD, cellSize, cellSize, true);
        tileE = Bitmap.createScaledBitmap(tileE, cellSize, cellSize, true);        
        tileE1 = Bitmap.createScaledBitmap(tileE1, cellSize, cellSize, true);        
        tileF = Bitmap.createScaledBitmap(tileF, cellSize, cellSize, true);
        tileG = Bitmap.createScaledBitmap(tileG, cellSize, cellSize, true);
        tileH = Bitmap.createScaledBitmap(tileH, cellSize, cellSize, true);
        tileI = Bitmap.createScaledBitmap(tileI, cellSize, cellSize, true);        
        tileI1 = Bitmap.createScaledBitmap(tileI1, cellSize, cellSize, true);
        tileJ = Bitmap.createScaledBitmap(tileJ, cellSize, cellSize, true);
        tileK = Bitmap.createScaledBitmap(tileK, cellSize, cellSize, true);
        tileL = Bitmap.createScaledBitmap(tileL, cellSize, cellSize, true);
        tileM = Bitmap.createScaledBitmap(tileM, cellSize, cellSize, true);
        tileN = Bitmap.createScaledBitmap(tileN, cellSize, cellSize, true);        
        tileN1 = Bitmap.createScaledBitmap(tileN1, cellSize, cellSize, true);
        tileO = Bitmap.createScaledBitmap(tileO, cellSize, cellSize, true);
        tileO1 = Bitmap.createScaledBitmap(tileO1, cellSize, cellSize, true);
        tileP = Bitmap.createScaledBitmap(tileP, cellSize, cellSize, true);
        tileQ = Bitmap.createScaledBitmap(tileQ, cellSize, cellSize, true);
        tileR = Bitmap.createScaledBitmap(tileR, cellSize, cellSize, true);
        tileS = Bitmap.createScaledBitmap(tileS, cellSize, cellSize, true);
        tileT = Bitmap.createScaledBitmap(tileT, cellSize, cellSize, true);
        tileU = Bitmap.createScaledBitmap(tileU, cellSize, cellSize, true);
        tileU1 = Bitmap.createScaledBitmap(tileU1, cellSize, cellSize, true);
        tileV = Bitmap.createScaledBitmap(tileV, cellSize, cellSize, true);
        tileW = Bitmap.createScaledBitmap(tileW, cellSize, cellSize, true);
        tileY = Bitmap.createScaledBitmap(tileY, cellSize, cellSize, true);
        tileX = Bitmap.createScaledBitmap(tileX, cellSize, cellSize, true);
        tileZ = Bitmap.createScaledBitmap(tileZ, cellSize, cellSize, true);

        //create and execute a thread that handles resource loading
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The slow grid work (word list, generator, dictionary) runs off the UI thread;
                // boardReady stays false meanwhile so draw and touch do nothing with half-built
                // state.
                boardReady = false;
                // Needs centerX, centerY and radius, which were set above on the UI thread before
                // this thread started.
                updateSlots(true);

                // Everything touching overlay bitmaps, paints and the progress bar is posted back
                // to the UI thread.
                WordSearchView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        int textSize = 10;

                        //create the overlayBitmaps array
                        overlayBitmaps = new Bitmap[rows][columns];
                        // The overlay array is created only here, so it exists before boardReady
                        // becomes true and any swipe can reach markWordHorizontal.
                        for (int j = 0; j < rows; j++) {
                            for (int i = 0; i < columns; i++) {
                                overlayBitmaps[j][i] = tileTransparent;
                            }
                        }

                        //size the text on the first slot, or on the second one if the first holds an accented letter or Ñ
                        String slotString = slots.get(0).label;
                        // True when the first slot holds a plain letter; otherwise the second slot
                        // is measured, since an accented capital is taller and would yield a
                        // smaller size for all slots.
                        boolean nineVertexes = !(slotString.equals("\u00C1") || slotString.equals("\u00DA") || slotString.equals("\u00D3") || slotString.equals("\u00D1") || slotString.equals("\u00CD") || slotString.equals("\u00C9"));

                        //dynamically compute the font size needed to draw the current rectangles
                        slotTextPaint.setTextSize(10);
                        if (nineVertexes) {
                            while (true) {
                                slotTextPaint.getTextBounds(slots.get(0).label, 0, slots.get(0).label.length(), textBounds);
                                if (textBounds.height() >= ((slots.get(0).bottom - slots.get(0).top) * 10F / 16F))
                                    break;
                                textSize++;
                                slotTextPaint.setTextSize(textSize);
                            }
                        } else {
                            while (true) {
                                slotTextPaint.getTextBounds(slots.get(1).label, 0, slots.get(1).label.length(), textBounds);
                                if (textBounds.height() >= ((slots.get(1).bottom - slots.get(1).top) * 10F / 16F))
                                    break;
                                textSize++;
                                slotTextPaint.setTextSize(textSize);
                            }
                        }
                        // The typed-word and header texts reuse the slot size but are capped to
                        // fit their bands: 0.8 of gridTop and 0.55 of iconSize.
                        wordTextPaint.setTextSize(Math.min(slotTextPaint.getTextSize(), (int) (gridTop * 0.8)));
                        levelTextPaint.setTextSize(Math.min(slotTextPaint.getTextSize(), (int) (iconSize * 0.55)));
                        for (RectButton slot : slots) {
                            slot.textPaint.setTextSize(slotTextPaint.getTextSize());
                        }

                        //now everything has been re-adjusted to the current view size and the invalidation can occur
                        activity.progressBar.setVisibility(GONE);
                        // Set after the slots and overlay are ready; postInvalidate then redraws
                        // with the full board.
                        boardReady = true;
                        WordSearchView.this.postInvalidate();
                    }
                });
            }
        }).start();
	}
            
    /**
     * Handles swipes: ACTION_DOWN starts a word on a slot or taps an icon, ACTION_MOVE adds each
     * new slot crossed, and ACTION_UP checks the word, resets the ring and tests for a win. Every
     * event is consumed, and nothing happens before the board is ready or after a win.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(!boardReady) return true;
    	if(gameWon) return true;

        int action = event.getAction();

        //true if all slots are already pressed; then only the release is handled
        boolean allSelected = true;

        for(RectButton slot: slots) {
            if(!slot.pressed) {
                allSelected = false;
                break;
            }
        }

        // Once every slot is pressed no more letters can be added, so only the release is
        // processed.
        if(allSelected && action != MotionEvent.ACTION_UP) return true;

        int x = (int) event.getX();
        int y = (int) event.getY();

    	if(action == MotionEvent.ACTION_DOWN) {
    		// The path is cleared here and on release but never drawn.
    		path.reset();
    		
    		//check if the player touched a letterslot
    		for(RectButton slot: slots) {
    			// The first unpressed slot under the finger starts the trail, plays the first note
    			// and adds its letter; break stops a second overlapping slot from being taken.
    			if(slot.contains(x, y) && !slot.pressed) {
    				trail.add(new TrailSegment(slot.centerX, slot.centerY));
    				slot.pressed = true;
                    // Resets the note sequence so each swipe starts on note 0.
                    noteIndex = 0;
                    soundPlayer.playXylophone(0);
                    slot.fillPaint.setColor(getResources().getColor(R.color.red2));
                    slot.textPaint.setColor(Color.WHITE);
    				typedWord += slot.label;
    				break;
    			}
    		}    		
    		
    		//check for shuffle-me slot touch event
    		if(shuffleSlot.contains(x, y)) {
    			shuffleSlots();
    		}
    		
    		//check for help (wand) slot touch event 
    		if((wandSlot.contains(x, y) && !dialogOpen)) {
    			showHelpDialog();
    		}
    		
    		//check for show-words touch event
    		if((extraWordsSlot.contains(x, y) && !dialogOpen && secretWords.size() > 0)) {
    			// The star only opens once the bonus dictionary has loaded, since secretWords is
    			// empty until then.
    			showExtraWordsDialog();
    		}

    	}
    	else if(action == MotionEvent.ACTION_MOVE) {
    		
    		// The open segment follows the finger so the trail stretches from the last slot to the
    		// touch point.
    		if(trail.size() > 0) {
    			TrailSegment currentTrailSegment = trail.get(trail.size()-1);
				currentTrailSegment.endX = event.getX();
	    		currentTrailSegment.endY = event.getY();
			}

    		for(RectButton slot: slots) {
                if(slot.contains(x, y) && !slot.pressed) {
                    slot.pressed = true;
                    // Notes step 1 to 7 and wrap to 0, so an eight-letter swipe plays the full
                    // cycle.
                    noteIndex = ((noteIndex + 1) % 8);
                    soundPlayer.playXylophone(noteIndex);
                    // The open segment is pinned to the new slot's centre before a fresh one
                    // starts there, so finished segments join slot to slot.
                    if(trail.size() > 0) {
                        TrailSegment currentTrailSegment = trail.get(trail.size()-1);
                        currentTrailSegment.endX = slot.centerX;
                        currentTrailSegment.endY = slot.centerY;
                    }
                    trail.add(new TrailSegment(slot.centerX, slot.centerY));
                    slot.fillPaint.setColor(getResources().getColor(R.color.red2));
                    slot.textPaint.setColor(Color.WHITE);
                    typedWord += slot.label;
                }
            }
    	    		    		    		
    	}  		
    	else if(action == MotionEvent.ACTION_UP) {
    		
    		// Cleared so a stale flag from an earlier swipe cannot block the bonus check below.
    		allLettersMarked = false;
    		noteIndex = -1;
    		
    		// A grid word needs at least two letters; the vertical check runs only if no row match
    		// revealed cells.
    		if(typedWord.length() > 1 && (markWordHorizontal(typedWord) || markWordVertical(typedWord))) {
                // Saved before the tile refresh so the revealed cells survive a restart even if
                // the rest of this branch fails.
                saveProgress();
                //correct word has been marked
    			soundPlayer.playCorrect();
    			// Refreshes tiles only; the revealed cells now show their letters, and the overlay
    			// fades over them.
    			updateSlots(false);
    			fadeOutOverlay();
            } else if(levelId > 775 && typedWord.length() == 3 && validWords.contains(typedWord)) {
                // On levels above 775, three-letter dictionary words are refused with the error
                // sound and the badge pulse.
                soundPlayer.playError();
                pulseNoThreeBadge();
    		} else if(!allLettersMarked && validWords.contains(typedWord)) {
                //correct word has been typed
                int i = validWords.indexOf(typedWord);
                // A dictionary word that is not a grid word: indexOf in validWords is also the
                // index of the stored form in secretWords, because both lists were filled in the
                // same order.
                flashStar();
                // A bonus word already in the list only plays the error sound; a new one is added
                // and saved.
                if(!foundWords.contains(secretWords.get(i))) {
                    foundWords.add(secretWords.get(i));
                    saveProgress();
                    soundPlayer.playBell();
                } else soundPlayer.playError();
            } else if(typedWord.length() > 1) {
    			// Any other word of two or more letters is wrong; the fade also clears a highlight
    			// left from the already-found case.
    			soundPlayer.playError();
                fadeOutOverlay();
    		}
    		    						    		    		
    		path.reset();
    		trail.clear();
    		
    		// Every slot returns to white with black text so the next swipe starts clean.
    		for(RectButton slot: slots) {
    			slot.pressed = false;
                slot.fillPaint.setColor(getResources().getColor(R.color.backgroundwhite));
                slot.textPaint.setColor(Color.BLACK);
    		}
    		
    		typedWord = "";

            // Checked after every release, including wrong words, so a grid solved by a reveal is
            // still caught on the next release.
            if(isSolved()) {
            	gameWon = true;
            	invalidate();
            	
            	//add a delay to read the congratulations message and touch the screen
            	new Handler().postDelayed(new Runnable() {
            	    public void run() {
                        // After 4 s, the ad is shown from level 6 on when one is loaded; otherwise
                        // the view leaves straight away. The ad's dismiss or failure callback also
                        // calls exitToInterstitial.
                        if(levelId > 5 && interstitialAd != null) {
                            Log.d(RewardTimer.TAG, "ready to show interstitial ad!");
                            interstitialAd.show((Activity) context);
                        } else {
                            exitToInterstitial();
                        }
            	    }
            	}, 4000); //DELAY: 4 seconds
            }
    		
    	}
		        
        invalidate();

        return true;
    }
    
    /**
     * Reveals one hidden cell chosen uniformly at random and highlights it. It counts the hidden
     * cells, picks a rank between 1 and that count, and reveals the cell with that rank in
     * row-major order. Does nothing when no hidden cell is left.
     */
    void revealLetter() {
    	Log.d(RewardTimer.TAG, "help pressed!");
        int unmarkedLetters = 0;
    	for(int j = 0; j < rows; j++) {
			for(int i = 0; i < columns; i++) {
				if(!cellLetters[j][i].equals("*") && !cellLetters[j][i].contains("$")) {
					unmarkedLetters ++;
				}
			}
		}
        if(unmarkedLetters > 0) {
        	// Clears earlier highlights so only the revealed cell shows in the overlay.
        	for(int j = 0; j < rows; j++)
    			for(int i = 0; i < columns; i++)
    				overlayBitmaps[j][i] = tileTransparent;

        	Random random = new Random();
            // Rank from 1 to unmarkedLetters. Example: three hidden cells and a draw of 2 reveal
            // the second hidden cell met scanning rows top to bottom.
            int randomSlot = random.nextInt(unmarkedLetters) + 1;
            int seenLetters = 0;
        	for(int j = 0; j < rows; j++) {
                for(int k = 0; k < columns; k++) {
            		if(!cellLetters[j][k].equals("*") && !cellLetters[j][k].contains("$")) {
            			seenLetters ++;
            		}
            		//reveal the randomly chosen unmarked letter
            		if(seenLetters == randomSlot) {
            			// The count only rises on hidden cells, so it first equals the rank on the
            			// chosen hidden cell, which is then revealed.
            			cellLetters[j][k] = "$"+cellLetters[j][k].replace("$", "");
            			overlayBitmaps[j][k] = tileMarked;
            			// Refreshes tiles so the revealed letter appears; the caller saves and
            			// fades the overlay.
            			updateSlots(false);
            			return;
            		}
            	}
        	}
        }
    }
    
    /**
     * Rewrites the saved grid and bonus words for the current length from memory; a solved grid
     * stores empty strings, so the next view for this length starts fresh. If no ad is loaded it
     * also requests one.
     */
    void saveProgress() {
        //load a new interstitial Ad if none is ready
        if(interstitialAd == null) {
            // This may run on the loader thread (updateSlots calls it from onSizeChanged's
            // worker), so the ad request is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loadInterstitial();
                }
            });
        }
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    	// Example of the format: a row of cells "C", "$A", "*" becomes "C~$A~*~%", rows follow one
    	// another, and bonus words are saved as "word1~word2~".
    	savedGrid = "";
    	savedExtras = "";
    	// Only an unsolved grid keeps its cells and bonus words.
    	if(!isSolved()) {
    		for(int j = 0; j < rows; j++) {
    			//if this grid is not solved, store the cells marked
    			for(int i = 0; i < columns; i++) {
    				savedGrid += cellLetters[j][i] + "~";
    			}
    			savedGrid += "%";
    		}
    		if(foundWords.size() > 0) {
    			for(String word: foundWords) {
    				savedExtras += word + "~";
    			}
            }
    	}
		// Keys match those read in the constructor, using the length suffix; apply writes in the
		// background.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		switch(numOfLetters) {
    	case 5: editor.putString("esp_crossString_5", savedGrid); editor.putString("esp_extrasString_5", savedExtras); break;
    	case 6: editor.putString("esp_crossString_6", savedGrid); editor.putString("esp_extrasString_6", savedExtras); break;
    	case 7: editor.putString("esp_crossString_7", savedGrid); editor.putString("esp_extrasString_7", savedExtras); break;
    	case 8: editor.putString("esp_crossString_8", savedGrid); editor.putString("esp_extrasString_8", savedExtras); break;
    	default: editor.putString("esp_crossString_5", savedGrid); editor.putString("esp_extrasString_5", savedExtras); break;
    	}
		editor.apply();
		Log.d(RewardTimer.TAG, "crossString on save= "+savedGrid);
    	Log.d(RewardTimer.TAG, "extrasString on save= "+savedExtras);
    }
    
    /**
     * Shows the found bonus words, one per line, in a dialog that only its buttons can close; the
     * rules button swaps the text for the exclusion rules and hides itself.
     */
    void showExtraWordsDialog() {
    	dialogOpen = true;
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_extra_words_esp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);   
        
        // Keeps the status bar hidden while the dialog is shown.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.show();
        
        Button buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
        final Button buttonRules = (Button) dialog.findViewById(R.id.buttonRules);
        final TextView textview2 = (TextView) dialog.findViewById(R.id.textview2);
        final TextView textview3 = (TextView) dialog.findViewById(R.id.textview3);
        final TextView textview4 = (TextView) dialog.findViewById(R.id.textview4);
        
        // With no bonus words the layout's own text stays in place.
        if(foundWords.size() > 0) {
        	String message = "";
        	for(String word: foundWords) {
        		message += word + "\n";
        	}
        	textview2.setText(message);
        }
                
        // Closing clears dialogOpen so the star and wand can open dialogs again.
        View.OnClickListener closeListener = new View.OnClickListener() {
            public void onClick(View v) {                                                  
            	dialogOpen = false;
                dialog.dismiss();
            }
        };
        
        View.OnClickListener rulesListener = new View.OnClickListener() {
            public void onClick(View v) {
            	textview2.setText("se excluyen las siguientes palabras:\n");
            	String rules = "\u00B7 palabras de dos letras\n";
            	rules += "\u00B7 prefijos y sufijos\n";
                rules += "\u00B7 acr\u00f3nimos\n";
                rules += "\u00B7 palabras ofensivas\n";
            	textview3.setText(rules);
            	textview3.setVisibility(VISIBLE);
            	textview4.setText("contacta con nosotros si tienes alguna sugerencia\n");
            	textview4.setVisibility(VISIBLE);
            	buttonRules.setVisibility(INVISIBLE);
            }
        };  
        
        buttonOk.setOnClickListener(closeListener);
        buttonRules.setOnClickListener(rulesListener);
        // Copies the window attributes to keep the layout's height and only sets the width to
        // dialogWidth from onSizeChanged.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        wmlp.copyFrom(window.getAttributes());
        window.setLayout(dialogWidth, wmlp.height);
    }
    
    /**
     * Asks to spend helpCost coins on revealing one letter. When the balance is too low, OK is
     * hidden, the message shows the wait until the next reward, and the other button becomes the
     * only way out.
     */
    void showHelpDialog() {
    	dialogOpen = true;
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_help_esp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);   
        
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.show();
        
        Button buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
        Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
        TextView textview = (TextView) dialog.findViewById(R.id.textview2);
        
        if(coins < helpCost) {
            // The message has three forms: zero minutes asks the player to connect for the bonus,
            // one minute uses the singular, and more uses the plural with the count.
            int minutesRemaining = RewardTimer.getMinutesUntilReward(context);
            String messageText = "";
            if(minutesRemaining == 0) {
                messageText += "tu no tienes suficientes monedas\ncon\u00e9ctese a Internet y reciba su bonificaci\u00f3n en la pantalla de inicio";
            } else if(minutesRemaining == 1) {
                messageText += "tu no tienes suficientes monedas\nsiguiente bonificaci\u00f3n en 1 minuto";
            } else {
                messageText += "tu no tienes suficientes monedas\nsiguiente bonificaci\u00f3n en "+RewardTimer.getMinutesUntilReward(context)+" minutos";
            }
        	textview.setText(messageText);
        	buttonOk.setVisibility(INVISIBLE);
        	buttonCancel.setText("CERRAR");
        }
        
        final TextView textview3 = (TextView) dialog.findViewById(R.id.textview3);
        // The typeface is loaded from assets each time the dialog opens and shows the cost as a
        // negative number.
        Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/GILSANUB.TTF");
        textview3.setTypeface(myTypeface);
        textview3.setText("-"+helpCost);
                        
        View.OnClickListener cancelListener = new View.OnClickListener() {
            public void onClick(View v) {                                                  
            	dialogOpen = false;
                dialog.dismiss();
            }
        };
        
        // Order matters: the reveal changes cellLetters, the coin balance is persisted, and
        // saveProgress then stores the revealed grid.
        View.OnClickListener revealListener = new View.OnClickListener() {
            public void onClick(View v) {                                                 
                revealLetter();
                // The deduction is only reached from the OK button, which stays visible only when
                // coins ≥ helpCost, so the balance stays non-negative here.
                coins -= helpCost;

                //update shared preferences with the new coins info and save the game status
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("esp_coins1", coins);
                editor.apply();

                saveProgress();
                dialog.dismiss();
                // dialogOpen is cleared, the sound played and the overlay faded 200 ms after
                // dismissal, so the highlight fades once the dialog is gone.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                    	dialogOpen = false;

                    	soundPlayer.playCorrect();

                    	fadeOutOverlay();
                    }
                }, 200);

                // A reveal can complete the grid, so the win path of onTouchEvent is repeated here
                // with the same 4 s delay and ad check.
                if(isSolved()) {
                	gameWon = true;
                	invalidate();
                	
                	//add a delay to read the congratulations message and touch the screen
                	new Handler().postDelayed(new Runnable() {
                	    public void run() {
                            if(levelId > 5 && interstitialAd != null) {
                                Log.d(RewardTimer.TAG, "ready to show interstitial ad!");
                                interstitialAd.show((Activity) context);
                            } else {
                                exitToInterstitial();
                            }
                	    }
                	}, 4000); //DELAY: 4 seconds
                }
            }
        };
        
        buttonOk.setOnClickListener(revealListener);            
        buttonCancel.setOnClickListener(cancelListener);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        wmlp.copyFrom(window.getAttributes());
        window.setLayout(dialogWidth, wmlp.height);
    }

    /**
     * Shuffles the letters among the existing slot positions and gives every slot a new random
     * tilt; positions do not move.
     */
    void shuffleSlots() {		
		ArrayList<String> characters = new ArrayList<>();
		for(RectButton slot: slots) {			
			characters.add(slot.label);
		}

		Collections.shuffle(characters, new Random());
		Random random = new Random();
		
		int sequence = 0;
		for(RectButton slot: slots) {			
			slot.label = characters.get(sequence++);
			// Tilt is a random sign times 0 to 24, giving −24 to 24 degrees; 0 can come from
			// either sign.
			slot.rotation = (2*random.nextInt(2)-1)*random.nextInt(25);
		}
		
		soundPlayer.playBeep();
		invalidate();
	}
    
    /**
     * Clears the saved grid for this length, finishes the game activity and opens InterActivity
     * with the level, the number of bonus words found and the word length.
     */
    public void exitToInterstitial() {
        //first clear the saved crossword string
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        switch(numOfLetters) {
            case 5: editor.putString("esp_crossString_5", ""); editor.putString("esp_extrasString_5", ""); break;
            case 6: editor.putString("esp_crossString_6", ""); editor.putString("esp_extrasString_6", ""); break;
            case 7: editor.putString("esp_crossString_7", ""); editor.putString("esp_extrasString_7", ""); break;
            case 8: editor.putString("esp_crossString_8", ""); editor.putString("esp_extrasString_8", ""); break;
            default: editor.putString("esp_crossString_5", ""); editor.putString("esp_extrasString_5", ""); break;
        }
        editor.apply();
        //then call InterActivity
        activity.finish();
        // Started with the view's context, which is the finishing GameActivity.
        Intent intent = new Intent(context, InterActivity.class);
        intent.putExtra("LEVEL_ID", levelId);
        intent.putExtra("EXTRA_WORDS", foundWords.size());
        intent.putExtra("NUM_OF_LETTERS", numOfLetters);
        context.startActivity(intent);
    }
}
