/*
 * Hosts either the puzzle view (LEVEL_ID -1000) or the standard game view (any other value,
 * default 1) as the sole child of a full-screen FrameLayout. Exactly one of the two view fields is
 * set, and the lifecycle callbacks use whichever is non-null. On destroy it releases that view's
 * sound pool. On back press it ignores the key while the level is solved or the puzzle is
 * transitioning, and otherwise shows a quit dialog sized to the view's panel width.
 */
package com.beltatix.lexomageia;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

public class GameActivity extends AppCompatActivity {

    GameView gameView;
    PuzzleView puzzleView;

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = this;

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // Full-screen is set before setContentView so that the layout fills the whole display.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        FrameLayout rootLayout = new FrameLayout(this);
        FrameLayout.LayoutParams layoutparams1 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutparams1.gravity = Gravity.BOTTOM;

        // With no extra present, 1 is used, which leads to the standard game.
        int levelId = getIntent().getIntExtra("LEVEL_ID", 1);

        View view = null;
        if(levelId == -1000) {
            puzzleView = new PuzzleView(this);
            puzzleView.setBackgroundColor(getResources().getColor(R.color.background2));
            view = puzzleView;
        } else {
            gameView = new GameView(this);
            gameView.setBackgroundColor(getResources().getColor(R.color.background2));
            view = gameView;
        }

        rootLayout.addView(view);

        setContentView(rootLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The else-if releases only one pool, which is enough because only one view is ever
        // created. Nulling the field prevents a second release.
        if(gameView != null && gameView.soundPool != null) {
            gameView.soundPool.release();
            gameView.soundPool = null;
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
        // Blocks leaving mid-transition or after a solve, so that in-progress animations finish
        // first.
        if ((gameView != null && gameView.solved == true) ||
            (puzzleView != null && puzzleView.transitioning == true))
            return;

        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_quit);
        // Touches outside the dialog are ignored, so the player must choose a button or use the
        // back key.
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
                finish();
            }
        });
        buttonCancel.setOnClickListener(cancelListener);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Starting from the live attributes keeps the dialog's height while the width is replaced
        // below.
        lp.copyFrom(window.getAttributes());

        int dialogWidth = 0;
        if(gameView != null)
            dialogWidth = gameView.panelWidth;
        else if(puzzleView != null)
            dialogWidth = puzzleView.panelWidth;
        else
            return;

        // The width is applied after show(), once the dialog window exists.
        window.setLayout(dialogWidth, lp.height);
    }

}
