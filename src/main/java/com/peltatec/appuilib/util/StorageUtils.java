/*
 * Returns a list with at most one entry: the primary external storage directory, added only when
 * its state is MEDIA_MOUNTED.
 */
package com.peltatec.appuilib.util;

import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the mounted storage volumes; empty when none is mounted.
 */
public class StorageUtils {

    public static class StorageInfo {
        public final String path;

        public StorageInfo(String path) {
            this.path = path;
        }
    }

    public static List<StorageInfo> getStorageList() {
        List<StorageInfo> list = new ArrayList<StorageInfo>();
        // A read-only mount reports MEDIA_MOUNTED_READ_ONLY and so adds nothing.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            list.add(new StorageInfo(Environment.getExternalStorageDirectory().getPath()));
        }
        return list;
    }
}
