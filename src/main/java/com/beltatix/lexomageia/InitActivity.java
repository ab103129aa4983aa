/*
 * Launch screen that routes to a language version of the game. It reads the saved "game_variant"
 * preference: "el" opens the Greek main activity, "es" opens the Spanish one, and "reset" calls an
 * empty handler so the player stays on this screen. Any other value falls back to detection from
 * the device language, where a saved score above zero forces the Greek game. Each start method
 * saves its variant first, so later launches skip detection. It also derives a virtual width from
 * the display size.
 */
package com.beltatix.lexomageia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;
import java.util.Random;

public class InitActivity extends AppCompatActivity {

    int virtualWidth;
    final  String logTag = AppUtils.logTag;

    Random random = new Random();

    SharedPreferences prefs;
    String variant;

    Handler handler = new Handler();
    Handler delayHandler = new Handler();

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = this;

        getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_init);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // "unknown" is only a default. Any value other than the three handled ones triggers locale
        // detection.
        variant = prefs.getString("game_variant", "unknown");

        if(variant.equals("el")) {
            startLexoMageia(null);
        } else if(variant.equals("es")) {
            startAbraPalabra(null);
        } else if(variant.equals("reset")) {
            // variant was reset from settings
            onUnknownVariant();
        } else {
            // detect language and set it
            chooseVariantByLocale();
        }

        //get screen width and height in pixels
        Display display = getWindowManager().getDefaultDisplay();
        // This still runs after a start method has called finish(), because finish() does not stop
        // onCreate.
        Point size = new Point();
        display.getSize(size);

        int screenW = size.x;
        int screenH = size.y;

        // Half the height, at least 700, capped at the screen width. For example, 1080x2340 gives
        // min(max(1170, 700), 1080) = 1080, and 720x1280 gives min(max(640, 700), 720) = 700.
        int v_screenW = Math.min(Math.max(screenH / 2, 700), screenW);
        virtualWidth = v_screenW;

        Log.d(logTag, "screenW= " + screenW);
        Log.d(logTag, "screenH= " + screenH);
        Log.d(logTag, "v_screenW= " + v_screenW);
    }

    void onUnknownVariant() {
    }

    // start the Spanish game variant
    public void startAbraPalabra(View view)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("game_variant", "es");
        editor.apply();
        // The Spanish main activity lives in the esp subpackage. finish() removes this screen from
        // the back stack.
        Intent intent = new Intent(getApplicationContext(), com.beltatix.lexomageia.esp.MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The View parameter gives the layout onClick handler signature. Internal calls pass null.
     */
    public void startLexoMageia(View view)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("game_variant", "el");
        editor.apply();
        Intent intent = new Intent(getApplicationContext(), com.beltatix.lexomageia.MainActivity.class);
        startActivity(intent);
        finish();
    }

    void chooseVariantByLocale() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        Log.d(logTag, "language= " + language);
        Log.d(logTag, "country= " + country);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // a player with a saved score starts LexoMageia
        if(prefs.getInt("score1", 0) > 0)
            startLexoMageia(null);
        else {


        // Only the language code is compared. The country is logged but ignored.
        if(language.equals("el"))
            startLexoMageia(null);
        else if(language.equals("es"))
            startAbraPalabra(null);
        else
            onUnknownVariant();
        }
    }

}
