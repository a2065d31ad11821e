/*
 * Stand-in for the vendor's native class com.neighborsystem.androidapi.CpuFeatures (JNI into
 * libnbcpufeatures, not served by any registry). It answers from the JVM's os.arch (and, for
 * NEON on 32-bit ARM, the Features line of /proc/cpuinfo). Each method returns 1 for yes, 0 for no.
 */
package com.neighborsystem.androidapi;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class CpuFeatures {

    private static String arch() {
        return System.getProperty("os.arch", "").toLowerCase(Locale.US);
    }

    public static int isArmCpu() {
        String arch = arch();
        return arch.startsWith("arm") || arch.startsWith("aarch64") ? 1 : 0;
    }

    public static int isArmV7() {
        String arch = arch();
        return arch.startsWith("armv7") || arch.startsWith("armv8") || arch.startsWith("aarch64") ? 1 : 0;
    }

    /** Every ARMv7-A (armeabi-v7a) and ARMv8 CPU has a VFP unit. */
    public static int hasVfp() {
        return isArmV7();
    }

    public static int hasNeon() {
        String arch = arch();
        if (arch.startsWith("armv8") || arch.startsWith("aarch64")) {
            return 1;
        }
        if (!arch.startsWith("armv7")) {
            return 0;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Features") && line.contains(" neon")) {
                    return 1;
                }
            }
        } catch (IOException e) {
            // no cpuinfo: NEON not known
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        return 0;
    }
}
