/*
 * Shows the screen between word rounds: it records the finished level, credits coins and sends the
 * player on to the next level. onCreate reads the LEVEL_ID, EXTRA_WORDS and EXPERT_GAME extras and
 * calls saveExpertResult or saveNormalResult. Those methods update the "coins1", "score1" and
 * "lastSolvedExpertLevel" preferences and leave this run's reward in the coinsEarned field for the
 * summary views. The static helpers turn a level from 1 to 1900 into a section title, a word name
 * with a stage number, and a percentage through the section. The start button opens
 * ExpertGameActivity for ids above 10000 and GameActivity otherwise, while back press asks before
 * finishing.
 */
package com.beltatix.lexomageia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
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

public class InterActivity extends AppCompatActivity {
    
    String logTag = AppUtils.logTag;
    
    /**
     * Each title starts with a one-character code and a dot; getProgressPercent switches on that
     * code, and callers drop the first two characters with substring(2). Index 0 is levels 1..25,
     * and each later index k used by getSectionTitle covers the 75 levels starting at 26+75*(k-1).
     */
    static final String[] sectionTitles = {"1.ΑΡΧΑΡΙΟΣ", "2.ΜΑΘΗΤΕΥΟΜΕΝΟΣ", "3.ΑΣΚΟΥΜΕΝΟΣ", "4.ΤΑΛΑΝΤΟΥΧΟΣ", "5.ΕΠΑΓΓΕΛΜΑΤΙΑΣ", "6.ΣΠΕΣΙΑΛΙΣΤΑΣ", "7.ΕΞΠΕΡ", 
    "8.ΑΥΘΕΝΤΙΑ", "9.ΜΑΣΤΕΡ", "a.ΓΚΟΥΡΟΥ", "b.ΙΔΙΟΦΥΪΑ", "c.ΗΡΩΑΣ", 
    "d.ΥΠΕΡΗΡΩΑΣ", "e.ΠΡΩΤΑΘΛΗΤΗΣ", "f.ΕΛΙΤ", "g.ΘΡΥΛΟΣ", "h.ΚΟΡΥΦΑΙΟΣ", "i.ΑΛΥΓΙΣΤΟΣ", "j.ΕΚΛΕΚΤΟΣ", 
    "k.ΗΓΕΤΗΣ", "l.ΑΝΙΚΗΤΟΣ", "m.ΑΤΡΟΜΗΤΟΣ", "n.ΤΕΤΡΑΠΕΡΑΤΟΣ", "o.ΕΠΙΜΟΝΟΣ", "p.ΠΑΝΣΟΦΟΣ", "q.ΤΙΤΑΝΙΟΣ", 
    "ΟΛΥΜΠΙΟΣ ΦΩΣΤΗΡΑΣ ΤΖΕΝΤΑΪ ΗΜΙΘΕΟΣ"};
    
    /**
     * Each entry names one band of 25 levels. wordSet1 has one entry for levels 1..25, and each
     * later set has three entries that together cover the 75 levels of the matching section title.
     * The "n." prefix is removed with substring(2) before display.
     */
    static final String[] wordSet1={"1.ΑΓΡΟΣ"};
    static final String[] wordSet2={"1.ΟΜΙΧΛΗ", "2.ΕΡΩΔΙΟΣ", "3.ΟΡΙΖΟΝΤΑΣ"};
    static final String[] wordSet3={"1.ΕΡΗΜΟΣ","2.ΕΛΑΦΙ","3.ΑΜΜΟΣ"};
    static final String[] wordSet4={"1.ΦΘΙΝΟΠΩΡΟ","2.ΗΛΙΟΒΑΣΙΛΕΜΑ","3.ΣΤΑΧΥΑ"};
    static final String[] wordSet5={"1.ΑΚΤΗ","2.ΔΕΛΦΙΝΙ","3.ΠΙΚΡΑΛΙΔΑ"};
    static final String[] wordSet6={"1.ΣΟΥΡΟΥΠΟ","2.ΑΕΡΟΣΚΑΦΟΣ","3.ΑΝΕΜΟΜΥΛΟΣ"};
    static final String[] wordSet7={"1.ΟΥΡΑΝΟΞΥΣΤΕΣ","2.ΣΕΛΑΣ","3.ΓΑΛΑΞΙΑΣ"};
    static final String[] wordSet8={"1.ΓΡΑΣΙΔΙ","2.ΜΠΑΜΠΟΥ","3.ΣΤΑΦΥΛΙΑ"};
    static final String[] wordSet9={"1.ΛΙΒΕΛΟΥΛΑ", "2.ΦΛΑΜΙΝΓΚΟ", "3.ΑΚΟΥΑΡΕΛΑ"};
    static final String[] wordSet10={"1.ΣΕΛΗΝΗ", "2.ΤΟΥΛΙΠΕΣ", "3.ΠΕΤΑΛΟΥΔΑ"};
    static final String[] wordSet11={"1.ΨΑΡΕΜΑ", "2.ΓΙΟΓΚΑ", "3.ΚΟΛΙΜΠΡΙ"};
    static final String[] wordSet12={"1.ΦΩΚΙΑ", "2.ΑΡΚΟΥΔΑ", "3.ΑΛΕΠΟΥ"};
    static final String[] wordSet13={"1.ΛΕΜΟΝΙΑ", "2.ΜΠΑΝΑΝΕΣ", "3.ΝΑΡΚΙΣΣΟΣ"};
    static final String[] wordSet14={"1.ΙΣΤΙΟΦΟΡΟ", "2.ΦΑΡΜΑ", "3.ΠΟΥΛΙΑ"};
    static final String[] wordSet15={"1.ΦΥΛΛΑ", "2.ΠΙΝΕΛΙΕΣ", "3.ΣΤΡΟΒΙΛΟΣ"};
    static final String[] wordSet16={"1.ΜΥΡΤΙΛΑ", "2.ΜΕΔΟΥΣΑ", "3.ΟΡΤΑΝΣΙΑ"};
    static final String[] wordSet17={"1.ΔΥΤΗΣ", "2.ΑΣΤΡΟΝΑΥΤΗΣ", "3.ΙΠΠΟΤΗΣ"};
    static final String[] wordSet18={"1.ΚΟΛΟΚΥΘΑ", "2.ΑΝΘΟΔΟΧΕΙΟ", "3.ΚΕΡΜΑΤΑ"};
    static final String[] wordSet19={"1.ΟΒΕΛΙΣΚΟΙ", "2.ΛΟΦΟΣΕΙΡΑ", "3.ΚΥΚΝΟΣ"};
    static final String[] wordSet20={"1.ΥΦΑΛΟΣ", "2.ΦΑΡΟΣ", "3.ΛΩΤΟΣ"};
    static final String[] wordSet21={"1.ΣΑΥΡΑ", "2.ΦΤΕΡΗ", "3.ΧΕΙΜΑΡΡΟΣ"};
    static final String[] wordSet22={"1.ΚΟΠΕΛΑ", "2.ΤΡΑΜ", "3.ΜΕΓΑΡΟ"};
    static final String[] wordSet23={"1.ΒΙΟΛΕΤΙ", "2.ΛΑΧΑΝΙ", "3.ΠΟΡΤΟΚΑΛΙ"};
    static final String[] wordSet24={"1.ΡΕΜΑΤΙΑ", "2.ΒΕΛΑΝΙΔΙΕΣ", "3.ΜΑΝΤΗΣ"};
    static final String[] wordSet25={"1.ΓΛΑΡΟΙ", "2.ΦΙΟΡΔ", "3.ΒΑΡΚΑ"};
    static final String[] wordSet26={"1.ΑΛΟΓΑ", "2.ΧΕΛΩΝΑ", "3.ΦΡΑΤΕΡΚΟΥΛΑ"};
    
    /**
     * Written by saveExpertResult or saveNormalResult and read by onCreate for the coin summary;
     * it stays 0 when saveNormalResult finds the level already solved.
     */
    int coinsEarned=0;
    
    /**
     * Position of a level inside its 25-level band, from 1 to 25: level 1 gives 1, level 26 gives
     * (25%25)+1=1, and level 50 gives 24+1=25.
     */
    static int toStageLevel(int level){
        return ((level-1) % 25) +1;
    }
    
    /**
     * The ranges do not overlap, so at most one branch assigns the title; a level below 1 or above
     * 1900 returns the empty string.
     */
    static String getSectionTitle(int level){
        String title="";
        
        if (level >=1 && level <= 25) 
            title=sectionTitles[0];
        if(level >=26 && level <= 100)
                title=sectionTitles[1];
        if(level >=101 && level <= 175)
                title=sectionTitles[2];
        if(level >=176 && level <= 250)
                title=sectionTitles[3];
        if(level >=251 && level <= 325)
                title=sectionTitles[4];
        if(level >=326 && level <= 400)
                title=sectionTitles[5];
        if(level >=401 && level <= 475)
                title=sectionTitles[6];
        if(level >=476 && level <= 550)
                title=sectionTitles[7];
        if(level >=551 && level <= 625)
                title=sectionTitles[8];
        if(level >=626 && level <= 700)
                title=sectionTitles[9];
        if(level >=701 && level <= 775)
                title=sectionTitles[10];
        if(level >=776 && level <= 850)
                title=sectionTitles[11];
        if(level >=851 && level <= 925)
                title=sectionTitles[12];
        if(level >=926 && level <= 1000)
                title=sectionTitles[13];
        if(level >=1001 && level <= 1075)
                title=sectionTitles[14];
        if(level >=1076 && level <= 1150)
                title=sectionTitles[15];
        if(level >=1151 && level <= 1225)
                title=sectionTitles[16];
        if(level >=1226 && level <= 1300)
                title=sectionTitles[17];
        if(level >=1301 && level <= 1375)
                title=sectionTitles[18];
        if(level >=1376 && level <= 1450)
                title=sectionTitles[19];
        if(level >=1451 && level <= 1525)
                title=sectionTitles[20];
        if(level >=1526 && level <= 1600)
                title=sectionTitles[21];
        if(level >=1601 && level <= 1675)
                title=sectionTitles[22];
        if(level >=1676 && level <= 1750)
                title=sectionTitles[23];
        if(level >=1751 && level <= 1825)
                title=sectionTitles[24];
        if(level >=1826 && level <= 1900)
                title=sectionTitles[25];
        
        return title;
    }
    
    /**
     * Picks the word for the 25-level band holding the level, e.g. level 60 falls in 51..75 and
     * returns wordSet2[1], "2.ΕΡΩΔΙΟΣ". Outside 1..1900 it returns the empty string, which the
     * substring(2) call in onCreate cannot cut.
     */
    static String getWordForLevel(int level){
        String title="";
        
        if (level >=1 && level <= 25) 
            title=wordSet1[0];
        if(level >=26 && level <= 50)
                title=wordSet2[0];
        if(level >=51 && level <= 75)
                title=wordSet2[1];
        if(level >=76 && level <= 100)
                title=wordSet2[2];
        if(level >=101 && level <= 125)
                title=wordSet3[0];
        if(level >=126 && level <= 150)
                title=wordSet3[1];
        if(level >=151 && level <= 175)
                title=wordSet3[2];
        if(level >=176 && level <= 200)
                title=wordSet4[0];
        if(level >=201 && level <= 225)
                title=wordSet4[1];
        if(level >=226 && level <= 250)
                title=wordSet4[2];
        if(level >=251 && level <= 275)
                title=wordSet5[0];
        if(level >=276 && level <= 300)
                title=wordSet5[1];
        if(level >=301 && level <= 325)
                title=wordSet5[2];
        if(level >=326 && level <= 350)
                title=wordSet6[0];
        if(level >=351 && level <= 375)
                title=wordSet6[1];
        if(level >=376 && level <= 400)
                title=wordSet6[2];
        if(level >=401 && level <= 425)
                title=wordSet7[0];
        if(level >=426 && level <= 450)
                title=wordSet7[1];
        if(level >=451 && level <= 475)
                title=wordSet7[2];
        if(level >=476 && level <= 500)
                title=wordSet8[0];
        if(level >=501 && level <= 525)
                title=wordSet8[1];
        if(level >=526 && level <= 550)
                title=wordSet8[2];
        if(level >=551 && level <= 575)
                title=wordSet9[0];
        if(level >=576 && level <= 600)
                title=wordSet9[1];
        if(level >=601 && level <= 625)
                title=wordSet9[2];
        if(level >=626 && level <= 650)
                title=wordSet10[0];
        if(level >=651 && level <= 675)
                title=wordSet10[1];
        if(level >=676 && level <= 700)
                title=wordSet10[2];
        if(level >=701 && level <= 725)
                title=wordSet11[0];
        if(level >=726 && level <= 750)
                title=wordSet11[1];
        if(level >=751 && level <= 775)
                title=wordSet11[2];
        if(level >=776 && level <= 800)
                title=wordSet12[0];
        if(level >=801 && level <= 825)
                title=wordSet12[1];
        if(level >=826 && level <= 850)
                title=wordSet12[2];
        if(level >=851 && level <= 875)
                title=wordSet13[0];
        if(level >=876 && level <= 900)
                title=wordSet13[1];
        if(level >=901 && level <= 925)
                title=wordSet13[2];
        if(level >=926 && level <= 950)
                title=wordSet14[0];
        if(level >=951 && level <= 975)
                title=wordSet14[1];
        if(level >=976 && level <= 1000)
                title=wordSet14[2];
        if(level >=1001 && level <= 1025)
                title=wordSet15[0];
        if(level >=1026 && level <= 1050)
                title=wordSet15[1];
        if(level >=1051 && level <= 1075)
                title=wordSet15[2];
        if(level >=1076 && level <= 1100)
                title=wordSet16[0];
        if(level >=1101 && level <= 1125)
                title=wordSet16[1];
        if(level >=1126 && level <= 1150)
                title=wordSet16[2];
        if(level >=1151 && level <= 1175)
                title=wordSet17[0];
        if(level >=1176 && level <= 1200)
                title=wordSet17[1];
        if(level >=1201 && level <= 1225)
                title=wordSet17[2];
        if(level >=1226 && level <= 1250)
                title=wordSet18[0];
        if(level >=1251 && level <= 1275)
                title=wordSet18[1];
        if(level >=1276 && level <= 1300)
                title=wordSet18[2];
        if(level >=1301 && level <= 1325)
                title=wordSet19[0];
        if(level >=1326 && level <= 1350)
                title=wordSet19[1];
        if(level >=1351 && level <= 1375)
                title=wordSet19[2];
        if(level >=1376 && level <= 1400)
                title=wordSet20[0];
        if(level >=1401 && level <= 1425)
                title=wordSet20[1];
        if(level >=1426 && level <= 1450)
                title=wordSet20[2];
        if(level >=1451 && level <= 1475)
                title=wordSet21[0];
        if(level >=1476 && level <= 1500)
                title=wordSet21[1];
        if(level >=1501 && level <= 1525)
                title=wordSet21[2];
        if(level >=1526 && level <= 1550)
                title=wordSet22[0];
        if(level >=1551 && level <= 1575)
                title=wordSet22[1];
        if(level >=1576 && level <= 1600)
                title=wordSet22[2];
        if(level >=1601 && level <= 1625)
                title=wordSet23[0];
        if(level >=1626 && level <= 1650)
                title=wordSet23[1];
        if(level >=1651 && level <= 1675)
                title=wordSet23[2];
        if(level >=1676 && level <= 1700)
                title=wordSet24[0];
        if(level >=1701 && level <= 1725)
                title=wordSet24[1];
        if(level >=1726 && level <= 1750)
                title=wordSet24[2];
        if(level >=1751 && level <= 1775)
                title=wordSet25[0];
        if(level >=1776 && level <= 1800)
                title=wordSet25[1];
        if(level >=1801 && level <= 1825)
                title=wordSet25[2];
        if(level >=1826 && level <= 1850)
                title=wordSet26[0];
        if(level >=1851 && level <= 1875)
                title=wordSet26[1];
        if(level >=1876 && level <= 1900)
                title=wordSet26[2];
        
        return title;
    }
    
    /**
     * The level must lie in 1..1900: otherwise getSectionTitle returns "" and charAt(0) throws
     * StringIndexOutOfBoundsException.
     */
    static int getProgressPercent(int level){
        String sectionTitle=getSectionTitle(level);
        
        int sectionNumber=0;
        // Maps the title's code character back to its 1-based section number, 1..26.
        switch(sectionTitle.charAt(0)){
            case '1': sectionNumber=1; break;
            case '2': sectionNumber=2; break;
            case '3': sectionNumber=3; break;
            case '4': sectionNumber=4; break;
            case '5': sectionNumber=5; break;
            case '6': sectionNumber=6; break;
            case '7': sectionNumber=7; break;
            case '8': sectionNumber=8; break;
            case '9': sectionNumber=9; break;
            case 'a': sectionNumber=10; break;
            case 'b': sectionNumber=11; break;
            case 'c': sectionNumber=12; break;
            case 'd': sectionNumber=13; break;
            case 'e': sectionNumber=14; break;
            case 'f': sectionNumber=15; break;
            case 'g': sectionNumber=16; break;
            case 'h': sectionNumber=17; break;
            case 'i': sectionNumber=18; break;
            case 'j': sectionNumber=19; break;
            case 'k': sectionNumber=20; break;
            case 'l': sectionNumber=21; break;
            case 'm': sectionNumber=22; break;
            case 'n': sectionNumber=23; break;
            case 'o': sectionNumber=24; break;
            case 'p': sectionNumber=25; break;
            case 'q': sectionNumber=26; break;
        }
        // The first section covers levels 1..25 and every later section covers 75. For example,
        // level 26 (sectionNumber=2) gives 1, level 101 (sectionNumber=3) gives 76-75=1, and level 1900 (sectionNumber=26) gives
        // 1875-24*75=75.
        int progressInCategory = (level<=25) ?  level : (level-25)-((sectionNumber-2)*(3*25));
        // Integer division truncates: level 13 gives 13*100/25=52, level 50 (sectionNumber 2)
        // gives 25*100/75=33, and the last level of any section gives 100.
        int percentage = progressInCategory * 100 / ((level<=25) ? 25 : (3*25));
        return percentage;
    }
    
    
    @Override
    public void onBackPressed() {
        
        // Confirm-quit dialog; the Ok button finishes this activity and Cancel only closes the
        // dialog.
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_quit);
        // A touch outside the dialog does not close it, so the choice comes from the buttons or
        // the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        
        Button dialogButtonOk = (Button) dialog.findViewById(R.id.buttonOk);
        Button dialogButtonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
        
        TextView textview1=(TextView)dialog.findViewById(R.id.textview1);
        TextView textview2=(TextView)dialog.findViewById(R.id.textview2);
        
        textview1.setText("ΔΙΑΚΟΠΗ");
        textview2.setText("θέλετε να σταματήσετε το παιχνίδι;");

        View.OnClickListener buttonCancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    dialog.dismiss();
                    
            }
        };

        dialogButtonOk.setOnClickListener(new View.OnClickListener() {
 
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before finish() so it is not left attached to a
                // finishing activity.
                dialog.dismiss();
                
                finish();

            }
        });
  
        dialogButtonCancel.setOnClickListener(buttonCancelListener);
        
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        // Width is half the screen height but at least 700 pixels, capped at the screen width: a
        // 1080x1920 screen gives min(max(960,700),1080)=960, and a 720x1280 screen gives
        // min(max(640,700),720)=700.
        int dialogWidth = Math.min(Math.max(screenHeight/2,700),screenWidth);
        
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        // The height is taken from the window's current attributes, so only the width changes.
        int dialogHeight = lp.height;
        window.setLayout(dialogWidth, dialogHeight);
    }
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "InterActivity - inside onCreate()");
  
  // Hides the status bar while this screen is shown.
  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                       WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Lets the volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        setContentView(R.layout.dialog_start_round);
        
        TextView textview1=(TextView)findViewById(R.id.textview1);
        TextView textview2=(TextView)findViewById(R.id.textview2);
        TextView textview3=(TextView)findViewById(R.id.textview3);
        TextView textview4=(TextView)findViewById(R.id.textview4);
        TextView textview5=(TextView)findViewById(R.id.textview5);
        LinearLayout sumLayout = (LinearLayout)findViewById(R.id.sumLayout);
        TextView textview6=(TextView)findViewById(R.id.textview6);
        TextView textview7=(TextView)findViewById(R.id.textview7);
        ImageView imageView1 = (ImageView)findViewById(R.id.imageView1);

        boolean coinsAwarded = false;
        // Level 1 and zero extra words are used when the launching intent omits the extras.
        int levelId = getIntent().getIntExtra("LEVEL_ID", 1);
        int extraWords = getIntent().getIntExtra("EXTRA_WORDS", 0);
        boolean expertGame=getIntent().getBooleanExtra("EXPERT_GAME", false);
        
        // The result is saved before "score1" is read below; apply() updates the in-memory
        // preferences at once, so lastSolvedLevel already includes this level.
        if(expertGame){
            coinsAwarded = saveExpertResult(levelId, extraWords);
        }else{
            coinsAwarded = saveNormalResult(levelId, extraWords);
        }
        
        SharedPreferences mySharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to 1 here, while saveNormalResult reads the same key with a default of 0.
        int lastSolvedLevel =mySharedPrefs.getInt("score1",1);
        
        
        Log.d(logTag, "lastSolvedLevel: "+lastSolvedLevel);
        int nextLevelId;
        
        // While normal levels remain unsolved, play moves to the next normal level and wraps 1900
        // to 1; for example levelId 1899 gives 1900. Once "score1" reaches 1900, or in expert
        // play, the id simply goes up by one, e.g. 10005 gives 10006 and a replayed level 500
        // gives 501.
        if ( (lastSolvedLevel < 1900) && !(expertGame)) {
            nextLevelId = (levelId % 1900)+1;
        }else{
            if ( (levelId) != 1900) {
                nextLevelId = levelId+1;
            }else{
                // Finishing level 1900 continues from the last saved expert level, or from 10001
                // when none is stored, since the default 10000 is incremented.
                nextLevelId=mySharedPrefs.getInt("lastSolvedExpertLevel",10000);
                nextLevelId++;
            }
        }
        // Copied into a final local so the click listener below can read it.
        final int targetLevelId = nextLevelId;

        if(expertGame){
            // Expert ids are shown relative to 10000, e.g. 10003 shows 3. The section line is
            // fixed at level 1900, which gives the last titled section and 100%.
            textview1.setText("ΠΕΡΙΠΛΑΝΗΣΗ-"+(levelId-10000));
            textview2.setText("ΟΛΟΚΛΗΡΩΘΗΚΕ!");
            textview4.setText(getSectionTitle(1900).substring(2)); 
            textview5.setText(getProgressPercent(1900)+"%"); 
        }else{
            // Shows the word for the played level with its stage, e.g. level 27 gives "ΟΜΙΧΛΗ-2".
            // The section and percentage come from lastSolvedLevel, so a replay still shows
            // overall progress.
            textview1.setText(getWordForLevel(levelId).substring(2)+"-"+toStageLevel(levelId));
            textview2.setText("ΟΛΟΚΛΗΡΩΘΗΚΕ!");
            textview4.setText(getSectionTitle(lastSolvedLevel).substring(2)); 
            textview5.setText(getProgressPercent(lastSolvedLevel)+"%");
        }

        // The coin summary is shown only when this run earned coins. A replayed normal level
        // leaves coinsAwarded false and the views unchanged.
        if(coinsAwarded==true){
            imageView1.setImageResource(R.drawable.coin4);
            textview3.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/GILSANUB.TTF"));
            textview3.setText("+"+coinsEarned);
            textview3.setVisibility(View.VISIBLE);
            sumLayout.setVisibility(View.VISIBLE);
            textview6.setText("κέρδος έξτρα λέξεων: "+extraWords);
            // The completion bonus is coinsEarned minus the extra-word coins, e.g. level 50 with 3
            // extra words earns 18 and shows a bonus of 15.
            textview7.setText("μπόνους επίλυσης: "+(coinsEarned-extraWords));
        }
    
        // Get reference to start Button
        final Button startButton = (Button)findViewById(R.id.buttonOk);
        // The activity is captured as a Context for building the Intent inside the anonymous
        // listener.
        final Context context = this;

        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent i;
                
              // Ids above 10000 are expert levels and open ExpertGameActivity; all others open
              // GameActivity.
              if(targetLevelId > 10000){
                i = new Intent(context, ExpertGameActivity.class);
              }else{
                i = new Intent(context, GameActivity.class);
              }
              Log.d(logTag, "InterActivity - nextLevelId="+targetLevelId);
              i.putExtra("LEVEL_ID", targetLevelId);
              context.startActivity(i);
              // Finishing here keeps this screen off the back stack once the next level starts.
              finish();
            }
        });
        
    }
    
    @Override
  public boolean onCreateOptionsMenu(Menu menu) {
   
          // Returns true without adding any items.
          return true;
  }
 
 
    
    @Override
 protected void onResume() {
      super.onResume();
      Log.d(AppUtils.logTag, "InterActivity onResume");
 }
 
 
    
    /**
     * Expert results are saved on every completion, even a replay: "lastSolvedExpertLevel" becomes
     * levelId and the player gains extraWords+1 coins on top of the stored count, which defaults
     * to 50. Always returns true, so the coin summary is always shown for expert games.
     */
    boolean saveExpertResult(int levelId, int extraWords){
        SharedPreferences mySharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        int coins = mySharedPrefs.getInt("coins1",50);
        coinsEarned=(extraWords+1);//some coins for completing this level
        coins+=coinsEarned;
        
        SharedPreferences.Editor editor = mySharedPrefs.edit();
        editor.putInt("lastSolvedExpertLevel", levelId);
        editor.putInt("coins1", coins);
        
        editor.apply();
        
        return true;
    }
    
    /**
     * Awards coins only when levelId is beyond the highest normal level saved in "score1" (0 when
     * unset), then stores levelId as the new best. Returns whether coins were awarded.
     */
    boolean saveNormalResult(int levelId, int extraWords){
        int score =0;
        SharedPreferences mySharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        score =mySharedPrefs.getInt("score1",0);
        int coins = mySharedPrefs.getInt("coins1",50);
        
        if(levelId>score){
            // The last level of each 25-level band earns 15 plus the extra words, any other level
            // 1 plus them: level 25 with 2 extra words gives 17, and level 26 with 2 gives 3.
            coinsEarned=(levelId%25==0) ? (extraWords+15) : (extraWords+1);//some coins for completing a section bonus OR some coins for completing this level
            coins+=coinsEarned;
            
            SharedPreferences.Editor editor = mySharedPrefs.edit();
            editor.putInt("score1", levelId);
            editor.putInt("coins1", coins);

            editor.apply();
            return true;
        }
        
        // A replayed or earlier level changes no preferences and leaves coinsEarned at 0.
        return false;
    }

}
