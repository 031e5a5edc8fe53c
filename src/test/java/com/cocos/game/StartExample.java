/*
 * Launches AppActivity, then makes each CcDevice and CcVoice call once and prints every call with
 * its result. It asserts nothing, so it only shows the behaviour.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts AppActivity under Robolectric and calls the bridge the way the game's scripts do. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private static void print(String call, Object result) {
        // Idles the main looper first, so any work the call posted has run before its line prints.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(call + " -> " + result);
    }

    @Test
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        CcDevice.copy("room 8812");
        print("CcDevice.copy(\"room 8812\")", "void");
        CcDevice.share("join me");
        print("CcDevice.share(\"join me\")", "void");
        print("CcDevice.guestKey()", "\"" + CcDevice.guestKey() + "\"");
        CcDevice.pickImage();
        print("CcDevice.pickImage()", "void");
        print("CcDevice.pickState()", CcDevice.pickState());
        print("CcVoice.perm()", CcVoice.perm());
        print("CcVoice.recStart()", CcVoice.recStart());
        String file = CcVoice.recStop();
        print("CcVoice.recStop()", "\"" + file + "\"");
        // play gets the path that recStop returned, so playback is tried on the file just
        // recorded.
        print("CcVoice.play(file)", CcVoice.play(file));
        print("CcVoice.playState()", CcVoice.playState());
        CcVoice.playStop();
        print("CcVoice.playStop()", "void");
        print("CcVoice.playState()", CcVoice.playState());
    }
}
