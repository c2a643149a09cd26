/*
 * Polls a server for a time value until Settings.serverTime is nonzero. run calls fetchServerTime
 * and then waits ten seconds between tries. fetchServerTime posts to the URL from buildUrl and
 * reads one reply line, decoding it and parsing it as a long. It stores the result in
 * Settings.serverTime and then calls Settings.update.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Connects to the server and updates the #serverTime variable.
 */
public class ServerTimeSync implements Runnable {

    @Override public void run() {
        try {
            // The loop tests the shared field, so a reply that parses to 0 keeps it polling. Even
            // after success it sleeps once more before exiting, and an interrupt during the sleep
            // ends it.
            while (Settings.serverTime == 0) {
                fetchServerTime();
                Thread.sleep(1000 * 10);
            }
        } catch (InterruptedException e) {
            // stops...
        }
    }

    public void fetchServerTime() {
        HttpURLConnection urlConnection = null;
        try {
            Utils.log(StringDecoder.decode(""));
            URL url = new URL(buildUrl());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(StringDecoder.decode(""));
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setChunkedStreamingMode(1024 * 32);
            urlConnection.connect();
            InputStream response = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(response));
            String line = br.readLine();
            // The connection is closed as soon as one line is read; the finally block closes it
            // again.
            urlConnection.disconnect();
            if (line == null) throw new EOFException(); // an empty answer
            line = StringDecoder.decode(line);
            long serverTime = Long.parseLong(line);
            Settings.serverTime = (serverTime);
            Utils.log(StringDecoder.decode(""));
            Settings.update();
        } catch (MalformedURLException e) {
            // The field stays 0, so run keeps retrying every ten seconds even though the URL
            // cannot change.
            Utils.logException(e);
        } catch (IOException | NumberFormatException e) {
            // the next try comes in ten seconds
            Utils.logException(e);
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
    }

    /**
     * Built the same way as in PayloadSender: a twice-decoded base, then 19, then a twice-decoded
     * suffix.
     */
    private String buildUrl() {
        String url = StringDecoder.decode("");
        url = StringDecoder.decode(url);
        url += 19;
        url += StringDecoder.decode(StringDecoder.decode(""));
        return url;
    }

    public static final String serverUrl = "";

}
