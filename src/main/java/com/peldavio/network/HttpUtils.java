/*
 * Blocking HTTP helpers over URLConnection: downloadFile streams a URL to disk, while doGet and
 * doPost read the whole body into a string. They all run on the calling thread, so
 * GLNetworkTools.request moves doGet onto a worker thread. Failures are logged and returned either
 * as false or as a Response whose status is HTTP_STATE_CODE_IO_ERROR and whose content is the
 * exception text. closeIO releases the streams in finally blocks.
 */
package com.peldavio.network;

import android.net.Uri;
import android.text.TextUtils;

import com.peldavio.tools.GLLog;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpUtils {

    /**
     * Status put into a Response when an IOException occurs; HTTP status codes are positive, so it
     * cannot clash with them.
     */
    public static final int HTTP_STATE_CODE_IO_ERROR = -1;
    public static final int HTTP_STATE_CODE_SUCC = 0;

    /**
     * Result of doGet and doPost: status is the HTTP response code (for example HTTP_OK) or
     * HTTP_STATE_CODE_IO_ERROR, and content is the body or, on failure, the exception text.
     */
    public static class Response {

        public static final int HTTP_OK = 200;

        public int status;
        public String content;

        public Response(int status, String content) {
            this.status = status;
            this.content = content;
        }
    }

    /**
     * Closes each non-null entry in order. If a close throws, the loop stops, later entries are
     * not reached, and the exception passes to the caller.
     */
    public static void closeIO(Closeable... ios) throws IOException {
        if (ios != null) {
            for (Closeable io : ios) {
                if (io != null) {
                    io.close();
                }
            }
        }
    }

    /**
     * Streams into a temp file in outputDir, then renames it onto filename. Returns false on a
     * null or empty argument, a mkdirs failure, a create failure, an IOException or a failed
     * rename.
     */
    public static boolean downloadFile(Uri url, String outputDir, String filename) {
        if (null == url) {
            GLLog.e("downloadFile failed: uri is null!");
            return false;
        }
        if (TextUtils.isEmpty(outputDir)) {
            GLLog.e("downloadFile failed: outDir is empty!");
            return false;
        }
        if (TextUtils.isEmpty(filename)) {
            GLLog.e("downloadFile failed: fileName is empty!");
            return false;
        }
        File dir = new File(outputDir);
        if (!dir.exists()) {
            boolean isMkSucc = dir.mkdirs();
            if (!isMkSucc) {
                GLLog.e("downloadFile failed: can not mkdirs dir");
                return false;
            }
        }
        InputStream input = null;
        FileOutputStream fos = null;
        File tmp = null;
        try {
            URL u = new URL(url.toString());
            URLConnection connection = u.openConnection();
            input = connection.getInputStream();
            // The millisecond prefix keeps the partial file apart from the target, e.g.
            // "<millis>game.zip" for "game.zip", so an existing target is only replaced by a
            // complete download.
            tmp = new File(outputDir, System.currentTimeMillis() + filename);
            if (tmp.exists()) {
                tmp.delete();
            }
            boolean createNewFile = tmp.createNewFile();
            if (!createNewFile) {
                GLLog.e("downloadFile failed: can not create tmpFile");
                return false;
            }
            fos = new FileOutputStream(tmp);
            byte[] buffer = new byte[1024 * 4];
            int read;
            // read() returns -1 at end of stream, which ends the loop.
            while ((read = input.read(buffer)) > 0) {
                fos.write(buffer, 0, read);
            }
            fos.flush();
        } catch (IOException e) {
            GLLog.e("downloadFile failed: " + e.toString());
            // A failed transfer removes the partial temp file so no half-written data is left in
            // outputDir.
            if (tmp != null && tmp.exists()) {
                tmp.delete();
            }
            return false;
        } finally {
            try {
                closeIO(input, fos);
            } catch (IOException e) {
                GLLog.e("closeIO failed: " + e.toString());
            }
        }
        // Streams are closed before the temp file is moved into place
        if (!tmp.exists()) {
            return false;
        }
        // After a successful rename the temp name no longer exists, so delete() only has an effect
        // after a failed rename, where it removes the finished temp copy.
        boolean isRenameSucc = tmp.renameTo(new File(outputDir, filename));
        tmp.delete();
        return isRenameSucc;
    }

    /**
     * getParent() is null for a bare file name, and the main overload rejects that as an empty
     * outputDir.
     */
    public static boolean downloadFile(Uri uri, File outFile) {
        return downloadFile(uri, outFile.getParent(), outFile.getName());
    }

    public static boolean downloadFile(Uri uri, String outputFile)
    {
        return downloadFile(uri, new File(outputFile));
    }

    public static Response doGet(Uri uri, int timeout) {
        InputStream input = null;
        ByteArrayOutputStream baos = null;
        try {
            URL url = new URL(uri.toString());
            // Precondition: uri must be http or https, because the connection is cast to
            // HttpURLConnection.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // timeout is in milliseconds and applies separately to connecting and to each read; 0
            // means no limit.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // For error statuses (400 and up) getInputStream throws, so those responses come back
            // as HTTP_STATE_CODE_IO_ERROR rather than as their own code.
            input = connection.getInputStream();
            byte[] buffer = new byte[1024 * 4];
            int read;
            baos = new ByteArrayOutputStream();
            while ((read = input.read(buffer)) > 0) {
                baos.write(buffer, 0, read);
            }
            baos.flush();
            // toString() decodes the body with the platform default charset.
            return new Response(connection.getResponseCode(), baos.toString());
        } catch (IOException e) {
            GLLog.e("doGet failed: " + e.toString());
            return new Response(HTTP_STATE_CODE_IO_ERROR, e.toString());
        } finally {
            try {
                closeIO(input, baos);
            } catch (IOException e) {
                GLLog.e("doGet, closeIO failed: " + e.toString());
            }
        }
    }

    public static Response doPost(Uri uri, String data, int timeout) {
        InputStream input = null;
        ByteArrayOutputStream baos = null;
        BufferedWriter writer = null;
        try {
            URL url = new URL(uri.toString());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            // Start connect
            connection.connect();
            // Send post data
            writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
            // data must be non-null; it is encoded as UTF-8 to match the declared content type.
            writer.write(data);
            try {
                // Closing the writer flushes and ends the request body before the response is
                // read. The second close in finally has no further effect.
                closeIO(writer);
            } catch (IOException e) {
                GLLog.e("doPost, close writer failed: " + e.toString());
            }
            input = connection.getInputStream();
            byte[] buffer = new byte[1024 * 4];
            int read = 0;
            baos = new ByteArrayOutputStream();
            while ((read = input.read(buffer)) > 0) {
                baos.write(buffer, 0, read);
            }
            baos.flush();
            return new Response(connection.getResponseCode(), baos.toString());
        } catch (IOException e) {
            GLLog.e("doPost failed: " + e.toString());
            return new Response(HTTP_STATE_CODE_IO_ERROR, e.toString());
        } finally {
            try {
                closeIO(input, baos, writer);
            } catch (IOException e) {
                GLLog.e("doPost, closeIO failed: " + e.toString());
            }
        }
    }

}
