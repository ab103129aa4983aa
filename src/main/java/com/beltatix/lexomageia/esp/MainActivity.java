/*
 * Runs the Spanish-language start screen. It sizes the title and buttons from the screen, gathers
 * ad consent through the User Messaging Platform, and only then enables the four level buttons and
 * starts banner and rewarded ads. Consent passes from requestConsentInfo through the form
 * callbacks into onConsentResolved, which hands a mode to initAds. That mode is kept in
 * RewardTimer.npaMode, and every later ad call checks it. Progress and coins live in the default
 * SharedPreferences under esp_ keys, which the level buttons, the bonus dialog, the rewarded ad
 * and the saved-game sync all read or write. The sync path signs in with Google and shows the Play
 * Games snapshot picker, then either copies a chosen snapshot's score and coins into preferences
 * or writes a new snapshot through SnapshotCoordinator.
 */
package com.beltatix.lexomageia.esp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.beltatix.lexomageia.InitActivity;
import com.beltatix.lexomageia.R;
import com.beltatix.lexomageia.SnapshotCoordinator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    /**
     * The same tag the other methods use through RewardTimer.TAG directly; PrivacyOptionsRunnable
     * reads it from here.
     */
    final String logTag = RewardTimer.TAG;

    /**
     * Mirrors the esp_rate_enabled preference. While true, the bonus button offers the rating
     * gift; once false, it offers the rewarded video. Rating the app or loading a snapshot clears
     * it.
     */
    boolean rateEnabled;
    Context context;
    Random random = new Random();
    /**
     * Posts the 100 ms delayed reveal of the bonus dialog's buttons; consent retries use
     * delayHandler instead.
     */
    Handler handler = new Handler();
    Button level5Button, level6Button, level7Button, level8Button, bonusButton;
    /**
     * Width in pixels for every dialog and the base for all title and button sizes; computed once
     * in onCreate.
     */
    int dialogWidth;
    private SharedPreferences prefs;
    private AdView adView;
    /**
     * Holds a loaded rewarded ad until it is shown. Null means none is ready, which loadRewardedAd
     * treats as leave to request one.
     */
    private RewardedAd rewardedAd;
    /**
     * Assigned in requestConsentInfo before any consent callback can run, so onConsentResolved,
     * isConsentValid's caller and showPrivacyOptionsForm read it without a null check.
     */
    private ConsentInformation consentInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata")) // enable saved games
                .build();

        // syncClick launches this client's sign-in intent, and onActivityResult receives the
        // account.
        signInClient = GoogleSignIn.getClient(this, signInOptions);


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_main_esp);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Defaults to true, so a fresh install offers the rating gift before the video bonus.
        rateEnabled = prefs.getBoolean("esp_rate_enabled", true);


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenW = size.x;
        int screenH = size.y;

        // Example: a 1080x2340 screen gives minW = max(1170, 700) = 1170, then dialogWidth =
        // min(1170, 1080) = 1080. A 720x1280 screen gives max(640, 700) = 700, then min(700, 720)
        // = 700. The width never exceeds the screen width.
        int minW = Math.max(screenH / 2, 700);

        dialogWidth = Math.min(minW, screenW);

        Log.d(logTag, "screenW= " + screenW);
        Log.d(logTag, "screenH= " + screenH);
        Log.d(logTag, "v_screenW= " + dialogWidth);

        int dimW = screenW;
        int dimH = screenH;

        Bitmap decodedBackground = WordSearchView.decodeScaledBitmap(getResources(), R.drawable.esp_bg, dimW, dimH);
        // extractThumbnail scales and center-crops the decoded bitmap to exactly the screen size,
        // so the window background keeps its aspect ratio instead of stretching.
        Bitmap result = ThumbnailUtils.extractThumbnail(decodedBackground, dimW, dimH);
        getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), result));

        ImageView imageTitle = (ImageView) findViewById(R.id.imageView1);
        // The title takes 70% of dialogWidth, with bottom padding of one twenty-fifth of the
        // screen height.
        imageTitle.getLayoutParams().width = (int) (dialogWidth * 0.7f);
        imageTitle.setPadding(0, 0, 0, dimH / 25);

        imageTitle.requestLayout();

        // Level buttons start disabled, and only onConsentResolved enables them, so no game starts
        // before consent is settled. With dialogWidth 1080, each is 648 px wide and 129 px high
        // (129.6 truncated), with 64.8 px text and a bottom margin of screen height / 50.
        level5Button = (Button) findViewById(R.id.button5L);
        level5Button.setEnabled(false);
        level5Button.getLayoutParams().width = (int) (dialogWidth * 0.6f);
        level5Button.getLayoutParams().height = (int) (dialogWidth * 0.6f / 5f);
        level5Button.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogWidth * 0.6f / 10f);
        applyMargins(level5Button, 0, 0, 0, dimH / 50);
        level5Button.requestLayout();

        level6Button = (Button) findViewById(R.id.button6L);
        level6Button.setEnabled(false);
        level6Button.getLayoutParams().width = (int) (dialogWidth * 0.6f);
        level6Button.getLayoutParams().height = (int) (dialogWidth * 0.6f / 5f);
        level6Button.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogWidth * 0.6f / 10f);
        applyMargins(level6Button, 0, 0, 0, dimH / 50);
        level6Button.requestLayout();

        level7Button = (Button) findViewById(R.id.button7L);
        level7Button.setEnabled(false);
        level7Button.getLayoutParams().width = (int) (dialogWidth * 0.6f);
        level7Button.getLayoutParams().height = (int) (dialogWidth * 0.6f / 5f);
        level7Button.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogWidth * 0.6f / 10f);
        applyMargins(level7Button, 0, 0, 0, dimH / 50);
        level7Button.requestLayout();

        level8Button = (Button) findViewById(R.id.button8L);
        level8Button.setEnabled(false);
        level8Button.getLayoutParams().width = (int) (dialogWidth * 0.6f);
        level8Button.getLayoutParams().height = (int) (dialogWidth * 0.6f / 5f);
        level8Button.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogWidth * 0.6f / 10f);
        applyMargins(level8Button, 0, 0, 0, dimH / 50);
        level8Button.requestLayout();

        // Menu buttons use 50% of dialogWidth: at 1080 that gives 540 px wide, 108 px high and 54
        // px text.
        Button syncButton = (Button) findViewById(R.id.button2);
        syncButton.getLayoutParams().width = (int) (dialogWidth * 0.5f);
        syncButton.getLayoutParams().height = (int) (dialogWidth * 0.5f / 5f);
        syncButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogWidth * 0.5f / 10f);
        applyMargins(syncButton, 0, 0, 0, dimH / 50);
        syncButton.requestLayout();

        Button languageButton = (Button) findViewById(R.id.button3);
        languageButton.getLayoutParams().width = (int) (dialogWidth * 0.5f);
        languageButton.getLayoutParams().height = (int) (dialogWidth * 0.5f / 5f);
        languageButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogWidth * 0.5f / 10f);
        applyMargins(languageButton, 0, 0, 0, dimH / 50);
        languageButton.requestLayout();

        // The language switch is offered only when the device locale is not Spanish.
        boolean notSpanish = !(getResources().getConfiguration().locale.getLanguage().equals("es"));
        if (notSpanish) {
            languageButton.setVisibility(View.VISIBLE);
        }
        else {
            languageButton.setVisibility(View.GONE);
        }

        Button settingsButton = (Button) findViewById(R.id.button4);
        settingsButton.getLayoutParams().width = (int) (dialogWidth * 0.5f);
        settingsButton.getLayoutParams().height = (int) (dialogWidth * 0.5f / 5f);
        settingsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogWidth * 0.5f / 10f);
        applyMargins(settingsButton, 0, 0, 0, dimH / 50);
        settingsButton.requestLayout();

        bonusButton = (Button) findViewById(R.id.bonusButton);
        // Stays invisible until updateRewardButton sets its visibility and final text after the
        // first rewarded-ad check.
        bonusButton.setVisibility(View.INVISIBLE);
        bonusButton.getLayoutParams().width = (int) (dialogWidth * 0.5f);
        bonusButton.getLayoutParams().height = (int) (dialogWidth * 0.5f / 5f);
        bonusButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogWidth * 0.5f / 10f);
        applyMargins(bonusButton, 0, 0, 0, dimH / 50);
        if (rateEnabled) {
            bonusButton.setText("REGALO +50");
        }
        bonusButton.requestLayout();

        adView = findViewById(R.id.adView1_abrapalabra);

        // Ads stay off until consent is resolved. onResume runs after onCreate, so its
        // loadRewardedAd sees -1 and keeps the bonus button hidden until initAds stores a real
        // mode.
        RewardTimer.npaMode = -1;
        requestConsentInfo();

    }

    /**
     * Decides whether the level buttons are enabled and whether ads start. When
     * consentInformation.canRequestAds() is false, the game continues with ads off (-1). When it is true, the
     * game continues with ads on (0) if consent is valid, gathering failed, or
     * consentInformation.getPrivacyOptionsRequirementStatus() is not REQUIRED. Otherwise the buttons stay disabled and initAds is
     * not reached.
     */
    void onConsentResolved(boolean consentGatheringFailed) {
        int npaMode;

        Log.d(logTag, "consentInformation.getConsentStatus()=" + consentInformation.getConsentStatus());

        // Passing true for consentGatheringFailed lets the game continue whenever ads can be
        // requested. Callers do this after a failed consent update, a form error, or a
        // NOT_REQUIRED or UNKNOWN privacy status.
        if (consentInformation.canRequestAds()) {
            Log.d(logTag, "consentInformation.canRequestAds()=true");
            Log.d(logTag, "validConsent()=" + isConsentValid());
            Log.d(logTag, "consentGatheringFailed=" + consentGatheringFailed);
            if (isConsentValid() || consentGatheringFailed || (consentInformation.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED)) {
                Log.d(logTag, "continue game");
                npaMode = 0;
                level5Button.setEnabled(true);
                level6Button.setEnabled(true);
                level7Button.setEnabled(true);
                level8Button.setEnabled(true);
            } else {
                // No valid consent: keep the buttons disabled and show the privacy options form again.
                Log.d(logTag, "stop game");
                Toast.makeText(this, R.string.invalidConsent, Toast.LENGTH_LONG).show();
                // The privacy form's dismissal calls onConsentResolved again. The cycle repeats
                // until consent becomes valid, the form reports an error, the status stops being
                // REQUIRED, or ads can no longer be requested.
                delayHandler.postDelayed(new Runnable() {
                    public void run() {
                        Log.d(logTag, "calling showPrivacyOptionsForm1()");
                        MainActivity.this.showPrivacyOptionsForm();
                    }
                }, 800);
                return;
            }
        } else {
            Log.d(logTag, "consentInformation.canRequestAds()=false");
            Log.d(logTag, "continue game");
            npaMode = -1;
            level5Button.setEnabled(true);
            level6Button.setEnabled(true);
            level7Button.setEnabled(true);
            level8Button.setEnabled(true);
        }


        // Reached only on the two continue paths, with mode 0 or -1.
        initAds(npaMode);
    }


    /**
     * Stores the mode in RewardTimer.npaMode, which loadRewardedAd and showRewardAd read.
     * Below 0 means no ads at all, 1 adds npa=1 to every ad request, and other values send
     * requests without it. This must run before loadRewardedAd so the rewarded request sees the
     * current mode.
     */
    private void initAds(int npaMode) {
        RewardTimer.npaMode = npaMode;
        // Returning here leaves MobileAds uninitialized and the banner unloaded; loadRewardedAd
        // and showRewardAd make the same check.
        if (npaMode < 0) {
            Log.d(RewardTimer.TAG, "no consent and will not init ads!");
            return;
        }
        Log.d(RewardTimer.TAG, "initializing admob with npa: " + RewardTimer.npaMode);
        OnInitializationCompleteListener listener = new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
                Log.d(RewardTimer.TAG, "initialized admob with status: " + status);
            }
        };

        // Initialization runs in the background and its listener only logs. The banner and
        // rewarded loads below are issued without waiting for it.
        MobileAds.initialize(context, listener);


        // update the RequestConfiguration
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList("6F74DDA351ED93D8764BFFAC3EEBF72C", "11BAE8C1680A963D78494815381D21DA"))
                .build();

        MobileAds.setRequestConfiguration(requestConfiguration);

        // The banner listener only logs load outcomes, and a failed banner is not requested again
        // here.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                Log.d(RewardTimer.TAG, "onAdFailedToLoad: " + adError.getMessage());


            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d(RewardTimer.TAG, "onAdLoaded");
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }
        });


        // When the mode is not 1, the extras bundle stays empty and the request carries no npa
        // flag.
        Bundle bundle = new Bundle();
        if (RewardTimer.npaMode == 1) {
            bundle.putString("npa", "1");
        }

        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();

        Log.d(RewardTimer.TAG, "trying to load banner ad...");
        adView.loadAd(adRequest);
        // Runs after npaMode is stored above, so the rewarded request uses the same npa setting as
        // the banner.
        loadRewardedAd();

    }


    private void requestConsentInfo() {
        // Every consent request declares the user not under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false)
                .build();

        // Logging before and after getConsentInformation shows whether obtaining the object
        // changed the stored TCF strings.
        logConsentState("before getConsentInformation()");

        consentInformation = UserMessagingPlatform.getConsentInformation(this);


        logConsentState("after getConsentInformation()");


        // To request an update to the consent information, call the requestConsentInfoUpdate
        // method with two callbacks, one for a successful update and one
        // for an error.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    MainActivity.this.onConsentInfoUpdateSuccess();
                },
                formError -> {
                    MainActivity.this.onConsentInfoUpdateFailure(formError);
                });
    }


    private void onConsentInfoUpdateSuccess() {
        Log.d(logTag, "inside OnConsentInfoUpdateSuccessListener callback");
        // The platform shows a form only when it reports one is needed. In either case the
        // callback runs, handing any form error to onConsentFormDismissed.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                MainActivity.this,
                formError -> {
                    MainActivity.this.onConsentFormDismissed(formError);
                });
    }

    private void onConsentInfoUpdateFailure(FormError formError) {
        logConsentState("inside OnConsentInfoUpdateFailureListener callback");

        // Consent has not been gathered.
        Log.w(
                logTag,
                String.format(
                        "requestConsentError: %s: %s",
                        formError.getErrorCode(), formError.getMessage()));

        // A failed update does not block play. Passing true lets onConsentResolved enable the
        // levels whenever ads can be requested.
        onConsentResolved(true);
    }

    /**
     * Ends the first consent step. A form error counts as failed gathering. Without an error, the
     * showPrivacyOptionsForm1 flag decides what happens next; onPrivacyOptionsFormDismissed sets
     * that flag after a privacy form error. When the flag is set, the privacy form reopens 800 ms
     * later instead of consent resolving now, and showPrivacyOptionsForm then resolves consent
     * itself.
     */
    private void onConsentFormDismissed(FormError formError) {
        logConsentState("inside OnConsentFormDismissedListener callback");

        boolean consentGatheringFailed = false;
        if (formError != null) {
            // Consent not obtained in current session.
            consentGatheringFailed = true;
            Log.w(
                    logTag,
                    String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        } else {
            boolean showPrivacyOptionsForm = prefs.getBoolean("showPrivacyOptionsForm1", false);
            // Records whether that deferred privacy form was scheduled.
            privacyOptionsPending = showPrivacyOptionsForm;
            if (showPrivacyOptionsForm) {
                delayHandler.postDelayed(new PrivacyOptionsRunnable(this), 800);
                return;
            }
        }

        onConsentResolved(consentGatheringFailed);
    }


    /**
     * Acts on the privacy options requirement status. NOT_REQUIRED clears the stored retry flag
     * and continues. UNKNOWN continues without touching the flag. REQUIRED shows the form and
     * resolves when it is dismissed. The editor created here is handed to that dismissal callback,
     * which commits through it.
     */
    void showPrivacyOptionsForm() {

        SharedPreferences.Editor prefsEditor = prefs.edit();

        if (consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED) {

            Log.d(logTag, "PrivacyOptionsRequirementStatus=NOT_REQUIRED");

            prefsEditor.putBoolean("showPrivacyOptionsForm1", false);
            // commit writes synchronously, so the cleared flag is stored before onConsentResolved
            // runs.
            prefsEditor.commit();


            onConsentResolved(true);
        } else if (consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.UNKNOWN) {
            Log.d(logTag, "PrivacyOptionsRequirementStatus=UNKNOWN");
            onConsentResolved(true);
        } else {
            Log.d(logTag, "PrivacyOptionsRequirementStatus=REQUIRED");
            UserMessagingPlatform.showPrivacyOptionsForm(
                    MainActivity.this,
                    formError -> {
                        MainActivity.this.onPrivacyOptionsFormDismissed(prefsEditor, formError);
                    });
        }
    }


    private void onPrivacyOptionsFormDismissed(SharedPreferences.Editor prefsEditor, FormError formError) {
        logConsentState("inside showPrivacyOptionsForm OnConsentFormDismissedListener callback");
        boolean consentGatheringFailed = false;
        if (formError != null) {
            // Consent not obtained in current session.
            consentGatheringFailed = true;
            Log.w(
                    logTag,
                    String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        }

        // Storing the failure flag means an error makes onConsentFormDismissed reopen the privacy
        // form on the next launch, while a clean dismissal stops that.
        prefsEditor.putBoolean("showPrivacyOptionsForm1", consentGatheringFailed);
        prefsEditor.commit();


        onConsentResolved(consentGatheringFailed);
    }


    /**
     * Logs the IAB TCF strings that the consent platform keeps in the default preferences; missing
     * keys read as empty strings.
     */
    void logConsentState(String stage) {
        Log.d(RewardTimer.TAG, "*****" + stage + "*****");


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String PurposeConsents = sharedPref.getString("IABTCF_PurposeConsents", "");
        String VendorConsents = sharedPref.getString("IABTCF_VendorConsents", "");

        Log.d(RewardTimer.TAG, "IABTCF_PurposeConsents: " + PurposeConsents);
        Log.d(RewardTimer.TAG, "IABTCF_VendorConsents: " + VendorConsents);

        String PurposeLegitimateInterests = sharedPref.getString("IABTCF_PurposeLegitimateInterests", "");
        String VendorLegitimateInterests = sharedPref.getString("IABTCF_VendorLegitimateInterests", "");

        Log.d(RewardTimer.TAG, "IABTCF_PurposeLegitimateInterests: " + PurposeLegitimateInterests);
        Log.d(RewardTimer.TAG, "IABTCF_VendorLegitimateInterests: " + VendorLegitimateInterests);

        // The length check keeps charAt(754) from throwing: any string shorter than 755 characters
        // yields false.
        boolean hasGoogleVendorConsent = VendorConsents.length() >= 755 && VendorConsents.charAt(754) == '1';
        Log.d(RewardTimer.TAG, "hasGoogleVendorConsent: " + hasGoogleVendorConsent);

        boolean hasGoogleVendorLI = VendorLegitimateInterests.length() >= 755 && VendorLegitimateInterests.charAt(754) == '1';
        Log.d(RewardTimer.TAG, "hasGoogleVendorLI: " + hasGoogleVendorLI);
    }


    @Override
    public void onBackPressed() {
        // Replaces the default back handling. super is not called, so the activity closes only
        // when the dialog's OK button calls finish.
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_quit_esp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Button button = (Button) dialog.findViewById(R.id.buttonOk);
        Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        };
        button.setOnClickListener(okListener);
        buttonCancel.setOnClickListener(cancelListener);


        // Copies the dialog's current attributes only to keep their height while forcing the width
        // to dialogWidth; syncClick and bonusClick size their dialogs the same way.
        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lWindowParams.copyFrom(window.getAttributes());
        window.setLayout(dialogWidth, lWindowParams.height);
    }


    /**
     * Click handler shared by the four level buttons. The pressed button's id picks the letter
     * count and the esp_scoreN key that holds the last solved puzzle, and the game opens at the
     * next puzzle. Example: button7L with esp_score7 = 12 sends NEXT_LEVEL_ID 13 and
     * NUM_OF_LETTERS 7. An unmatched id keeps the defaults, 5 letters and level 1.
     */
    public void startClick(View view) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        int lastSolvedQuiz = 0;
        int numOfLetters = 5;

        switch (view.getId()) {
            case R.id.button5L:
                lastSolvedQuiz = sharedPref.getInt("esp_score5", 0);
                break;
            case R.id.button6L:
                lastSolvedQuiz = sharedPref.getInt("esp_score6", 0);
                numOfLetters = 6;
                break;
            case R.id.button7L:
                lastSolvedQuiz = sharedPref.getInt("esp_score7", 0);
                numOfLetters = 7;
                break;
            case R.id.button8L:
                lastSolvedQuiz = sharedPref.getInt("esp_score8", 0);
                numOfLetters = 8;
                break;
        }


        Intent intent = new Intent(getApplicationContext(), GameActivity.class);
        intent.putExtra("NEXT_LEVEL_ID", lastSolvedQuiz + 1);
        intent.putExtra("NUM_OF_LETTERS", numOfLetters);
        startActivity(intent);
    }


    /**
     * Opens the settings screen; loadRewardedAd reads reward_enabled again when this activity
     * resumes.
     */
    public void settingsClick(View view) {


        Intent intent
                = new Intent(this, PrefActivity.class);
        startActivity(intent);

    }


    /**
     * Asks for confirmation before syncing. OK launches the Google sign-in screen, whose result
     * returns to onActivityResult with RC_SIGN_IN. Back and outside taps cannot close the dialog,
     * so only its two buttons do.
     */
    public void syncClick(View view) {
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_sync_esp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        Button button = (Button) dialog.findViewById(R.id.buttonOk);
        Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);

        TextView tv = (TextView) dialog.findViewById(R.id.textview2);

        tv.setText("almanece o sincroniza el juego con el servicio Google Play Games");

        dialog.show();

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The sign-in intent is started before the dialog is dismissed; the dialog belongs
                // to this activity, so dismissing it afterwards is still valid.
                startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
                dialog.dismiss();
            }
        };
        button.setOnClickListener(okListener);
        buttonCancel.setOnClickListener(cancelListener);


        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lWindowParams.copyFrom(window.getAttributes());
        window.setLayout(dialogWidth, lWindowParams.height);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Two request codes arrive here in turn. RC_SIGN_IN stores the account, builds
        // snapshotsClient and opens the picker. 9004 is the picker's own result, started by
        // showSnapshotSelector.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                // getResult throws ApiException when sign-in did not succeed, and the catch turns
                // that into an error dialog.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                signedInAccount = account;
                // snapshotsClient must be set before any save, because openSnapshot and
                // writeSnapshot use this field.
                snapshotsClient = Games.getSnapshotsClient(this, signedInAccount);
                Log.d(RewardTimer.TAG, "connected to Google APIs");
                showSnapshotSelector();
            } catch (ApiException apiException) {
                String message = "Se ha producido un error: " + apiException.getMessage()
                        + "\nAseg\u00farate de que tienes acceso a Internet y que has instalado las \u00faltimas versiones de Google Play Services y de Google Play Games.";

                new AlertDialog.Builder(this).setMessage(message)
                        .setNeutralButton(android.R.string.ok, null).show();
            }
        }
        if (requestCode == 9004 && intent != null) {
            // The picker returns either the chosen snapshot's metadata or a request to create a
            // new save.
            if (intent.hasExtra("com.google.android.gms.games.SNAPSHOT_METADATA")) {
                Log.d(RewardTimer.TAG, "ready to load snapshot");
                SnapshotMetadata snapshotMetadata = intent.getParcelableExtra("com.google.android.gms.games.SNAPSHOT_METADATA");

                currentSaveName = snapshotMetadata.getUniqueName();
                String toast;
                // Reads back the fields that writeSnapshot fills: coins in the progress value and
                // the last solved puzzle in the played time.
                int coinsFromSnapshot = (int) snapshotMetadata.getProgressValue();
                int lastSolvedQuizFromSnapShot = (int) snapshotMetadata.getPlayedTime();
                String description = snapshotMetadata.getDescription();
                Log.d(RewardTimer.TAG, "lastSolvedQuizFromSnapShot= " + lastSolvedQuizFromSnapShot);
                Log.d(RewardTimer.TAG, "coinsFromSnapshot= " + coinsFromSnapshot);

                // A snapshot replaces local progress only when its description carries the
                // AbraPalabra tag that writeSnapshot writes and its score is higher than the local
                // one. Example: local esp_score1 = 12 against played time 30 adopts 30 and the
                // snapshot's coins; local 30 against 30 keeps the local data.
                if (description.contains("AbraPalabra") && prefs.getInt("esp_score1", 0) < lastSolvedQuizFromSnapShot) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("esp_score1", lastSolvedQuizFromSnapShot);
                    editor.putInt("esp_coins1", coinsFromSnapshot);
                    // Loading also turns off the rating offer and clears the two saved strings.
                    // The label is switched to the video bonus at once to match rateEnabled.
                    editor.putBoolean("esp_rate_enabled", false);
                    editor.putString("esp_crossString", "");
                    editor.putString("esp_extrasString", "");
                    editor.apply();
                    rateEnabled = false;
                    bonusButton.setText("BONIFICACI\u00D3N");
                    toast = "\u00a1juego sincronizado!";
                }
                else {
                    toast = "juego no sincronizado porqu\u00e9 seleccionaste un acertijo inapropiado";
                }
                Toast.makeText(this, toast, Toast.LENGTH_LONG).show();

            }
            else if (intent.hasExtra("com.google.android.gms.games.SNAPSHOT_NEW")) {
                Log.d(RewardTimer.TAG, "ready to save snapshot");
                // A fresh timestamped name, with null metadata, makes openSnapshot open by name
                // instead of by metadata.
                currentSaveName = "snapshotTemp-" + Long.toString(System.currentTimeMillis());
                saveSnapshot(null);
            }
        }


        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Sets game_variant to reset and hands control to InitActivity. Finishing means back does not
     * return to this screen.
     */
    public void languageClick(View view) {


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("game_variant", "reset");
        editor.apply();

        Intent intent
                = new Intent(getApplicationContext(), InitActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the bonus button whenever the screen returns, for example after a game or the
        // Play Store. loadRewardedAd's guards keep repeated resumes from issuing duplicate
        // requests.
        loadRewardedAd();

    }

    /**
     * Judges consent from the stored TCF strings. It returns false when the purpose
     * legitimate-interest string is shorter than 10 characters or has '0' at index 1, 6, 8 or 9;
     * otherwise it returns the vendor legitimate-interest flag. The purpose and vendor consent
     * strings are only logged. Example: purposes "1111111111" with '1' at vendor index 754 gives
     * true, and an empty purpose string gives false.
     */
    boolean isConsentValid() {

        Log.d(RewardTimer.TAG, "inside validConsent()");


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String PurposeConsents = sharedPref.getString("IABTCF_PurposeConsents", "");
        String VendorConsents = sharedPref.getString("IABTCF_VendorConsents", "");

        Log.d(RewardTimer.TAG, "IABTCF_PurposeConsents: " + PurposeConsents);
        Log.d(RewardTimer.TAG, "IABTCF_VendorConsents: " + VendorConsents);

        String PurposeLegitimateInterests = sharedPref.getString("IABTCF_PurposeLegitimateInterests", "");
        String VendorLegitimateInterests = sharedPref.getString("IABTCF_VendorLegitimateInterests", "");

        Log.d(RewardTimer.TAG, "IABTCF_PurposeLegitimateInterests: " + PurposeLegitimateInterests);
        Log.d(RewardTimer.TAG, "IABTCF_VendorLegitimateInterests: " + VendorLegitimateInterests);

        boolean hasGoogleVendorConsent = VendorConsents.length() >= 755 && VendorConsents.charAt(754) == '1';
        Log.d(RewardTimer.TAG, "hasGoogleVendorConsent: " + hasGoogleVendorConsent);

        boolean hasGoogleVendorLI = VendorLegitimateInterests.length() >= 755 && VendorLegitimateInterests.charAt(754) == '1';
        Log.d(RewardTimer.TAG, "hasGoogleVendorLI: " + hasGoogleVendorLI);

        // The length test comes first, so the charAt calls up to index 9 cannot throw.
        if (PurposeLegitimateInterests.length() < 10 || PurposeLegitimateInterests.charAt(1) == '0' || PurposeLegitimateInterests.charAt(6) == '0' || PurposeLegitimateInterests.charAt(8) == '0' || PurposeLegitimateInterests.charAt(9) == '0') {

            return false;
        } else {
            return hasGoogleVendorLI;
        }
    }

    /**
     * Tries the market scheme first. When nothing handles it, ActivityNotFoundException falls back
     * to the web listing for the same package.
     */
    private void openPlayStore() {
        Log.d(RewardTimer.TAG, "rate button");

        String app_package_name = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_package_name)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app_package_name)));
        }

    }

    /**
     * Requests a rewarded ad only when all guards pass, in this order: ads allowed, reward_enabled
     * set, reward time reached, no load in progress, no ad already held. Each early return sets
     * the button to match: 0 hides it, 2 shows loading and 1 offers the video.
     */
    private void loadRewardedAd() {

        if (RewardTimer.npaMode < 0) {
            Log.d(RewardTimer.TAG, "no consent and will not load a rewarded ad!");
            updateRewardButton(0);
            return;
        }

        boolean reward_enabled = prefs.getBoolean("reward_enabled", true);
        if (!reward_enabled) {
            Log.d(RewardTimer.TAG, "reward is disabled from preferences and will not call a new reward ad!");
            updateRewardButton(0);
            return;
        }

        boolean rewardTimeReached = isRewardTimeReached();
        if (!rewardTimeReached) {
            Log.d(RewardTimer.TAG, "reward time is not reached and will not call a new reward ad!");
            updateRewardButton(0);
            return;
        }

        if (rewardedAdLoading) {
            Log.d(RewardTimer.TAG, "reward still loading and will not call a new reward ad!");
            updateRewardButton(2);
            return;
        }

        if (rewardedAd != null) {
            Log.d(RewardTimer.TAG, "reward already loaded and will not call a new reward ad!");
            updateRewardButton(1);
            return;
        }

        updateRewardButton(2);
        // Set before the asynchronous load, so calls from onResume or an ad dismissal during
        // loading stop at the guard above. Both load callbacks clear it.
        rewardedAdLoading = true;
        Log.d(RewardTimer.TAG, "ready to call a new reward ad with npa: " + RewardTimer.npaMode);
        Bundle bundle = new Bundle();
        if (RewardTimer.npaMode == 1) {
            bundle.putString("npa", "1");
        }

        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();

        // The ad unit id comes from a string resource.
        RewardedAd.load(this,
                getResources().getString(R.string.rewarded_ad_unit_id_active),
                adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        Log.d(RewardTimer.TAG,  "rewarded ad failed to load: " + loadAdError.toString());
                        rewardedAd = null;
                        rewardedAdLoading = false;
                        updateRewardButton(0);
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        Log.d(RewardTimer.TAG, "rewarded ad was loaded.");
                        rewardedAd = ad;
                        rewardedAdLoading = false;
                        updateRewardButton(1);
                    }
                });
    }

    /**
     * Margins are set only when the view's layout params support them; other params are left as
     * they are.
     */
    private void applyMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Shows the held rewarded ad if there is one and otherwise only logs. After dismissal or a
     * failure to show, the ad is dropped and loadRewardedAd rechecks its guards. Once an earned
     * reward has written esp_timestamp1, that check finds under an hour elapsed and hides the
     * button.
     */
    void showRewardAd() {

        if (RewardTimer.npaMode < 0) {
            Log.d(RewardTimer.TAG, "no consent and will not show a new reward ad!");
            return;
        }

        if (rewardedAd != null) {

            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                    Log.d(RewardTimer.TAG, "Ad was clicked.");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Set the ad reference to null so you don't show the ad a second time.
                    Log.d(RewardTimer.TAG, "Ad dismissed fullscreen content.");
                    rewardedAd = null;
                    loadRewardedAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    Log.e(RewardTimer.TAG, "Ad failed to show fullscreen content.");
                    rewardedAd = null;
                    loadRewardedAd();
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
            rewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.d(RewardTimer.TAG, "rewarded video displayed - increasing the score");

                    // Each earned reward adds 15 coins, and a missing balance counts as 50, so the
                    // first reward stores 65. It also records the reward time in seconds of
                    // uptime, which isRewardTimeReached compares against.
                    int coins = prefs.getInt("esp_coins1", 50);

                    coins = coins + 15;

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("esp_coins1", coins);
                    editor.putLong("esp_timestamp1", SystemClock.elapsedRealtime() / 1000);
                    editor.apply();
                }
            });
        } else {
            Log.d(RewardTimer.TAG, "The rewarded ad wasn't ready yet.");
        }
    }

    /**
     * Allows a reward once more than 3600 seconds of uptime have passed since the stored reward
     * time; exactly 3600 gives false. With nothing stored, the default 0 makes the answer depend
     * on uptime alone: 1000 s gives false and 4000 s gives true.
     */
    boolean isRewardTimeReached() {
        // Get the previous reward timestamp from the SharedPreferences.
        long rewardTimestamp = prefs.getLong("esp_timestamp1", 0);

        long currentSeconds = SystemClock.elapsedRealtime() / 1000;

        Log.d(RewardTimer.TAG, "lastRewardTime= " + rewardTimestamp);
        Log.d(RewardTimer.TAG, "currentTime= " + currentSeconds);
        // Example: stored 5000 and now 8700 gives elapsedSeconds = 3700, so true. Now 6000 gives
        // elapsedSeconds = 1000, so false.
        long elapsedSeconds = currentSeconds - rewardTimestamp;
        if (elapsedSeconds > 3600) return true;
        if (elapsedSeconds >= 0) return false;

        // A negative elapsedSeconds means the stored time is ahead of the clock, and then only uptime counts.
        // Stored 5000 with now 1200 gives false; now 4000 gives true.
        elapsedSeconds = currentSeconds - 0;
        if (elapsedSeconds > 3600)
            // elapsed time restarts on reboot, which makes the stored timestamp larger than the current one
            return true;


        return false;
    }


    /**
     * Maps a state onto the bonus button. 1 means ready: visible and enabled, with the gift or
     * bonus label chosen by rateEnabled. 2 means loading: visible but disabled. 0 or any other
     * value hides and disables it.
     */
    public void updateRewardButton(int state) {
        String buttonText;
        Log.d(RewardTimer.TAG, "updateRewardButton called with state= " + state);
        switch (state) {
            case 1:
                if (rateEnabled) {
                    buttonText = "REGALO +50";
                    bonusButton.setVisibility(View.VISIBLE);
                    bonusButton.setEnabled(true);
                } else {
                    buttonText = "BONIFICACI\u00D3N";
                    bonusButton.setVisibility(View.VISIBLE);
                    bonusButton.setEnabled(true);
                }
                break;
            case 2:
                buttonText = "CARGANDO...";
                bonusButton.setVisibility(View.VISIBLE);
                bonusButton.setEnabled(false);

                break;
            case 0:
            default:
                buttonText = "...";
                bonusButton.setVisibility(View.INVISIBLE);
                bonusButton.setEnabled(false);
        }

        bonusButton.setText(buttonText);
        bonusButton.requestLayout();
    }

    /**
     * Opens the bonus dialog, whose layout and action depend on rateEnabled: rating the app or
     * watching a rewarded video. Its buttons stay hidden behind a wait message for 100 ms before
     * the offer text appears, and only those buttons can close it.
     */
    public void bonusClick(View view) {

        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView((rateEnabled) ? R.layout.dialog_confirm_rate_esp : R.layout.dialog_confirm_bonus_esp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        Button button = (Button) dialog.findViewById(R.id.buttonOk);
        Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
        TextView textView = (TextView) dialog.findViewById(R.id.textview2);

        button.setVisibility(View.INVISIBLE);
        buttonCancel.setVisibility(View.INVISIBLE);

        textView.setText("por favor espera...");

        dialog.show();

        if (rateEnabled) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    button.setVisibility(View.VISIBLE);
                    buttonCancel.setVisibility(View.VISIBLE);
                    textView.setText("\u00A1simplemente val\u00f3ranos y cu\u00e9ntanos tu opini\u00f3n!");
                }
            }, 100);
        }
        else {
            handler.postDelayed(new Runnable() {
                public void run() {
                    button.setVisibility(View.VISIBLE);
                    buttonCancel.setVisibility(View.VISIBLE);
                    textView.setText("\u00A1ver un v\u00eddeo para recibir monedas gratis!");
                }
            }, 100);
        }

        View.OnClickListener gotoMarketListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rating grants 50 coins and turns off the rating offer for good; a missing
                // balance counts as 50, giving 100. The button then shows loading until onResume's
                // loadRewardedAd sets its real state.
                Log.d(RewardTimer.TAG, "launch play store - increasing the score");

                openPlayStore();

                int coins = prefs.getInt("esp_coins1", 50);

                coins = coins + 50;

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("esp_rate_enabled", false);
                editor.putInt("esp_coins1", coins);
                editor.apply();

                dialog.dismiss();
                rateEnabled = false;
                updateRewardButton(2);
            }

        };

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        View.OnClickListener adsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // showRewardAd only logs when no ad is held, and the dialog closes either way.
                showRewardAd();
                dialog.dismiss();

            }
        };

        if (rateEnabled) {
            button.setOnClickListener(gotoMarketListener);
        }
        else {
            button.setOnClickListener(adsListener);
        }
        buttonCancel.setOnClickListener(cancelListener);


        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lWindowParams.copyFrom(window.getAttributes());
        window.setLayout(dialogWidth, lWindowParams.height);
    }

    /**
     * Set by onConsentFormDismissed to whether it deferred the privacy form.
     */
    boolean privacyOptionsPending;

    /**
     * Posts the 800 ms delayed privacy form retries from onConsentResolved and
     * onConsentFormDismissed.
     */
    final Handler delayHandler = new Handler();

    private GoogleSignInClient signInClient;
    private GoogleSignInAccount signedInAccount;
    /**
     * Request code for the sign-in screen; the snapshot picker uses 9004.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Set after a successful sign-in in onActivityResult; openSnapshot and writeSnapshot use it.
     */
    private SnapshotsClient snapshotsClient = null;
    /**
     * Name used when a snapshot is opened without metadata. A chosen snapshot's unique name or a
     * new timestamped name replaces it.
     */
    private String currentSaveName = "snapshotTemp";

    /**
     * True while a rewarded load is in flight; loadRewardedAd sets it and both load callbacks
     * clear it.
     */
    boolean rewardedAdLoading = false;

    /**
     * Builds a local snapshots client from the last signed-in account and opens the Play Games
     * picker titled Juegos Almacenados. The picker allows adding and deleting and lists at most 15
     * snapshots, and its result returns to onActivityResult with 9004.
     */
    private void showSnapshotSelector() {

        SnapshotsClient snapshotsClient = Games.getSnapshotsClient(MainActivity.this,
                GoogleSignIn.getLastSignedInAccount(MainActivity.this));

        // Display the intent to select snapshots.
        snapshotsClient
                .getSelectSnapshotIntent(
                        "Juegos Almacenados",
                        true,
                        true,
                        15
                )
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        intent.putExtra("snapshotmeta", "5");
                        startActivityForResult(intent, 9004);
                    }
                });
    }


    /**
     * Opens a snapshot once SnapshotCoordinator reports that name closed. Metadata with a unique
     * name opens that snapshot; otherwise it opens currentSaveName with the flag true.
     * continueWithTask runs whether or not the wait succeeded, so a failed wait still attempts the
     * open.
     */
    private Task<SnapshotsClient.DataOrConflict<Snapshot>> openSnapshot(final SnapshotMetadata metadata) {
        final boolean useMetadata = (metadata != null && metadata.getUniqueName() != null);
        final String name = useMetadata ? metadata.getUniqueName() : currentSaveName;
        Log.i(RewardTimer.TAG, useMetadata ? "Opening snapshot using metadata: " + metadata : "Opening snapshot using currentSaveName: " + currentSaveName);

        return SnapshotCoordinator.getInstance().waitForClosed(name)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                })
                .continueWithTask(new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
                    @Override
                    public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(Task<Result> task) {
                        Task<SnapshotsClient.DataOrConflict<Snapshot>> open = useMetadata ?
                                SnapshotCoordinator.getInstance().open(snapshotsClient, metadata) :
                                SnapshotCoordinator.getInstance().open(snapshotsClient, name, true);
                        return open.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                            }
                        });
                    }
                });
    }

    /**
     * Serializes preferences through SaveData into the snapshot, then commits metadata that
     * onActivityResult reads back. The description is tagged AbraPalabra with the level, the
     * played time holds esp_score1 and the progress value holds esp_coins1. Example: score 0 and
     * no coins key give description "[AbraPalabra #1] ...", played time 0 and progress 50.
     */
    private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot) {


        SaveData fullSaveData = new SaveData(prefs);
        byte[] data = fullSaveData.toBytes();

        snapshot.getSnapshotContents().writeBytes(data);
        Bitmap coverImage = loadCoverImage();

        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setCoverImage(coverImage)
                .setDescription("[AbraPalabra #" + Math.max(prefs.getInt("esp_score1", 0), 1) + "] " + Calendar.getInstance().getTime())
                .setPlayedTimeMillis(prefs.getInt("esp_score1", 0))
                .setProgressValue(prefs.getInt("esp_coins1", 50))
                .build();

        // SnapshotCoordinator commits and closes the snapshot, so the next openSnapshot for this
        // name waits until that finishes.
        return SnapshotCoordinator.getInstance().commitAndClose(snapshotsClient, snapshot, metadataChange);

    }

    /**
     * Returns the opened snapshot when there is no conflict and null when there is one.
     */
    Snapshot resolveConflict (int requestCode, SnapshotsClient.DataOrConflict<Snapshot> result, int retryCount) {
        if (!result.isConflict()) {
            return result.getData();
        }

        Log.i(RewardTimer.TAG, "Open resulted in a conflict!");

        // Conflicts are not resolved; the caller skips saving.
        SnapshotsClient.SnapshotConflict conflict = result.getConflict();
        Snapshot snapshot = conflict.getSnapshot();
        Snapshot conflictSnapshot = conflict.getConflictingSnapshot();
        List<Snapshot> snapshotList = new ArrayList<Snapshot>(2);
        snapshotList.add(snapshot);
        snapshotList.add(conflictSnapshot);
        return null;
    }

    /**
     * Open, conflict check and write run in sequence. A conflict stops without a message, and a
     * failed write shows the same error toast as a failed open.
     */
    void saveSnapshot (SnapshotMetadata metadata) {
        openSnapshot(metadata).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                // A failed open (offline, sign-in expired) saves nothing and says so.
                if (!task.isSuccessful()) {
                    Toast.makeText(MainActivity.this, "\u00a1se ha producido un error y el juego no se almacen\u00f3!", Toast.LENGTH_LONG).show();
                    return;
                }
                SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                Snapshot snapshot = resolveConflict(9004, result, 0);
                if (snapshot == null) {
                    return;
                }

                // Write the new data to the snapshot.
                Log.d(RewardTimer.TAG, "Writing data to snapshot: " + snapshot.getMetadata().getUniqueName());

                writeSnapshot(snapshot).addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                    @Override
                    public void onComplete(Task<SnapshotMetadata> task) {
                        String msg = "\u00a1se ha producido un error y el juego no se almacen\u00f3!";
                        if (task.isSuccessful()) {
                            Log.i(RewardTimer.TAG, "Snapshot saved!");
                            msg = "\u00a1juego almacenado!";
                        } else {
                            Log.i(RewardTimer.TAG, "Snapshot not saved!");
                        }
                        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();

                    }
                });
            }
        });
    }

    /**
     * Picks the cover drawable from the highest solved level, counted as at least 1. The name is
     * "level", the first character of InterActivity.levelTitle, "pack" and the first character of
     * themeWord. getIdentifier resolves it at runtime and returns 0 when no such drawable exists.
     */
    Bitmap loadCoverImage() {
        int maxLevel = prefs.getInt("esp_score1", 0);
        maxLevel = Math.max(maxLevel, 1);

        String levelTitle = InterActivity.levelTitle(maxLevel);
        String themeWord = InterActivity.themeWord(maxLevel);

        String packName = "level" + levelTitle.charAt(0) + "pack" + themeWord.charAt(0);

        int resId = getResources().getIdentifier(packName, "drawable", getPackageName());

        return BitmapFactory.decodeResource(getResources(), resId);
    }
}
