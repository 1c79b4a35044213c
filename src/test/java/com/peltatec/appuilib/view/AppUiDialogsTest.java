/*
 * Runs under Robolectric with a connected Wi-Fi network set as active and an HTTP server on this
 * machine. The server returns the raw bytes of two drawables and a 404 for any other path. Every
 * server handler blocks on one latch, so a test can check what shows before any answer arrives.
 * finishDownloads opens the latch, polls ImageLoader's shared executor until its completed-task
 * count reaches a target, then idles the main thread. Because that count grows across tests, each
 * test first takes a baseline with tasksSoFar and adds the number of loads it starts.
 */
package com.peltatec.appuilib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.a.b.hash.Md5Util;
import com.a.b.image.ImageLoader;
import com.peltatec.appuilib.R;
import com.peltatec.appuilib.model.AppInfo;
import com.peltatec.freelockscreenapp.LockTestSupport;
import com.peltatec.freelockscreenapp.SecurityActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ExitRecommendDialog's icons, bundled or loaded over HTTP by ImageLoader from a server on this
 * machine, the loader's rules, and RateDialog's Back key.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUiDialogsTest extends LockTestSupport {
    private HttpServer server;
    /**
     * Counted before the handler waits, so it includes requests still held by the latch.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /** Holds the server's answers until the test has looked at what shows before them. */
    private final CountDownLatch release = new CountDownLatch(1);
    private Activity activity;

    @Before
    public void serveIcons() throws Exception {
        // The active network is set through the ConnectivityManager shadow, so any code under test
        // that checks connectivity sees a connected network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Set by reflection so getTypeName reports "WIFI".
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);

        // Port 0 lets the system choose a free port; backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            try {
                // Once the latch reaches zero it stays open, so later requests in the same test
                // pass straight through.
                release.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            String path = exchange.getRequestURI().getPath();
            // Only /small.png and /large.png map to drawables; any other path gets a 404.
            int image = path.equals("/small.png") ? R.drawable.icon_default_theme
                    : path.equals("/large.png") ? R.drawable.bg00 : 0;
            byte[] body = new byte[0];
            if (image != 0) {
                try (InputStream in = app().getResources().openRawResource(image)) {
                    body = in.readAllBytes();
                }
            }
            // In HttpServer, a length of -1 means no body, while 0 would mean a chunked body; this
            // keeps the 404 body empty.
            exchange.sendResponseHeaders(image != 0 ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        activity = start(SecurityActivity.class);
    }

    @After
    public void stopServer() {
        // Opens the latch so any handler still waiting can finish before the server stops; stop(0)
        // waits no time for open exchanges.
        release.countDown();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * iconType 0 is ICON_TYPE_APP, so an entry without a usable bundled icon starts on
     * icon_default_app, as the row assertions expect.
     */
    private static AppInfo app(String name, String iconName, String iconUrl) {
        AppInfo info = new AppInfo();
        info.packageName = "com.example." + name;
        info.name = name;
        info.description = name;
        info.iconName = iconName;
        info.iconType = 0;
        info.iconUrl = iconUrl;
        return info;
    }

    /**
     * Reads a row's view from the laid-out list, so the dialog must have been shown and idled
     * first.
     */
    private ImageView icon(ExitRecommendDialog dialog, int row) {
        return (ImageView) ((ListView) dialog.findViewById(R.id.app_listview)).getChildAt(row).findViewById(R.id.app_icon);
    }

    private static int width(ImageView view) {
        Drawable drawable = view.getDrawable();
        // -1 for any drawable that is not a BitmapDrawable, so the width checks fail unless a
        // bitmap is set.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    /** Runs ImageLoader's downloads to their end and hands their results to the main thread. */
    private void finishDownloads(long tasks) throws InterruptedException {
        release.countDown();
        ThreadPoolExecutor executor = (ThreadPoolExecutor) ImageLoader.executor;
        // Polls at most 400 times at 25 ms, about 10 seconds, and stops early once the target is
        // reached.
        for (int i = 0; i < 400 && executor.getCompletedTaskCount() < tasks; i++) {
            Thread.sleep(25);
        }
        // Runs the main-thread tasks, so results posted back from the downloads reach their views.
        idle();
    }

    private static long tasksSoFar() {
        return ((ThreadPoolExecutor) ImageLoader.executor).getCompletedTaskCount();
    }

    @Test
    public void exitDialogShowsBundledIconsAndDownloadsTheOthersOnce() throws Exception {
        String iconUrl = url("/small.png");
        long tasks = tasksSoFar();
        ExitRecommendDialog dialog = new ExitRecommendDialog(activity);
        // The first entry names a bundled drawable. The second names "none" and carries a URL,
        // which the test expects to start on the default icon and then download.
        dialog.setData(Arrays.asList(app("bundled", "promotion_theme_star", null), app("remote", "none", iconUrl)), null, null);
        dialog.show();
        idle();
        // getCreatedFromResId shows which resource a drawable came from, which tells a bundled
        // icon from the default.
        assertEquals(R.drawable.promotion_theme_star, shadowOf(icon(dialog, 0).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_default_app, shadowOf(icon(dialog, 1).getDrawable()).getCreatedFromResId());

        // Only the second row loads over HTTP, so one completed task is the target.
        finishDownloads(tasks + 1);
        // A bitmap width at this point shows the downloaded image has replaced the default
        // drawable.
        assertEquals(48, width(icon(dialog, 1)));
        // The loaded file is expected under the package's img folder in external storage, named by
        // Md5Util.md5 of the URL.
        File cached = new File(Environment.getExternalStorageDirectory(), activity.getPackageName() + "/img/" + Md5Util.md5(iconUrl));
        assertTrue(cached.length() > 0);
        assertEquals(1, requests.get());
        dialog.dismiss();

        // A second dialog with the same URL shows the image at once, and the request count stays
        // 1, so the image comes from the loader's cache, not the server.
        ExitRecommendDialog again = new ExitRecommendDialog(activity);
        again.setData(Arrays.asList(app("remote", "none", iconUrl)), null, null);
        again.show();
        idle();
        assertEquals(48, width(icon(again, 0)));
        assertEquals(1, requests.get());
    }

    @Test
    public void lateImageForAnOlderUrlLeavesTheViewAlone() throws Exception {
        ImageLoader loader = ImageLoader.getInstance(activity.getCacheDir().getPath());
        ImageView view = new ImageView(activity);
        // The tag holds the URL the view wants. The test expects the loader to set an image only
        // while the tag still matches the URL it loaded.
        view.setTag(url("/large.png"));
        long tasks = tasksSoFar();
        loader.display(activity, url("/large.png"), view);
        finishDownloads(tasks + 1);
        assertEquals(90, width(view));

        // The tag still names the large image, so the small image that arrives later must leave
        // the view as it was: width 90, not the small image's.
        loader.display(activity, url("/small.png"), view);
        finishDownloads(tasks + 2);
        assertEquals(90, width(view));
    }

    @Test
    public void failedDownloadSetsNoImage() throws Exception {
        ImageLoader loader = ImageLoader.getInstance(activity.getCacheDir().getPath());
        ImageView view = new ImageView(activity);
        // A default drawable set first; after a failure it must still be there.
        view.setImageResource(R.drawable.icon_default_app);
        view.setTag(url("/missing.png"));
        long tasks = tasksSoFar();
        loader.display(activity, url("/missing.png"), view);
        finishDownloads(tasks + 1);
        // One request shows the 404 did reach the server, yet the view keeps its default.
        assertEquals(1, requests.get());
        assertEquals(R.drawable.icon_default_app, shadowOf(view.getDrawable()).getCreatedFromResId());

        // no server at all: nothing is shown and no file is left in the cache
        int closedPort;
        // Binds a free port and closes it at once, so a connection to that port is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String refused = "http://127.0.0.1:" + closedPort + "/small.png";
        view.setTag(refused);
        loader.display(activity, refused, view);
        finishDownloads(tasks + 2);
        assertEquals(R.drawable.icon_default_app, shadowOf(view.getDrawable()).getCreatedFromResId());
        // The refused URL's would-be cache file, under the directory passed to getInstance, must
        // not exist.
        assertFalse(new File(activity.getCacheDir(), Md5Util.md5(refused)).exists());
    }

    @Test
    public void rateDialogSwallowsBackOnlyWhenNotCancelable() {
        // Runs the same Back press against a non-cancelable dialog, then a cancelable one.
        for (boolean cancelable : new boolean[] {false, true}) {
            RateDialog dialog = new RateDialog(activity, cancelable);
            dialog.show();
            idle();
            // Both key down and key up are sent because Dialog handles Back on key up, after
            // tracking it from key down.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            idle();
            // The dialog stays shown exactly when it is not cancelable.
            assertEquals("cancelable " + cancelable, !cancelable, dialog.isShowing());
            // In neither case does Back reach the activity and finish it.
            assertFalse(activity.isFinishing());
        }
    }
}
