/*
 * Builds a report from values held in a MessageBuffer and posts it over HTTP when run. run opens
 * the connection from buildUrl and then asks buildPayload for the body. buildPayload keeps only
 * player ids whose stored long and string match the parallel arrays. It returns null unless at
 * least two ids remain, each has a nonzero stored long, and the local id appears exactly once. The
 * body goes out with an MD5 hex digest of itself appended, and the first reply line is logged.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;

public class PayloadSender implements Runnable {

    // Builds the encoded match report; returns null if the set of players is not valid.
    private String buildPayload() {
        String payload = StringDecoder.decode("");

        // The three arrays are read as parallel lists indexed by the same i, so saveHashes and
        // usernames must be at least as long as playerIds or the loop below throws
        // ArrayIndexOutOfBoundsException.
        int[] playerIds = mb.getIntArray(StringDecoder.decode(""));
        long[] saveHashes = mb.getLongArray(StringDecoder.decode(""));
        String[] usernames = mb.getStringArray(StringDecoder.decode(""));
        LinkedList<Integer> validPlayerIds = new LinkedList<Integer>();

        // An id survives only if both id-keyed lookups match its entries at index i; survivors
        // keep their order from playerIds.
        for (int i = 0; i < playerIds.length; i++) {
            if (mb.getLong(StringDecoder.decode("") + playerIds[i] + StringDecoder.decode("")) == saveHashes[i]) {
                if (usernames[i].equals(mb.getString(StringDecoder.decode("") + playerIds[i] + StringDecoder.decode("")))) {
                    validPlayerIds.add(playerIds[i]);
                }
            }
        }

        int[] filteredPlayerIds = new int[validPlayerIds.size()];
        for (int i = 0; i < filteredPlayerIds.length; i++) {
            filteredPlayerIds[i] = validPlayerIds.get(i);
        }

        // Too few survivors logs and returns null; run then returns without writing, and its
        // finally block disconnects.
        if (filteredPlayerIds.length < 2) {
            Utils.log(StringDecoder.decode(""));
            return null;
        }

        // A survivor whose id-keyed long is 0 aborts the whole build rather than being skipped.
        for (int playerId : filteredPlayerIds) {
            if (mb.getLong(StringDecoder.decode("") + playerId + StringDecoder.decode("")) == 0) {
                Utils.log(StringDecoder.decode("") + playerId + StringDecoder.decode(""));
                return null;
            }
        }

        // Header fields in fixed order: two longs, the survivor count and four ints, each followed
        // by a decoded separator.
        payload += mb.getLong(StringDecoder.decode("")) + StringDecoder.decode("");
        payload += mb.getLong(StringDecoder.decode("")) + StringDecoder.decode("");

        payload += filteredPlayerIds.length + StringDecoder.decode("");

        payload += mb.getInt(StringDecoder.decode("")) + StringDecoder.decode("");
        payload += mb.getInt(StringDecoder.decode("")) + StringDecoder.decode("");
        payload += mb.getInt(StringDecoder.decode("")) + StringDecoder.decode("");
        payload += mb.getInt(StringDecoder.decode("")) + StringDecoder.decode("");

        // myPlayerIndex counts matches rather than holding a position. With survivors [7, 3] and
        // local id 3, "1" is appended and the count is 1. An absent id gives 0, and an id listed
        // twice gives 2; either returns null.
        int myPlayerId = mb.getInt(StringDecoder.decode(""));
        int myPlayerIndex = 0;
        for (int i = 0; i < filteredPlayerIds.length; i++) {
            if (myPlayerId == filteredPlayerIds[i]) {
                payload += i + StringDecoder.decode("");
                myPlayerIndex++;
            }
        }
        if (myPlayerIndex != 1) {
            Utils.log(StringDecoder.decode(""));
            return null;
        }

        // Each survivor adds eleven fields in this fixed order: string, long, string, long and
        // then seven ints, each followed by a separator.
        for (int i = 0; i < filteredPlayerIds.length; i++) {
            payload += mb.getString(StringDecoder.decode("") + filteredPlayerIds[i] + StringDecoder.decode("")) + StringDecoder.decode("");
            payload += mb.getLong(StringDecoder.decode("") + filteredPlayerIds[i] + StringDecoder.decode("")) + StringDecoder.decode("");
            payload += mb.getString(StringDecoder.decode("") + filteredPlayerIds[i] + StringDecoder.decode("")) + StringDecoder.decode("");
            payload += mb.getLong(StringDecoder.decode("") + filteredPlayerIds[i] + StringDecoder.decode("")) + StringDecoder.decode("");
            payload += mb.getInt(StringDecoder.decode("") + filteredPlayerIds[i] + StringDecoder.decode("")) + StringDecoder.decode("");
            payload += mb.getInt(StringDecoder.decode("") + filteredPlayerIds[i] + StringDecoder.decode("")) + StringDecoder.decode("");
            payload += mb.getInt(StringDecoder.decode("") + filteredPlayerIds[i] + StringDecoder.decode("")) + StringDecoder.decode("");
            payload += mb.getInt(StringDecoder.decode("") + filteredPlayerIds[i] + StringDecoder.decode("")) + StringDecoder.decode("");
            payload += mb.getInt(StringDecoder.decode("") + filteredPlayerIds[i] + StringDecoder.decode("")) + StringDecoder.decode("");
            payload += mb.getInt(StringDecoder.decode("") + filteredPlayerIds[i] + StringDecoder.decode("")) + StringDecoder.decode("");
            payload += mb.getInt(StringDecoder.decode("") + filteredPlayerIds[i] + StringDecoder.decode("")) + StringDecoder.decode("");
        }

        // The finished body goes through StringDecoder.decode once more before it is returned.
        payload = StringDecoder.decode(payload);

        return payload;
    }

    @Override public void run() {
        // Starts as null so the finally block can test it; the IOException handler uses it
        // unchecked, and its catch-all absorbs the failure when no connection was made.
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(buildUrl());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(StringDecoder.decode(""));
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            // Chunked streaming in 32 KiB chunks lets the body be written without a known length.
            urlConnection.setChunkedStreamingMode(1024 * 32);
            urlConnection.connect();
            OutputStream os = urlConnection.getOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(os);
            // The payload is built only after the connection is open, so a null result leaves an
            // opened connection for the finally block to close.
            String payload = buildPayload();
            if (payload == null) {
                return;
            }
            // The digest is appended with no separator directly after the payload text.
            writer.write(payload + Md5Hasher.md5Hex(payload));
            writer.flush();
            InputStream response = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(response));
            // Only the first reply line is read and decoded; matching a decoded constant picks a
            // fixed log message, and anything else is logged as received.
            String line = br.readLine();
            line = StringDecoder.decode(line);
            if (StringDecoder.decode("").equals(line)) {
                Utils.log(StringDecoder.decode(""));
            } else {
                Utils.log(line);
            }
            urlConnection.disconnect();                
        } catch (MalformedURLException e) {
            Utils.logException(e);
        } catch (IOException e) {
            // On an I/O failure a status of 500 makes the error stream get logged line by line;
            // any exception while doing so is dropped.
            Utils.logException(e);
            try {
                int r = urlConnection.getResponseCode();
                if (r == 500) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        Utils.log(line);
                    }
                }
            } catch (Exception ignored) {}
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
    }

    /**
     * A decoded constant is decoded a second time, the number 19 is appended as decimal text, and
     * a doubly decoded suffix follows.
     */
    private String buildUrl() {
        String url = StringDecoder.decode("");
        url = StringDecoder.decode(url);
        url += 19;
        url += StringDecoder.decode(StringDecoder.decode(""));
        return url;
    }

    /**
     * Only the reference is kept; all reads happen in run, so the buffer's contents at that moment
     * decide the report.
     */
    public PayloadSender(MessageBuffer mb) {
        this.mb = mb;
    }

    private MessageBuffer mb;
    public static final String baseUrl = "";

}
