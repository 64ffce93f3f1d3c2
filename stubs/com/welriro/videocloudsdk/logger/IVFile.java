// Stand-in of the WelriRo video cloud SDK (not served by the Maven registry): the SDK's file locations.
package com.welriro.videocloudsdk.logger;

import android.os.Environment;

import java.io.File;

public class IVFile {
    public static String getSdCardFilePath(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        dir.mkdirs();
        return dir.getPath();
    }
}
