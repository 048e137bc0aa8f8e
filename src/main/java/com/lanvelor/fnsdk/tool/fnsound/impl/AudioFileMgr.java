/*
 * Keeps recorded voice files under one root folder that is chosen once and saved in shared
 * preferences, split into a clearable "v" folder and a "vnc" folder, and deletes old or excess
 * files from "v" in the background. init must run first, because it fills mPaths, which getDir,
 * genAudioFilePath and the cleaners all read. genAudioFilePath names each file
 * dayFolder/millis_md5.0, and the cleaners depend on that shape. They accept only eight-character
 * numeric day folders and ".0" files whose text before "_" is thirteen characters, and they sort
 * both newest first.
 */
package com.lanvelor.fnsdk.tool.fnsound.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNUtility;
import com.lanvelor.fnsdk.tool.fnsound.utils.RandomUtil;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class AudioFileMgr {
    public static final String SUB_DIR_NAME = "fn_voice";

    /**过期时间(根据录音文件名字命名文件夹，通过文件夹名字比较时间)*/
    public static final int CLEAN_MODE_TIME = 1;
    /**清理最老的文件*/
    public static final int CLEAN_MODE_SIZE = 2;

    /**
     * These are the sub-folder keys for getDir. The cleaners only ever scan the PATH_VOICE folder,
     * so files under PATH_VOICE_NO_CLEAR are never cleaned.
     */
    public static final String PATH_VOICE = "v";
    public static final String PATH_VOICE_NO_CLEAR = "vnc";
    private static final String[] paths = { PATH_VOICE, PATH_VOICE_NO_CLEAR };
    private static AudioFileMgr sInstance = null;
    /**
     * Maps each key in paths to its folder. It stays null until init runs.
     */
    private HashMap<String, File> mPaths;

    private static final String SP_NAME = "_audio_file_mgr_";
    /**
     * The root chosen by the first init is saved under this key and reused by every later init, so
     * recordings stay in one place even if external storage is unmounted later.
     */
    private static final String SP_KEY_SAVE_DIR = "audio_svae_dir";
    /**
     * Every generated name ends with this suffix, and the size cleaner ignores files without it.
     */
    private static final String AUDIO_SUFFIX = ".0";

    /**
     * Produces eight-digit day folder names such as 20240115. The cleaners parse these as numbers,
     * so the pattern must stay exactly eight digits. Each thread has its own, since the clean task
     * formats on its background thread too.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyyMMdd");
        }
    };

    private AudioFileMgr() {
    }

    public static AudioFileMgr getInstance() {
        if (sInstance == null) {
            sInstance = new AudioFileMgr();
        }
        return sInstance;
    }

    /**
     * The root is the saved path if there is one. Otherwise it is the app's external files folder
     * when storage is mounted, or else the internal files folder, and that choice is saved with
     * apply. Each key in paths then gets its folder, created with mkdirs if it is missing.
     */
    public void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String oldSaveDirPath = sp.getString(SP_KEY_SAVE_DIR, null);
        File saveDir = null;

        if (!TextUtils.isEmpty(oldSaveDirPath)) {
            saveDir = new File(oldSaveDirPath);
        } else {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // getExternalFilesDir can return null even when storage is reported mounted, so
                // the internal folder check below also covers that case.
                File externalDir = context.getExternalFilesDir(null);
                if (externalDir != null) {
                    saveDir = new File(externalDir, SUB_DIR_NAME);
                }
            }

            if (saveDir == null) {
                saveDir = new File(context.getFilesDir(), SUB_DIR_NAME);
            }

            sp.edit().putString(SP_KEY_SAVE_DIR, saveDir.getAbsolutePath()).apply();
        }

        mPaths = new HashMap<String, File>();
        for (String path : paths) {
            File file = new File(saveDir + "/" + path + "/");
            if (!file.exists()) {
                file.mkdirs();
            }

            mPaths.put(path, file);
        }
    }

    /**
     * Returns null for any key other than the two in paths. mPaths is null until init has run.
     */
    public static File getDir(String type) {
        return getInstance().mPaths.get(type);
    }

    public String genAudioFilePath() {
        return genAudioFilePath(PATH_VOICE);
    }

    /**
     * Returns <type folder>/<yyyyMMdd>/<millis>_<md5 of RandomUtil's time-based string>.0, for
     * example .../v/20240115/1705300000000_<md5>.0. The day folder is not created here;
     * AudioRecorder.record creates missing parent folders.
     */
    public String genAudioFilePath(final String type) {
        long curTime = System.currentTimeMillis();
        String name = RandomUtil.randomStringWithTime(curTime, 5);
        name = SsjjFNUtility.md5(name);
        name = toFolder(curTime, name) + AUDIO_SUFFIX;
        return getDir(type) + File.separator + name;
    }

    /**
     * The day comes from the device's default time zone, which is the SimpleDateFormat default.
     */
    private static String toFolder(long time, final String md5Str) {
        return DATE_FORMAT.get().format(new Date(time)) + File.separator + time + "_" + md5Str;
    }

    /**
     * A negative day or maxSize switches that cleaner off. If both are negative, mode is 0: the
     * task still runs and the listener is still called, but nothing is deleted. Example: clean(7,
     * -1, l) deletes only day folders more than 7 days older than today.
     */
    public void clean(int day, long maxSize, SsjjFNListener listener) {
        int mode = 0;
        if (day >= 0 && maxSize >= 0) {
            mode = CLEAN_MODE_SIZE | CLEAN_MODE_TIME;
        } else if (day >= 0) {
            mode = CLEAN_MODE_TIME;
        } else if (maxSize >= 0) {
            mode = CLEAN_MODE_SIZE;
        }
        new ClearTask(day, maxSize, listener).clean(mode);
    }

    /**
     * Deletes depth first, because a folder can only be removed once it is empty. The result
     * reflects only the top-level delete; failures on children are not reported.
     */
    private static boolean delete(File file) {
        boolean result = false;
        if (file != null && file.exists()) {
            if (file.isFile()) {
                result = file.delete();
            } else {
                if (file.isDirectory()) {
                    File[] childFiles = file.listFiles();
                    if (childFiles == null || childFiles.length == 0) {
                        return file.delete();
                    }
                    for (File childFile : childFiles) {
                        delete(childFile);
                    }
                }
                result = file.delete();
            }
        }
        return result;
    }

    /**
     * Runs the chosen cleaners off the main thread in doInBackground, then notifies the listener
     * in onPostExecute, which AsyncTask runs on the main thread, with code 0 and an empty message.
     */
    private static class ClearTask extends AsyncTask<Integer, Void, Void> {
        private int day;
        private long maxSize;
        private SsjjFNListener listener;

        ClearTask(int day, long maxSize, SsjjFNListener listener) {
            this.day = day;
            this.maxSize = maxSize;
            this.listener = listener;
        }

        void clean(int mode) {
            this.execute(mode);
        }

        @Override
        protected Void doInBackground(Integer[] params) {
            int mode = params[0];

            if ((mode & CLEAN_MODE_TIME) == CLEAN_MODE_TIME) {
                cleanFileByTime();
            }

            if ((mode & CLEAN_MODE_SIZE) == CLEAN_MODE_SIZE) {
                cleanFileBySize();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (listener != null) {
                listener.onCallback(0, "", null);
            }
        }

        private void cleanFileByTime() {
            List<File> audioFolders = orderAudioFolderByTime();
            if (audioFolders != null) {
                // Compares whole days, so 20240131 is one day before 20240201.
                long now = toDays(DATE_FORMAT.get().format(new Date()));
                for (File f : audioFolders) {
                    long fDate = toDays(f.getName());
                    // A folder is deleted when it is more than day whole days old. With day 0
                    // everything before today goes; with day 1 yesterday's folder is kept.
                    if (now - fDate > day) {
                        delete(f);
                    }
                }
            }
        }

        /** Days since 1970-01-01 of a yyyyMMdd folder name. */
        private static long toDays(String yyyyMMdd) {
            // For 20240115: the year is 20240115/10000 = 2024, the month is 20240115/100%100-1 = 0
            // (January, since Calendar months start at 0), and the day is 15. clear() zeroes the
            // time fields, so the result is UTC midnight, an exact multiple of a day.
            int date = Integer.parseInt(yyyyMMdd);
            Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            calendar.clear();
            calendar.set(date / 10000, date / 100 % 100 - 1, date % 100);
            return calendar.getTimeInMillis() / (24 * 60 * 60 * 1000L);
        }

        /**
         * Keeps the newest files until their total reaches maxSize. The file that makes the total
         * reach maxSize, every older file in that folder, and then every older folder are deleted.
         * Example: with maxSize 100 and newest files of 40, 50 and 30 bytes, the totals run 40,
         * 90, 120, so the 30-byte file goes and 90 bytes are kept.
         */
        private void cleanFileBySize() {
            List<File> audioFolders = orderAudioFolderByTime();
            if (audioFolders != null) {
                long totalSize = 0;
                // This is true here only when maxSize is 0. In that case an empty newest folder
                // skips the inner loop, and all older folders are deleted.
                boolean isFull = totalSize >= maxSize;

                int i = 0;
                for (; i < audioFolders.size(); i++) {
                    File f = audioFolders.get(i);
                    List<File> audioFiles = orderAudioFileByTime(f);
                    int j = 0;
                    for (; j < audioFiles.size(); j++) {
                        File audioFile = audioFiles.get(j);
                        totalSize += audioFile.length();
                        if (totalSize >= maxSize) {
                            isFull = true;
                            break;
                        }
                    }

                    if (isFull) {
                        for (; j < audioFiles.size(); j++) {
                            delete(audioFiles.get(j));
                        }
                        // Steps past the partly kept folder, so the loop below starts at the next,
                        // older one.
                        i++;
                        break;
                    }
                }

                if (isFull) {
                    for (; i < audioFolders.size(); i++) {
                        delete(audioFolders.get(i));
                    }
                }
            }
        }

        /**
         * Lists the folders in the v folder whose names are eight characters and parse as a
         * number, sorted newest first by that number. Returns null if the v folder is missing.
         */
        private List<File> orderAudioFolderByTime() {
            List<File> fileList = null;
            File dir = getDir(PATH_VOICE);
            if (dir.exists()) {
                File[] audioFolders = dir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File f) {
                        long date = -1;
                        try {
                            // A bad name throws into the empty catch, which leaves date at -1, so
                            // the entry is rejected.
                            if (f.getName().length() != 8) {
                                throw new IllegalStateException("Folder name format err");
                            }
                            date = Long.parseLong(f.getName());
                        } catch (Exception e) {
                        }

                        return f.isDirectory() && date != -1;
                    }
                });

                fileList = Arrays.asList(audioFolders);
                Collections.sort(fileList, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        int result = 0;
                        long date1 = Long.parseLong(o1.getName());
                        long date2 = Long.parseLong(o2.getName());
                        if (date1 > date2) {
                            result = -1;
                        } else if (date1 < date2) {
                            result = 1;
                        }
                        return result;
                    }
                });
            }
            return fileList;
        }

        /**
         * Works like the folder listing, but for ".0" files in one day folder, sorted by the
         * millisecond time before the first "_". Returns null if the folder is missing or is a
         * file.
         */
        private List<File> orderAudioFileByTime(File folder) {
            List<File> fileList = null;
            if (folder != null && folder.exists() && !folder.isFile()) {
                File[] audioFile = folder.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File f) {
                        long date = -1;
                        try {
                            String time = f.getName().split("_")[0];
                            // Files whose name is not shaped like genAudioFilePath's millis_md5
                            // with a thirteen-character time are rejected through the empty catch.
                            if (time.length() != 13) {
                                throw new IllegalStateException("Folder name format err");
                            }
                            date = Long.parseLong(time);
                        } catch (Exception e) {
                        }
                        return f.isFile() && checkSuffix(f) && date != -1;
                    }
                });

                fileList = Arrays.asList(audioFile);
                Collections.sort(fileList, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        int result = 0;
                        long date1 = Long.parseLong(o1.getName().split("_")[0]);
                        long date2 = Long.parseLong(o2.getName().split("_")[0]);
                        if (date1 > date2) {
                            result = -1;
                        } else if (date1 < date2) {
                            result = 1;
                        }
                        return result;
                    }
                });
            }
            return fileList;
        }

        private static boolean checkSuffix(File f) {
            return f.isFile() && f.getName().endsWith(AUDIO_SUFFIX);
        }
    }
}
