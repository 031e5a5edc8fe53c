/*
 * Checks CcVoice's permission, recording and playback calls on a Robolectric-hosted AppActivity.
 * perm gives 0 until RECORD_AUDIO is granted and 1 afterwards. playState gives 1 while playing, 0
 * when idle and -1 on failure. Main-looper time is advanced so ShadowMediaPlayer's simulated
 * playback can move forward.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CcVoiceTest {
    private Activity act;

    @Before
    public void launch() {
        act = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static void idleFor(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    @Test
    public void permRequestsRecordAudioUntilGranted() {
        // Without the grant, perm returns 0 and asks for RECORD_AUDIO, and the request shows only
        // after the looper runs.
        assertEquals(0, CcVoice.perm());
        idleFor(0);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(1, CcVoice.perm());
    }

    @Test
    public void recStopGivesRecordingPathOnlyWhileRecording() {
        assertTrue(CcVoice.recStart());
        // Only a stop that follows a start returns the cache-dir path, and a second stop returns
        // an empty string.
        assertEquals(new File(act.getCacheDir(), "voice.m4a").getAbsolutePath(), CcVoice.recStop());
        assertEquals("", CcVoice.recStop());
    }

    @Test
    public void playReportsPlayingThenIdleOnCompletion() {
        String path = "/sdcard/voice-ok.m4a";
        // Registers a 500 ms clip with no preparation delay, so it is playing at 100 ms and has
        // finished by 1100 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new MediaInfo(500, 0));
        CcVoice.play(path);
        idleFor(100);
        assertEquals(1, CcVoice.playState());
        idleFor(1000);
        assertEquals(0, CcVoice.playState());
    }

    @Test
    public void playFailsOnUnplayablePathAndStopResets() {
        // No MediaInfo is registered for this path, so playState reports -1 until playStop puts it
        // back to 0.
        CcVoice.play("/sdcard/missing.m4a");
        idleFor(100);
        assertEquals(-1, CcVoice.playState());
        CcVoice.playStop();
        idleFor(100);
        assertEquals(0, CcVoice.playState());
    }
}
