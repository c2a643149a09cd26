// Stand-in for the internet lobby server, which is an outside game server that cannot be had here.
// It speaks the HTTP that unnamed.GFXRelayLinkEventHelper uses: POST /rooms?description=... registers
// or refreshes the caller's room and answers the caller's address; DELETE /rooms removes it; GET /rooms
// lists the rooms, one "address description" line each. Rooms are kept in memory; one that is not
// refreshed within the timeout is dropped.
package lobby;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LobbyServer {
  // a host refreshes its room every three minutes
  public static final long TIMEOUT_MS = 1000 * 60 * 4;

  private final Map<String, String> descriptions = new ConcurrentHashMap<String, String>();
  private final Map<String, Long> refreshed = new ConcurrentHashMap<String, Long>();
  private final HttpServer server;

  public LobbyServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/rooms", this::handle);
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String address = exchange.getRemoteAddress().getAddress().getHostAddress();
    String query = exchange.getRequestURI().getRawQuery();
    String answer = "";
    int status = 200;
    switch (exchange.getRequestMethod()) {
      case "POST":
        if (query == null || !query.startsWith("description=")) {
          status = 400;
          answer = "no description";
          break;
        }
        descriptions.put(address, query.substring("description=".length()));
        refreshed.put(address, System.currentTimeMillis());
        answer = address;
        break;
      case "DELETE":
        descriptions.remove(address);
        refreshed.remove(address);
        break;
      default:
        StringBuilder list = new StringBuilder();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Long> room : refreshed.entrySet()) {
          if (now - room.getValue() > TIMEOUT_MS) {
            refreshed.remove(room.getKey());
            descriptions.remove(room.getKey());
          } else {
            list.append(room.getKey()).append(' ').append(descriptions.get(room.getKey())).append('\n');
          }
        }
        answer = list.toString();
    }
    byte[] body = answer.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  public static void main(String[] args) throws IOException {
    new LobbyServer(args.length > 0 ? Integer.parseInt(args[0]) : 12557);
  }
}
