/*
 * Drives the sound FNToolAdapter only through invoke with string function names, and observes
 * results through listeners. Each call gets its own Results, while listeners set with
 * setCallbackRecordVoice and setCallbackPlayVoice receive the recording and playback events.
 * Recording and playback run on Robolectric's shadow MediaRecorder and MediaPlayer, and the
 * private recorder is reached by reflection where a test must fire device events. Folder tests
 * build file trees on disk and check what cleanVoiceFiles keeps. Speech-to-text runs against a
 * local BaiduSpeechService whose addresses are written into BDSpeechRecognition.
 */
package com.lanvelor.fnsdk.tool.fnsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Looper;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.tool.fnsound.impl.AudioRecorder;
import com.lanvelor.fnsdk.tool.fnsound.impl.BDSpeechRecognition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import baidu.speech.BaiduSpeechService;

@RunWith(RobolectricTestRunner.class)
public class FNToolAdapterTest {

    /** Every callback a listener got, as "code:msg", and the params of the last one. */
    static class Results implements SsjjFNListener {
        final List<String> calls = new ArrayList<String>();
        /**
         * Params of the most recent callback, overwritten by each later one.
         */
        SsjjFNParams last;

        @Override
        public void onCallback(int code, String msg, SsjjFNParams params) {
            calls.add(code + ":" + msg);
            last = params;
        }
    }

    private Activity act;
    private FNToolAdapter adapter;
    /**
     * Set only by the speech test, so tearDown has a service to stop.
     */
    private BaiduSpeechService speechService;

    @Before
    public void setUp() {
        // FNToolConfig fields are static and survive between tests, and the speech tests change
        // both keys. Every test therefore resets them before the adapter is built.
        FNToolConfig.baiduApiKey = "";
        FNToolConfig.baiduSecretKey = "";
        start();
    }

    @After
    public void tearDown() {
        if (speechService != null) {
            speechService.stop();
        }
    }

    /**
     * Called again by the speech test after it changes the keys and addresses, which gives a new
     * adapter initialised under them.
     */
    private void start() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new FNToolAdapter();
        adapter.init(act, null);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Invokes funcName and runs the main looper until its listener answers. */
    private Results invoke(String funcName, String... keyValues) throws Exception {
        SsjjFNParams params = new SsjjFNParams();
        // Arguments are read as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        Results results = new Results();
        // invoke must return true for every function name used through this helper.
        assertTrue(adapter.invoke(act, funcName, params, results));
        // Some answers come from other threads. The loop therefore runs the looper and sleeps 50
        // ms, for up to 200 rounds or about 10 seconds. If nothing arrives, the empty Results is
        // returned and the caller's get(0) fails.
        for (int i = 0; i < 200 && results.calls.isEmpty(); i++) {
            idle();
            if (results.calls.isEmpty()) {
                Thread.sleep(50);
            }
        }
        return results;
    }

    private String voicePath(String type) throws Exception {
        // The new path comes back under "voicePath" in the callback params.
        return invoke("createRandomVoicePath", "type", type).last.get("voicePath");
    }

    private static File file(File file, int size) throws Exception {
        // Parent folders are created first; the file holds size zero bytes and replaces any
        // earlier file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void recordThenFinishReportsThePathAndDuration() throws Exception {
        Results record = new Results();
        // The recording listener is registered on its own and gets every recording event, unlike
        // the per-call Results.
        adapter.invoke(act, "setCallbackRecordVoice", null, record);
        String path = voicePath("v");
        // In these answers code 0 means yes and 1 means no: isRecordingVoice gives "0:" during the
        // recording and "1:" after it ends. The shadow recorder's amplitude reads 0.
        assertEquals("0:succ", invoke("startRecordVoice", "savePath", path, "timeOutMs", "60000").calls.get(0));
        assertEquals("0:", invoke("isRecordingVoice").calls.get(0));
        assertEquals("0", invoke("getRecordVoiceAmplitude").last.getObj("amplitude").toString());

        // Sleeping a real second makes the reported duration at least 1.
        Thread.sleep(1000);
        invoke("finishRecordVoice");

        assertEquals(List.of("10:onStart", "12:onCompletion"), record.calls);
        assertEquals(path, record.last.get("savePath"));
        assertTrue(Integer.parseInt(record.last.get("duration")) >= 1);
        assertTrue(new File(path).exists());
        assertEquals("1:", invoke("isRecordingVoice").calls.get(0));
    }

    @Test
    public void recordThenCancelRemovesTheFile() throws Exception {
        Results record = new Results();
        adapter.invoke(act, "setCallbackRecordVoice", null, record);
        String path = voicePath("vnc");
        invoke("startRecordVoice", "savePath", path);
        // The file exists as soon as recording starts. It is deleted on cancel, which reports code
        // 14.
        assertTrue(new File(path).exists());

        invoke("cancelRecordVoice");

        assertEquals(List.of("10:onStart", "14:onCancel"), record.calls);
        assertFalse(new File(path).exists());
    }

    @Test
    public void aTimedOutRecordingIsKeptByTheNextRecording() throws Exception {
        Results record = new Results();
        adapter.invoke(act, "setCallbackRecordVoice", null, record);
        String path = voicePath("v");
        invoke("startRecordVoice", "savePath", path, "timeOutMs", "800");
        MediaRecorder recorder = recorder();
        // Fires the recorder's own max-duration info event, as the device would after the 800 ms
        // limit. The listener gets code 15 with the path, and the limit is echoed back as maxTime.
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);

        assertEquals(List.of("10:onStart", "15:onTimeOut"), record.calls);
        assertEquals(path, record.last.get("savePath"));
        assertEquals("800", record.last.get("maxTime"));
        // Starting and cancelling a second recording must not delete the first, timed-out file.
        invoke("startRecordVoice", "savePath", voicePath("v"));
        invoke("cancelRecordVoice");
        assertTrue(new File(path).exists());
    }

    private static MediaRecorder recorder() throws Exception {
        // Reads the private mRecorder of the AudioRecorder singleton; renaming that field breaks
        // the tests that use it.
        Field field = AudioRecorder.class.getDeclaredField("mRecorder");
        field.setAccessible(true);
        return (MediaRecorder) field.get(AudioRecorder.getInstance());
    }

    /** A device's recorder, whose stop throws when no valid audio has been recorded yet. */
    @Implements(MediaRecorder.class)
    public static class ShadowRecorderWithNoAudio extends ShadowMediaRecorder {
        /**
         * Overrides only stop; every other recorder call keeps the shadow's behaviour.
         */
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    /**
     * Uses the throwing shadow: finishing must report onFail with code 13 and still leave the
     * recorder released.
     */
    @Test
    @Config(shadows = ShadowRecorderWithNoAudio.class)
    public void aRecordingThatCannotStopFailsAndIsReleased() throws Exception {
        Results record = new Results();
        adapter.invoke(act, "setCallbackRecordVoice", null, record);
        invoke("startRecordVoice", "savePath", voicePath("v"));
        MediaRecorder recorder = recorder();

        invoke("finishRecordVoice");

        assertEquals(List.of("10:onStart", "13:onFail"), record.calls);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    private static Set<Thread> timerThreads() {
        // java.util.Timer names its threads "Timer-" plus a number unless given a name, so this
        // set holds every such timer thread alive now.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    @Test
    public void amplitudePollingEndsWithItsRecordingEvenWithNoListener() throws Exception {
        // With no listener set, the amplitude poll must still stop when its recording does.
        AudioRecorder.getInstance().setListener(null);
        Set<Thread> timers = timerThreads();
        invoke("startRecordVoice", "savePath", voicePath("v"), "getAmplitudePeriod", "20");
        // A second start while the first recording is running, so the polls of both recordings
        // must end.
        invoke("startRecordVoice", "savePath", voicePath("v"), "getAmplitudePeriod", "20");
        invoke("finishRecordVoice");

        // Waits up to 100 rounds of 20 ms until every live timer thread is one that existed before
        // the test, so that no poll thread is left.
        for (int i = 0; i < 100 && !timers.containsAll(timerThreads()); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(timers.containsAll(timerThreads()));
    }

    @Test
    public void playsAVoiceFileToItsCompletion() throws Exception {
        String path = file(new File(voicePath("v")), 64).getAbsolutePath();
        // Tells the shadow player the file lasts 2000 ms, so idling two seconds of looper time
        // plays it to the end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Results play = new Results();
        adapter.invoke(act, "setCallbackPlayVoice", null, play);

        // startPlayVoice answers "0:succ". During playback, isPlayingVoice answers "0:" and the
        // playing path is the file; afterwards they give "1:" and an empty path.
        assertEquals("0:succ", invoke("startPlayVoice", "voicePath", path).calls.get(0));
        assertEquals("0:", invoke("isPlayingVoice").calls.get(0));
        assertEquals(path, invoke("getPlayingVoicePath").last.get("playingVoicePath"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(List.of("10:onStart", "12:onCompletion"), play.calls);
        assertEquals(path, play.last.get("voicePath"));
        assertEquals("1:", invoke("isPlayingVoice").calls.get(0));
        assertEquals("", invoke("getPlayingVoicePath").last.get("playingVoicePath"));
    }

    @Test
    public void aVoicePathThatDoesNotExistIsNotPlayed() throws Exception {
        // Both failures come back with code 1, and a missing file's message ends with its path.
        assertEquals("1:文件不存在：/no/such.0", invoke("startPlayVoice", "voicePath", "/no/such.0").calls.get(0));
        assertEquals("1:voicePath参数为空", invoke("startPlayVoice").calls.get(0));
    }

    @Test
    public void voicePathsAndFoldersByType() throws Exception {
        // The type picks a subfolder under fn_voice: "VNC" gives vnc, while any other type,
        // including an empty one, falls back to v.
        String dir = invoke("getVoiceFilesDir", "type", "VNC").last.get("voiceDir");
        String path = voicePath("vnc");
        assertTrue(dir.endsWith("/fn_voice/vnc"));
        assertTrue(path.startsWith(dir + "/" + new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis()) + "/"));
        // New paths sit in a folder named by today's date as yyyyMMdd. Each file is named 13
        // digits, an underscore, 32 lowercase hex digits and ".0".
        assertTrue(path.matches(".*/\\d{13}_[0-9a-f]{32}\\.0"));

        dir = invoke("getVoiceFilesDir", "type", "other").last.get("voiceDir");
        assertTrue(dir.endsWith("/fn_voice/v"));
        assertTrue(voicePath("").startsWith(dir + "/"));
    }

    @Test
    public void cleansVoiceFoldersByWholeDaysAcrossAMonthsEnd() throws Exception {
        LocalDate today = LocalDate.now();
        // monthEnd is the last day of the previous month, and days is the count from it to today.
        // For example, on 5 March of a non-leap year, monthEnd is 28 February and days is 5.
        LocalDate monthEnd = today.withDayOfMonth(1).minusDays(1);
        int days = (int) ChronoUnit.DAYS.between(monthEnd, today);
        File dir = new File(invoke("getVoiceFilesDir").last.get("voiceDir"));
        // A folder exactly days old is kept and one a day older is removed. Because the two
        // folders lie in different months, treating the yyyyMMdd names as plain numbers would
        // misplace the cut: 20240301 and 20240229 are one day apart but differ by 72.
        File kept = file(new File(dir, monthEnd.format(DateTimeFormatter.BASIC_ISO_DATE) + "/1706673600000_a.0"), 10);
        File old = file(new File(dir, monthEnd.minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "/1706587200000_b.0"), 10);
        // The vnc folder belongs to another type; cleaning the default folder leaves it, even
        // though its date is older.
        File vnc = file(new File(dir.getParentFile(), "vnc/20240101/1704067200000_c.0"), 10);

        assertEquals("0:", invoke("cleanVoiceFiles", "day", "" + days).calls.get(0));

        assertTrue(kept.exists() && vnc.exists());
        assertFalse(old.getParentFile().exists());
    }

    @Test
    public void cleansTheOldestVoiceFilesPastTheMaxSize() throws Exception {
        File dir = new File(invoke("getVoiceFilesDir").last.get("voiceDir"));
        File newest = file(new File(dir, "20240201/1706760000002_a.0"), 100);
        File older = file(new File(dir, "20240201/1706760000001_b.0"), 100);
        File olderDay = file(new File(dir, "20240131/1706673600000_c.0"), 100);

        // With three 100-byte files and a limit of 150, only the newest fits. Newest is judged by
        // file name within a day and by day folder across days, and the emptied day folder is
        // removed.
        invoke("cleanVoiceFiles", "maxSize", "150");

        assertTrue(newest.exists());
        assertFalse(older.exists());
        assertFalse(olderDay.getParentFile().exists());
    }

    @Test
    public void speechToTextThroughTheService() throws Exception {
        // Starts a local speech service, points both URLs and both keys at it, and lets start
        // build a new adapter under that config.
        speechService = new BaiduSpeechService(0, "test-api-key", "test-secret-key");
        BDSpeechRecognition.tokenUrl = speechService.address() + "/oauth/2.0/token";
        BDSpeechRecognition.recognizeUrl = speechService.address() + "/server_api";
        FNToolConfig.baiduApiKey = "test-api-key";
        FNToolConfig.baiduSecretKey = "test-secret-key";
        start();
        String path = file(new File(voicePath("v")), 1234).getAbsolutePath();

        // The service's answer echoes the format, rate and byte count, which shows the arguments
        // and the file reached it.
        Results results = invoke("baiduSpeechToText", "voicePath", path, "format", "amr", "rate", "16000");
        assertEquals("0:转换成功", results.calls.get(0));
        assertEquals("amr 16000Hz 1234字节", results.last.get("text"));

        // A missing file fails with its path in the message and an empty text.
        results = invoke("baiduSpeechToText", "voicePath", "/no/such.0");
        assertEquals("1:语音文件不存在或为空：/no/such.0", results.calls.get(0));
        assertEquals("", results.last.get("text"));

        // With a wrong secret, the service's authentication error message is passed on as the
        // result message.
        FNToolConfig.baiduSecretKey = "wrong-secret-key";
        start();
        assertEquals("1:Client authentication failed", invoke("baiduSpeechToText", "voicePath", path).calls.get(0));
    }

    @Test
    public void speechToTextIsSupportedOnlyWithBothKeys() {
        // Recording functions are supported without keys. Speech-to-text needs both keys set, and
        // unknown names are refused.
        assertTrue(adapter.isSurportFunc("startRecordVoice"));
        assertFalse(adapter.isSurportFunc("baiduSpeechToText"));
        FNToolConfig.baiduApiKey = "test-api-key";
        assertFalse(adapter.isSurportFunc("baiduSpeechToText"));
        FNToolConfig.baiduSecretKey = "test-secret-key";
        assertTrue(adapter.isSurportFunc("baiduSpeechToText"));
        assertFalse(adapter.isSurportFunc("noSuchFunc"));
    }
}
