package com.zm.zcmll.vivo.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zm.zcmll.vivo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /** The update server's files by path; any other path answers 404. */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Synchronized because the server's handler thread appends to it while the test thread reads
     * and compares it.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** When set, the connection drops halfway through the zip. */
    private boolean zipDrops;
    /** When set, the zip's answer waits until it is counted down. */
    private CountDownLatch zipGate;
    private HttpServer server;
    /**
     * Only the path parts of the two resource URLs are kept, so the handler matches requests by
     * path alone.
     */
    private String versionPath;
    private String zipPath;

    @Before
    public void startUpdateServer() throws IOException {
        URL versionUrl = new URL(context.getString(R.string.gameVersionUrl));
        versionPath = versionUrl.getPath();
        // The server binds just the version URL's port, so the zip request reaches it only when
        // gameZipUrl uses that same host and port.
        zipPath = new URL(context.getString(R.string.gameZipUrl)).getPath();
        // A backlog of 0 makes HttpServer use the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", versionUrl.getPort()), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Recorded before the gate wait, so a test can see the zip was asked for while its
            // answer is still held back.
            requests.add(path);
            byte[] body = files.get(path);
            if (path.equals(zipPath) && zipGate != null) {
                try {
                    zipGate.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else if (path.equals(zipPath) && zipDrops) {
                // Length 0 means chunked transfer; throwing after half the bytes leaves the body
                // without its end, so the client sees a broken download despite the 200 status.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(body, 0, body.length / 2);
                exchange.getResponseBody().flush();
                throw new IOException("connection dropped");
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopUpdateServer() {
        server.stop(0);
    }

    /** Starts the update screen and waits, idling the main looper, until its threads have ended. */
    private LaunchActivity launch() throws InterruptedException {
        // Snapshot taken before setup, because the activity may start its update thread during
        // setup.
        Set<Thread> before = threads();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        awaitThreadsStartedAfter(before);
        return activity;
    }

    private static void awaitThreadsStartedAfter(Set<Thread> before) throws InterruptedException {
        // Polls every 20 ms for at most 10 s; past the deadline it returns anyway and the test's
        // assertions decide.
        long deadline = System.currentTimeMillis() + 10_000;
        boolean running = true;
        while (running && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            // Idling runs what the worker threads posted to the main thread, such as status
            // updates.
            shadowOf(Looper.getMainLooper()).idle();
            running = false;
            for (Thread thread : threads()) {
                // A thread counts only while it is new since the snapshot and still has a default
                // "Thread-N" name.
                running |= !before.contains(thread) && thread.getName().startsWith("Thread-");
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The threads of the test's group: a thread joins it in start(), before it runs, and leaves it
     * when its run ends (a just-started thread can be missing from Thread.getAllStackTraces()).
     */
    private static Set<Thread> threads() {
        // The 16 spare slots cover threads started between the count and the enumeration;
        // enumerate returns how many slots it filled, so subList drops the null tail.
        Thread[] threads = new Thread[Thread.activeCount() + 16];
        return new HashSet<>(Arrays.asList(threads).subList(0, Thread.enumerate(threads)));
    }

    private static String status(LaunchActivity activity) {
        return ((TextView) activity.findViewById(R.id.btn_load)).getText().toString();
    }

    /**
     * Arguments alternate entry name and content, e.g. ("index.html", "<html></html>",
     * "js/main.js", "main();") makes two entries; an odd count throws at i + 1.
     */
    private static byte[] zip(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream writes the zip's central directory, so toByteArray must come after
        // the try block.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes(UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    private String storedVersion() {
        return context.getSharedPreferences("share", Context.MODE_PRIVATE).getString("gameVersion", null);
    }

    @Test
    public void sameVersionOpensGameWithoutDownload() throws Exception {
        files.put(versionPath, "1.0.0".getBytes(UTF_8));
        LaunchActivity activity = launch();
        assertEquals("已是最新资源", status(activity));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Only the version file was requested, so no zip download started.
        assertEquals(List.of(versionPath), requests);
    }

    @Test
    public void newVersionIsUnzippedWhereThePlayerLooks() throws Exception {
        files.put(versionPath, "1.0.1".getBytes(UTF_8));
        // The nested js/main.js entry checks that subfolders are created while unzipping.
        files.put(zipPath, zip("index.html", "<html></html>", "js/main.js", "main();"));
        LaunchActivity activity = launch();
        assertEquals("更新完成", status(activity));
        assertEquals("1.0.1", storedVersion());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Starting the game screen from that intent sets nativeStatic.config.preloadPath, below
        // which the files must have been unpacked.
        TestGame.start(next, 0x20000);
        File game = new File(MainActivity.nativeStatic.config.preloadPath + "http/tool.egret-labs.org/Weiduan/game/");
        assertEquals("<html></html>", Files.readString(new File(game, "index.html").toPath()));
        assertEquals("main();", Files.readString(new File(game, "js/main.js").toPath()));
        // The downloaded archive is removed once it is unpacked.
        assertFalse(new File(game, "game.zip").exists());
    }

    @Test
    public void returningDuringDownloadStartsNoSecondDownload() throws Exception {
        files.put(versionPath, "1.0.1".getBytes(UTF_8));
        files.put(zipPath, zip("index.html", "<html></html>"));
        zipGate = new CountDownLatch(1);
        Set<Thread> before = threads();
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        long deadline = System.currentTimeMillis() + 10_000;
        // Waits until the download is in flight: the zip request is recorded but its answer is
        // held by the gate.
        while (!requests.contains(zipPath) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // Leaves and returns to the screen mid-download; a second download would show as a second
        // zipPath entry in requests.
        controller.pause().stop().restart().start().resume();
        zipGate.countDown();
        awaitThreadsStartedAfter(before);
        assertEquals(List.of(versionPath, zipPath), requests);
        assertEquals("更新完成", status(controller.get()));
    }

    @Test
    public void downloadErrorsShowTheirMessage() throws Exception {
        files.put(versionPath, "1.0.1".getBytes(UTF_8));
        // Only the version is served, so the zip request gets 404.
        LaunchActivity notFound = launch();
        assertEquals("网络连接失败，没有找到更新文件，请检查网络后重新打开游戏", status(notFound));
        assertNull(shadowOf(notFound).getNextStartedActivity());

        files.put(zipPath, zip("index.html", "<html></html>"));
        // Now the zip exists but the connection breaks halfway, which gives the general network
        // message instead.
        zipDrops = true;
        LaunchActivity brokenOff = launch();
        assertEquals("网络连接失败，请检查网络后重新打开游戏", status(brokenOff));
        assertNull(shadowOf(brokenOff).getNextStartedActivity());
        // The version is stored only after a complete update.
        assertNull(storedVersion());
    }

    @Test
    public void versionErrorsShowTheirMessage() throws Exception {
        LaunchActivity notFound = launch();
        assertEquals("网络连接失败，没有找到更新文件，请检查网络后重新打开游戏", status(notFound));
        assertNull(shadowOf(notFound).getNextStartedActivity());

        server.stop(0);
        LaunchActivity offline = launch();
        assertEquals("网络连接失败，请检查网络后重新打开游戏", status(offline));
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void zipEntryOutsideTheGameFolderIsNotWritten() throws Exception {
        files.put(versionPath, "1.0.1".getBytes(UTF_8));
        // The entry name climbs out of the target folder; the whole external files folder is
        // searched for the file.
        files.put(zipPath, zip("../outside.txt", "escaped"));
        LaunchActivity activity = launch();
        try (var paths = Files.walk(context.getExternalFilesDir(null).toPath())) {
            assertFalse(paths.anyMatch(path -> path.endsWith("outside.txt")));
        }
        assertNull(storedVersion());
        assertEquals("解压失败，请重新打开游戏", status(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
