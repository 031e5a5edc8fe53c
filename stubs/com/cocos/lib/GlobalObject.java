// Stand-in for the Cocos engine's GlobalObject: it only holds the running activity and posts work to
// Android's main thread. It renders nothing.
package com.cocos.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GlobalObject {
    private static Activity activity;

    static void setActivity(Activity act) { activity = act; }

    public static Activity getActivity() { return activity; }

    public static Context getContext() { return activity; }

    public static void runOnUiThread(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
