// Stand-in for the npdcc0 native loader of the protected build: the real one registers native method
// bodies from a bundled library; none is available here, so it registers nothing and native methods stay unbound.
package npdcc0;

import android.util.Log;

public final class DtcLoader {
    public static void registerNativesForClass(int index, Class<?> cls) {
        Log.w("DtcLoader", "no native library: nothing registered for " + cls.getName() + " #" + index);
    }
}
