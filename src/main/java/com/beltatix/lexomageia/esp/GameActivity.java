/*
 * Runs the word-search game screen: onCreate builds a full-screen FrameLayout that holds a
 * WordSearchView board, with a large ProgressBar laid over its centre and hidden until something
 * else shows it. A back press does nothing once board.gameWon is set. Otherwise it opens a quit
 * dialog whose OK button closes both the dialog and the activity, and whose Cancel button closes
 * only the dialog. The dialog width is read from the board, so the board created in onCreate must
 * exist before back can be handled.
 */
package com.beltatix.lexomageia.esp;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.beltatix.lexomageia.R;

public class GameActivity extends AppCompatActivity {

    ProgressBar progressBar;
    WordSearchView board;

    @Override
    public void onBackPressed() {
        // After a win the back key is swallowed entirely: no dialog is shown and the activity
        // stays open.
        if (board.gameWon) {
            return;
        }
        dialogConfirmQuit();
    }

    void dialogConfirmQuit() {
        final Dialog confirmQuitDialog = new Dialog(this, R.style.Theme_Dialog);
        confirmQuitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmQuitDialog.setContentView(R.layout.dialog_confirm_quit_esp);
        // Touching outside the dialog does not close it, so the player has to pick one of the two
        // buttons.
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
                // The dialog is dismissed before finish() so that its window is not left attached
                // to an activity that is going away.
                confirmQuitDialog.dismiss();
                finish();
            }
        });
        cancelButton.setOnClickListener(dismissDialogClickListener);

        // Making the dialog a specific width, but keeping
        // the same height. Getting the current dialog height::
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = confirmQuitDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        // board.dialogWidth is used as it stands, so any change to how the board computes it
        // changes this dialog's width too.
        window.setLayout(board.dialogWidth, layoutParams.height);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This sets the night mode for the whole app process, not just this screen, which forces
        // the light theme everywhere.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        board = new WordSearchView(this);
        board.setBackgroundColor(getResources().getColor(R.color.background2));
        // FrameLayout used to display progress bar over the board.
        FrameLayout flContainer = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        // the board is added with the container's default layout params
        flContainer.addView(board);


        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER;
        // The bar starts GONE and takes no space. Because it is added after the board, it draws on
        // top of the board once made visible.
        progressBar.setVisibility(View.GONE);
        flContainer.addView(progressBar, params2);
        setContentView(flContainer);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
