/*
 * Drives the voice reminder screens. Audio fed to the shadowed microphone is recorded into a WAV
 * file and played back through the shadowed MediaPlayer. The reminder's date and count are picked
 * in number-picker dialogs, and the recording and reminder are synced to the brush. Tests open
 * VoiceRecordActivity through ownedVoice or openVoice and record with record(). That helper feeds
 * a fixed clip, taps record, grants the microphone and taps again once every byte has been read.
 * Sync tests then compare the WAV on disk with brush.getVoiceFile(). The @After hook clears the
 * audio source so no clip carries into the next test.
 */
package com.valdemex.android;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdemex.android.bean.ProductInfoBean;
import com.valdemex.android.bean.UserBean;
import com.valdemex.android.record.AudioFileFunc;
import com.valdemex.android.ui.activity.device.DeviceHomeActivity;
import com.valdemex.android.ui.activity.voice.VoiceRecordActivity;
import com.valdemex.android.ui.activity.voice.VoiceWarnActivity;
import com.valdemex.standin.brush.Toothbrush;

import org.junit.After;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoiceTest extends JobTest {

    private static final String SUFFIX = "A1B2C3D4E5F6";
    /**
     * Set by ownedVoice, or by the bound-check test through install. openVoice(true) reads it, so
     * it must be set first.
     */
    private Toothbrush brush;
    /**
     * Advanced by the audio source as it hands out bytes, and read by the waits in record.
     * Volatile so those waits see each update.
     */
    private volatile int heard;
    /**
     * The fixed path the recorder writes to; tests read the WAV back from here.
     */
    private final File wav = new File(AudioFileFunc.getWavFilePath());

    @After
    public void quiet() {
        ShadowAudioRecord.clearSource();
    }

    /** From Main: the brush's row → Device home (it connects) → settings → voice. */
    private VoiceRecordActivity openVoice(boolean connect) {
        ListView list = host.view(R.id.valdemex_listView);
        // Row 0's view is built from the adapter and passed along with the click.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        host.waitFor(DeviceHomeActivity.class);
        if (connect) {
            assertTrue(host.waitFor(() -> brush.isConnected()));
            host.idleFor(2000);
        }
        host.click(R.id.device_home_rb_setting).click(R.id.device_setting_rl_voice);
        return host.current(VoiceRecordActivity.class);
    }

    private VoiceRecordActivity ownedVoice() {
        brush = ownBrush("RMST201911", SUFFIX);
        return openVoice(true);
    }

    /** The microphone hears this clip, then nothing more. */
    private byte[] feed(int length) {
        byte[] clip = new byte[length];
        for (int k = 0; k < length; k++) {
            // Byte k is k*7 + k/300 cut to 8 bits. For example, k = 301 gives 2107 + 1 = 2108,
            // whose low byte is 60. k*7 alone repeats every 256 bytes; the k/300 term shifts it,
            // so a misplaced chunk shows up.
            clip[k] = (byte) (k * 7 + k / 300);
        }
        // Reset so that each clip is read from its first byte.
        heard = 0;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Hands out at most what is left. A 6000-byte clip read in 4096-byte requests
                // gives 4096, then 1904, then 0 on every later read.
                int n = Math.min(size, clip.length - heard);
                System.arraycopy(clip, heard, data, offset, n);
                heard += n;
                return n;
            }
        });
        return clip;
    }

    /** Taps record and answers the microphone permission request. */
    private void tapRecord(VoiceRecordActivity voice, boolean grant) {
        host.click(R.id.voice_record_tv_start_record);
        // The test answers the request itself by calling onRequestPermissionsResult with code 100.
        // It first checks that the request asked for RECORD_AUDIO under that code.
        assertEquals(100, shadowOf(voice).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(voice).getLastRequestedPermission().requestedPermissions[0]);
        if (grant) {
            // Granted in the shadow application too, so the permission state matches the result
            // passed below.
            shadowOf(host.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        voice.onRequestPermissionsResult(100, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        host.settle();
    }

    private byte[] record(VoiceRecordActivity voice, int length) {
        byte[] clip = feed(length);
        tapRecord(voice, true);
        // The second tap must wait until the whole clip has been read, or the WAV would hold only
        // part of it.
        assertTrue(host.waitFor(() -> heard == length));
        host.click(R.id.voice_record_tv_start_record);
        return clip;
    }

    private String text(int id) {
        return host.<TextView>view(id).getText().toString();
    }

    /** Sets the pickers of the dialog on screen to the given values and confirms. */
    private static void pick(int... values) {
        // Values go to the pickers in the order collect finds them, depth-first through the
        // dialog's views. For the date dialog that is year, month, day. Fewer values leave the
        // rest as they are.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), pickers);
        for (int k = 0; k < values.length; k++) {
            pickers.get(k).setValue(values[k]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * A NumberPicker is added without searching its own children.
     */
    private static void collect(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
                collect(((ViewGroup) view).getChildAt(k), out);
            }
        }
    }

    /**
     * Counts from the current moment; daysAhead(0) is today.
     */
    private static Calendar daysAhead(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    private static String ymd(Calendar c) {
        // The same pattern the date label is compared against.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
    }

    /** J41: the microphone is asked for (a denial says so); the fed audio becomes a 16-bit 8 kHz WAV. */
    @Test
    public void recordAsksForTheMicrophoneAndWritesWhatItHears() throws Exception {
        VoiceRecordActivity voice = ownedVoice();
        // The clip is fed before the denial, so the denial toast and the unchanged button come
        // from the refusal and not from a lack of sound.
        feed(6000);
        tapRecord(voice, false);
        assertEquals("权限已拒绝", toast());
        assertEquals("录制", text(R.id.voice_record_tv_start_record));

        byte[] clip = record(voice, 6000);
        assertEquals("录制", text(R.id.voice_record_tv_start_record));
        byte[] file = Files.readAllBytes(wav.toPath());
        // The header is little-endian. Bytes 0–3 read RIFF and 8–15 read "WAVEfmt ". The sample
        // rate is an int at 24, the bits per sample a short at 34, and the data size an int at 40.
        // Samples start at 44, so 6000 fed bytes make a 6044-byte file.
        ByteBuffer header = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(file, 0, 4, "US-ASCII"));
        assertEquals("WAVEfmt ", new String(file, 8, 8, "US-ASCII"));
        assertEquals(8000, header.getInt(24));
        assertEquals(16, header.getShort(34));
        assertEquals(clip.length, header.getInt(40));
        assertArrayEquals(clip, Arrays.copyOfRange(file, 44, file.length));
    }

    /** J41: a recording left running stops itself on the 600th tick ("10:00"), the bar full. */
    @Test
    public void recordingStopsItselfAtTenSeconds() {
        VoiceRecordActivity voice = ownedVoice();
        tapRecord(voice, true);
        assertEquals("结束", text(R.id.voice_record_tv_start_record));
        // Up to three waits, since one waitFor may give up before the ten seconds pass. The loop
        // ends as soon as the button reads 录制 again.
        for (int round = 0; round < 3 && !"录制".equals(text(R.id.voice_record_tv_start_record)); round++) {
            host.waitFor(() -> "录制".equals(text(R.id.voice_record_tv_start_record)));
        }
        assertEquals("10:00", text(R.id.voice_record_tv_record_time));
        assertEquals(100, host.<ProgressBar>view(R.id.voice_record_progressBar).getProgress());
        // 44 header bytes plus 8000 samples a second, times 2 bytes, times 10 seconds, comes to
        // 160044 bytes.
        assertEquals(44 + 8000 * 2 * 10, wav.length());
    }

    /** J42: nothing to play before a recording; then it plays to its end. */
    @Test
    public void playBackTheRecording() {
        VoiceRecordActivity voice = ownedVoice();
        host.click(R.id.voice_record_tv_voice_play);
        assertEquals("请先录音", toast());

        record(voice, 16000);
        // Registers a 1000 ms length for the WAV path so the shadowed player can open it; the 1100
        // ms idle below passes its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        host.click(R.id.voice_record_tv_voice_play);
        assertEquals("结束播放", text(R.id.voice_record_tv_voice_play));
        // Recording is blocked while playback runs and is freed once playback ends.
        assertFalse(host.view(R.id.voice_record_tv_start_record).isClickable());
        host.idleFor(1100);
        assertEquals("开始播放", text(R.id.voice_record_tv_voice_play));
        assertTrue(host.view(R.id.voice_record_tv_start_record).isClickable());
    }

    /** J42: each player is released: played to its end, or unable to open the file. */
    @Test
    public void playersAreReleasedWhenDoneOrFailed() {
        VoiceRecordActivity voice = ownedVoice();
        record(voice, 16000);
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every player created from here on: the one that plays to its end and the one
        // that fails.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        DataSource source = DataSource.toDataSource(wav.getAbsolutePath());
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
        host.click(R.id.voice_record_tv_voice_play);
        host.idleFor(1100);
        // The same path now throws on open, so the second play fails. Both players must still
        // reach END.
        ShadowMediaPlayer.addException(source, new IOException("unreadable"));
        host.click(R.id.voice_record_tv_voice_play);
        assertEquals("播放失败", toast());
        assertEquals(2, players.size());
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    /** J43: the date defaults to tomorrow and can't go before today; the count is one of 1–5. */
    @Test
    public void pickTheDateAndTheCount() {
        ownedVoice();
        assertEquals(ymd(daysAhead(1)), text(R.id.voice_record_tv_warn_date));

        host.click(R.id.voice_record_rl_warn_date);
        Calendar today = daysAhead(0);
        List<NumberPicker> wheels = new ArrayList<>();
        collect(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), wheels);
        // The wheels' minimums sit at today, with the month wheel 1-based, hence MONTH + 1.
        assertEquals(today.get(Calendar.YEAR), wheels.get(0).getMinValue());
        assertEquals(today.get(Calendar.MONTH) + 1, wheels.get(1).getMinValue());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), wheels.get(2).getMinValue());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), wheels.get(2).getValue());
        Calendar day = daysAhead(40);
        // Forty days ahead always falls in a later month, since no month has 40 days, so the month
        // wheel moves as well as the day.
        pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        assertEquals(ymd(day), text(R.id.voice_record_tv_warn_date));

        host.click(R.id.voice_record_rl_repetitions);
        List<NumberPicker> pickers = new ArrayList<>();
        collect(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), pickers);
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), Arrays.asList(pickers.get(0).getDisplayedValues()));
        // The value is an index into the displayed values "1" to "5", so 4 shows "5".
        pick(4);
        assertEquals("5", text(R.id.voice_record_tv_repetitions));
    }

    /** J44: the recording reaches the brush whole, 4 KB at a time, then the reminder's date and count. */
    @Test
    public void syncSendsTheRecordingThenTheReminder() throws Exception {
        VoiceRecordActivity voice = ownedVoice();
        record(voice, 10000);
        host.click(R.id.voice_record_rl_warn_date);
        Calendar day = daysAhead(9);
        pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        host.click(R.id.voice_record_rl_repetitions);
        // Index 2, so the brush must end with a count of 3.
        pick(2);

        host.click(R.id.voice_record_btn);
        // Taken right after the click, while the sync dialog is the latest.
        ProgressDialog sync = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The reminder date is read as -1 until the reminder arrives, so waiting for a value of 0
        // or more waits for the last step.
        assertTrue(host.waitFor(() -> brush.getReminderDate() >= 0));
        assertFalse(sync.isShowing());
        assertEquals("同步完成", toast());
        assertEquals(100, sync.getProgress());
        assertArrayEquals(Files.readAllBytes(wav.toPath()), brush.getVoiceFile());
        // Clears the time to midnight of the chosen day. The brush holds that instant in seconds,
        // less the fixed 946656000.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        assertEquals(day.getTimeInMillis() / 1000 - 946656000, brush.getReminderDate());
        assertEquals(3, brush.getReminderCount());
    }

    /** J44: a file of whole 128-byte packets but not of whole 4 KB chunks keeps its packet numbers. */
    @Test
    public void syncOfWholePacketsButAPartChunkArrivesWhole() throws Exception {
        VoiceRecordActivity voice = ownedVoice();
        // 4310 data bytes plus the 44-byte header make 4352. That is one 4096-byte chunk and a
        // 256-byte rest, which is two 128-byte packets.
        record(voice, 4096 + 256 - 44);
        assertEquals(4352, wav.length());
        host.click(R.id.voice_record_btn);
        assertTrue(host.waitFor(() -> brush.getReminderDate() >= 0));
        assertEquals("同步完成", toast());
        assertArrayEquals(Files.readAllBytes(wav.toPath()), brush.getVoiceFile());
    }

    /** J44: after the brush refused the reminder, the next recording is sent whole from its first packet. */
    @Test
    public void aSecondSyncStartsAtTheFirstPacket() throws Exception {
        VoiceRecordActivity voice = ownedVoice();
        record(voice, 10000);
        // With 0x0C refused, this first sync still ends in 同步完成. The second, shorter recording
        // must then arrive whole, starting from its first packet.
        brush.refuse(0x0C);
        host.click(R.id.voice_record_btn);
        assertTrue(host.waitFor(() -> "同步完成".equals(toast())));
        host.idleFor(500);
        record(voice, 6000);
        host.click(R.id.voice_record_btn);
        ProgressDialog sync = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(host.waitFor(() -> !sync.isShowing()));
        assertEquals("同步完成", toast());
        assertArrayEquals(Files.readAllBytes(wav.toPath()), brush.getVoiceFile());
    }

    /** J44 refusal: the brush can't switch on FFB1's, then FFB2's notifications: "同步失败", the dialog closes. */
    @Test
    public void syncStopsWhenNotificationsCannotBeSwitchedOn() {
        VoiceRecordActivity voice = ownedVoice();
        // One round per characteristic: a fresh recording, that characteristic's notifications
        // made to fail, then the failure toast and a closed dialog. The brush ends with no voice
        // file.
        for (UUID fails : new UUID[]{Toothbrush.FFB1, Toothbrush.FFB2}) {
            record(voice, 5000);
            brush.failNotify(fails);
            host.click(R.id.voice_record_btn);
            ProgressDialog sync = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertTrue(host.waitFor(() -> !sync.isShowing()));
            assertEquals("同步失败", toast());
        }
        assertNull(brush.getVoiceFile());
    }

    /** J44 refusals: no recording yet; the brush out of reach. */
    @Test
    public void syncNeedsARecordingAndTheBrushConnected() {
        VoiceRecordActivity voice = ownedVoice();
        // The brush's received-message count before any sync. It is unchanged after the refused
        // sync, which shows nothing was sent.
        int sent = brush.getReceived().size();
        host.click(R.id.voice_record_btn);
        assertEquals("请先录音", toast());

        record(voice, 5000);
        brush.powerOff();
        // Idled so the app sees the brush go away before the click.
        host.idleFor(500);
        host.click(R.id.voice_record_btn);
        assertEquals("该设备未连接", toast());
        assertEquals(sent, brush.getReceived().size());
    }

    private static RequestBody json(String body) {
        return RequestBody.create(MediaType.parse("application/json"), body);
    }

    /** J44 refusal: a brush only added to this account (another owns it) gets the notice, not the file. */
    @Test
    public void syncNeedsTheBrushBound() {
        // The other account adds the brush with isBelong 2 before this account logs in. The brush
        // is then installed directly rather than through ownBrush, and this account adds the same
        // mac with isBelong 1.
        register("13800000002", PW);
        JsonObject owner = new JsonParser().parse(call("/v1/user/login",
                json("{\"tel\":\"13800000002\",\"passwd\":\"" + md5(PW).toUpperCase() + "\"}")))
                .getAsJsonObject().getAsJsonObject("data");
        call("/v1/product/add", owner.get("token").getAsString(), json("{\"userId\":\"" + owner.get("id").getAsString()
                + "\",\"isBelong\":2,\"mac\":\"" + SUFFIX + "\",\"type\":\"RMST201911\"}"));
        loggedIn();
        brush = Toothbrush.install("RMST201911", SUFFIX);
        UserBean me = LitePal.findFirst(UserBean.class);
        call("/v1/product/add", me.getToken(), json("{\"userId\":\"" + me.getUid() + "\",\"isBelong\":1,\"mac\":\"" + SUFFIX + "\"}"));
        host.close().launch().idleFor(3000);
        host.waitFor(() -> LitePal.findFirst(ProductInfoBean.class) != null);
        // No connection wait, since the brush is not expected to connect for this account.
        VoiceRecordActivity voice = openVoice(false);
        record(voice, 5000);
        host.click(R.id.voice_record_btn);
        assertTrue(host.screenText(), host.screenText().contains(host.app().getString(R.string.no_belong_dialog)));
        // The notice must come before any message reaches the brush.
        assertTrue(brush.getReceived().isEmpty());
    }

    /** J44 refusal: the brush answers a chunk with 04050100: "上传失败", the dialog closes, no reminder. */
    @Test
    public void syncStopsWhenTheBrushRefusesAChunk() {
        VoiceRecordActivity voice = ownedVoice();
        record(voice, 10000);
        // With 0x05 refused, the brush turns a chunk down, so the upload fails part-way.
        brush.refuse(0x05);
        host.click(R.id.voice_record_btn);
        ProgressDialog sync = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(host.waitFor(() -> "上传失败".equals(toast())));
        // Idled a further second so that any late reminder would have arrived; the date must still
        // read -1.
        host.idleFor(1000);
        assertFalse(sync.isShowing());
        assertNull(brush.getVoiceFile());
        assertEquals(-1, brush.getReminderDate());
    }

    /** VoiceWarnActivity has no entry; started with a product it leads to the record screen for it. */
    @Test
    public void voiceWarnLeadsToRecordingForItsProduct() {
        brush = ownBrush("RMST201911", SUFFIX);
        // Started directly with the stored product as its extra, since no screen leads here.
        host.start(new Intent(host.app(), VoiceWarnActivity.class)
                .putExtra("product", LitePal.findFirst(ProductInfoBean.class)));
        assertTrue(host.screenText().contains("语音提醒"));
        host.click(R.id.voice_warn_rl_record_voice);
        host.current(VoiceRecordActivity.class);
        host.click(R.id.voice_record_btn);
        assertEquals("请先录音", toast());
    }
}
