/*
 * Keeps the game's files current by comparing a version number with the one recorded in the
 * private preferences file "game_update". When the number is newer, it downloads the matching zip
 * on an OkHttp background thread, unpacks it into preloadPath and records the new version. In
 * startUpdate, save writes the download to the cache directory, unzip extracts it, and the zip is
 * then deleted whether or not those steps succeeded. The activity is reached only through
 * runOnUiThread: showUpdateProgress while bytes arrive, then updateComplete on success, or
 * updateComplete followed by updateFailed with the failing step.
 */
package com.solrotra.rrygl.tw;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Hot update: fetches a version of the game's files from the game's server and installs it under preloadPath,
 * where the Egret runtime loads the game from.
 */
public class GameUpdateComponent {

    private static final String TAG = "jj------Android------>";

    /**
     * Ends with a slash, so callers can append relative paths; every entry of an update zip is
     * extracted beneath it.
     */
    public final String preloadPath;
    private final Context context;
    private final MainActivity activity;
    private final SharedPreferences prefs;

    public GameUpdateComponent(Context context, MainActivity activity) {
        this.context = context;
        this.activity = activity;
        this.preloadPath = new File(context.getFilesDir(), "preload").getAbsolutePath() + "/";
        this.prefs = context.getSharedPreferences("game_update", Context.MODE_PRIVATE);
    }

    /**
     * The installed version, "0" before any update.
     */
    public String getCurrentVersion() {
        return prefs.getString("version", "0");
    }

    public boolean hasUpdate(String url, int newVersion) {
        // Compares numbers, not strings: with "103" stored, 104 gives true and 103 false. A stored
        // value that is not a decimal integer makes parseInt throw NumberFormatException.
        return newVersion > Integer.parseInt(getCurrentVersion());
    }

    /**
     * Off the main thread: downloads url + newVersion + ".zip" and unzips it into preloadPath; then the game starts,
     * and after a failed step the game is told which one.
     */
    public void startUpdate(String url, final String newVersion) {
        String zipUrl = url + newVersion + ".zip";
        Log.i(TAG, "startUpdate: download " + zipUrl);
        new OkHttpClient().newCall(new Request.Builder().url(zipUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed("download", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File zip = new File(context.getCacheDir(), newVersion + ".zip");
                // Tracks the step in progress, so the catch reports "download" for an HTTP error
                // or a failed save and "unzip" once extraction has begun.
                String step = "download";
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    save(body, zip);
                    step = "unzip";
                    unzip(zip);
                } catch (IOException e) {
                    failed(step, e);
                    return;
                } finally {
                    // Runs on success and on failure, before the version is recorded, so the
                    // downloaded zip never stays in the cache.
                    zip.delete();
                }
                // Reached only after a full unzip. commit writes synchronously, so the new version
                // is stored before the game starts on it.
                prefs.edit().putString("version", newVersion).commit();
                Log.i(TAG, "startUpdate: version " + newVersion + " installed in " + preloadPath);
                activity.runOnUiThread(activity::updateComplete);
            }
        });
    }

    private void save(ResponseBody body, File zip) throws IOException {
        // contentLength is -1 when the server sends no length; every percent is then 0.
        long total = body.contentLength();
        long done = 0;
        int shown = -1;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(zip)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                // done * 100 is a long, so large files don't overflow. Example: 3,000,000 of
                // 6,000,000 bytes gives 50.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // Posts only when the whole percent changes, so a known length gives at most 101
                // posts rather than one per 8 KB read.
                if (percent != shown) {
                    shown = percent;
                    activity.runOnUiThread(() -> activity.showUpdateProgress(percent));
                }
            }
        }
    }

    private void unzip(File zip) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                File file = new File(preloadPath, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A zip need not list a file's folders as entries of their own, so the parent is
                // created here.
                file.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry)) {
                    // Overwrites files of an earlier update; files that this zip lacks stay in
                    // place.
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private void failed(final String step, Exception e) {
        Log.e(TAG, "startUpdate: " + step + " failed", e);
        // updateComplete comes first so the game starts; updateFailed then tells it which step
        // failed.
        activity.runOnUiThread(() -> {
            activity.updateComplete();
            activity.updateFailed(step);
        });
    }
}
