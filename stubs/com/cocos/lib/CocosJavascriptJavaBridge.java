// Stand-in for the Cocos engine's Java-to-script bridge: there is no script engine here, so each script
// is logged and kept (the latest ones) in a list.
package com.cocos.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CocosJavascriptJavaBridge {
    public static final List<String> evaluated = new ArrayList<>();

    public static int evalString(String script) {
        Log.i("CocosJsBridge", "evalString: " + script);
        synchronized (evaluated) {
            evaluated.add(script);
            if (evaluated.size() > 50) {
                evaluated.remove(0);
            }
        }
        return 0;
    }
}
