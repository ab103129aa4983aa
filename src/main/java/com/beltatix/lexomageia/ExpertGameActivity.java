/*
 * Hosts either the puzzle view or the expert game view, picked by the LEVEL_ID intent extra,
 * inside a full-screen FrameLayout with a hidden, centered progress spinner. Only one of the two
 * view fields is set for the activity's lifetime, so each later callback tests both fields for
 * null. On destroy it releases that view's sound pool. On back press it ignores the key while the
 * game is solved or the puzzle is transitioning; otherwise it shows a quit confirmation dialog
 * sized to the view's width. Configuration changes are forwarded only to the expert view.
 */
package com.beltatix.lexomageia;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

public class ExpertGameActivity extends AppCompatActivity {

    String logTag = AppUtils.logTag;

    ExpertGameView expertGameView;
    PuzzleView puzzleView;

    ProgressBar progressBar;

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = this;

        Log.d(logTag, "ExpertGameActivity onCreate() is called");

        // Forces the light theme whatever the system night-mode setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Makes the hardware volume keys adjust the music stream the game's sounds use.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        FrameLayout rootLayout = new FrameLayout(this);
        FrameLayout.LayoutParams layoutparams1 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutparams1.gravity = Gravity.BOTTOM;

        // A missing extra defaults to 1, which selects the standard expert game. Only -1000
        // selects the puzzle.
        int levelId = getIntent().getIntExtra("LEVEL_ID", 1);

        View gameView = null;
        if(levelId == -1000) {
            // alt. game (puzzle mode)
            puzzleView = new PuzzleView(this);
            puzzleView.setBackgroundColor(getResources().getColor(R.color.background2));
            gameView = puzzleView;
        } else {
            // standard game
            expertGameView = new ExpertGameView(this);
            expertGameView.setBackgroundColor(getResources().getColor(R.color.background2));
            gameView = expertGameView;
        }

        rootLayout.addView(gameView);


        // Added after the game view, so the FrameLayout draws the spinner on top of it.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);

        FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        progressBarParams.gravity = Gravity.CENTER;
        progressBar.setVisibility(View.GONE);
        rootLayout.addView(progressBar, progressBarParams);

        setContentView(rootLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // At most one view exists, so at most one pool is released. Nulling the field keeps the
        // released pool from being reused.
        if(expertGameView != null && expertGameView.soundPool != null) {
            expertGameView.soundPool.release();
            expertGameView.soundPool = null;
        } else if(puzzleView != null && puzzleView.soundPool != null) {
            puzzleView.soundPool.release();
            puzzleView.soundPool = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(AppUtils.logTag, "GameActivity onResume");
    }

    @Override
    public void onBackPressed() {
        // While a level is finishing or the puzzle is animating, the back key does nothing and no
        // dialog appears.
        if ((expertGameView != null && expertGameView.solved == true) ||
                (puzzleView != null && puzzleView.transitioning == true))
            return;

        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_quit);
        // Outside taps cannot close the dialog. Only the two buttons or the back key do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Button buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
        Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
        ((TextView) dialog.findViewById(R.id.textview1)).setText("ΔΙΑΚΟΠΗ");
        ((TextView) dialog.findViewById(R.id.textview2)).setText("θέλετε να σταματήσετε το παιχνίδι;");

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Closes the game screen once the player confirms quitting.
                finish();
            }
        });
        buttonCancel.setOnClickListener(cancelListener);

        // Copies the shown dialog's attributes so that its current height is kept when only the
        // width is changed.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());

        int dialogWidth = 0;
        // The expert view supplies its dialogWidth and the puzzle view its panelWidth. If neither
        // exists, the dialog keeps its default size.
        if(expertGameView != null)
            dialogWidth = expertGameView.dialogWidth;
        else if(puzzleView != null)
            dialogWidth = puzzleView.panelWidth;
        else
            return;

        window.setLayout(dialogWidth, lp.height);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        // Only the expert view reacts to rotation or resize. The puzzle view gets no notice.
        if(expertGameView != null)
            expertGameView.handleConfigurationChange(configuration);
    }
}
