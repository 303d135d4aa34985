/*
 * Plays remote audio on a dedicated HandlerThread: playOnline and stop only post messages, and
 * handleMessage, on that thread, downloads the URL into a cache file named by its MD5 hash unless
 * it is already there, then plays it with a fresh MediaPlayer. The player and audioManager fields
 * hold the current playback and audio focus, and every release goes through delPlayer. Results and
 * failures reach the single Listener as one int drawn from the ERROR_ and EVENT_ constants.
 */
package com.tencent.grobot.media;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tencent.grobot.api.system.Encrypt;
import com.tencent.grobot.api.system.Files;
import com.tencent.up.nb.core.utils.TLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MusicPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, Handler.Callback {
    private static final String TAG = "MusicPlayer";

    private static final String[] MIME_MP3 = new String[] {"audio/mpeg", "audio/x-mpeg"};
    private static final String[] MIME_WAV = new String[] {"audio/x-wav"};

    /**
     * Error and event codes share one int space, 0 to 6, since both reach Listener.onEvent.
     */
    public static final int ERROR_URL = 0;
    public static final int ERROR_UNKNOWN_TYPE = 1;
    public static final int ERROR_DOWNLOAD_FAILED = 2;
    public static final int ERROR_PLAY_FAILED = 3;

    public static final int EVENT_READY = 4;
    public static final int EVENT_COMPLETE = 5;
    public static final int EVENT_STOP = 6;


    private static final int MSG_PLAY_ONLINE = 0;
    private static final int MSG_STOP = 1;

    public interface Listener {
        void onEvent(int event);
    }

    private final String cacheDir;
    private final Context context;
    private HandlerThread thread;
    private Handler handler;
    private MediaPlayer player;
    private AudioManager audioManager;

    private Listener listener;

    /**
     * An Application is swapped for its base context; otherwise the application's base context is
     * used, or the application context if that base is null, and the given context stays when no
     * Application is found.
     */
    public MusicPlayer(Context context) {
        if (context instanceof Application) {
            Context base = ((Application) context).getBaseContext();
            if (base != null) {
                context = base;
            }
        } else {
            Context app = context.getApplicationContext();
            if (app instanceof Application) {
                Context base = ((Application) app).getBaseContext();
                if (base != null) {
                    context = base;
                } else {
                    context = app;
                }
            }
        }
        this.context = context;

        cacheDir = getCacheDir();
        File dir = new File(cacheDir);
        // An existing plain file at the path is deleted; a missing directory is created with its
        // parents. check is only logged.
        boolean check = dir.exists() ? dir.isDirectory() || dir.delete() : dir.mkdirs();
        TLog.d(TAG, "cache=" + cacheDir + ", check=" + check);

        // Every message, and so every download and playback step, runs on this one thread in
        // order.
        thread = new HandlerThread("Music-Player");
        thread.start();
        handler = new Handler(thread.getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        String url;
        boolean ok;

        switch (msg.what) {
            case MSG_PLAY_ONLINE:
                url = (String) msg.obj;
                // Play requests already queued behind this one are dropped.
                handler.removeMessages(MSG_PLAY_ONLINE);

                ok = true;

                // The cache name is the MD5 of the URL, as in download, so both point at the same
                // file; an existing regular file is played without downloading, while a directory
                // at that path is removed and replaced by a fresh download.
                String dest = Encrypt.md5(url);
                File destFile = new File(cacheDir, dest);
                if (destFile.exists()) {
                    if (destFile.isDirectory()) {
                        Files.deleteRecursive(destFile);

                        ok = download(url);
                    }
                } else {
                    ok = download(url);
                }

                // On a download failure the error event has already been sent, so nothing is
                // played.
                if (ok) {
                    playInternal(destFile.getAbsolutePath());
                }
                break;
            case MSG_STOP:
                // Stopping also drops pending play requests, then stops and releases the player
                // with EVENT_STOP.
                handler.removeMessages(MSG_PLAY_ONLINE);
                delPlayer(true, true);
                break;
            default:
                return false;
        }

        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        TLog.d(TAG, "ready");
        onEvent(EVENT_READY);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        TLog.d(TAG, "complete");
        onEvent(EVENT_COMPLETE);
        // Playback has already ended, so the player is released without stop() and without
        // EVENT_STOP.
        delPlayer(false, true);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        TLog.d(TAG, "error, what=" + what + ", extra=" + extra);
        // A failure during playback reports ERROR_PLAY_FAILED instead of EVENT_COMPLETE, and the
        // player is released as after completion.
        onEvent(ERROR_PLAY_FAILED);
        delPlayer(false, true);
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    public void destroy() {
        // Pending messages are removed, then a stop is queued and the looper quit after it. The
        // release runs on the player thread once the message being handled ends, so EVENT_STOP is
        // delivered there.
        handler.removeCallbacksAndMessages(null);
        stop();
        thread.quitSafely();
    }

    public void listener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Callable from any thread: it only posts a message, and the URL is handled on the player
     * thread.
     */
    public void playOnline(String url) {
        Message m = Message.obtain();
        m.what = MSG_PLAY_ONLINE;
        m.obj = url;
        handler.sendMessage(m);
    }

    public void stop() {
        Message m = Message.obtain();
        m.what = MSG_STOP;
        handler.sendMessage(m);
    }

    private boolean download(String url) {
        URL uri;
        try {
            uri = new URL(url);
        } catch (MalformedURLException e) {
            onEvent(ERROR_URL);
            return false;
        }

        String type;
        try {
            HttpURLConnection conn;

            // A HEAD request fetches only the content type, which is just logged; a failure here,
            // like a malformed URL, reports ERROR_URL.
            conn = (HttpURLConnection) uri.openConnection();
            conn.setRequestMethod("HEAD");
            conn.connect();

            type = conn.getContentType();
        } catch (IOException e) {
            onEvent(ERROR_URL);
            return false;
        }

        String dest = Encrypt.md5(url);
        TLog.d(TAG, "playOnline, contentType=" + type + ", dest=" + dest);
        File destFile = new File(cacheDir, dest);

        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            conn = (HttpURLConnection) uri.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.connect();

            // Copies the body in 1 KB chunks straight into the cache file. Any IOException deletes
            // the partly written file and reports ERROR_DOWNLOAD_FAILED.
            fos = new FileOutputStream(destFile);
            is = conn.getInputStream();

            byte[] buffer = new byte[1024];
            int r;

            while ((r = is.read(buffer)) > 0) {
                fos.write(buffer, 0, r);
            }

            // The stream is closed inside the try, so a failed close also counts as a failed
            // download.
            fos.close();
        } catch (IOException e) {
            close(fos);
            destFile.delete();
            onEvent(ERROR_DOWNLOAD_FAILED);
            return false;
        } finally {
            close(is);
            if (conn != null) {
                conn.disconnect();
            }
        }

        TLog.d(TAG, "download done.");
        return true;
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void playInternal(String source) {
        // Releases any previous player without EVENT_STOP and gives up audio focus, so each play
        // creates a new MediaPlayer and asks for focus again.
        delPlayer(true, false);

        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        }

        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }

        try {
            player.setDataSource(source);

            // prepare blocks the player thread until the file is ready; only IOException is turned
            // into ERROR_PLAY_FAILED.
            player.prepare();
            player.start();
        } catch (IOException e) {
            onEvent(ERROR_PLAY_FAILED);
        }
    }

    private void delPlayer(boolean stop, boolean notice) {
        // EVENT_STOP is sent only when both flags are set, before the release, and focus is
        // abandoned even when no player exists.
        if (stop && notice) {
            onEvent(EVENT_STOP);
        }

        final AudioManager manager = audioManager;
        if (manager != null) {
            manager.abandonAudioFocus(audioFocusChangeListener);
            audioManager = null;
        }

        if (player == null) {
            return;
        }

        if (stop) {
            player.stop();
        }
        player.setOnPreparedListener(null);
        player.setOnCompletionListener(null);
        player.setOnErrorListener(null);
        player.release();
        player = null;
    }

    private void onEvent(int event) {
        final Listener l = listener;
        if (l != null) {
            l.onEvent(event);
        }
    }

    /**
     * Only a permanent focus loss stops playback; stop posts a message, so the stop itself runs on
     * the player thread.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                stop();
            }
        }
    };

    private String getCacheDir() {
        String path;

        // Before Android M the public external storage root is used, from M on the app's own
        // external files directory, and with no mounted storage the internal files directory; each
        // path ends in grobot/sounds, and null is returned when the external directory is
        // unavailable.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // 获取外置SD卡路径
            File dir;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                dir = Environment.getExternalStorageDirectory();
            } else {
                dir = context.getExternalFilesDir("");
            }

            if (dir != null) {
                path = dir.getAbsolutePath() + File.separator + "grobot/sounds";
            } else {
                return null;
            }
        } else {
            // 使用app内部文件目录
            path = context.getFilesDir().getAbsolutePath() + File.separator + "grobot/sounds";
        }

        return path;
    }
}
