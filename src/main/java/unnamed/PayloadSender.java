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
        String payload = StringCrypt.decrypt("");

        int[] playerIds = mb.getIntArray(StringCrypt.decrypt(""));
        long[] saveHashes = mb.getLongArray(StringCrypt.decrypt(""));
        String[] usernames = mb.getStringArray(StringCrypt.decrypt(""));
        LinkedList<Integer> validPlayerIds = new LinkedList<Integer>();

        for (int i = 0; i < playerIds.length; i++) {
            if (mb.getLong(StringCrypt.decrypt("") + playerIds[i] + StringCrypt.decrypt("")) == saveHashes[i]) {
                if (usernames[i].equals(mb.getString(StringCrypt.decrypt("") + playerIds[i] + StringCrypt.decrypt("")))) {
                    validPlayerIds.add(playerIds[i]);
                }
            }
        }

        int[] filteredPlayerIds = new int[validPlayerIds.size()];
        for (int i = 0; i < filteredPlayerIds.length; i++) {
            filteredPlayerIds[i] = validPlayerIds.get(i);
        }

        if (filteredPlayerIds.length < 2) {
            Utils.log(StringCrypt.decrypt(""));
            return null;
        }

        for (int playerId : filteredPlayerIds) {
            if (mb.getLong(StringCrypt.decrypt("") + playerId + StringCrypt.decrypt("")) == 0) {
                Utils.log(StringCrypt.decrypt("") + playerId + StringCrypt.decrypt(""));
                return null;
            }
        }

        payload += mb.getLong(StringCrypt.decrypt("")) + StringCrypt.decrypt("");
        payload += mb.getLong(StringCrypt.decrypt("")) + StringCrypt.decrypt("");

        payload += filteredPlayerIds.length + StringCrypt.decrypt("");

        payload += mb.getInt(StringCrypt.decrypt("")) + StringCrypt.decrypt("");
        payload += mb.getInt(StringCrypt.decrypt("")) + StringCrypt.decrypt("");
        payload += mb.getInt(StringCrypt.decrypt("")) + StringCrypt.decrypt("");
        payload += mb.getInt(StringCrypt.decrypt("")) + StringCrypt.decrypt("");

        int myPlayerId = mb.getInt(StringCrypt.decrypt(""));
        int myPlayerIndex = 0;
        for (int i = 0; i < filteredPlayerIds.length; i++) {
            if (myPlayerId == filteredPlayerIds[i]) {
                payload += i + StringCrypt.decrypt("");
                myPlayerIndex++;
            }
        }
        if (myPlayerIndex != 1) {
            Utils.log(StringCrypt.decrypt(""));
            return null;
        }

        for (int i = 0; i < filteredPlayerIds.length; i++) {
            payload += mb.getString(StringCrypt.decrypt("") + filteredPlayerIds[i] + StringCrypt.decrypt("")) + StringCrypt.decrypt("");
            payload += mb.getLong(StringCrypt.decrypt("") + filteredPlayerIds[i] + StringCrypt.decrypt("")) + StringCrypt.decrypt("");
            payload += mb.getString(StringCrypt.decrypt("") + filteredPlayerIds[i] + StringCrypt.decrypt("")) + StringCrypt.decrypt("");
            payload += mb.getLong(StringCrypt.decrypt("") + filteredPlayerIds[i] + StringCrypt.decrypt("")) + StringCrypt.decrypt("");
            payload += mb.getInt(StringCrypt.decrypt("") + filteredPlayerIds[i] + StringCrypt.decrypt("")) + StringCrypt.decrypt("");
            payload += mb.getInt(StringCrypt.decrypt("") + filteredPlayerIds[i] + StringCrypt.decrypt("")) + StringCrypt.decrypt("");
            payload += mb.getInt(StringCrypt.decrypt("") + filteredPlayerIds[i] + StringCrypt.decrypt("")) + StringCrypt.decrypt("");
            payload += mb.getInt(StringCrypt.decrypt("") + filteredPlayerIds[i] + StringCrypt.decrypt("")) + StringCrypt.decrypt("");
            payload += mb.getInt(StringCrypt.decrypt("") + filteredPlayerIds[i] + StringCrypt.decrypt("")) + StringCrypt.decrypt("");
            payload += mb.getInt(StringCrypt.decrypt("") + filteredPlayerIds[i] + StringCrypt.decrypt("")) + StringCrypt.decrypt("");
            payload += mb.getInt(StringCrypt.decrypt("") + filteredPlayerIds[i] + StringCrypt.decrypt("")) + StringCrypt.decrypt("");
        }

        payload = Codec.encode(payload);

        return payload;
    }

    @Override public void run() {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(buildUrl());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(StringCrypt.decrypt(""));
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setChunkedStreamingMode(1024 * 32);
            urlConnection.connect();
            OutputStream os = urlConnection.getOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(os);
            String payload = buildPayload();
            if (payload == null) {
                return;
            }
            writer.write(payload + Md5Hasher.md5Hex(payload));
            writer.flush();
            InputStream response = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(response));
            String line = br.readLine();
            line = Codec.decode(line);
            if (StringCrypt.decrypt("").equals(line)) {
                Utils.log(StringCrypt.decrypt(""));
            } else {
                Utils.log(line);
            }
            urlConnection.disconnect();                
        } catch (MalformedURLException e) {
            Utils.logException(e);
        } catch (IOException e) {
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
        }
    }

    private String buildUrl() {
        String url = StringCrypt.decrypt("");
        url = Codec.decode(url);
        url += 19;
        url += Codec.decode(StringCrypt.decrypt(""));
        return url;
    }

    public PayloadSender(MessageBuffer mb) {
        this.mb = mb;
    }

    private MessageBuffer mb;
    public static final String baseUrl = "";

}
