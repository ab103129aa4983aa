/*
 * Shows the result screen between rounds. onCreate reads LEVEL_ID, EXTRA_WORDS and NUM_OF_LETTERS
 * from the launching intent and saves the reward to the default SharedPreferences at once. It then
 * fills the layout with the round number, the coins gained and how much of the word list has been
 * used so far. That share is countUniqueWords, from the usage store, divided by countWordList,
 * from the decrypted raw word file for the same length. The start button launches GameActivity
 * with the next level id and the same letter count, then finishes this screen. levelTitle and
 * themeWord are static lookups from level ranges to label strings.
 */
package com.beltatix.lexomageia.esp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.data.AssetDecryptor;
import app.data.UsageStore;

import com.beltatix.lexomageia.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class InterActivity extends AppCompatActivity {

    // Rank titles, chosen by level range
    final static String[] levelTitles = {"1.NOVICIO", "2.APRENDIZ", "3.CAPACITADO", "4.TALENTOSO", "5.PROFESIONAL",
            "6.ESPECIALISTA", "7.EXPERTO", "8.AUTORIDAD", "9.MAESTRO", "a.GURÚ", "b.GENIO", "c.HÉROE", "d.SUPERHÉROE", "e.CAMPEÓN",
            "f.ELITE", "g.LEYENDA", "h.ΗΜΙΘΕΟΣ", "i.ΤΖΕΝΤΑΪΝ"};

    // Theme titles, one for every 25 levels
    final static String[] fieldWords = {"1.CAMPO"};
    /**
     * themeWord steps through each three-word array in 25-level bands, so one array spans 75
     * levels. Those 75 levels line up with one rank title, e.g. desertWords covers 101 to 175, the
     * same span as levelTitles[2].
     */
    final static String[] fogWords = {"1.NIEBLA", "2.GARZA", "3.HORIZONTE"};
    final static String[] desertWords = {"1.DESIERTO", "2.CIERVA", "3.ARENA"};
    final static String[] autumnWords = {"1.OTOÑO", "2.PUESTA DE SOL", "3.ESPIGAS"};
    final static String[] coastWords = {"1.COSTA", "2.DELFÍN", "3.DIENTE DE LEÓN"};
    final static String[] duskWords = {"1.ANOCHECER", "2.AVIÓN", "3.MOLINO DE VIENTO"};
    final static String[] cityWords = {"1.RASCACIELOS", "2.AURORA BOREAL", "3.GALAXIA"};
    final static String[] grassWords = {"1.ΓΡΑΣΙΔΙ", "2.ΜΠΑΜΠΟΥ", "3.ΣΤΑΦΥΛΙΑ"};

    final static String[] dragonflyWords = {"1.ΛΙΒΕΛΟΥΛΑ", "2.ΦΛΑΜΙΝΓΚΟ", "3.ΑΚΟΥΑΡΕΛΑ"};
    final static String[] moonWords = {"1.ΣΕΛΗΝΗ", "2.ΤΟΥΛΙΠΕΣ", "3.ΠΕΤΑΛΟΥΔΑ"};
    final static String[] fishingWords = {"1.ΨΑΡΕΜΑ", "2.ΓΙΟΓΚΑ", "3.ΚΟΛΙΜΠΡΙ"};
    final static String[] sealWords = {"1.ΦΩΚΙΑ", "2.ΑΡΚΟΥΔΑ", "3.ΑΛΕΠΟΥ"};
    final static String[] lemonWords = {"1.ΛΕΜΟΝΙΑ", "2.ΜΠΑΝΑΝΕΣ", "3.ΝΑΡΚΙΣΣΟΣ"};
    final static String[] sailboatWords = {"1.ΙΣΤΙΟΦΟΡΟ", "2.ΦΑΡΜΑ", "3.ΠΟΥΛΙΑ"};
    final static String[] leavesWords = {"1.ΦΥΛΛΑ", "2.ΠΙΝΕΛΙΕΣ", "3.ΣΤΡΟΒΙΛΟΣ"};
    final static String[] blueberryWords = {"1.ΜΥΡΤΙΛΑ", "2.ΜΕΔΟΥΣΑ", "3.ΟΡΤΑΝΣΙΑ"};


    int index = 0;
    /**
     * The ranges do not overlap, so at most one branch assigns. For example, level 400 falls in
     * 326..400 and gives levelTitles[5], and level 30 falls in 26..100 and gives levelTitles[1]. A
     * level below 1 or above 1150 matches no branch, and the initial value of s is returned.
     */
    static String levelTitle(int level) {
        String s = "";
        if (level >= 1 && level <= 25)     s = levelTitles[0];
        if (level >= 26 && level <= 100)   s = levelTitles[1];
        if (level >= 101 && level <= 175)  s = levelTitles[2];
        if (level >= 176 && level <= 250)  s = levelTitles[3];
        if (level >= 251 && level <= 325)  s = levelTitles[4];
        if (level >= 326 && level <= 400)  s = levelTitles[5];
        if (level >= 401 && level <= 475)  s = levelTitles[6];
        if (level >= 476 && level <= 550)  s = levelTitles[7];
        if (level >= 551 && level <= 625)  s = levelTitles[8];
        if (level >= 626 && level <= 700)  s = levelTitles[9];
        if (level >= 701 && level <= 775)  s = levelTitles[10];
        if (level >= 776 && level <= 850)  s = levelTitles[11];
        if (level >= 851 && level <= 925)  s = levelTitles[12];
        if (level >= 926 && level <= 1000) s = levelTitles[13];
        if (level >= 1001 && level <= 1075) s = levelTitles[14];
        if (level >= 1076 && level <= 1150) s = levelTitles[15];
        return s;
    }

    /**
     * Every band is 25 levels wide. For example, level 130 lies in 126..150 and gives
     * desertWords[1], and level 1150 gives blueberryWords[2]. Levels outside 1..1150 match no
     * branch.
     */
    static String themeWord(int level) {
        String s = "";
        if (level >= 1 && level <= 25) s = fieldWords[0];
        if (level >= 26 && level <= 50) s = fogWords[0];
        if (level >= 51 && level <= 75) s = fogWords[1];
        if (level >= 76 && level <= 100) s = fogWords[2];
        if (level >= 101 && level <= 125) s = desertWords[0];
        if (level >= 126 && level <= 150) s = desertWords[1];
        if (level >= 151 && level <= 175) s = desertWords[2];
        if (level >= 176 && level <= 200) s = autumnWords[0];
        if (level >= 201 && level <= 225) s = autumnWords[1];
        if (level >= 226 && level <= 250) s = autumnWords[2];
        if (level >= 251 && level <= 275) s = coastWords[0];
        if (level >= 276 && level <= 300) s = coastWords[1];
        if (level >= 301 && level <= 325) s = coastWords[2];
        if (level >= 326 && level <= 350) s = duskWords[0];
        if (level >= 351 && level <= 375) s = duskWords[1];
        if (level >= 376 && level <= 400) s = duskWords[2];
        if (level >= 401 && level <= 425) s = cityWords[0];
        if (level >= 426 && level <= 450) s = cityWords[1];
        if (level >= 451 && level <= 475) s = cityWords[2];
        if (level >= 476 && level <= 500) s = grassWords[0];
        if (level >= 501 && level <= 525) s = grassWords[1];
        if (level >= 526 && level <= 550) s = grassWords[2];
        if (level >= 551 && level <= 575) s = dragonflyWords[0];
        if (level >= 576 && level <= 600) s = dragonflyWords[1];
        if (level >= 601 && level <= 625) s = dragonflyWords[2];     //ΑΚΟΥΑΡΕΛΑ
        if (level >= 626 && level <= 650) s = moonWords[0];      //ΣΕΛΗΝΗ
        if (level >= 651 && level <= 675) s = moonWords[1];      //ΤΟΥΛΙΠΕΣ
        if (level >= 676 && level <= 700) s = moonWords[2];      //ΠΕΤΑΛΟΥΔΑ
        if (level >= 701 && level <= 725) s = fishingWords[0];    //ΨΑΡΕΜΑ
        if (level >= 726 && level <= 750) s = fishingWords[1];    //ΓΙΟΓΚΑ
        if (level >= 751 && level <= 775) s = fishingWords[2];    //ΚΟΛΙΜΠΡΙ
        if (level >= 776 && level <= 800) s = sealWords[0];    //ΦΩΚΙΑ
        if (level >= 801 && level <= 825) s = sealWords[1];    //ΑΡΚΟΥΔΑ
        if (level >= 826 && level <= 850) s = sealWords[2];    //ΑΛΕΠΟΥ
        if (level >= 851 && level <= 875) s = lemonWords[0];    //ΛΕΜΟΝΙΑ
        if (level >= 876 && level <= 900) s = lemonWords[1];    //ΜΠΑΝΑΝΕΣ
        if (level >= 901 && level <= 925) s = lemonWords[2];    //ΝΑΡΚΙΣΣΟΣ
        if (level >= 926 && level <= 950) s = sailboatWords[0];    //ΙΣΤΙΟΦΟΡΟ
        if (level >= 951 && level <= 975) s = sailboatWords[1];    //ΦΑΡΜΑ
        if (level >= 976 && level <= 1000) s = sailboatWords[2];   //ΠΟΥΛΙΑ
        if (level >= 1001 && level <= 1025) s = leavesWords[0];    //ΦΥΛΛΑ
        if (level >= 1026 && level <= 1050) s = leavesWords[1];    //ΠΙΝΕΛΙΕΣ
        if (level >= 1051 && level <= 1075) s = leavesWords[2];    //ΣΤΡΟΒΙΛΟΣ
        if (level >= 1076 && level <= 1100) s = blueberryWords[0];    //ΜΥΡΤΙΛΑ
        if (level >= 1101 && level <= 1125) s = blueberryWords[1];    //ΜΕΔΟΥΣΑ
        if (level >= 1126 && level <= 1150) s = blueberryWords[2];    //ΟΡΤΑΝΣΙΑ
        return s;
    }


    @Override
    public void onBackPressed() {
        // Unlike GameActivity, back always opens the quit dialog here, with no win check.
        dialogLetsLeave();
    }

    // Dialog asking whether to stop playing
    void dialogLetsLeave() {
        final Dialog confirmQuitDialog = new Dialog(this, R.style.Theme_Dialog);
        confirmQuitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmQuitDialog.setContentView(R.layout.dialog_confirm_quit_esp);
        confirmQuitDialog.setCanceledOnTouchOutside(false);
        confirmQuitDialog.show();
        Button okButton = confirmQuitDialog.findViewById(R.id.buttonOk);
        Button cancelButton = confirmQuitDialog.findViewById(R.id.buttonCancel);
        TextView textView1 = confirmQuitDialog.findViewById(R.id.textview1);
        TextView textView2 = confirmQuitDialog.findViewById(R.id.textview2);
        textView1.setText("PAUSA");
        textView2.setText("¿Quieres dejar de jugar?");

        View.OnClickListener dismissDialogClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the user clicks on the Button,
                //  the Dialog needs to be dismissed
                confirmQuitDialog.dismiss();
            }
        };

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmQuitDialog.dismiss();
                finish();
            }
        });
        // The dialog is shown before its views are looked up and wired. The texts and listeners
        // are set right after show(), in the same call.
        cancelButton.setOnClickListener(dismissDialogClickListener);

        // Making the dialog a specific width, but keeping
        // the same height. Getting the current dialog height::
        int screenWidth, dialogWidth;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        // dialogWidth first takes the display height. The result is half that height, at least 700
        // px, and never wider than the screen. Example: 1080x2400 gives 1200, which max keeps at
        // 1200 and min caps to 1080. A 720x1280 display gives 640, which max raises to 700, and
        // 700 stays under 720.
        dialogWidth = size.y;
        int calculated = dialogWidth / 2;
        dialogWidth = Math.max(calculated, 700);
        dialogWidth = Math.min(dialogWidth, screenWidth);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = confirmQuitDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        window.setLayout(dialogWidth, layoutParams.height);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final InterActivity activity = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.dialog_start_round_esp);
        TextView textView1 = (TextView) findViewById(R.id.textview1);
        TextView textView2 = (TextView) findViewById(R.id.textview2);
        TextView textView3 = (TextView) findViewById(R.id.textview3);
        TextView textView4 = (TextView) findViewById(R.id.textview4);
        TextView textView5 = (TextView) findViewById(R.id.textview5);
        LinearLayout sumLayout = (LinearLayout) findViewById(R.id.sumLayout);
        TextView textView6 = (TextView) findViewById(R.id.textview6);
        TextView textView7 = (TextView) findViewById(R.id.textview7);
        ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
        Handler handler = new Handler();
        // LEVEL_ID is the round just finished; it defaults to 1. It is shown as the round number
        // and saved as the score, and nextLevelId is this value plus one.
        int currentScore = getIntent().getIntExtra("LEVEL_ID", 1);
        int extraWords = getIntent().getIntExtra("EXTRA_WORDS", 0);
        int numOfLetters = getIntent().getIntExtra("NUM_OF_LETTERS", 5);
        // The reward is written as soon as the screen is created, before the player presses start.
        saveReward(numOfLetters, currentScore, extraWords);
        Random rand = new Random();
        // Multiplying before dividing keeps the integer percentage from truncating to zero.
        // Example: 30 unique used words out of a 1200-line list gives 3000 / 1200 = 2.
        // countWordList returns 0 when the file cannot be read, and then this integer division
        // throws ArithmeticException.
        int usedPercent = countUniqueWords(numOfLetters, this) * 100 / countWordList(numOfLetters, this);
        int percent = Math.min(usedPercent, 100);
        int nextLevelId = currentScore + 1;
        textView1.setText("RONDA-" + currentScore);
        textView2.setText("¡BIEN!");
        textView4.setText(numOfLetters + " LETRAS");
        textView5.setText(percent + "%");
        imageView1.setImageResource(R.drawable.coin4);
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/GILSANUB.TTF");
        textView3.setTypeface(myTypeface);
        // The shown gain is extraWords + 1, the same amount saveReward added to the stored coins.
        // The second line below shows the fixed bonus of 1.
        textView3.setText("+" + (extraWords + 1));
        textView3.setVisibility(View.VISIBLE);
        sumLayout.setVisibility(View.VISIBLE);
        textView6.setText("beneficio de palabras extra: " + extraWords);
        textView7.setText("bonificación de resolución: " + 1);
        Button startButton = findViewById(R.id.buttonOk);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, GameActivity.class);
                intent.putExtra("NEXT_LEVEL_ID", nextLevelId);
                intent.putExtra("NUM_OF_LETTERS", numOfLetters);
                activity.startActivity(intent);
                // Finishing here takes this screen off the back stack, so back from the next game
                // does not return to it.
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the options menu empty.
        return true;
    }

    /**
     * Letter counts 6, 7 and 8 pick their own raw resource. Any other value, including an
     * out-of-range one, falls back to the 5-letter list. Every line counts, empty ones included.
     */
    int countWordList(int numOfLetters, Context context) {
        List<String> wordlist = new ArrayList<>();
        try {
            Log.d(RewardTimer.TAG, "ready to read wordlist file...");
            InputStream inputStream;
            if (numOfLetters == 6) {
                inputStream = AssetDecryptor.openDecryptedResource(context, R.raw.esp_w6);
            } else if (numOfLetters == 7) {
                inputStream = AssetDecryptor.openDecryptedResource(context, R.raw.esp_w7);
            } else if (numOfLetters == 8) {
                inputStream = AssetDecryptor.openDecryptedResource(context, R.raw.esp_w8);
            } else {
                inputStream = AssetDecryptor.openDecryptedResource(context, R.raw.esp_w5);
            }
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) break;
                wordlist.add(line);
            }
            inputStream.close();
        } catch (Throwable e) {
            Log.e(RewardTimer.TAG, e.toString());
        }
        return wordlist.size();
    }

    int countUniqueWords(int numOfLetters, Context context) {
        List<String> savedLines = UsageStore.loadUsageLines(context, numOfLetters);
        // Repeated entries in the usage store collapse into one, so a word used several times
        // counts once.
        Set<String> uniqueElements = new HashSet<>(savedLines);
        Log.d(RewardTimer.TAG,"Unique elements: " + uniqueElements);
        return uniqueElements.size();
    }

    void saveReward(int currentLetters, int currentScore, int extraWords) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Coins default to 50 when nothing has been stored yet. Each call adds 1 plus the extra
        // words. Example: 50 stored and extraWords 3 gives 54.
        int coinStore = settings.getInt("esp_coins1", 50);
        SharedPreferences.Editor editor = settings.edit();
        coinStore=coinStore+1+extraWords;
        editor.putInt("esp_coins1", coinStore);
        String scoreKey = "esp_score5";
        // Lengths 6, 7 and 8 get their own score key. Every other length writes to the 5-letter
        // key.
        switch(currentLetters) {
            case 6: scoreKey="esp_score6";
                    break;
            case 7: scoreKey="esp_score7";
                    break;
            case 8: scoreKey="esp_score8";
                    break;
        }
        // The saved score is overwritten with the round just played, not kept as a maximum.
        // apply() writes to disk asynchronously.
        editor.putInt(scoreKey, currentScore);
        editor.apply();
    }


}
