/*
 * Stand-in for the Cocos2d-x engine's activity, which is not rebuilt here: it keeps what the
 * game hands it so that the project's code can run without the engine.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    public boolean enableVirtualButton = true;
    public String resourcePath;

    public void setEnableVirtualButton(boolean value) {
        enableVirtualButton = value;
    }

    public void setResourcePath(String path) {
        resourcePath = path;
    }
}
