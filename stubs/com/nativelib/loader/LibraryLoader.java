// Stand-in for the native library loader used as a fallback when System.loadLibrary fails: loads
// lib<name>.so from the app's native library folder, throwing UnsatisfiedLinkError as
// System.load does when it is not there.
package com.nativelib.loader;

import android.content.Context;

import java.io.File;

public class LibraryLoader {

    public static void loadLibrary(Context context, String name) {
        String dir = context.getApplicationInfo().nativeLibraryDir;
        if (dir == null) {
            throw new UnsatisfiedLinkError("no native library folder for lib" + name + ".so");
        }
        System.load(new File(dir, "lib" + name + ".so").getAbsolutePath());
    }
}
