package com.mivorio.dev260045.app448077;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status from its server's status page (scheme://host:port/7.html), whose
 * body is currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle
 * with the title's entities encoded. The values go to the listener on the main thread unless the
 * task was cancelled. On failure the listener is told the stream URL and ERROR_FETCH or
 * ERROR_PAGE, then gets StreamMetadata.empty().
 */
public final class MetadataTask2 extends AsyncTask<String, Void, StreamMetadata> implements CancelableTask {

    /** The status page could not be fetched. */
    static final int ERROR_FETCH = -1;
    /** What the server answered is not a status page. */
    static final int ERROR_PAGE = -3;

    private static final int TIMEOUT_MS = 15000;

    private PlaybackListener listener;
    private String streamUrl;
    private int errorCode;

    public MetadataTask2(PlaybackListener l) {
        listener = l;
    }

    @Override
    protected final StreamMetadata doInBackground(String... urls) {
        streamUrl = urls[0];
        String page;
        try {
            page = fetch(statusPageUrl(streamUrl));
        } catch (IOException e) {
            errorCode = ERROR_FETCH;
            return StreamMetadata.empty();
        }
        try {
            return parse(page);
        } catch (IOException | NumberFormatException e) {
            errorCode = ERROR_PAGE;
            return StreamMetadata.empty();
        }
    }

    /** The stream's scheme, host and port, with the path /7.html. */
    private static URL statusPageUrl(String streamUrl) throws IOException {
        URL stream = new URL(streamUrl);
        return new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
    }

    private static String fetch(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // The status page is served to browsers only.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            Reader in = new InputStreamReader(connection.getInputStream(), "ISO-8859-1");
            StringBuilder page = new StringBuilder();
            char[] chunk = new char[1024];
            for (int n = in.read(chunk); n != -1; n = in.read(chunk)) {
                page.append(chunk, 0, n);
            }
            return page.toString();
        } finally {
            connection.disconnect();
        }
    }

    /** The page's text with its tags left out and its entities decoded, split into the seven values. */
    private static StreamMetadata parse(String page) throws IOException {
        Reader in = new EntityDecodingReader(new StringReader(page.replaceAll("<[^>]*>", "")));
        StringBuilder text = new StringBuilder();
        for (int c = in.read(); c != -1; c = in.read()) {
            text.append((char) c);
        }
        // The title may itself hold commas, so it takes the rest of the line.
        String[] values = text.toString().trim().split(",", 7);
        if (values.length < 7) {
            throw new IOException("not a status page");
        }
        return new StreamMetadata(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()),
                Integer.parseInt(values[2].trim()), Integer.parseInt(values[3].trim()),
                Integer.parseInt(values[4].trim()), Integer.parseInt(values[5].trim()), values[6]);
    }

    @Override
    protected final void onPostExecute(StreamMetadata result) {
        // A cancelled task delivers nothing, not even its error.
        if (!isCancelled() && listener != null) {
            if (errorCode != 0) {
                listener.onError(streamUrl, errorCode);
            }
            listener.onMetadataReceived(result);
        }
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }
}
