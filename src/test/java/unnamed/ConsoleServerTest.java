package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import org.junit.Test;

// the dedicated server past its config (whose file name and keys are hidden strings): the loader
// brings the start-up stage to 4, the loop hosts, and the web console that the log option starts
// shows the log behind the admin's password and hands its commands to the loop
public class ConsoleServerTest {

  /**
   * Builds a request carrying HTTP Basic credentials, Base64 of "user:password" in UTF-8; for
   * example, "x:y" is sent as "Basic eDp5". Nothing goes out until the caller reads the response
   * code or opens the body.
   */
  private static HttpURLConnection request(int port, String method, String user, String password) throws Exception {
    HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
    http.setRequestMethod(method);
    String credentials = user + ":" + password;
    http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
    return http;
  }

  // the match report's digest is the standard MD5 of the bytes its writer sends
  @Test
  public void reportDigestIsStandardMd5() throws Exception {
    for (String payload : new String[] {"round;ann;42", "J\u00f6rg \u0141ukasz"}) {
      StringBuilder hex = new StringBuilder();
      // getBytes() with no charset uses the platform default, so for the second payload the
      // expected digest follows that default. %02x prints a negative byte as its unsigned two
      // digits, so -1 becomes "ff".
      for (byte b : MessageDigest.getInstance("MD5").digest(payload.getBytes())) hex.append(String.format("%02x", b));
      assertEquals(payload, hex.toString(), Md5Hasher.md5Hex(payload));
    }
  }

  @Test
  public void loopHostsAndWebConsoleRunsItsCommands() throws Exception {
    StringRegistry.populate();
    ConsoleServer server = new ConsoleServer();
    // createWindow is private, so reflection reaches it.
    java.lang.reflect.Method window = ConsoleServer.class.getDeclaredMethod("createWindow");
    window.setAccessible(true);
    window.invoke(server);
    Utils.setLogListener(server);
    try {
      Preloader.load();
      // The test advances one stage itself and then expects exactly 4, so load() must leave the
      // stage at 3.
      GameClient.stage++;
      assertEquals(4, GameClient.stage);
      Thread loop = new Thread(server::runLoop);
      loop.start();

      int port = LocalHost.freePort();
      new AuthChallengeHandler(server, StringDecoder.decode(""), port);
      // Wrong credentials are refused with 401.
      assertEquals(401, request(port, "GET", "x", "y").getResponseCode());

      Utils.log("check line");
      // This waits up to 1 s for the logged line to reach the console; the loop is expected to
      // keep running, so the join does not end it.
      loop.join(1000);
      HttpURLConnection shown = request(port, "GET", StringDecoder.decode(""), StringDecoder.decode(""));
      assertEquals(200, shown.getResponseCode());
      assertTrue(new String(shown.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("check line"));
      assertTrue("the loop hosts", loop.isAlive());

      // a command (every command starts with the hidden prefix of the stop command) ends the loop
      long end = System.currentTimeMillis() + 10000;
      // The POST is repeated until the loop ends or 10 s pass, because one command need not stop
      // it.
      while (loop.isAlive() && System.currentTimeMillis() < end) {
        HttpURLConnection command = request(port, "POST", StringDecoder.decode(""), StringDecoder.decode(""));
        command.setDoOutput(true);
        try (OutputStream out = command.getOutputStream()) {
          out.write("stop".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, command.getResponseCode());
        // Between commands the test waits up to 200 ms for the loop to finish.
        loop.join(200);
      }
      assertFalse(loop.isAlive());
    } finally {
      // The listener and stage are static, so they are reset here for later tests in the same JVM.
      Utils.setLogListener(null);
      GameClient.stage = 0;
    }
  }
}
