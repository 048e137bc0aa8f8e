/*
 * Records microphone audio to a given path through a single MediaRecorder and reports the outcome
 * to one listener. record cancels any recording in progress, deleting its file, stops the shared
 * AudioPlayer, creates the file and starts recording. A recording then ends in one of three ways:
 * finish keeps the file and reports onSucc, cancel deletes it and reports onCancel, and reaching
 * the optional maximum duration keeps it and reports onTimeOut. mSaveFile holds the file the
 * recorder still owns; setting it to null is how finish and the timeout protect the file from the
 * next cancel.
 */
package com.lanvelor.fnsdk.tool.fnsound.impl;

import android.media.MediaRecorder;

import com.lanvelor.fnsdk.core.LogUtil;

import java.io.File;

public class AudioRecorder {
    /** 录音回调 */
    public interface AudioRecorderListener {

        /** 开始录音 */
        public void onStart();

        /**
         * 录音成功
         *
         * @param storePath 录音文件存放路径
         * @param time      录音时长(秒)
         */
        public void onSucc(String storePath, long time);

        /**
         * 录音已超时
         *
         * @param storePath 录音文件存放路径
         * @param time      录音时长(秒)
         * @param timeOutMs 超时时间(毫秒)
         */
        public void onTimeOut(String storePath, long time, int timeOutMs);

        /** 取消录音 */
        public void onCancel();

        /** 录音失败 */
        public void onFail();
    }

    private static AudioRecorder mAudioRecorder = new AudioRecorder();

    /**
     * The last requested path. Unlike mSaveFile, it is kept after finish, cancel or a timeout.
     */
    private String mSavePath = null;

    /**
     * Registered only when a timeout above 100 ms is set.
     */
    private MediaRecorder.OnInfoListener mInfoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) { // 录音已达到最大时长
                onTimeOut();
            }
        }
    };

    /** 录音回调 */
    private AudioRecorderListener mRecorderListener = null;

    /** 超时时间 */
    private int mTimeOutMs = -1;

    /** 是否正在录音 */
    private volatile boolean mIsRecording = false;

    /** 录音对象 */
    private MediaRecorder mRecorder = null;

    /** 录音的文件 */
    private File mSaveFile = null;

    /** 开始时间 */
    private long mStartTime = 0;

    /** 录音时长 */
    private long mDuration = 0;

    private AudioRecorder() {

    }

    /**
     * 获取实例
     */
    public static AudioRecorder getInstance() {
        return mAudioRecorder;
    }

    public String getSavePath() {
        return mSavePath;
    }

    /**
     * 开始录音
     *
     * @param savePath 录音文件存放路径
     */
    public void record(String savePath) {
        record(savePath, -1);
    }

    /**
     * 开始录音
     *
     * @param savePath 录音文件存放路径
     * @param timeOutMs 超时时间(毫秒)
     *
     */
    public void record(String savePath, int timeOutMs) {
        cancel(); // 如果正在录音，则停止

        // Recording never overlaps playback. The player's public stop also sends onStop to the
        // player's listener.
        AudioPlayer.getInstance().stop();

        mTimeOutMs = timeOutMs;
        mSavePath = savePath;

        // 创建录音文件
        mSaveFile = new File(savePath);
        if (!mSaveFile.exists()) {
            // 创建文件夹
            if (mSaveFile.getParentFile() != null && !mSaveFile.getParentFile().exists()) {
                mSaveFile.getParentFile().mkdirs();
            }

            try {
                // A failure here is only logged; recording still goes ahead with the same path.
                mSaveFile.createNewFile();
                LogUtil.i("****save path:" + mSaveFile.getAbsolutePath());
            } catch (Exception e) {
                LogUtil.e("****create file error");
                e.printStackTrace();
            }
        }

        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder requires this order: source, then output format, then encoder, all
            // before prepare. Exceptions here are only logged, and the code goes on to prepare.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setAudioChannels(1);
            mRecorder.setAudioSamplingRate(8000);
            mRecorder.setAudioEncodingBitRate(64);
            mRecorder.setOutputFile(mSaveFile.getAbsolutePath());
            // Timeouts of 100 ms or less, including the default -1, mean no time limit.
            if (mTimeOutMs > 100) {
                mRecorder.setMaxDuration(mTimeOutMs);
                mRecorder.setOnInfoListener(mInfoListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mRecorder.prepare();
            mRecorder.start();
            // The start time is taken only after start succeeds, so the duration computed in stop
            // counts from the real start.
            mStartTime = System.currentTimeMillis();
            mIsRecording = true;

            if (mRecorderListener != null) {
                mRecorderListener.onStart();
            }
        } catch (Exception e) {
            e.printStackTrace();

            // The created file stays in mSaveFile, so the next cancel or record deletes it.
            mIsRecording = false;

            if (mRecorderListener != null) {
                mRecorderListener.onFail();
            }
        }
    }

    /**
     * 停止录音. Returns false when the recorder's stop fails, as it does when no valid audio was
     * recorded; the recorder is released either way.
     */
    public boolean stop() {
        boolean stopped = true;
        mIsRecording = false;
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
                stopped = false;
            } finally {
                mRecorder.release();
            }

            // 计算录音时长
            mDuration = (System.currentTimeMillis() - mStartTime) / 1000;
        } else {
            mDuration = 0;
        }

        mRecorder = null;
        return stopped;
    }

    /** 取消录音 */
    public void cancel() {
        // Read before stop clears it, so onCancel fires only for a recording that was active.
        // Cancelling when idle still deletes any leftover file, without a callback.
        boolean canCallback = mIsRecording;

        stop();

        // 删除录音文件
        if (mSaveFile != null && mSaveFile.exists() && !mSaveFile.isDirectory()) {
            LogUtil.i("****delete path:" + mSaveFile.getAbsolutePath());

            mSaveFile.delete();
        }

        mSaveFile = null;
        mDuration = 0;

        // Unlike cancel and finish, a timeout does not check mIsRecording.
        if (canCallback && mRecorderListener != null) {
            mRecorderListener.onCancel();
        }
    }

    /** 录音成功 */
    public void finish() {
        // onSucc fires only if recording was active. savePath is empty and duration 0 when the
        // file no longer exists. A failed stop reports onFail instead, and leaves the unusable file
        // for the next cancel to delete.
        boolean canCallback = mIsRecording;

        boolean stopped = stop();

        String savePath = "";
        int duration = 0;

        if (stopped && mSaveFile != null && mSaveFile.exists()) {
            savePath = mSaveFile.getAbsolutePath();

            duration = (int) mDuration;

            mSaveFile = null; // 需要保留录音文件，故置空
        }

        if (canCallback && mRecorderListener != null) {
            if (stopped) {
                mRecorderListener.onSucc(savePath, duration);
            } else {
                mRecorderListener.onFail();
            }
        }
    }

    /** 录音已超时 */
    private void onTimeOut() {
        // Reports the file whether or not the recorder's stop succeeded, and passes the configured
        // limit back as timeOutMs.
        stop();

        String savePath = "";
        int duration = 0;

        if (mSaveFile != null && mSaveFile.exists()) {
            savePath = mSaveFile.getAbsolutePath();
            duration = (int) mDuration;
            mSaveFile = null; // 需要保留录音文件，故置空
        }

        if (mRecorderListener != null) {
            mRecorderListener.onTimeOut(savePath, duration, mTimeOutMs);
        }
    }

    /**
     * 是否正在录音
     */
    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * 获取当前录音的振幅值
     */
    public int getAmplitude() {
        // Returns 0 when not recording. getMaxAmplitude gives the peak since its previous call, so
        // polling it at intervals gives one level per interval.
        if (mIsRecording && mRecorder != null) {
            try {
                return mRecorder.getMaxAmplitude();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * 设置录音回调
     *
     * @param listener 录音回调实现
     *
     */
    public void setListener(AudioRecorderListener listener) {
        // Set this before record so that record's onStart or onFail reaches it.
        mRecorderListener = listener;
    }

    /**
     * 获取录音回调
     */
    public AudioRecorderListener getListener() {
        return mRecorderListener;
    }
}
