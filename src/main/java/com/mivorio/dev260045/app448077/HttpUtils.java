package com.mivorio.dev260045.app448077;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/**
 * HTTP for FileDownloader.
 */
final class HttpUtils {

    private HttpUtils() {
    }

    /**
     * A connection to the url, not yet connected, or null when the url is not an HTTP one.
     * accept and userAgent are sent when not null.
     */
    static HttpURLConnection openConnection(String url, String accept, String userAgent, int connectTimeout, int readTimeout)
            throws IOException {
        URLConnection connection = new URL(url).openConnection();
        if (!(connection instanceof HttpURLConnection)) {
            return null;
        }
        HttpURLConnection http = (HttpURLConnection) connection;
        if (accept != null) http.setRequestProperty("Accept", accept);
        if (userAgent != null) http.setRequestProperty("User-Agent", userAgent);
        http.setConnectTimeout(connectTimeout);
        http.setReadTimeout(readTimeout);
        http.setInstanceFollowRedirects(true);
        return http;
    }

    /**
     * Whether the answer's media type (without its parameters) is one of the types.
     */
    static boolean isUnacceptableContentType(HttpURLConnection connection, Collection<String> types) {
        String type = connection.getContentType();
        if (type == null) {
            return false;
        }
        int semicolon = type.indexOf(';');
        type = (semicolon >= 0 ? type.substring(0, semicolon) : type).trim().toLowerCase(Locale.US);
        for (String unacceptable : types) {
            if (type.equals(unacceptable.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the answer's body to a ".part" file beside the target and moves it there once it is
     * whole, so a cancelled or failed download never leaves a file at the target. A cancelled
     * download returns without one. Progress is reported every 64 KiB and at the end.
     */
    static void download(HttpURLConnection connection, File file, DownloadTask task) throws IOException {
        File part = new File(file.getPath() + ".part");
        long total = connection.getContentLength();
        long bytes = 0;
        long reported = 0;
        try {
            InputStream in = connection.getInputStream();
            try {
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while (!task.cancelled && (n = in.read(buffer)) >= 0) {
                        out.write(buffer, 0, n);
                        bytes += n;
                        if (bytes - reported >= 65536) {
                            task.onProgress(bytes, total);
                            reported = bytes;
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
                connection.disconnect();
            }
        } catch (IOException ex) {
            part.delete();
            throw ex;
        }
        if (task.cancelled) {
            part.delete();
        } else if (part.renameTo(file)) {
            task.onProgress(bytes, total);
        } else {
            part.delete();
            throw new IOException("Unable to move " + part + " to " + file);
        }
    }
}
