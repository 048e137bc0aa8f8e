/*
 * Plays one audio file at a time through a single shared MediaPlayer and reports start,
 * completion, stop and failure to one listener. play first stops whatever is playing, then
 * prepares synchronously and starts. Completion or failure releases the player and forgets the
 * file. All state sits in static fields behind one instance, and mIsPlaying is volatile.
 */
package com.lanvelor.fnsdk.tool.fnsound.impl;

import android.media.MediaPlayer;

import com.lanvelor.fnsdk.core.LogUtil;

import java.io.File;

public class AudioPlayer {
    public interface AudioPlayerListener {
        public void onStart();
        public void onCompletion();
        public void onStop();
        public void onFail();
    }

    private static AudioPlayer mAudioPlayer = new AudioPlayer();
    private static MediaPlayer mPlayer = null;
    private static String mAudioFile = null;
    private AudioPlayerListener mPlayerListener = null;
    private static volatile boolean mIsPlaying = false;

    private AudioPlayer() {
        mPlayer = null;
        mAudioFile = null;
    }

    public static AudioPlayer getInstance() {
        return mAudioPlayer;
    }

    public void play(final String audioFile) {
        if (audioFile == null || audioFile.trim().length() == 0) {
            LogUtil.i("play cancel: file is empty");
            if (mPlayerListener != null) {
                mPlayerListener.onFail();
            }
            return;
        }

        // Passing true reports onStop only if something was playing, so starting from idle
        // produces just onStart.
        stop(true);
        try {
            mIsPlaying = true;

            LogUtil.i("file is exists: " + (new File(audioFile).exists()));

            mAudioFile = audioFile;
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(audioFile);
            // prepare blocks until the source is ready. The completion listener is attached before
            // start, so the end of playback is not missed.
            mPlayer.prepare();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // State is cleared and the player released before onCompletion runs, so the
                    // listener can start another play from inside this callback.
                    mIsPlaying = false;

                    if (mPlayer != null) {
                        try {
                            mPlayer.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    mPlayer = null;

                    if (mPlayerListener != null) {
                        try {
                            mPlayerListener.onCompletion();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    clearAudioFile();
                }
            });

            mPlayer.start();

            if (mPlayerListener != null) {
                mPlayerListener.onStart();
            }
        } catch (Exception e) {
            e.printStackTrace();

            mIsPlaying = false;
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }

            if (mPlayerListener != null) {
                mPlayerListener.onFail();
            }
            clearAudioFile();
        }
    }

    /** The listener names the file through getAudioFile; a play that it started keeps its own. */
    private static void clearAudioFile() {
        if (!mIsPlaying) {
            mAudioFile = null;
        }
    }

    public void stop() {
        stop(false);
    }

    /**
     * Releases the player only if it reports that it is playing. With checkCallback false (the
     * public stop), onStop is always sent; with true, it is sent only when a play was active.
     */
    private void stop(boolean checkCallback) {
        boolean canCallback = mIsPlaying;
        mIsPlaying = false;

        try {
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mPlayerListener != null) {
            if (!checkCallback) {
                mPlayerListener.onStop();
            } else {
                if (canCallback) {
                    mPlayerListener.onStop();
                }
            }
        }

        mAudioFile = null;
    }

    public boolean isSameAudioFile(final String audioFile) {
        return mAudioFile != null && mAudioFile.equals(audioFile);
    }

    public String getAudioFile() {
        return mAudioFile;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    /**
     * Replacing the listener with a different one sends onStop to the old one first. Setting the
     * same listener again sends nothing, and null turns reporting off.
     */
    public void setListener(AudioPlayerListener listener) {
        if (mPlayerListener != null && mPlayerListener != listener) {
            try {
                mPlayerListener.onStop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mPlayerListener = listener;
    }
}
