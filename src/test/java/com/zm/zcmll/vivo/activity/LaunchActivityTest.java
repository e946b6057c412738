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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /** The update server's files by path; any other path answers 404. */
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;
    private String versionPath;
    private String zipPath;

    @Before
    public void startUpdateServer() throws IOException {
        URL versionUrl = new URL(context.getString(R.string.gameVersionUrl));
        versionPath = versionUrl.getPath();
        zipPath = new URL(context.getString(R.string.gameZipUrl)).getPath();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", versionUrl.getPort()), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            byte[] body = files.get(exchange.getRequestURI().getPath());
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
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
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        long deadline = System.currentTimeMillis() + 10_000;
        boolean running = true;
        while (running && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            running = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                running |= !before.contains(thread) && thread.getName().startsWith("Thread-") && thread.isAlive();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String status(LaunchActivity activity) {
        return ((TextView) activity.findViewById(R.id.btn_load)).getText().toString();
    }

    private static byte[] zip(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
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
        assertEquals(List.of(versionPath), requests);
    }

    @Test
    public void newVersionIsUnzippedWhereThePlayerLooks() throws Exception {
        files.put(versionPath, "1.0.1".getBytes(UTF_8));
        files.put(zipPath, zip("index.html", "<html></html>", "js/main.js", "main();"));
        LaunchActivity activity = launch();
        assertEquals("更新完成", status(activity));
        assertEquals("1.0.1", storedVersion());
        Intent next = shadowOf(activity).getNextStartedActivity();
        TestGame.start(next, 0x20000);
        File game = new File(MainActivity.nativeStatic.config.preloadPath + "http/tool.egret-labs.org/Weiduan/game/");
        assertEquals("<html></html>", Files.readString(new File(game, "index.html").toPath()));
        assertEquals("main();", Files.readString(new File(game, "js/main.js").toPath()));
        assertFalse(new File(game, "game.zip").exists());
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
        files.put(zipPath, zip("../outside.txt", "escaped"));
        LaunchActivity activity = launch();
        try (var paths = Files.walk(context.getExternalFilesDir(null).toPath())) {
            assertFalse(paths.anyMatch(path -> path.endsWith("outside.txt")));
        }
        assertNull(storedVersion());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
