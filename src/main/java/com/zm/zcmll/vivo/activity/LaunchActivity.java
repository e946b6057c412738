/*
 * Startup screen that keeps a locally unpacked game resource package in step with a version
 * published by a server. onCreate derives the unpack directory and calls requestPermission, which
 * starts a background thread that fetches the remote version text and compares it with the one
 * saved in the "share" preferences. A match opens MainActivity with the unpack path. A mismatch
 * downloads game.zip on a second thread and unzips it beside itself; only then is the new version
 * saved and MainActivity opened. Worker threads report status through runOnUiThread, and
 * updateThread holds the current worker so onRestart can tell whether work is still running.
 */
package com.zm.zcmll.vivo.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zm.zcmll.vivo.FileHelper;
import com.zm.zcmll.vivo.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LaunchActivity extends Activity {
    /**
     * Only its directory part is used here, through getFileDirByUrl, to name the subfolder under
     * preloadPath where game.zip is saved and unpacked.
     */
    private final String gameUrl = "http://tool.egret-labs.org/Weiduan/game/index.html";
    private String zipUrl;
    private String gameVersionUrl;
    /**
     * Holds the remote version text from the latest check. It is written on the check thread and
     * read on the UI thread after unzip, so it is persisted only after a complete unpack.
     */
    private String gameVersion = "";
    private int downFileSize = 0;
    private int fileSize = 0;

    private String preloadPath;//解压的路径

    /**
     * Set to the most recently created instance in onCreate.
     */
    public static LaunchActivity instance;
    private static Boolean isOpenPermission = false;
    private static String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
    private Context mContext;
    private TextView btn_load;
    private ProgressBar progressBar;
    /**
     * Volatile because it is written on worker threads and read on the main thread in onRestart.
     */
    private volatile Thread updateThread;//正在检查或下载更新的线程

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        zipUrl = getString(R.string.gameZipUrl);// 服务器端更新包路径
        gameVersionUrl = getString(R.string.gameVersionUrl);// 服务器端版本号地址
        // The path is the app-specific external files directory plus
        // update1/http/com.zm.zcmll/<platform>/. The trailing slash matters because preloadGame
        // appends a relative path to it directly.
        preloadPath = this.getApplicationContext().getExternalFilesDir(null).getPath() +
                File.separator + "update1" + File.separator +
                "http" + File.separator + "com.zm.zcmll/" + getString(R.string.platform) + "/";// 解压包解压的路径

        LaunchActivity.instance = this;
        mContext = this.getApplicationContext();
        btn_load = findViewById(R.id.btn_load);
        progressBar = findViewById(R.id.down_pb);
        // A failure to create the file is only logged, and startup still goes on to the version
        // check.
        File file = new File(preloadPath, ".nomedia");//新建.nomedia文件（防止媒体库扫描用）
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            Log.e("IOException", "exception in createNewFile() method");
        }
        requestPermission();
    }

    /**
     * Runs on a new thread because it does network I/O. An equal version opens MainActivity. A
     * different version calls preloadGame on this same thread, which spawns the download thread. A
     * non-200 response leaves an error text on screen, and nothing retries until onRestart.
     */
    private void checkGameVersion() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(gameVersionUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        // The whole response body becomes the version string and is compared
                        // exactly, so a trailing newline or space from the server counts as a
                        // different version.
                        String inputStr = ReadStream(inputStream);

                        // Falls back to "1.0.0" when no version has been saved, so a first launch
                        // downloads unless the server also reports "1.0.0".
                        String code = getSharedPreferences("share", MODE_PRIVATE).getString("gameVersion", "1.0.0");
                        gameVersion = inputStr;

                        if (code != null) {
                            if (code.equals(inputStr)) {
                                ShowTextLastVersion();
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setClass(LaunchActivity.this, MainActivity.class);
                                intent.putExtra("preloadPath", preloadPath);
                                startActivity(intent);
                                // Finishing removes the launch screen, so going back from
                                // MainActivity does not return here.
                                finish();
                                return;
                            } else {
                                // The stored version is left untouched here; it changes only after
                                // unzip succeeds, so an interrupted download is retried on the
                                // next check.
                                preloadGame();
                                return;
                            }
                        } else {
                            if (inputStr.equals("1.0.0")) {
                                SharedPreferences.Editor editor = getSharedPreferences("share", MODE_PRIVATE).edit();
                                editor.putString("gameVersion", "1.0.0");
                                editor.commit();
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setClass(LaunchActivity.this, MainActivity.class);
                                intent.putExtra("preloadPath", preloadPath);
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else {
                        ShowFailError("网络连接失败，没有找到更新文件，请检查网络后重新打开游戏");
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ShowFailError("网络连接失败，请检查网络后重新打开游戏");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        updateThread = new Thread(runnable);
        updateThread.start();
    }

    /*
    * 预下载游戏包到沙盒内
    * */
    private void preloadGame() {

        // Appends the URL's directory, made into a relative path by getFileDirByUrl, so the zip
        // lands in its own subfolder of preloadPath; mkdirs creates the whole chain of
        // directories.
        String preloadGameZipPath = preloadPath + getFileDirByUrl(gameUrl);
        File preZipPath = new File(preloadGameZipPath);
        if (!preZipPath.exists()) {
            preZipPath.mkdirs();
        }
        downloadGameRes(zipUrl, preloadGameZipPath);
    }

    /**
     * Downloads url into destPath + "game.zip" on its own thread, moving the progress bar after
     * each chunk of up to 4096 bytes. It unzips only when both the transfer and the closing of the
     * streams succeed.
     */
    private void downloadGameRes(final String url, final String destPath) {

        final String destFilePath = destPath + "game.zip";
        final File saveFile = new File(destFilePath);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                FileOutputStream outputStream = null;
                InputStream inputStream = null;
                HttpURLConnection connection = null;
                boolean success = true;
                try {
                    // The file is opened in append mode below, so deleting an earlier game.zip
                    // first keeps a leftover partial download from being joined to the new data.
                    FileHelper.deleteFile(destFilePath);
                    URL httpUrl = new URL(url);
                    connection = (HttpURLConnection) httpUrl.openConnection();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        inputStream = connection.getInputStream();
                        outputStream = new FileOutputStream(saveFile, true);
                        byte[] buffer = new byte[4096];
                        int len;
                        ShowTextDownLoadVersion();
                        // getContentLength returns -1 when the server sends no length, and the
                        // bar's maximum is then not a real total.
                        int fileSize = connection.getContentLength();
                        progressBar.setMax(fileSize);
                        progressBar.setProgress(0);
                        int downSize = 0;
                        while ((len = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, len);
                            downSize += len;
                            progressBar.setProgress(downSize);
                        }
                        Log.i("wushuang", "下载成功");
                    } else {
                        // On a non-200 response no stream was opened, and success set to false
                        // stops the unzip after the finally block.
                        inputStream = null;
                        success = false;
                        ShowFailError("网络连接失败，没有找到更新文件，请检查网络后重新打开游戏");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                    ShowFailError("网络连接失败，请检查网络后重新打开游戏");
                } finally {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }

                // 下载出错
                if (!success) {
                    return;
                } else {
                    unzip(saveFile);
                }
                return;
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
        // Stored only once started: the check thread calls this, and onRestart must never see a
        // download thread that is not alive yet while the check thread has already ended.
        updateThread = thread;
    }

    /**
     * Reads the stream to its end into memory, converts the bytes with the platform default
     * charset, and closes the input stream.
     */
    private String ReadStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        String inputStr = outputStream.toString();
        inputStream.close();
        outputStream.close();
        return inputStr;
    }

    /**
     * This helper, the two that follow and ShowFailError are called from worker threads, so each
     * posts its label change to the UI thread.
     */
    private void ShowTextLastVersion() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_load.setText("已是最新资源");
            }
        });
    }

    private void ShowTextDownLoadVersion() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_load.setText("正在下载最新资源");
            }
        });
    }

    private void ShowTextIsUpzip() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_load.setText("正在解压");
            }
        });
    }

    private void ShowFailError(final String errorMessage) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_load.setText(errorMessage);
            }
        });
    }

    /**
     * Unpacks every entry into the zip's own directory on the calling download thread. The first
     * failing entry aborts with an error message and leaves the stored version unchanged, so the
     * next check downloads again. On success the zip is deleted, and the UI thread saves
     * gameVersion and opens MainActivity.
     */
    private void unzip(File zipFile) {
        String destDirectory = zipFile.getParent() + "/";
        try {
            FileInputStream inputStream = new FileInputStream(zipFile.getAbsolutePath());
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                BufferedOutputStream dest = null;
                try {
                    int count;
                    final int BUFFER_SIZE = 4096;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    String entryName = entry.getName();
                    File currentFile = new File(destDirectory + entryName);
                    // Rejects an entry whose name resolves outside destDirectory, such as "../x".
                    // The IOException is caught below and ends the whole unzip.
                    if (!isInsideDirectory(destDirectory, currentFile)) {
                        throw new IOException("Zip entry outside target directory: " + entryName);
                    }
                    // Names ending in "/" are directory entries, so the directory is created and
                    // no data is copied.
                    if (entryName.endsWith("/")) {
                        currentFile.mkdirs();
                        continue;
                    } else {
                        File parent = new File(currentFile.getParent());
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                    }
                    FileOutputStream fos = new FileOutputStream(currentFile);
                    dest = new BufferedOutputStream(fos, BUFFER_SIZE);
                    ShowTextIsUpzip();
                    // getSize returns -1 when the entry does not record its size. The bar restarts
                    // for each entry, so it shows progress through the current file, not through
                    // the whole archive.
                    int fileSize = (int) entry.getSize();
                    int downSize = 0;
                    progressBar.setMax(fileSize);
                    progressBar.setProgress(downSize);
                    while ((count = zis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                        dest.write(buffer, 0, count);
                        downSize += count;
                        progressBar.setProgress(downSize);
                    }
                    dest.flush();
                    dest.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Because of the return below, the outer zis.close is skipped; files already
                    // written stay on disk.
                    zis.close();
                    if (dest != null) {
                        dest.close();
                    }
                    ShowFailError("解压失败，请重新打开游戏");
                    return;
                }
            }
            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
            ShowFailError("解压失败，请重新打开游戏");
            return;
        }
        // The zip is deleted only after all entries are written. After a failure it stays, but
        // downloadGameRes deletes it before the next download.
        zipFile.delete();
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_load.setText("更新完成");
                SharedPreferences.Editor editor = getSharedPreferences("share", MODE_PRIVATE).edit();
                editor.putString("gameVersion", gameVersion);
                editor.commit();
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(LaunchActivity.this, MainActivity.class);
                intent.putExtra("preloadPath", preloadPath);
                startActivity(intent);
                finish();
                return;
            }
        });
    }

    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links. The separator is
     * appended before startsWith so that a sibling such as /data/gameX is not taken to be inside
     * /data/game.
     */
    private static boolean isInsideDirectory(String directory, File file) throws IOException {
        String basePath = new File(directory).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
    }

    private static String getFileDirByUrl(String url) {
        String fileDir = url.substring(0, url.lastIndexOf('/') + 1);

        fileDir = fileDir.replaceFirst("://", "/");
        fileDir = fileDir.replace(":", "#0A");
        return fileDir;
    }

    /**
     * Reruns the whole version check on returning to this screen, for example after a failure
     * message. It does so only if no check or download thread is still alive, so a second download
     * never starts in parallel.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (updateThread == null || !updateThread.isAlive()) {
            requestPermission();
        }
    }

    /**
     * Starts the version check directly; no runtime permission is requested here.
     */
    private void requestPermission() {
        checkGameVersion();
    }

    /**
     * For request code 111, a granted first permission starts the version check. A denial records
     * noPermission and the current time in the "share" preferences, then opens MainActivity
     * without a preloadPath extra. An empty result array, as from a cancelled request, does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 111:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Log.i("LaunchActivity", "onRequestPermissionsResult granted");
                    checkGameVersion();
                } else {
                    Log.i("LaunchActivity", "onRequestPermissionsResult denied");
                    if (grantResults.length > 0) {
                        SharedPreferences.Editor editor = getSharedPreferences("share", MODE_PRIVATE).edit();
                        editor.putBoolean("noPermission", true);
                        editor.putLong("PermissionTime", System.currentTimeMillis());
                        editor.commit();
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
        }

    }
}
