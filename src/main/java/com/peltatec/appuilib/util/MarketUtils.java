/*
 * Builds store and share intents. openAppDetail and showMoreApps each pass a market path and a web
 * path to openStore. openStore tries the market: URI first, then the store's web address when no
 * activity handles it. share sends plain text through the system chooser.
 */
package com.peltatec.appuilib.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Store pages and sharing. A store page opens in the market app, or on the web where no market
 * app is installed.
 */
public class MarketUtils {

    public static void share(Context context, String title, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        context.startActivity(Intent.createChooser(intent, title));
    }

    public static void rateApp(Context context) {
        // Rating opens this app's own store page.
        openAppDetail(context, context.getPackageName());
    }

    public static void openAppDetail(Context context, String packageName) {
        openStore(context, "details?id=" + packageName, "apps/details?id=" + packageName);
    }

    public static void showMoreApps(Context context, String publisher) {
        openStore(context, "search?q=pub:" + publisher, "apps/developer?id=" + publisher);
    }

    private static void openStore(Context context, String marketPath, String webPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + marketPath));
        // The context may not be an activity, and starting an activity from a non-activity context
        // needs NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only the data changes, so the action and the NEW_TASK flag carry over. If nothing
            // handles the web address either, this call's ActivityNotFoundException reaches the
            // caller.
            intent.setData(Uri.parse("https://play.google.com/store/" + webPath));
            context.startActivity(intent);
        }
    }
}
