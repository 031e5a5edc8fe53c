/*
 * Runs CcDevice's static calls against a Robolectric-hosted AppActivity and checks what each
 * leaves behind: clipboard text, a share chooser, a guest key built from ANDROID_ID, and a cropped
 * avatar file. Effects are checked only after the main looper is idled, so work the calls posted
 * has run. The image pick is read through pickState: 1 while waiting, 2 when a file is ready, 0
 * once pickResult has been read, and -1 on cancel or failure. Pick results are delivered to the
 * activity, and AppActivity forwards them to CcDevice.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CcDeviceTest {
    private Activity act;

    @Before
    public void launch() {
        // setup() runs onCreate, where the CocosActivity base registers this activity with
        // GlobalObject before each test.
        act = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    @Test
    public void copyPutsTextOnClipboard() {
        CcDevice.copy("room 8812");
        idle();
        ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 8812", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareStartsChooserOverSend() {
        CcDevice.share("join me");
        idle();
        // The share arrives as a chooser that wraps the SEND intent, so the SEND details are read
        // from its EXTRA_INTENT.
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("join me", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void guestKeyHashesRealIdOnly() {
        String id = Settings.Secure.ANDROID_ID;
        Settings.Secure.putString(act.getContentResolver(), id, "abc123");
        // A real id gives a fixed 32-hex-digit digest, and this expected value belongs to the
        // input abc123.
        assertEquals("9cded45af38b66ad19b8c5bdc6167fbc", CcDevice.guestKey());
        // This particular id value gives an empty key instead of a hash, and so does a missing id
        // below.
        Settings.Secure.putString(act.getContentResolver(), id, "9774d56d682e549c");
        assertEquals("", CcDevice.guestKey());
        Settings.Secure.putString(act.getContentResolver(), id, null);
        assertEquals("", CcDevice.guestKey());
    }

    private IntentForResult pick() {
        CcDevice.pickImage();
        // The state is already 1 before the looper runs, so it is set synchronously, while the
        // picker launch shows only after idle().
        assertEquals(1, CcDevice.pickState());
        idle();
        return shadowOf(act).getNextStartedActivityForResult();
    }

    private static int awaitPick() throws InterruptedException {
        // Polls every 10 ms for up to 500 rounds, about five seconds, while the pick is still 1,
        // because the decoded result does not arrive synchronously.
        for (int i = 0; i < 500 && CcDevice.pickState() == 1; i++) Thread.sleep(10);
        return CcDevice.pickState();
    }

    private Uri serve(String name, byte[] bytes) {
        Uri uri = Uri.parse("content://test/" + name);
        // Each open of the uri gets a fresh stream over the same bytes.
        shadowOf(act.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    @Test
    public void pickImageCropsChosenImageToRoundAvatar() throws Exception {
        IntentForResult req = pick();
        assertEquals(Intent.ACTION_GET_CONTENT, req.intent.getAction());
        assertEquals("image/*", req.intent.getType());
        assertTrue(req.intent.hasCategory(Intent.CATEGORY_OPENABLE));

        // A 40x30 opaque image, so the crop has to turn a non-square input into a square.
        Bitmap img = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        img.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        img.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(serve("a.png", png.toByteArray())));
        assertEquals(2, awaitPick());

        File f = new File(CcDevice.pickResult());
        // Reading pickResult resets the state to 0.
        assertEquals(0, CcDevice.pickState());
        assertEquals(new File(act.getCacheDir(), "avatar_pick.png"), f);
        Bitmap out = BitmapFactory.decodeStream(new FileInputStream(f));
        // The output is always 96x96 here, whatever the 40x30 input size.
        assertEquals(96, out.getWidth());
        assertEquals(96, out.getHeight());
        // An opaque centre with alpha 0xFF and a transparent corner with alpha 0 show the round
        // mask.
        assertEquals(0xFF, out.getPixel(48, 48) >>> 24);
        assertEquals(0, out.getPixel(0, 0) >>> 24);
    }

    @Test
    public void pickImageFailsOnCancelOrUndecodableImage() throws Exception {
        IntentForResult req = pick();
        shadowOf(act).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
        // A cancel is reported as -1 at once, without any wait.
        assertEquals(-1, CcDevice.pickState());

        req = pick();
        // Three bytes cannot be decoded as an image, so the pick ends in -1 after the wait.
        shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(serve("b.png", new byte[] {1, 2, 3})));
        assertEquals(-1, awaitPick());

        // A request code that CcDevice did not issue is refused with false.
        assertFalse(CcDevice.onResult(1234, Activity.RESULT_OK, new Intent()));
    }
}
