package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// the link to the internet lobby (HTTP on Settings.lobbyAddress): a host registers its room and refreshes it,
// a client asks for the list; the answers come back through poll() as messages:
// a listed room (ServerInfo text), a room gone, registered, refused
public class GFXRelayLinkEventHelper {
  private static final String ROOMS = "/rooms";

  // the host's address as the lobby sees it, once registered
  public volatile String pendingName;

  private final ConcurrentLinkedQueue<Message> received = new ConcurrentLinkedQueue<Message>();
  /**
   * One daemon thread runs the requests in the order given, so they never overlap, and it never
   * keeps the JVM alive at exit.
   */
  private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
    Thread thread = new Thread(r);
    thread.setDaemon(true);
    return thread;
  });
  /**
   * Addresses from the last fetched list; only the worker thread reads or replaces it.
   */
  private Set<String> listed = new HashSet<String>();

  // host: registers or refreshes the room
  public void advertise(String description) {
    worker.execute(() -> {
      try {
        // The description is URL-encoded, since it may hold spaces or reserved characters.
        HttpURLConnection http = request("POST", "?description=" + URLEncoder.encode(description, StandardCharsets.UTF_8));
        String body = read(http);
        // Any status but 200 counts as refused, with the response body as the reason.
        if (http.getResponseCode() == HttpURLConnection.HTTP_OK) {
          pendingName = body.trim();
          received.add(new Message(GameSession.MSG_REGISTERED, 0, 0, pendingName));
        } else {
          received.add(new Message(GameSession.MSG_NOT_REGISTERED, 0, 0, body));
        }
      } catch (IOException e) {
        Utils.logException(e);
        received.add(new Message(GameSession.MSG_NOT_REGISTERED, 0, 0, e.toString()));
      }
    });
  }

  // host: removes the room
  public void unadvertiseLobby() {
    worker.execute(() -> {
      try {
        read(request("DELETE", ""));
      } catch (IOException e) {
        Utils.logException(e);
      }
    });
  }

  // client: asks for the list of rooms
  public void requestRoomList() {
    worker.execute(() -> {
      try {
        Set<String> now = new HashSet<String>();
        // Each line is an address, a space, then the URL-encoded description, so "My+room" reads
        // back as "My room". A line with no space is skipped.
        for (String line : read(request("GET", "")).split("\n")) {
          int space = line.indexOf(' ');
          if (space < 0) continue;
          ServerInfo info = new ServerInfo();
          info.address = line.substring(0, space);
          info.description = URLDecoder.decode(line.substring(space + 1), StandardCharsets.UTF_8);
          now.add(info.address);
          // Rooms already listed are sent again on every refresh.
          received.add(new Message(GameSession.MSG_ROOM_LISTED, 0, 0, info.toString()));
        }
        // Rooms in the previous list but missing from this one are reported gone.
        for (String address : listed) {
          if (now.contains(address)) continue;
          ServerInfo gone = new ServerInfo();
          gone.address = address;
          received.add(new Message(GameSession.MSG_ROOM_GONE, 0, 0, gone.toString()));
        }
        listed = now;
      } catch (IOException e) {
        // A failed fetch keeps the previous list, so no room is reported gone for it.
        Utils.logException(e);
      }
    });
  }

  // the next answer, or null; never blocks
  public Message poll() {
    return received.poll();
  }

  private static HttpURLConnection request(String method, String query) throws IOException {
    // Settings.lobbyAddress is read on each request, so a change takes effect on the next call.
    HttpURLConnection http = (HttpURLConnection) new URL("http://" + Settings.lobbyAddress + ROOMS + query).openConnection();
    http.setRequestMethod(method);
    // Five seconds each to connect and to read; past that the request fails with an IOException.
    http.setConnectTimeout(5000);
    http.setReadTimeout(5000);
    return http;
  }

  private static String read(HttpURLConnection http) throws IOException {
    // Codes 400 and up keep their body in the error stream, which may be null and then reads as
    // empty.
    InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
    try (InputStream stream = in) {
      return stream == null ? "" : new String(stream.readAllBytes(), StandardCharsets.UTF_8);
    } finally {
      // The connection is released whether or not reading succeeded.
      http.disconnect();
    }
  }
}
