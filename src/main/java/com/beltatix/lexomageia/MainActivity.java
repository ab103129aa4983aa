/*
 * Runs the start screen: it sizes the menu from the screen, gathers ad consent through the User
 * Messaging Platform, then loads banner and rewarded ads, and saves or restores progress through
 * Play Games saved games. onCreate leaves the start button disabled and ends in initConsent; every
 * consent path ends in continueAfterConsent, which enables the button and calls initAds, or first
 * reopens the privacy options form. Progress is kept in default shared preferences under score1,
 * lastSolvedExpertLevel, coins1, rate_enabled and timestamp1. The rewarded ad state lives in
 * rewardedAd and rewardLoading and is shown through updateRewardButton. Saving needs sign-in
 * first, because the request-code 9001 result sets snapshotsClient, which the snapshot methods
 * use.
 */
package com.beltatix.lexomageia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    //----------------------------------------global------------------------------------------

    final String logTag = AppUtils.logTag;
    Random random = new Random();
    /**
     * Created with the default constructor, so it posts to the thread that built the activity;
     * bonusClick uses it to delay filling in its dialog.
     */
    Handler mainHandler = new Handler();
    Button startButton, bonusButton, dailyQuizButton;
    /**
     * Mirrors the rate_enabled preference; while true, the bonus button offers rating the app for
     * 50 coins instead of a rewarded video. It becomes false after rating or after a snapshot is
     * loaded.
     */
    boolean rateEnabled;
    private AdView adView;
    /**
     * The loaded rewarded ad, or null when none is ready; it is set to null again after showing,
     * so each ad is shown at most once.
     */
    private RewardedAd rewardedAd;
    private ConsentInformation consentInformation;
    /**
     * Copy of the showPrivacyOptionsForm1 preference, read after the consent form closes without
     * error.
     */
    private boolean showPrivacyOptions;
    private SharedPreferences prefs;
    //snapshot specific stuff
    private GoogleSignInClient signInClient;
    private GoogleSignInAccount signedInAccount;
    // Request code for the Games Snapshot UI. Can be any number as long as it's unique in the activity.
    private static final int RC_SAVED_GAMES = 9004;
    //A "dummy" filename used when saving when only using selectSnapshot.
    private String currentSaveName = "snapshotTemp";
    /**
     * Stays null until the sign-in result in onActivityResult sets it; openSnapshot and
     * writeSnapshot pass it to SnapshotCoordinator, so saving must follow sign-in.
     */
    private SnapshotsClient snapshotsClient = null;
    /**
     * Width shared by the menu buttons, the logo and every dialog; see onCreate for how it is
     * derived.
     */
    int dialogWidth;
    /**
     * True from the start of a rewarded ad request until either load callback runs, so
     * loadRewardedAd never sends two requests at once.
     */
    boolean rewardLoading = false;
    /**
     * Posts the delayed privacy options form on the activity's thread.
     */
    Handler delayHandler= new Handler();
    Context context;

    //----------------------------------------functions------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        signInClient = GoogleSignIn.getClient(this,

                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata")).build());

        // Full-screen flag hides the status bar before the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Makes the hardware volume keys change the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_main);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so a fresh install starts in rate mode.
        rateEnabled = prefs.getBoolean("rate_enabled",true);

        // Get the Screen Size!
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenW = size.x;
        int screenH = size.y;
        // Clamps half the screen height to at least 700 px and at most the screen width; for
        // example 1080x2340 gives min(max(1170, 700), 1080) = 1080, and 720x1280 gives
        // min(max(640, 700), 720) = 700.
        dialogWidth = Math.min(Math.max(screenH / 2, 700), screenW);

        Log.d(logTag, "screenW= " + screenW);
        Log.d(logTag, "screenH= " + screenH);
        Log.d(logTag, "v_screenW= " + dialogWidth);

        //create background image
        Bitmap bitmap = GameView.decodeSampledBitmap(getResources(), R.drawable.bg6, screenW, screenH);
        // decodeSampledBitmap may return a larger or differently shaped image, so extractThumbnail
        // scales and center-crops it to exactly screenW by screenH.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, screenW, screenH);
        Drawable d = new BitmapDrawable(getResources(), bitmap);

        //set background
        getWindow().setBackgroundDrawable(d);

        //resize main logo
        ImageView logo = (ImageView) findViewById(R.id.imageView1);
        // Logo takes 80% of dialogWidth, with bottom padding of screenH/25 to space it from the
        // buttons.
        logo.getLayoutParams().width = (int) (dialogWidth * 0.80f);
        logo.setPadding(0, 0, 0, screenH / 25);
        logo.requestLayout();

        //startButton
        startButton = (Button) findViewById(R.id.button1);
        // Kept disabled until continueAfterConsent runs, so no game starts before the consent flow
        // ends.
        startButton.setEnabled(false); //will be enabled after consent
        startButton.getLayoutParams().width = (int) (dialogWidth * 0.60f);
        // Height is a fifth of the width and the text size a tenth of it, in pixels; with
        // dialogWidth 700 this gives 420x84 with 42 px text. The other menu buttons use the same
        // ratios at 50%.
        startButton.getLayoutParams().height = (int) (dialogWidth * 0.60f / 5);
        startButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (dialogWidth * 0.60f / 10));
        setMargins(startButton, 0, 0, 0, screenH / 50);
        startButton.requestLayout();

        //settings button
        Button settings = (Button) findViewById(R.id.button2);
        settings.getLayoutParams().width = (int) (dialogWidth * 0.50f);
        settings.getLayoutParams().height = (int) (dialogWidth * 0.50f / 5);
        settings.setTextSize(TypedValue.COMPLEX_UNIT_PX, (dialogWidth * 0.50f / 10));
        setMargins(settings, 0, 0, 0, screenH / 50);
        settings.requestLayout();

        //language button
        Button language = (Button) findViewById(R.id.button3);
        language.getLayoutParams().width = (int) (dialogWidth * 0.50f);
        language.getLayoutParams().height = (int) (dialogWidth * 0.50f / 5);
        language.setTextSize(TypedValue.COMPLEX_UNIT_PX, (dialogWidth * 0.50f / 10));
        setMargins(language, 0, 0, 0, screenH / 50);
        language.requestLayout();

        //show or hide language button
        Resources res = getResources();
        Locale locale = res.getConfiguration().locale;

        // The language button is hidden when the device language code is "el" and shown for any
        // other language.
        if (!locale.getLanguage().equals("el")) {
            language.setVisibility(View.VISIBLE);
        } else {
            language.setVisibility(View.GONE);
        }

        //sync button
        Button sync = (Button) findViewById(R.id.button4);
        sync.getLayoutParams().width = (int) (dialogWidth * 0.50f);
        sync.getLayoutParams().height = (int) (dialogWidth * 0.50f / 5);
        sync.setTextSize(TypedValue.COMPLEX_UNIT_PX, (dialogWidth * 0.50f / 10));
        setMargins(sync, 0, 0, 0, screenH / 50);
        sync.requestLayout();

        //bonus button
        bonusButton = (Button) findViewById(R.id.bonusButton);
        bonusButton.getLayoutParams().width = (int) (dialogWidth * 0.50f);
        bonusButton.getLayoutParams().height = (int) (dialogWidth * 0.50f / 5);
        bonusButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (dialogWidth * 0.50f / 10));
        setMargins(bonusButton, 0, 0, 0, screenH / 50);
        //Change text
        if (rateEnabled) {
            // In rate mode the label is set now, but the button stays hidden until
            // updateRewardButton shows it.
            bonusButton.setText("ΔΩΡΟ +50");
        }
        bonusButton.setVisibility(View.INVISIBLE);
        bonusButton.requestLayout();

        //daily quiz button
        dailyQuizButton = (Button) findViewById(R.id.buttonDailyQuiz);
        dailyQuizButton.getLayoutParams().width = (int) (dialogWidth * 0.50f);
        dailyQuizButton.getLayoutParams().height = (int) (dialogWidth * 0.50f / 5);
        dailyQuizButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (dialogWidth * 0.50f / 10));
        // Shown only by updateDailyQuizButton, which onResume calls.
        dailyQuizButton.setVisibility(View.INVISIBLE);
        dailyQuizButton.requestLayout();

        // Load adView
        adView = (AdView) findViewById(R.id.adView1_lexomageia);

        //start with unknown npa value
        //and wait for consent to start ads loading from there inside initAds function
        AppUtils.npaMode = -1;//no consent until the consent flow completes

        // AppUtils.npaMode is now -1, so any loadRewardedAd or showRewardedAd call made before
        // consent completes, such as the one in the first onResume, hides the bonus button and
        // does nothing else.
        initConsent();

    }

    /**
     * Only logs the stored consent strings; the length check of at least 755 keeps charAt(754) in
     * range, so an empty or short string logs false instead of throwing.
     */
    void logConsentState(String msg)
    {
        Log.d(AppUtils.logTag, "*****" + msg + "*****");
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        String purposeConsentsStr = shared.getString("IABTCF_PurposeConsents", "");
        String vendorConsentsStr = shared.getString("IABTCF_VendorConsents", "");
        Log.d(AppUtils.logTag, "IABTCF_PurposeConsents: " + purposeConsentsStr);
        Log.d(AppUtils.logTag, "IABTCF_VendorConsents: " + vendorConsentsStr);

        String purposesLIIsStr = shared.getString("IABTCF_PurposeLegitimateInterests", "");
        String vendorLIIsStr = shared.getString("IABTCF_VendorLegitimateInterests", "");

        Log.d(AppUtils.logTag, "IABTCF_PurposeLegitimateInterests: " + purposesLIIsStr);
        Log.d(AppUtils.logTag, "IABTCF_VendorLegitimateInterests: " + vendorLIIsStr);

        boolean hasGoogleVendorConsent = vendorConsentsStr.length() >= 755 && vendorConsentsStr.charAt(754) == '1';
        Log.d(AppUtils.logTag, "hasGoogleVendorConsent: " + hasGoogleVendorConsent);

        boolean hasGoogleVendorLI = vendorLIIsStr.length() >= 755 && vendorLIIsStr.charAt(754) == '1';
        Log.d(AppUtils.logTag, "hasGoogleVendorLI: " + hasGoogleVendorLI);
    }

    /**
     * Starts the consent flow: the update request calls back either onConsentInfoUpdated or
     * onConsentInfoUpdateFailed, and both paths end in continueAfterConsent.
     */
    private void initConsent()
    {
        // Requests are marked as not under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        logConsentState("before getConsentInformation()");

        // Create a ConsentInformation instance.
        consentInformation = UserMessagingPlatform.getConsentInformation(this);

        logConsentState("after getConsentInformation()");

        // Request an update.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,

                //  OnConsentInfoUpdateSuccessListener
                () -> onConsentInfoUpdated(),

                //  OnConsentInfoUpdateFailureListener
                requestConsentError -> onConsentInfoUpdateFailed(requestConsentError)
        );
    }

    /**
     * After a successful update, the consent form is loaded and shown only if the platform
     * requires it; its dismissal, or no form at all, leads to onConsentFormDismissed.
     */
    private void onConsentInfoUpdated()
    {
        Log.d(logTag, "inside OnConsentInfoUpdateSuccessListener callback");

        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this,
                // OnConsentFormDismissedListener
                loadAndShowError -> onConsentFormDismissed(loadAndShowError)
        );
    }

    /**
     * Chooses between continuing and showing the privacy options form.
     */
    private void onConsentFormDismissed(FormError loadAndShowError)
    {
        boolean consentGatheringFailed = false;

        logConsentState("inside OnConsentFormDismissedListener callback");

        // A non-null error counts as failed gathering, which continueAfterConsent later treats as
        // permission to go on with npa 0 if ads can be requested.
        if (loadAndShowError != null) {
            // Consent gathering failed.
            consentGatheringFailed = true;
            Log.w(logTag, String.format("%s: %s",
                    loadAndShowError.getErrorCode(),
                    loadAndShowError.getMessage()));
        }
        else
        {
            // Set to true by onPrivacyOptionsFormDismissed when an earlier privacy options form
            // failed, so that form is shown again on this launch.
            showPrivacyOptions = prefs.getBoolean("showPrivacyOptionsForm1", false);

            if (showPrivacyOptions) {
                Runnable task = new PrivacyOptionsRunnable(this);
                // The form opens 800 ms later, and this path returns without continuing; the start
                // button stays disabled until showPrivacyOptionsForm reaches continueAfterConsent.
                delayHandler.postDelayed(task, 800);
                return;
            }
        }

        // Reached on a form error, or when no privacy options form is pending.
        continueAfterConsent(consentGatheringFailed);
    }

    /**
     * Called when the consent info update itself fails; it always continues with gathering marked
     * as failed.
     */
    private void onConsentInfoUpdateFailed(FormError requestConsentError)
    {
        boolean consentGatheringFailed = true;

        logConsentState("inside OnConsentInfoUpdateFailureListener callback");

        // Consent gathering failed.
        Log.w(logTag, String.format("requestConsentError: %s: %s",
                requestConsentError.getErrorCode(),
                requestConsentError.getMessage()));

        continueAfterConsent(consentGatheringFailed);
    }

    /**
     * Ends every consent path. When ads cannot be requested, npaMode stays -1 and initAds returns
     * at once. Otherwise stored consent, failed gathering, or privacy options that are not
     * REQUIRED all give npaMode 0. Only the case of REQUIRED privacy options with invalid stored
     * consent stops here and reopens the form.
     */
    void continueAfterConsent(boolean consentGatheringFailed)
    {
        int npaMode = -1;

        //If we're here, the consent gathering process has completed.
        Log.d(logTag, "consentInformation.getConsentStatus()=" + consentInformation.getConsentStatus());
        // canRequestAds false: the game is unlocked, and initAds(-1) records that no ads may be
        // loaded.
        if (!consentInformation.canRequestAds()) {
            //NO consent - will not call admob
            Log.d(logTag, "consentInformation.canRequestAds()=false");
            Log.d(logTag, "continue game");
            // The start button is enabled whether or not ads will load.
            startButton.setEnabled(true);
        } else {
            //call admob with or without consent,
            //will later check for its value to decide npa
            Log.d(logTag, "consentInformation.canRequestAds()=true");
            Log.d(logTag, "validConsent()=" + validConsent());
            Log.d(logTag, "consentGatheringFailed=" + consentGatheringFailed);

            // Any one of the three conditions is enough to proceed with npaMode 0.
            if (validConsent() || consentGatheringFailed || consentInformation.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
                //they already gave consent or consent is not required

                npaMode = 0;
                Log.d(logTag, "continue game");
                startButton.setEnabled(true);
            } else {
                // Try to get consent again.
                //This is when consent is required
                //but the stored consent is not valid
                Log.d(logTag, "stop game");
                Toast.makeText(this, R.string.invalidConsent, Toast.LENGTH_LONG).show();
                // Reopens the privacy options form after 800 ms, so the toast shows first. Its
                // dismissal comes back here, and the form keeps returning until consent validates
                // or the form reports an error.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(logTag, "calling showPrivacyOptionsForm1()");
                        showPrivacyOptionsForm();
                    }
                }, 800);

                // The return skips initAds, so the start button stays disabled and no ads load.
                return;
            }
        }

        // Stores npaMode globally and starts ad loading if it is not negative.
        initAds(npaMode);
    }

    /**
     * Stores npaMode in AppUtils before the check, so loadRewardedAd and showRewardedAd later see
     * the same value.
     */
    private void initAds(int npaMode) {
        AppUtils.npaMode = npaMode;
        if (AppUtils.npaMode < 0) {
            //NO consent - will not 'initialize' admob
            Log.d(AppUtils.logTag, "no consent and will not init ads!");
            return;
        }

        //Initialize Admob
        Log.d(AppUtils.logTag, "initializing admob with npa: " + AppUtils.npaMode);
        // Initialization runs asynchronously and its callback only logs; the banner and rewarded
        // requests below are issued without waiting for it.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(AppUtils.logTag, "initialized admob with status: " + initializationStatus);
            }
        });

        RequestConfiguration configuration =
                new RequestConfiguration.Builder()
                        .setTestDeviceIds(Arrays.asList("6F74DDA351ED93D8764BFFAC3EEBF72C", "11BAE8C1680A963D78494815381D21DA"))
                        .build();

        // Applies to all later ad requests from this process.
        MobileAds.setRequestConfiguration(configuration);

        // Listen to the banner ad events.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(AppUtils.logTag, "onAdFailedToLoad: " + loadAdError.getMessage());
            }

            @Override
            public void onAdLoaded() {
                Log.d(AppUtils.logTag, "onAdLoaded");
            }

            //rest of the listeners
            @Override
            public void onAdClicked(){}
            @Override
            public void onAdClosed() {}
            @Override
            public void onAdImpression() {}
            @Override
            public void onAdOpened() {}
        });

        // Create an ad request.
        Bundle extras = new Bundle();
        // Only npaMode 1 adds the npa=1 extra; with npaMode 0 the extras bundle goes out empty.
        if (AppUtils.npaMode == 1) {
            extras.putString("npa", "1");
        }
        // The same extras pattern is built again in loadRewardedAd.
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        Log.d(AppUtils.logTag, "trying to load banner ad...");

        // Start loading the banner ad.
        adView.loadAd(adRequest);

        // rewarded ad loading
        loadRewardedAd();
    }

    /**
     * Decides whether stored consent is enough. It requires the purpose legitimate-interest string
     * to be at least 10 characters long with non-'0' characters at indexes 1, 6, 8 and 9. If so,
     * the result is the flag named hasGoogleVendorLI; otherwise it is false. An empty or missing
     * string gives false.
     */
    boolean validConsent() {
        Log.d(AppUtils.logTag, "inside validConsent()");

        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);

        // look up the IABTCF_PurposeConsents value
        String purposeConsentsStr = shared.getString("IABTCF_PurposeConsents", "");
        String vendorConsentsStr = shared.getString("IABTCF_VendorConsents", "");
        Log.d(AppUtils.logTag, "IABTCF_PurposeConsents: " + purposeConsentsStr);
        Log.d(AppUtils.logTag, "IABTCF_VendorConsents: " + vendorConsentsStr);

        // look up the IABTCF_PurposeLegitimateInterests value
        String purposesLIIsStr = shared.getString("IABTCF_PurposeLegitimateInterests", "");
        String vendorLIIsStr = shared.getString("IABTCF_VendorLegitimateInterests", "");
        Log.d(AppUtils.logTag, "IABTCF_PurposeLegitimateInterests: " + purposesLIIsStr);
        Log.d(AppUtils.logTag, "IABTCF_VendorLegitimateInterests: " + vendorLIIsStr);

        // Logged only; the result below does not use vendor consent.
        boolean hasGoogleVendorConsent = vendorConsentsStr.length() >= 755 && vendorConsentsStr.charAt(754) == '1';
        Log.d(AppUtils.logTag, "hasGoogleVendorConsent: " + hasGoogleVendorConsent);

        boolean hasGoogleVendorLI = vendorLIIsStr.length() >= 755 && vendorLIIsStr.charAt(754) == '1';
        Log.d(AppUtils.logTag, "hasGoogleVendorLI: " + hasGoogleVendorLI);

        // check the legitimate interests for purposes 1, 7, 9, and 10
        boolean hasLegitimateInterestForPurpose1 = purposesLIIsStr.length() >= 10 && purposesLIIsStr.charAt(1) != '0';
        // The length check of at least 10 makes each charAt safe; a shorter string makes every one
        // of these false.
        boolean hasLegitimateInterestForPurpose7 = purposesLIIsStr.length() >= 10 && purposesLIIsStr.charAt(6) != '0';
        boolean hasLegitimateInterestForPurpose9 = purposesLIIsStr.length() >= 10 && purposesLIIsStr.charAt(8) != '0';
        boolean hasLegitimateInterestForPurpose10 = purposesLIIsStr.length() >= 10 && purposesLIIsStr.charAt(9) != '0';

        // All four must hold; then the result is hasGoogleVendorLI, which needs the vendor string
        // to be at least 755 characters long with '1' at index 754.
        if (hasLegitimateInterestForPurpose1 && hasLegitimateInterestForPurpose7 && hasLegitimateInterestForPurpose9 && hasLegitimateInterestForPurpose10) {
            // The purposes are covered, so the Google vendor legitimate interest decides.
            return hasGoogleVendorLI;
        } else {
            // The necessary purposes are not covered.
            return false;
        }
    }

    /**
     * Requests a rewarded ad only when no earlier check stops it, and each stop also sets the
     * bonus button state. Onresume, the end of initAds and the end of each shown ad all call it.
     */
    private void loadRewardedAd()
    {
        // No consent: button hidden (state 0).
        if (AppUtils.npaMode < 0) {
            //NO consent - will not 'load' a new ad
            Log.d(AppUtils.logTag, "no consent and will not load a rewarded ad!");
            updateRewardButton(0);
            return;
        }

        // The reward_enabled preference defaults to true; turning it off hides the button.
        if (!prefs.getBoolean("reward_enabled", true)) {

            Log.d(AppUtils.logTag, "reward is disabled from preferences and " +
                    "will not call a new reward ad!");
            updateRewardButton(0);
            return;
        }
        // Within an hour of the last earned reward the button stays hidden.
        if (!isRewardTimeReached()) {

            Log.d(AppUtils.logTag, "reward time is not reached and will not call a new reward ad!");
            updateRewardButton(0);
            return;
        }
        // A request is already running, so the button keeps its disabled loading label (state 2).
        if (rewardLoading) {

            Log.d(AppUtils.logTag, "reward still loading and will not call a new reward ad!");
            updateRewardButton(2);
            return;
        }
        // An unshown ad is already held, so the button is just made usable (state 1).
        if (rewardedAd != null) {

            Log.d(AppUtils.logTag, "reward already loaded and will not call a new reward ad!");
            updateRewardButton(1);
            return;
        }

        // The loading state and the flag are set before the asynchronous load, so a call arriving
        // meanwhile returns at the rewardLoading check.
        updateRewardButton(2);
        rewardLoading = true;

        Log.d(AppUtils.logTag, "ready to call a new reward ad with npa: " + AppUtils.npaMode);

        Bundle extras = new Bundle();
        // npaMode 0 sends an empty extras bundle; npaMode 1 asks for non-personalized ads.
        if (AppUtils.npaMode == 0) {

            //Do nothing - normal ad

        } else if (AppUtils.npaMode == 1) {

            //NON-Personalized ad
            extras.putString("npa", "1");

        }
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        // The ad unit id comes from a string resource.
        RewardedAd.load(this, this.getResources().getString(R.string.rewarded_ad_unit_id_active),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        Log.d(AppUtils.logTag, "rewarded ad failed to load: " + loadAdError.toString());
                        // On failure the flag is cleared so a later onResume can retry, and the
                        // button is hidden.
                        rewardedAd = null;
                        rewardLoading = false;
                        updateRewardButton(0);
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        Log.d(AppUtils.logTag, "rewarded ad was loaded.");
                        // The callbacks run on the main thread, so they can update the button
                        // directly.
                        rewardedAd = ad;
                        rewardLoading = false;
                        updateRewardButton(1);
                    }
                });
    }

    /**
     * Treats timestamp1 as seconds of device uptime, as written by showRewardedAd, and reports
     * true once more than 3600 seconds have passed. A missing key reads as 0, so a fresh install
     * returns true once uptime exceeds an hour.
     */
    boolean isRewardTimeReached() {
        long lastRewardSeconds = prefs.getLong("timestamp1", 0);
        // elapsedRealtime counts from boot, so this value restarts after a reboot.
        long currentTimeSeconds = SystemClock.elapsedRealtime() / 1000;

        Log.d(AppUtils.logTag, "lastRewardTime= " + lastRewardSeconds);
        Log.d(AppUtils.logTag, "currentTime= " + currentTimeSeconds);

        // For example, stored 5000 and current 9000 give 4000, which is over 3600, so true.
        long diffSeconds = currentTimeSeconds - lastRewardSeconds;

        // Exactly 3600 seconds is not enough; the test is strictly greater.
        if (diffSeconds > 60 * 60) {//1 hour passed since last reward

            return true;

        } else if (diffSeconds < 0) {

            //could be after device reset with a previous stored timestamp1
            //so we 're going to check again from zero reference point
            diffSeconds = currentTimeSeconds - 0;
            // A negative difference means the stored uptime is larger than the current one, for
            // example after a reboot; then only the current uptime is compared with the hour, so
            // stored 90000 and current 4000 give true.
            if (diffSeconds > 60 * 60) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps an ad state to the bonus button: 1 shows an enabled button whose label depends on
     * rateEnabled, 2 shows a disabled loading label, and 0 or any other value hides and disables
     * it.
     */
    public void updateRewardButton(int rewardAdStatus) {
        String buttonLabel = "";
        Log.d(AppUtils.logTag, "updateRewardButton called with state= " + rewardAdStatus);

        // Declaring default first does not change matching; values 1 and 2 still reach their own
        // cases.
        switch (rewardAdStatus) {
            default:
                bonusButton.setVisibility(View.INVISIBLE);
                bonusButton.setEnabled(false);
                buttonLabel = "...";
                break;
            case 1:
                bonusButton.setVisibility(View.VISIBLE);
                if (rateEnabled) {
                    bonusButton.setEnabled(true);
                    buttonLabel = "ΔΩΡΟ +50";
                } else {
                    bonusButton.setEnabled(true);
                    buttonLabel = "ΑΝΤΑΜΟΙΒΗ";
                }
                break;
            case 2:
                bonusButton.setVisibility(View.VISIBLE);
                bonusButton.setEnabled(false);
                buttonLabel = "ΦΟΡΤΩΝΕΙ...";
                break;
        }

        bonusButton.setText(buttonLabel);
        bonusButton.requestLayout();
    }

    /**
     * Opens the store listing for this app's package.
     */
    private void launchPlayStore() {
        Log.d(logTag, "rate button");
        String appPkgName = getPackageName();
        try {
            // Tries the market: URI first; if no installed app handles it, the catch opens the
            // same listing as a web URL.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkgName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPkgName)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen retries the rewarded ad (for example after the store or a
        // game) and refreshes the daily quiz button.
        loadRewardedAd();
        updateDailyQuizButton();
    }

    /**
     * score1 holds the last solved level, with 0 meaning none. Below 1900 the normal game opens at
     * the next level; from 1900 on the expert game opens after lastSolvedExpertLevel.
     */
    public void startClick(View view) {

        Intent myIntent;
        int levelId = 1;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        int score = settings.getInt("score1", 0); //score= last solved level (0 if nothing solved)
        Log.d(logTag, "lastSolvedLevel= " + score);

        // For example score 0 gives level 1 and score 1899 gives level 1900, the last one in
        // GameActivity.
        if (score < 1900) {
            myIntent = new Intent(getApplicationContext(), GameActivity.class);
            // The modulo has no effect here, since score is already below 1900.
            levelId = ((score) % 1900) + 1; //next level to show
        } else {
            myIntent = new Intent(getApplicationContext(), ExpertGameActivity.class);
            // The default 10000 makes the first expert level 10001.
            int expertScore = settings.getInt("lastSolvedExpertLevel", 10000);
            levelId = expertScore + 1;
        }

        myIntent.putExtra("LEVEL_ID", levelId); //Optional parameter
        startActivity(myIntent);
    }
    void updateDailyQuizButton()
    {
        String dailyQuizLastSolvedDate = prefs.getString("dailyquizLastSolvedDate", "19770214");
        // The button shows only when the stored solved date differs from AppUtils.getTodayDate()
        // and at least 100 normal levels are solved; otherwise it is hidden, and so it hides once
        // today's quiz is recorded as solved.
        int score = prefs.getInt("score1", 0);
        String currentDate = AppUtils.getTodayDate();
        Log.d(logTag, "dailyQuizLastSolvedDate= " + dailyQuizLastSolvedDate);
        Log.d(logTag, "currentDate= " + currentDate);

        //Daily Quiz available once a day from level 100 on
        if (!dailyQuizLastSolvedDate.equals(currentDate) && score >= 100) {
            dailyQuizButton.setVisibility(View.VISIBLE);
        } else {
            dailyQuizButton.setVisibility(View.INVISIBLE);
        }
    }
    public void startDailyQuiz(View view)
    {
        Log.d(logTag, "startDailyQuiz()");
        Intent myIntent = new Intent(getApplicationContext(), GameActivity.class);
        // GameActivity receives the fixed id -1000 instead of a level number.
        int levelId = -1000; //Static Id for daily quiz
        myIntent.putExtra("LEVEL_ID", levelId); //Optional parameter
        startActivity(myIntent);
    }
    /**
     * Set the margins of a view with margin layout params
     */
    private void setMargins(View view, int left, int top, int right, int bottom)
    {
        // Layout params of any other type are left unchanged, and then no margin is applied.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Handles the three privacy-options requirement states. NOT_REQUIRED clears the pending flag
     * and continues; UNKNOWN continues without clearing it; REQUIRED shows the form and continues
     * in onPrivacyOptionsFormDismissed. Both direct branches pass true, so continueAfterConsent
     * proceeds if ads can be requested.
     */
    void showPrivacyOptionsForm()
    {
        SharedPreferences.Editor editor = prefs.edit();

        if (consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED) {

            Log.d(logTag, "PrivacyOptionsRequirementStatus=NOT_REQUIRED");
            boolean loadAndShowConsentFormError = false;
            // commit writes synchronously, so the cleared flag is stored before the flow
            // continues.
            editor.putBoolean("showPrivacyOptionsForm1", loadAndShowConsentFormError);
            editor.commit();

            continueAfterConsent(true);

        } else if (consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.UNKNOWN) {

            Log.d(logTag, "PrivacyOptionsRequirementStatus=UNKNOWN");
            boolean consentGatheringFailed = true;
            // The UNKNOWN branch leaves showPrivacyOptionsForm1 unchanged.
            continueAfterConsent(consentGatheringFailed);

        } else {

            Log.d(logTag, "PrivacyOptionsRequirementStatus=REQUIRED");
            // The editor is passed on so the dismissal callback can record the outcome.
            UserMessagingPlatform.showPrivacyOptionsForm(this,

                    // OnConsentFormDismissedListener
                    loadAndShowError -> onPrivacyOptionsFormDismissed(editor, loadAndShowError)
            );
        }
    }

    /**
     * Records whether the form failed, so a failure is retried on the next launch through
     * onConsentFormDismissed, then continues with that outcome.
     */
    private void onPrivacyOptionsFormDismissed(SharedPreferences.Editor editor, FormError loadAndShowError)
    {
        boolean loadAndShowConsentFormError = false;

        logConsentState("inside showPrivacyOptionsForm OnConsentFormDismissedListener callback");

        if (loadAndShowError != null) {
            // Consent gathering failed.
            loadAndShowConsentFormError = true;
            Log.w(logTag, String.format("%s: %s",
                    loadAndShowError.getErrorCode(),
                    loadAndShowError.getMessage()));
        }
        // false after a clean dismissal, true after an error.
        editor.putBoolean("showPrivacyOptionsForm1", loadAndShowConsentFormError);
        editor.commit();

        // After a clean dismissal, continueAfterConsent checks validConsent again and may bring
        // the form back.
        continueAfterConsent(loadAndShowConsentFormError);
    }

    /**
     * Shows the held rewarded ad if there is one and consent allows it; without a loaded ad it
     * only logs.
     */
    void showRewardedAd()
    {
        if (AppUtils.npaMode < 0) {
            //NO consent - will not 'show' a new ad
            Log.d(AppUtils.logTag, "no consent and will not show a new reward ad!");
            return;
        }
        // The callback is set before show so that both dismissal and failure drop the used ad and
        // start the next load.
        if (rewardedAd != null) {

            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                    Log.d(logTag, "Ad was clicked.");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    // Set the ad reference to null so you don't show the ad a second time.
                    Log.d(logTag, "Ad dismissed fullscreen content.");
                    rewardedAd = null;
                    // Since timestamp1 was just written, this reload usually stops at the
                    // reward-time check and hides the button for the next hour.
                    loadRewardedAd();//start preparing next ad
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    Log.e(logTag, "Ad failed to show fullscreen content.");
                    // After a failed show no reward time is stored, so the reload can request a
                    // new ad at once.
                    rewardedAd = null;
                    loadRewardedAd();
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    Log.d(logTag, "Ad recorded an impression.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    Log.d(logTag, "Ad showed fullscreen content.");
                }
            });

            // The reward is given in this callback, not on dismissal, so closing the ad early
            // without earning it gives nothing.
            rewardedAd.show(MainActivity.this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    //add the reward coins and remember the reward time
                    Log.d(AppUtils.logTag, "rewarded ad displayed - increasing the score");
                    // A missing coins1 reads as 50, so the first reward gives 50 + 15 = 65.
                    int coins = prefs.getInt("coins1", 50);
                    coins = coins + 15;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("coins1", coins);
                    // Stores uptime seconds, which isRewardTimeReached compares with uptime.
                    editor.putLong("timestamp1", SystemClock.elapsedRealtime() / 1000);
                    editor.apply();
                }
            });
        } else {
            Log.d(logTag, "The rewarded ad wasn't ready yet.");
        }
    }//end 'showRewardedAd'

    /**
     * Opens a confirm dialog whose OK button either rates the app or plays a rewarded video,
     * depending on rateEnabled. Its buttons start hidden and a waiting message shows; 100 ms later
     * the buttons and the real message appear. The dialog cannot be canceled by back or by
     * touching outside, so only its buttons close it.
     */
    public void bonusClick(View view) {

        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The layout depends on the mode.
        if (rateEnabled) {
            dialog.setContentView(R.layout.dialog_confirm_rate);
        } else {
            dialog.setContentView(R.layout.dialog_confirm_bonus);
        }

        // Both flags are off, so cancel is the only way out other than OK.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        final Button ok = (Button) dialog.findViewById(R.id.buttonOk);
        final Button cancel = (Button) dialog.findViewById(R.id.buttonCancel);
        final TextView msg = (TextView) dialog.findViewById(R.id.textview2);
        ok.setVisibility(View.INVISIBLE);
        cancel.setVisibility(View.INVISIBLE);

        msg.setText("περιμένετε...");
        dialog.show();
        
        if (rateEnabled) {
            // The delay lets the dialog appear before the buttons become usable.
            mainHandler.postDelayed(new Runnable() {
                public void run() {
                    ok.setVisibility(View.VISIBLE);
                    cancel.setVisibility(View.VISIBLE);
                    msg.setText("απλώς βαθμολογήστε και υποστηρίξτε μας!");
                }
            }, 100);
        } else {
            mainHandler.postDelayed(new Runnable() {
                public void run() {
                    ok.setVisibility(View.VISIBLE);
                    cancel.setVisibility(View.VISIBLE);
                    msg.setText("παρακολουθήστε ένα βίντεο για να κερδίσετε δωρεάν νομίσματα!");
                }
            }, 100);
        }

        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        };

        // The ad is requested first and the dialog then dismissed; if no ad is loaded, nothing
        // plays.
        View.OnClickListener watchVideoListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showRewardedAd();
                dialog.dismiss();
            }
        };

        // Rate mode gives 50 coins as soon as the store is opened, with no check that a rating was
        // made.
        View.OnClickListener rateListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //Reward: launch the play store and increase the score
                Log.d(logTag, "launch play store - increasing the score");
                launchPlayStore();

                // Default 50, so the first grant gives 100.
                int coins = prefs.getInt("coins1", 50);
                coins = coins + 50;
                SharedPreferences.Editor editor = prefs.edit();
                // rate_enabled turns off with the same write, so this bonus can be taken only
                // once.
                editor.putBoolean("rate_enabled", false);
                editor.putInt("coins1", coins);
                editor.apply();

                dialog.dismiss();

                //record the new development
                rateEnabled = false;
                // Shows the loading state until the next onResume calls loadRewardedAd and sets
                // the real state.
                updateRewardButton(2);
            }
        };

        //check which button to show,
        if (rateEnabled) {
            // OK gets the rate listener or the video listener; cancel only dismisses.
            ok.setOnClickListener(rateListener);
        } else {
            ok.setOnClickListener(watchVideoListener);
        }
        cancel.setOnClickListener(backListener);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copies the current attributes to keep the window height while the width is set to
        // dialogWidth.
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the dialog width
        window.setLayout(dialogWidth, lp.height);

    }//end 'bonusClick'

    /**
     * Back opens a quit confirmation instead of closing at once; OK finishes the activity.
     */
    @Override
    public void onBackPressed() {

        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_quit);
        // Touching outside does not close it, but setCancelable is left on, so back still
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Button ok = (Button) dialog.findViewById(R.id.buttonOk);
        Button cancel = (Button) dialog.findViewById(R.id.buttonCancel);
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        };

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                finish();
            }
        });

        cancel.setOnClickListener(backListener);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the dialog width
        window.setLayout(dialogWidth, lp.height);
    }//end 'onBackPressed'

    /**
     * Stores the game_variant value "reset", opens InitActivity and closes this screen.
     */
    public void languageClick(View view) {
        //Reset the game variant before continuing
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("game_variant", "reset");
        editor.apply();

        startActivity(new Intent(getApplicationContext(), InitActivity.class));
        // finish removes this screen, so back from InitActivity does not return here.
        finish();//close this activity
    }

    /**
     * Opens PrefActivity; changes there are read back through prefs in onResume.
     */
    public void settingsClick(View view) {
        Intent myIntent = null;
        myIntent = new Intent(this, PrefActivity.class);
        startActivity(myIntent);
    }

    /**
     * Confirms a save or sync before sign-in. OK sends the sign-in intent with request code 9001,
     * and onActivityResult then opens the saved games picker.
     */
    public void syncClick(View view) {

        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_sync);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        Button ok = (Button) dialog.findViewById(R.id.buttonOk);
        Button cancel = (Button) dialog.findViewById(R.id.buttonCancel);
        TextView msg = (TextView) dialog.findViewById(R.id.textview2);
        msg.setText("αποθηκεύστε ή συγχρονίστε το παιχνίδι με την υπηρεσία Google Play Games");
        dialog.show();

        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        };

        // The sign-in result arrives in onActivityResult under request code 9001.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //sign in first, the snapshot selection follows in onActivityResult
                startActivityForResult(signInClient.getSignInIntent(), 9001);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(backListener);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the dialog width
        window.setLayout(dialogWidth, lp.height);
    }//end 'syncClick'

    /**
     * Shows the saved games selection UI
     */
    private void startSnapshotSelect() {
        // Get the Intent to select a snapshot.
        Games.getSnapshotsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .getSelectSnapshotIntent(
                        "Αποθηκευμένα Παιχνίδια",
                        true,
                        true,
                        15)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {

                    // Belongs to startSnapshotSelect, which asks for the saved games picker for
                    // the last signed-in account, with add and delete allowed and at most 15
                    // entries. The picker result returns under RC_SAVED_GAMES.
                    @Override
                    public void onSuccess(Intent intent) {
                        // Start the selection UI, the result comes back with request code 9004
                        intent.putExtra("snapshotmeta", "5");
                        startActivityForResult(intent, RC_SAVED_GAMES);
                    }
                });
    }

    /**
     * Handles two results in turn: sign-in (9001), which leads to the picker, and the picker
     * (RC_SAVED_GAMES), which either loads the chosen snapshot into preferences or creates a new
     * one. resultCode is not read; a null intent from the picker does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                // getResult throws ApiException when sign-in failed or was canceled, and the catch
                // shows it in a dialog.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                signedInAccount = account;

                // Must be set before any snapshot write, since openSnapshot and writeSnapshot use
                // it.
                snapshotsClient = Games.getSnapshotsClient(this, account);
                Log.d(logTag, "connected to Google APIs");
                startSnapshotSelect();

            } catch (ApiException e) {
                String message = "Παρουσιάστηκε κάποιο πρόβλημα: " + e.getMessage() +
                                    "\nΒεβαιωθείτε ότι έχετε πρόσβαση στο Internet και ότι έχετε " +
                                    "εγκατεστημένες τις τελευταίες εκδόσεις των Google Play Services " +
                                    "και Google Play Games.";
                new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            }
        }//end if 9001

        // The picker result returns here with either existing metadata or the new-snapshot extra.
        if (requestCode == RC_SAVED_GAMES) {
            if (intent != null) {
                // Choosing an existing entry loads progress from its metadata alone; the snapshot
                // contents are not opened here.
                if (intent.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA)) {
                    //load existing game
                    Log.d(logTag, "ready to load snapshot");

                    // Load a snapshot.
                    SnapshotMetadata snapshotMetadata = intent.getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA);
                    currentSaveName = snapshotMetadata.getUniqueName();
                    // writeSnapshot stores coins in the progress value, so they are read back from
                    // there.
                    int coinFromSnapshot = (int) snapshotMetadata.getProgressValue(); //coins
                    // writeSnapshot stores the last solved level as played time in milliseconds,
                    // so the number comes back unchanged.
                    int lastSolvedQuizFromSnapShot = (int) snapshotMetadata.getPlayedTime(); //last solved level
                    // Default used when the description holds no parsable expert level.
                    int lastSolvedExpertQuizFromSnapShot = 10000;
                    String description = snapshotMetadata.getDescription();

                    // Find the indices of the pattern and closing square bracket
                    int startIndex = description.indexOf('|');
                    // The level is parsed from the text between the first '|' and the next ']', in
                    // the format writeSnapshot writes; for "[name #250|10012] …" this yields
                    // 10012.
                    int endIndex = description.indexOf(']', startIndex);

                    // When either mark is missing, the default 10000 stays.
                    if (startIndex != -1 && endIndex != -1) {
                        // Extract the substring between startIndex and endIndex
                        String lastExpertSolvedFromSnapshot = description.substring(startIndex + 1, endIndex);
                        try {
                            // Non-numeric text between the marks leaves the default and only logs.
                            lastSolvedExpertQuizFromSnapShot = Integer.parseInt(lastExpertSolvedFromSnapshot);

                        } catch (NumberFormatException e) {
                            Log.e(logTag, "Failed to convert substring to integer: " + e.getMessage());
                        }
                    } else {
                        Log.d(logTag, "Substring pattern not found.");
                    }
                    Log.d(logTag, "lastSolvedQuizFromSnapShot= " + lastSolvedQuizFromSnapShot);
                    Log.d(logTag, "lastSolvedExpertQuizFromSnapShot= " + lastSolvedExpertQuizFromSnapShot);
                    Log.d(logTag, "coinsFromSnapshot= " + coinFromSnapshot);

                    //load data to shared preferences
                    String msg = "";
                    // No overwrite happens when the description holds that marker string, or when
                    // local progress is already at or beyond the snapshot in both the normal and
                    // the expert level; a snapshot ahead in either one is applied.
                    if (description.contains("AbraPalabra") ||
                            (prefs.getInt("score1", 0) >= lastSolvedQuizFromSnapShot && prefs.getInt("lastSolvedExpertLevel", 10000) >= lastSolvedExpertQuizFromSnapShot)) {
                        msg = "το παιχνίδι δε συγχρονίστηκε επειδή δεν επιλέξατε κατάλληλη πίστα";
                    } else {
                        msg = "το παιχνίδι συγχρονίστηκε!";
                        // Overwrites score, expert level and coins together, so local values can
                        // go down, for example coins.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("score1", lastSolvedQuizFromSnapShot);
                        editor.putInt("lastSolvedExpertLevel", lastSolvedExpertQuizFromSnapShot);
                        editor.putInt("coins1", coinFromSnapshot);
                        // Rating mode is switched off, and two stored strings are cleared for the
                        // restored levels.
                        editor.putBoolean("rate_enabled", false);
                        editor.putString("crossString", "");
                        editor.putString("extrasString", "");
                        editor.apply();
                        // The field and the button label follow the preference at once, without
                        // waiting for onResume.
                        rateEnabled = false;
                        bonusButton.setText("ΑΝΤΑΜΟΙΒΗ");
                    }

                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

                } else if (intent.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW)) {
                    // Create a new snapshot named with a unique string
                    Log.d(logTag, "ready to save snapshot");
                    // The current time in milliseconds gives each new save its own name;
                    // openSnapshot uses currentSaveName because metadata is null.
                    currentSaveName = ("snapshotTemp-" + Long.toString(System.currentTimeMillis()));
                    saveSnapshot(null);
                }
            }
        }//end if RC_SAVED_GAMES
        // Passed on for any request codes not handled here.
        super.onActivityResult(requestCode, resultCode, intent);
    }//end 'onActivityResult'

    // Saves the current game state to a snapshot.
    void saveSnapshot(SnapshotMetadata snapshotMetadata) {
        // Opens the target snapshot, treats any conflict as no snapshot, writes and commits the
        // current state, and reports the outcome in a toast. Failure to open and a failed commit
        // both show the error toast; a conflict stops silently.
        openSnapshot(snapshotMetadata).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                // A failed open (offline, sign-in expired) saves nothing and says so.
                if (!task.isSuccessful()) {
                    Toast.makeText(MainActivity.this, "παρουσιάστηκε κάποιο πρόβλημα και το παιχνίδι δεν αποθηκεύτηκε!", Toast.LENGTH_LONG).show();
                    return;
                }
                SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                // resolveConflict returns data only when there is no conflict; its other arguments
                // do not change the result.
                Snapshot snapshot = resolveConflict(RC_SAVED_GAMES, result, 0);
                if (snapshot == null) {
                    return;
                }
                Log.d(logTag, "Writing data to snapshot: " + snapshot.getMetadata().getUniqueName());
                // The commit result decides the toast, and both callbacks run on the main thread.
                writeSnapshot(snapshot).addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>()  {
                    @Override
                    public void onComplete(Task<SnapshotMetadata> task) {
                        String message;
                        if (task.isSuccessful()) {
                            Log.i(logTag, "Snapshot saved!");
                            message = "το παιχνίδι αποθηκεύτηκε!";
                        } else {
                            Log.i(logTag, "Snapshot not saved!");
                            message = "παρουσιάστηκε κάποιο πρόβλημα και το παιχνίδι δεν αποθηκεύτηκε!";
                        }
                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Writes the player state and its metadata to the snapshot and commits it
     *
     * @param snapshot The (opened) snapshot you wish to write to
     * @return The task of the commit, holding the new metadata
     */
    private Task<SnapshotMetadata> writeSnapshot(Snapshot snapshot) {
        // Write the new game state to the snapshot
        PlayerState playerState = new PlayerState(prefs);
        // The serialized player state from prefs becomes the snapshot's contents.
        snapshot.getSnapshotContents().writeBytes(playerState.toBytes());

        // Builds "[title #score|expert] time", with the score raised to at least 1;
        // onActivityResult reads the expert level back from between '|' and ']'.
        String description ="[ΛεξοΜαγεία #" + Math.max(prefs.getInt("score1", 0), 1) +
                            "|" + prefs.getInt("lastSolvedExpertLevel", 10000) + "] " + Calendar.getInstance().getTime();

        // Coins and the last solved level go into metadata fields, which is where onActivityResult
        // reads them from when loading.
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setCoverImage(buildCoverImage())
                .setDescription(description)
                .setPlayedTimeMillis(prefs.getInt("score1",0))//set the last solved level
                .setProgressValue(prefs.getInt("coins1",50))//set the coins
                .build();

        // Commit the operation
        return SnapshotCoordinator.getInstance().commitAndClose(snapshotsClient, snapshot, metadataChange);
    }//end 'writeSnapshot'

    /**
     * Builds the cover image bitmap from the last solved level
     *
     * @return The cover image of the snapshot
     */
    Bitmap buildCoverImage()
    {
        // Picks the drawable shown for a save from the player's progress.
        Bitmap coverImage = null;
        // Raised to at least 1 so InterActivity is never asked about level 0.
        int lastSolvedLevel = Math.max(prefs.getInt("score1", 0), 1);
        int lastSolvedExpertLevel = prefs.getInt("lastSolvedExpertLevel", 10000);
        int imageId;

        // Exactly 1900 solved with at least one expert level beyond 10000 selects the expert
        // picture.
        if (lastSolvedLevel == 1900 && lastSolvedExpertLevel > 10000) {

            //special case for completed normal game
            imageId = getResources().getIdentifier("expertgameview", "drawable", context.getPackageName());

        } else {
            // The resource name is "level" plus the first character of the section title plus
            // "pack" plus the first character of the level's word; titles starting with 'a' and
            // 'b' would give levelapackb.
            String sectionTitle = InterActivity.getSectionTitle(lastSolvedLevel);
            String wordForLevel = InterActivity.getWordForLevel(lastSolvedLevel);
            char sectionInitial = sectionTitle.charAt(0);
            char wordInitial = wordForLevel.charAt(0);
            String res = "level" + sectionInitial + "pack" + wordInitial;
            imageId = getResources().getIdentifier(res, "drawable", getPackageName());
        }

        // The decoded bitmap becomes the cover passed to SnapshotMetadataChange.
        coverImage = BitmapFactory.decodeResource(getResources(), imageId);
        return coverImage;
    }//end 'buildCoverImage'

    /**
     * Conflict handling for when Snapshots are opened.
     *
     * @param requestCode - the request code from the returning call
     * @param result - The result from the open() call
     * @param retryCount - the number of retries so far
     * @return the opened snapshot, or null if there was a conflict
     */
    Snapshot resolveConflict(int requestCode,
                                    SnapshotsClient.DataOrConflict<Snapshot> result,
                                    int retryCount)
    {
        // Without a conflict the opened snapshot is returned as is.
        if (!result.isConflict()) {
            //There was no conflict, return the snapshot.
            return result.getData();
        }

        // There was a conflict.
        Log.i(logTag, "Open resulted in a conflict!");

        // Both conflicting versions are read but not chosen between, and the method returns null.
        SnapshotsClient.SnapshotConflict conflict = result.getConflict();
        Snapshot snapshot = conflict.getSnapshot();
        Snapshot conflictSnapshot = conflict.getConflictingSnapshot();

        ArrayList<Snapshot> snapshotList = new ArrayList<Snapshot>(2);
        snapshotList.add(snapshot);
        snapshotList.add(conflictSnapshot);

        // Conflicts are not resolved, so no snapshot is returned.
        return null;
    }//end 'resolveConflict'

    /**
     * Opens the snapshot given by the metadata, or by currentSaveName
     * when the metadata has no unique name.
     *
     * @param snapshotMetadata The metadata of the snapshot, can be null.
     * @return A wrapping Tasks object that can be used to chain
     * further work off of the result.
     */
    private Task<SnapshotsClient.DataOrConflict<Snapshot>> openSnapshot(SnapshotMetadata snapshotMetadata)
    {
        // Metadata is used only when it is non-null and has a unique name; otherwise the snapshot
        // is opened by currentSaveName.
        final boolean useMetadata;
        if (snapshotMetadata == null || snapshotMetadata.getUniqueName() == null) {
            useMetadata = false;
        } else {
            useMetadata = true;
        }

        if (useMetadata) {
            Log.i(logTag, "Opening snapshot using metadata: " + snapshotMetadata);
        } else {
            Log.i(logTag, "Opening snapshot using currentSaveName: " + currentSaveName);
        }

        // The same name is waited on and then opened, so the open cannot overlap an earlier use of
        // that snapshot.
        final String saveName = useMetadata ? snapshotMetadata.getUniqueName() : currentSaveName;

        // Waits until SnapshotCoordinator reports the named snapshot closed before opening it.
        Task<Result>
        openTask = SnapshotCoordinator.getInstance().waitForClosed(saveName);

        // continueWithTask runs whether or not the wait succeeded, so a failed wait still leads to
        // an open attempt.
        return openTask
                //failures are ignored
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                })
                .continueWithTask(new Continuation<Result,
                        Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
                    @Override
                    public Task<SnapshotsClient.DataOrConflict<Snapshot>>
                    then(Task<Result> task) {
                        // Open by metadata or by name
                        Task<SnapshotsClient.DataOrConflict<Snapshot>> result;
                        // Open by metadata for an existing entry, or by name otherwise.
                        if (useMetadata) {
                            result = SnapshotCoordinator.getInstance().open(snapshotsClient, snapshotMetadata);
                        } else {
                            // The true argument creates the snapshot when no snapshot has this
                            // name, which the new-save path depends on.
                            result = SnapshotCoordinator.getInstance()
                                                    .open(snapshotsClient, saveName,
                                                            true);
                        }
                        return result
                                //failures are ignored
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                    }
                                });
                    }
                });

    }//end 'openSnapshot'

}//end class
