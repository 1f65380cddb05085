/*
 * Reports whether the SDK can run: it needs an application object and Android API level 9
 * (Gingerbread) or higher.
 */
package jp.co.weltalin.android.mobileinsight.util;

import android.app.Application;
import android.os.Build;

public class DeviceSupport {
    private static final int MIN_SDK_VERSION = Build.VERSION_CODES.GINGERBREAD;

    public static boolean isSupported(Application application) {
        return application != null && Build.VERSION.SDK_INT >= MIN_SDK_VERSION;
    }
}
