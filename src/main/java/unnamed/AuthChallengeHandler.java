/*
 * Serves a password-protected plain-text console over HTTP on the given port. The constructor
 * binds and starts the server at once. Each request must first pass Basic authentication, which
 * accepts only names and passwords that the store's admin check approves. Past that, a POST body
 * is run as a command through the store, and every method gets back the store's log and chat log.
 */
package unnamed;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

// the server's web console: behind the admin's name and password, GET shows the log and the chat,
// and the body of a POST is a console command
public class AuthChallengeHandler {
  private static final String REALM = "console";
  private final Store store;
  private final HttpServer server;

  public AuthChallengeHandler(Store store, String logPath, int port) throws IOException {
    this.store = store;
    server = HttpServer.create(new InetSocketAddress(port), 0);
    // The path is "/" plus logPath; HttpServer matches contexts by prefix, so an empty logPath
    // makes the root context catch every path.
    server.createContext("/" + logPath, this::handle).setAuthenticator(new BasicAuthenticator(REALM) {
      @Override
      public boolean checkCredentials(String name, String password) {
        return store.isAdmin(name, password);
      }
    });
    server.start();
  }

  private void handle(HttpExchange exchange) throws IOException {
    if ("POST".equals(exchange.getRequestMethod())) {
      String command = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
      // A blank or whitespace-only body runs nothing but still gets the log back, so a POST can
      // also serve as a plain refresh.
      if (!command.isEmpty()) store.runCommand(command);
    }
    // The body is built only after any command has been handed to the store; the two logs are
    // joined by a CRLF.
    byte[] body = (store.getLog().getText() + "\r\n" + store.getChatLog().getText()).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
    // Sending the exact byte count gives the client a fixed-length body, not a chunked one.
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
