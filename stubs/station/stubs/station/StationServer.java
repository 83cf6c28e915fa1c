/*
 * STAND-IN for the radio stations' servers, which can't be had here. A small HTTP server on this
 * machine (localhost) that the tests and the README's start run in-process. It computes every
 * answer from what it is given; nothing is canned:
 *   /stream/NAME[?seconds=N]  a live stream: a WAV tone sent in chunks for N seconds (default 30);
 *                             each open connection counts as a listener
 *   /7.html                   the SHOUTcast-style status page: currentlisteners,streamstatus,
 *                             peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle (the
 *                             title HTML-escaped)
 *   /files/NAME.wav[?seconds=N] a WAV tone file of N seconds (default 1), pitch taken from NAME
 *   /files/NAME.html          a text/html page (what a portal answers instead of a file)
 *   /lists/NAME               the text given with setList(NAME, text)
 */
package stubs.station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StationServer {
  private static final int SAMPLE_RATE = 8000;

  private final HttpServer server;
  private final int maxListeners;
  private final int bitrate;
  private final Set<String> uniqueListeners = new HashSet<>();
  private final Map<String, String> lists = new ConcurrentHashMap<>();
  private volatile String songTitle;
  private volatile boolean online = true;
  private int currentListeners;
  private int peakListeners;

  /** Listens on localhost at the port (0 for any free one). */
  public StationServer(int port, String songTitle, int bitrate, int maxListeners) throws IOException {
    this.songTitle = songTitle;
    this.bitrate = bitrate;
    this.maxListeners = maxListeners;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.setExecutor(Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "station");
      t.setDaemon(true);
      return t;
    }));
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public String url(String path) {
    return "http://localhost:" + getPort() + path;
  }

  public void setSongTitle(String title) {
    songTitle = title;
  }

  public void setOnline(boolean up) {
    online = up;
  }

  public void setList(String name, String text) {
    lists.put(name, text);
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    int seconds = seconds(exchange.getRequestURI().getQuery());
    try {
      if (path.equals("/7.html")) {
        send(exchange, 200, "text/html", statusPage().getBytes(StandardCharsets.ISO_8859_1));
      } else if (path.startsWith("/stream/") && online) {
        stream(exchange, path, seconds < 0 ? 30 : seconds);
      } else if (path.startsWith("/files/") && path.endsWith(".wav")) {
        send(exchange, 200, "audio/x-wav", wav(path, seconds < 0 ? 1 : seconds));
      } else if (path.startsWith("/files/") && path.endsWith(".html")) {
        send(exchange, 200, "text/html", ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
      } else if (path.startsWith("/lists/") && lists.containsKey(path.substring(7))) {
        send(exchange, 200, "text/plain", lists.get(path.substring(7)).getBytes(StandardCharsets.UTF_8));
      } else {
        send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
      }
    } finally {
      exchange.close();
    }
  }

  private synchronized String statusPage() {
    String title = songTitle.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&#39;");
    return "<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>" + currentListeners + ","
        + (online ? 1 : 0) + "," + peakListeners + "," + maxListeners + "," + uniqueListeners.size() + ","
        + bitrate + "," + title + "</body></html>";
  }

  private void stream(HttpExchange exchange, String path, int seconds) throws IOException {
    synchronized (this) {
      currentListeners++;
      peakListeners = Math.max(peakListeners, currentListeners);
      uniqueListeners.add(exchange.getRemoteAddress().getAddress().getHostAddress());
    }
    try {
      byte[] audio = wav(path, seconds);
      exchange.getResponseHeaders().set("Content-Type", "audio/x-wav");
      exchange.getResponseHeaders().set("icy-br", String.valueOf(bitrate));
      exchange.sendResponseHeaders(200, 0);
      OutputStream out = exchange.getResponseBody();
      for (int offset = 0; offset < audio.length; offset += SAMPLE_RATE * 2) {
        out.write(audio, offset, Math.min(SAMPLE_RATE * 2, audio.length - offset));
        out.flush();
        Thread.sleep(1000);
      }
    } catch (IOException | InterruptedException listenerLeft) {
      // The listener closed the stream.
    } finally {
      synchronized (this) {
        currentListeners--;
      }
    }
  }

  /** A 16-bit mono WAV tone whose pitch comes from the name. */
  static byte[] wav(String name, int seconds) {
    int samples = SAMPLE_RATE * seconds;
    byte[] data = new byte[44 + samples * 2];
    java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
    b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
        .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
        .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
        .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
    double pitch = 220 + Math.floorMod(name.hashCode(), 660);
    for (int i = 0; i < samples; i++) {
      b.putShort((short) (Math.sin(2 * Math.PI * pitch * i / SAMPLE_RATE) * 8000));
    }
    return data;
  }

  private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(code, body.length);
    exchange.getResponseBody().write(body);
  }

  private static int seconds(String query) {
    if (query != null) {
      for (String pair : query.split("&")) {
        if (pair.startsWith("seconds=")) {
          return Integer.parseInt(pair.substring(8));
        }
      }
    }
    return -1;
  }
}
