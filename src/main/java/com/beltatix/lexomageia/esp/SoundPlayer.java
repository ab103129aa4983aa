/*
 * Loads every game sound effect from assets into one SoundPool at construction time and plays them
 * on request. The sound_enabled preference, default true, is read only once in the constructor.
 * Every play method returns early when it was off, and a later change takes effect only for a new
 * SoundPlayer. Each play call plays its sound once, at full volume on both channels, priority 0
 * and normal rate.
 */
package com.beltatix.lexomageia.esp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import java.io.IOException;

class SoundPlayer {
    private SoundPool soundPool;
    /**
     * -1 marks a sound that has not been loaded. The xylophone slots instead start at 0 until they
     * are loaded.
     */
    private int correctSoundId = -1, errorSoundId = -1, beepSoundId = -1,bellSoundId = -1;
    private int[] xylophoneSoundIds = new int[8];
    private boolean soundEnabled;

    SoundPlayer(Context context) {

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        soundPool = new SoundPool.Builder()
                .setMaxStreams(5) // Adjust this as needed
                .setAudioAttributes(audioAttributes)
                .build();

        // The files load one after another. An IOException stops the sequence, so every sound
        // after the failing file keeps its initial id.
        try {
            AssetManager assetManager = context.getAssets();
            AssetFileDescriptor assetFileDescriptor;

            assetFileDescriptor = assetManager.openFd("word_correct.mp3");
            // SoundPool.load returns at once and decodes in the background. A play call made
            // before decoding finishes may stay silent. The pool keeps its own copy of the
            // descriptor, so each one is closed after its load.
            correctSoundId = soundPool.load(assetFileDescriptor, 0);
            assetFileDescriptor.close();

            assetFileDescriptor = assetManager.openFd("word_error.mp3");
            errorSoundId = soundPool.load(assetFileDescriptor, 0);
            assetFileDescriptor.close();

            assetFileDescriptor = assetManager.openFd("beep06triple.mp3");
            beepSoundId = soundPool.load(assetFileDescriptor, 0);
            assetFileDescriptor.close();

            assetFileDescriptor = assetManager.openFd("bell1.mp3");
            bellSoundId = soundPool.load(assetFileDescriptor, 0);
            assetFileDescriptor.close();

            // The eight xylophone notes are stored in ascending order, C3 at index 0 up to C4 at
            // index 7.
            assetFileDescriptor = assetManager.openFd("xylophone_c3_mono.mp3");
            xylophoneSoundIds[0] = soundPool.load(assetFileDescriptor, 0);
            assetFileDescriptor.close();
            assetFileDescriptor = assetManager.openFd("xylophone_d3_mono.mp3");
            xylophoneSoundIds[1] = soundPool.load(assetFileDescriptor, 0);
            assetFileDescriptor.close();
            assetFileDescriptor = assetManager.openFd("xylophone_e3_mono.mp3");
            xylophoneSoundIds[2] = soundPool.load(assetFileDescriptor, 0);
            assetFileDescriptor.close();
            assetFileDescriptor = assetManager.openFd("xylophone_f3_mono.mp3");
            xylophoneSoundIds[3] = soundPool.load(assetFileDescriptor, 0);
            assetFileDescriptor.close();
            assetFileDescriptor = assetManager.openFd("xylophone_g3_mono.mp3");
            xylophoneSoundIds[4] = soundPool.load(assetFileDescriptor, 0);
            assetFileDescriptor.close();
            assetFileDescriptor = assetManager.openFd("xylophone_a3_mono.mp3");
            xylophoneSoundIds[5] = soundPool.load(assetFileDescriptor, 0);
            assetFileDescriptor.close();
            assetFileDescriptor = assetManager.openFd("xylophone_b3_mono.mp3");
            xylophoneSoundIds[6] = soundPool.load(assetFileDescriptor, 0);
            assetFileDescriptor.close();
            assetFileDescriptor = assetManager.openFd("xylophone_c4_mono.mp3");
            xylophoneSoundIds[7] = soundPool.load(assetFileDescriptor, 0);
            assetFileDescriptor.close();

        } catch (IOException e) {
            // sounds that failed to load are left unloaded
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        soundEnabled = preferences.getBoolean("sound_enabled", true);
    }

    void playBell() {
        if (!soundEnabled) return;
        soundPool.play(bellSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
    }

    void playXylophone(int index) {
        //index 0~7
        if (!soundEnabled) return;
        // An index outside 0..7 throws ArrayIndexOutOfBoundsException. The check happens only when
        // sound is enabled, because the early return skips the array access.
        soundPool.play(xylophoneSoundIds[index], 1.0f, 1.0f, 0, 0, 1.0f);
    }

    void playBeep() {
        if (!soundEnabled) return;
        soundPool.play(beepSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
    }

    void playCorrect() {
        if (!soundEnabled) return;
        soundPool.play(correctSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
    }

    void playError() {
        if (!soundEnabled) return;
        soundPool.play(errorSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
    }
}
