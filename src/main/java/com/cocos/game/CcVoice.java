/*
 * Records microphone audio to a cache file and plays audio files, with static state shared between
 * the calling thread and the UI thread. perm reports or requests RECORD_AUDIO permission and is
 * meant to be called again until it returns 1. Playback builds a MediaPlayer on the UI thread and
 * reports progress only through playState, which callers poll. Every player listener checks that
 * its player is still the current one, so late callbacks from a stopped player change nothing.
 * Recording is synchronous: recStart begins writing a fixed cache file and recStop returns its
 * path or an empty string.
 */
package com.cocos.game;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;

import com.cocos.lib.GlobalObject;

import java.io.File;

/**
 * 语音：MediaRecorder 录音 / MediaPlayer 播放（原生，无 SDK）。
 * m4a(AAC)，16kHz 单声道，24kbps。
 * 跨线程状态用 volatile。
 */
public class CcVoice {
    private static MediaRecorder rec;
    private static String recFile = "";

    private static MediaPlayer player;
    /**
     * Set to 1 by play before the player exists, so a poll right after play already reads playing.
     */
    private static volatile int playState = 0;   // 0闲 1播 -1失败

    // ---- 录音权限（RECORD_AUDIO）。返回 1已授权 0正在请求或无 Activity ----
    private static final int PERM_REQ = 1900;
    public static int perm() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return 1; // 6.0 以前装时已授权
        final Activity act = GlobalObject.getActivity();
        if (act == null) return 0;
        if (act.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) return 1;
        GlobalObject.runOnUiThread(new Runnable() {
            @Override public void run() {
                act.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERM_REQ);
            }
        });
        // The permission result is not handled here; 0 tells the caller to ask again later, when
        // the check returns 1 if the user granted it.
        return 0;
    }

    // ---- 播放 ----
    // prepareAsync() 异步准备，完成后在 onPrepared 再 start()。
    public static boolean play(final String path) {
        playStop();
        playState = 1;
        GlobalObject.runOnUiThread(new Runnable() {
            @Override public void run() {
                final MediaPlayer mp = new MediaPlayer();
                // Becoming the current player before any listener can fire lets the identity
                // checks below tell this player apart from those made by earlier play calls.
                player = mp;
                try {
                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mp.setDataSource(path);
                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override public void onPrepared(MediaPlayer p) {
                            if (player == mp) mp.start();   // 就绪后才开播（此前已被停掉则不 start）
                        }
                    });
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override public void onCompletion(MediaPlayer p) {
                            if (player == mp) { playState = 0; release(mp); }
                        }
                    });
                    mp.setOnErrorListener(new MediaPlayer.OnErrorListener() { // 返回true=已处理
                        @Override public boolean onError(MediaPlayer p, int what, int extra) {
                            if (player == mp) { playState = -1; release(mp); }
                            return true;
                        }
                    });
                    mp.prepareAsync();
                } catch (Exception e) {
                    if (player == mp) { playState = -1; release(mp); }
                }
            }
        });
        // Always true; setup failures surface later as playState -1.
        return true;
    }
    public static int playState() { return playState; }
    public static void playStop() {
        // The state resets at once on the calling thread, while the release is posted to the UI
        // thread where the player is created and used.
        playState = 0;
        GlobalObject.runOnUiThread(new Runnable() {
            @Override public void run() { if (player != null) release(player); }
        });
    }
    // 若是当前播放器则清掉引用，悬挂回调凭引用比对直接废弃；再释放传入的 mp
    private static void release(MediaPlayer mp) {
        if (player == mp) player = null;
        try { mp.release(); } catch (Exception ignored) {}
    }

    // ---- 录音 ----
    private static void recRelease() {
        if (rec != null) { try { rec.release(); } catch (Exception ignored) {} rec = null; }
    }
    public static boolean recStart() {
        // Releasing any recorder still open lets a repeated recStart discard the unfinished
        // recording instead of keeping two recorders.
        recRelease();
        try {
            Context ctx = GlobalObject.getContext();
            // Every recording overwrites the same voice.m4a, so a caller must use or copy the
            // previous file before starting again.
            recFile = new File(ctx.getCacheDir(), "voice.m4a").getAbsolutePath();
            rec = new MediaRecorder();
            // MediaRecorder needs the source, then the output format, then the encoder and output
            // file before prepare and start; a setter called out of order throws into the catch
            // below.
            rec.setAudioSource(MediaRecorder.AudioSource.MIC);
            rec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            rec.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            rec.setAudioChannels(1);
            rec.setAudioSamplingRate(16000);
            rec.setAudioEncodingBitRate(24000);
            rec.setOutputFile(recFile);
            rec.prepare();
            rec.start();
            return true;
        } catch (Exception e) {
            recRelease();
            return false;
        }
    }
    /** 停止录音并返回文件绝对路径；未在录音或 stop 失败返回 ""。 */
    public static String recStop() {
        if (rec == null) return "";
        boolean ok = true;
        // stop throws when the recording holds no valid data, for example when called right after
        // start; the recorder is still released and the empty string reports the failure.
        try { rec.stop(); } catch (Exception e) { ok = false; }
        recRelease();
        return ok ? recFile : "";
    }
}
