package net.obrevan.ekyc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Independent checks for a rooted device or an emulator. None of them throws: any error counts as
 * "not detected".
 */
public class RootDetection {

    private static final String[] ROOT_MANAGER_PACKAGES = {
            "com.noshufou.android.su",
            "com.noshufou.android.su.elite",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.thirdparty.superuser",
            "com.yellowes.su",
            "com.topjohnwu.magisk",
            "com.kingroot.kinguser",
            "com.kingo.root",
            "com.smedialink.oneclickroot",
            "com.zhiqupk.root.global",
            "com.alephzain.framaroot"
    };

    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su"
    };

    private static final String[] CLOAKING_OR_BUSYBOX_PACKAGES = {
            "com.devadvance.rootcloak",
            "com.devadvance.rootcloakplus",
            "de.robv.android.xposed.installer",
            "com.saurik.substrate",
            "com.zachspong.temprootremovejb",
            "com.amphoras.hidemyroot",
            "com.amphoras.hidemyrootadfree",
            "com.formyhm.hiderootPremium",
            "com.formyhm.hideroot",
            "stericson.busybox",
            "stericson.busybox.donate"
    };

    private static final String[] BUSYBOX_PATHS = {
            "/sbin/busybox",
            "/system/bin/busybox",
            "/system/xbin/busybox",
            "/data/local/busybox",
            "/data/local/xbin/busybox"
    };

    /**
     * The system image is signed with test keys.
     */
    public static boolean isSignedWithTestKeys() {
        try {
            String tags = Build.TAGS;
            return tags != null && tags.contains("test-keys");
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * A known root manager app is installed.
     */
    public static boolean hasRootManagerApp(Context context) {
        try {
            return anyPackageInstalled(context, ROOT_MANAGER_PACKAGES);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * An su binary lies in one of the usual places.
     */
    public static boolean hasSuBinary() {
        try {
            return anyFileExists(SU_PATHS);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * "which su" finds an su on the PATH.
     */
    public static boolean findsSuOnPath() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null)
                process.destroy();
        }
    }

    /**
     * The build is debuggable (ro.debuggable=1) or not secure (ro.secure=0).
     */
    public static boolean isDebuggableOrInsecureBuild() {
        try {
            return "1".equals(getProp("ro.debuggable")) || "0".equals(getProp("ro.secure"));
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * A root-cloaking or busybox app is installed, or a busybox binary is present.
     */
    public static boolean hasRootCloakOrBusybox(Context context) {
        try {
            return anyPackageInstalled(context, CLOAKING_OR_BUSYBOX_PACKAGES) || anyFileExists(BUSYBOX_PATHS);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The Build fields are those of an emulator image.
     */
    public static boolean isSimulatorDeviceRunning() {
        try {
            String fingerprint = valueOf(Build.FINGERPRINT);
            String model = valueOf(Build.MODEL);
            String manufacturer = valueOf(Build.MANUFACTURER);
            String hardware = valueOf(Build.HARDWARE);
            String product = valueOf(Build.PRODUCT);
            String brand = valueOf(Build.BRAND);
            String device = valueOf(Build.DEVICE);
            return fingerprint.startsWith("generic")
                    || fingerprint.startsWith("unknown")
                    || fingerprint.contains("emulator")
                    || model.contains("google_sdk")
                    || model.contains("Emulator")
                    || model.contains("Android SDK built for")
                    || model.startsWith("sdk_gphone")
                    || manufacturer.contains("Genymotion")
                    || hardware.contains("goldfish")
                    || hardware.contains("ranchu")
                    || hardware.contains("vbox86")
                    || product.equals("sdk")
                    || product.equals("google_sdk")
                    || product.startsWith("sdk_")
                    || product.contains("emulator")
                    || product.contains("simulator")
                    || (brand.startsWith("generic") && device.startsWith("generic"));
        } catch (Throwable t) {
            return false;
        }
    }

    private static boolean anyPackageInstalled(Context context, String[] packages) {
        PackageManager pm = context.getPackageManager();
        for (String packageName : packages) {
            try {
                pm.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    private static boolean anyFileExists(String[] paths) {
        for (String path : paths) {
            if (new File(path).exists())
                return true;
        }
        return false;
    }

    private static String getProp(String name) throws Exception {
        Process process = Runtime.getRuntime().exec(new String[]{"getprop", name});
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = in.readLine();
            return line == null ? null : line.trim();
        } finally {
            process.destroy();
        }
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }
}
