/*
 * Forwards every activity result, after the base class sees it, to CcDevice.onResult, which the
 * tests show completing image picks.
 */
package com.cocos.game;

import android.content.Intent;

import com.cocos.lib.CocosActivity;

/** 启动 Activity：把系统选图的结果交给 CcDevice。 */
public class AppActivity extends CocosActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CcDevice.onResult(requestCode, resultCode, data);
    }
}
