/*
 * Reads the bundled promotions.json asset, a JSON array of objects, into AppInfo entries and keeps
 * only those whose package the PackageManager does not know. getDefaultIcon maps an entry's
 * iconType to the drawable shown until its icon loads.
 */
package com.peltatec.appuilib.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.peltatec.appuilib.R;
import com.peltatec.appuilib.model.AppInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Promoted apps, read from the bundled asset promotions.json; apps already installed are left out.
 */
public class AppPromotions {
    /**
     * The iconType values read from the asset; any other value has no default icon.
     */
    public static final int ICON_TYPE_APP = 0;
    public static final int ICON_TYPE_THEME = 1;

    /**
     * Any exception (a missing asset, bad JSON, an entry without packageName) is printed and ends
     * the loop, so the result holds the entries gathered before it and is never null.
     */
    public static List<AppInfo> getPromotions(Context context) {
        List<AppInfo> list = new ArrayList<AppInfo>();
        try {
            InputStream in = context.getAssets().open("promotions.json");
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty asset makes next() throw, which the catch below
            // handles.
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                AppInfo app = new AppInfo();
                // getString throws when packageName is absent, unlike the opt calls: optString
                // gives "" and optInt gives 0, which is ICON_TYPE_APP.
                app.packageName = item.getString("packageName");
                app.name = item.optString("name");
                app.description = item.optString("description");
                app.iconName = item.optString("iconName");
                app.iconType = item.optInt("iconType");
                // Unlike the other strings, iconUrl stays null when absent, so callers can tell no
                // URL apart from an empty one.
                app.iconUrl = item.optString("iconUrl", null);
                if (!isInstalled(context, app.packageName)) {
                    list.add(app);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns 0 for an unknown type.
     */
    public static int getDefaultIcon(int iconType) {
        if (iconType == ICON_TYPE_APP) {
            return R.drawable.icon_default_app;
        } else if (iconType == ICON_TYPE_THEME) {
            return R.drawable.icon_default_theme;
        }
        return 0;
    }

    public static boolean isInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            // With flags 0 this throws NameNotFoundException for a package that is not installed;
            // the result is not used.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
