/*
 * Exposes static device helpers to the game side: clipboard copy and the share chooser are posted
 * to the UI thread, guestKey hashes the Android ID into a 32-character hex key, and avatar picking
 * runs as a polled state machine. pickImage sets pickState to 1 and opens the system picker. The
 * host's activity result is routed to onResult, which either fails at once or crops on a
 * background thread. The caller polls pickState() until it leaves 1, then calls pickResult() to
 * take the path and reset to idle.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.Settings;

import com.cocos.lib.GlobalObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** 平台原生能力：剪贴板复制、分享面板、访客key、相册选头像。 */
public class CcDevice {
    public static void copy(final String text) {
        GlobalObject.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null clipboard service means the copy is dropped without any signal to the
                // caller.
                ClipboardManager cm = (ClipboardManager) GlobalObject.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) cm.setPrimaryClip(ClipData.newPlainText("niuniu", text));
            }
        });
    }

    public static void share(final String text) {
        GlobalObject.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, text);
                Activity act = GlobalObject.getActivity();
                // With no current activity the share is skipped silently; otherwise the chooser
                // lets the user pick the target app.
                if (act != null) act.startActivity(Intent.createChooser(send, "分享给好友"));
            }
        });
    }

    // ---- 匿名访客key：由 Android ID 经 SHA-256 派生，取前 16 字节转十六进制 ----
    // 部分机器返回相同的兜底常量，故仅当为真实id才返回，否则返回空串。
    public static String guestKey() {
        try {
            String aid = Settings.Secure.getString(GlobalObject.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (aid == null || aid.isEmpty() || "9774d56d682e549c".equals(aid)) return "";
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // The fixed prefix salts the hash so the key is not a plain SHA-256 of the ID; the
            // 32-byte digest is cut to its first 16 bytes, giving 32 lowercase hex characters.
            byte[] d = md.digest(("cc-guest:" + aid).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 16; i++) sb.append(String.format("%02x", d[i]));
            return sb.toString();
        } catch (Exception e) {
            // Any exception yields the same empty string as an unusable ID, so callers only need
            // to test for empty.
            return "";
        }
    }

    // ---- 本地相册选头像：系统选图→解码压缩→居中裁圆→存缓存路径。
    // 走标准 Android Intent + onActivityResult。
    private static final int PICK_REQ = 1901;
    private static final int DECODE_MAX = 512;   // 解码上限，防OOM
    private static final int AVATAR_PX = 96;

    private static volatile String pickResult = ""; // 成功裁圆后的缓存文件绝对路径
    private static volatile int pickState = 0;      // 0闲/1等待/2成功/-1取消或失败

    private static String cropAvatar(Uri uri) throws Exception {
        Context ctx = GlobalObject.getContext();
        // 1) 仅取边界，算采样率
        BitmapFactory.Options bo = new BitmapFactory.Options();
        bo.inJustDecodeBounds = true;
        InputStream in = ctx.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, bo);
        in.close();
        // Halves the decode size until the next halving would drop the longer side below 512: for
        // 4000x3000, 4000/2 and 4000/4 stay at or above 512, but 4000/8=500 does not, so sample is
        // 4 and the decode is about 1000x750.
        int w = bo.outWidth, h = bo.outHeight, sample = 1;
        while (Math.max(w, h) / (sample * 2) >= DECODE_MAX) sample *= 2;
        // 2) 按采样率真正解码
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = sample;
        in = ctx.getContentResolver().openInputStream(uri);
        Bitmap src = BitmapFactory.decodeStream(in, null, opt);
        in.close();
        // A null bitmap means the stream was not a decodable image; the exception reaches the
        // handler in onResult, which sets pickState to -1.
        if (src == null) throw new Exception("decode");
        // 3) 居中裁正方形 → 缩到 96px
        int side = Math.min(src.getWidth(), src.getHeight());
        // The offsets center the square: a 1000x750 decode gives side 750, x offset 125 and y
        // offset 0.
        Bitmap sq = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
        Bitmap scaled = Bitmap.createScaledBitmap(sq, AVATAR_PX, AVATAR_PX, true);
        // 4) 圆形遮罩（透明外区，PNG 无损保留）
        Bitmap out = Bitmap.createBitmap(AVATAR_PX, AVATAR_PX, Bitmap.Config.ARGB_8888);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Filling a circle with a clamped shader of the scaled bitmap keeps only the inscribed
        // disc, leaving the corners transparent in the ARGB_8888 output.
        new Canvas(out).drawCircle(AVATAR_PX / 2f, AVATAR_PX / 2f, AVATAR_PX / 2f, p);
        // The fixed name means each pick overwrites the previous avatar in the cache directory.
        File f = new File(ctx.getCacheDir(), "avatar_pick.png");
        FileOutputStream os = new FileOutputStream(f);
        out.compress(Bitmap.CompressFormat.PNG, 100, os);
        os.close();
        return f.getAbsolutePath();
    }

    /** 选图结果入口；返回 true 表示已接管（系统选图），否则无事发生。 */
    public static boolean onResult(int requestCode, int resultCode, Intent data) {
        // Returning false for any other request code lets the caller hand the result to other
        // handlers.
        if (requestCode != PICK_REQ) return false;
        Uri uri = data == null ? null : data.getData();
        if (resultCode != Activity.RESULT_OK || uri == null) {
            // A cancelled picker, or a result without a URI, ends the pick at once as failed.
            pickState = -1; return true;
        }
        // 解码量较大，放后台线程处理后再更新标志位
        new Thread(new Runnable() {
            @Override public void run() {
                // pickResult is assigned before the volatile pickState becomes 2, so a poller that
                // sees 2 also sees the new path.
                try { pickResult = cropAvatar(uri); pickState = 2; }
                catch (Exception e) { pickState = -1; }
            }
        }).start();
        return true;
    }

    public static void pickImage() {
        // Clearing the old path before entering the waiting state means a poller never reads a
        // stale path after this call.
        pickState = 1; pickResult = "";
        GlobalObject.runOnUiThread(new Runnable() {
            @Override public void run() {
                final Activity act = GlobalObject.getActivity();
                if (act == null) { pickState = -1; return; }
                Intent it = new Intent(Intent.ACTION_GET_CONTENT);
                it.setType("image/*");
                it.addCategory(Intent.CATEGORY_OPENABLE);
                // A failure to start the picker, like a missing activity above, sets -1 so polling
                // does not wait forever.
                try { act.startActivityForResult(it, PICK_REQ); } catch (Exception e) { pickState = -1; }
            }
        });
    }

    /** 读取最近一次选图的裁圆缓存路径，并复位状态（配合 pickState 轮询）。 */
    public static String pickResult() { pickState = 0; return pickResult; }
    /**
     * Callers poll this until it leaves 1; after 2 or -1 they call pickResult(), which resets the
     * state to 0 and returns an empty path on failure.
     */
    public static int pickState() { return pickState; }
}
