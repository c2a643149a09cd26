/*
 * Accepts TCP connections on a port in a daemon thread and wraps each one in a ClientConnection
 * that shares one codec and gets its own id. The other threads poll received messages, broadcast
 * and flush through synchronized methods over a shared list of clients. Calling close() clears
 * worker, which ends the accept loop, and then closes every client and the server socket. If the
 * socket could not be opened, the instance reports itself closed, reports a local id of -1, and
 * its thread returns at once.
 */
package unnamed;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ClientListener implements Runnable, Acceptor {
    /**
     * The run loop continues only while this field still holds its own thread. It is volatile so
     * that a null set by close() is seen by that loop.
     */
    private volatile Thread worker;
    private ServerSocket serverSocket;
    private List<ClientConnection> clients;
    private TimedXorCodec codec;
    private int localId;
    public ClientListener(TimedXorCodec codec, int port) throws BindException {
        clients = Collections.synchronizedList(new LinkedList<>());
        localId = 0;
        try {
            this.codec = codec;
            serverSocket = new ServerSocket(port);
            worker = new Thread(this);
            worker.setDaemon(true);
            worker.start();
        }catch (BindException be) {
            throw be;
        } catch (IOException e) {
            Utils.logException(e);
        }
    }
    @Override
    public synchronized boolean isClosed() {
        // A null server socket means the port never opened, so the listener counts as closed.
        if (serverSocket == null) return true;
        return serverSocket.isClosed();
    }
    @Override
    public synchronized void close() {
        worker = null;
        if (serverSocket == null) return;
        try {
            for (ClientConnection c : clients) {
                c.close();
            }
            clients.clear();
            serverSocket.close();
        } catch (IOException e) {
            Utils.logException(e);
        }
    }
    @Override
    public synchronized int getLocalId() {
        if (serverSocket == null) return -1;
        return localId;
    }
    @Override
    public synchronized void setLocalId(int id) {
        if (serverSocket == null) return;
        this.localId = id;
    }
    /**
     * Removes and returns one closed client per call, or returns null when none is closed.
     */
    public synchronized ClientConnection pollClosedClient() {
        for (ClientConnection c : clients) {
            if (c.isClosed()) {
                clients.remove(c);
                return c;
            }
        }
        return null;
    }
    @Override
    public void run() {
        if (serverSocket == null) return;
        Thread me = Thread.currentThread();
        int nId = 0;
        while (worker == me) {
            Socket socket;
            try {
                if (serverSocket.isClosed()) {
                    Utils.log(StringDecoder.decode(""));
                    worker = null;
                    return;
                }
                // This call blocks. Closing the server socket makes it throw, and the loop then
                // checks worker and isClosed.
                socket = serverSocket.accept();
            } catch (IOException e) {
                continue;
            }
            int[] ids = getReadyClientIds();
            Utils.log(StringDecoder.decode(""));
            for (int i : ids)
                Utils.log("" + i);
            // When Utils.findFreeValue returns -1, the socket is closed without creating a
            // connection. Otherwise its result becomes the new client's id and the base for the
            // next search.
            if ((nId = Utils.findFreeValue(ids, nId + 1)) == -1) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            } else {
                addClient(new ClientConnection(codec, socket, nId));
            }
        }
    }
    public synchronized ClientConnection findClient(int id) {
        for (ClientConnection c : clients) {
            if (c.getLocalId() == id) {
                return c;
            }
        }
        return null;
    }
    public synchronized void removeClient(int id) {
        for (ClientConnection c : clients) {
            if (c.getLocalId() == id) {
                c.close();
                clients.remove(c);
                return;
            }
        }
    }
    private synchronized void addClient(ClientConnection cc) {
        clients.add(cc);
    }
    @Override
    public synchronized Message pollReceived() {
        // Clients are checked in list order, so an earlier client's messages are returned before a
        // later client's.
        for (ClientConnection c : clients) {
            Message m;
            if ((m = c.pollReceived()) != null) return m;
        }
        return null;
    }
    @Override
    public synchronized void broadcast(Message message) {
        for (ClientConnection c : clients) {
            // A message id of 0 goes to every client. Any other id goes only to the client with
            // that local id.
            if (message.id == 0 || message.id == c.getLocalId()) c.broadcast(message);
        }
    }
    @Override
    public synchronized void flush() {
        for (ClientConnection c : clients) c.flush();
    }
    public synchronized boolean isClientReady(int clientId) {
        for (ClientConnection c : clients) {
            if (c.getLocalId() == clientId && c.isReady()) return true;
        }
        return false;
    }
    public synchronized int[] getReadyClientIds() {
        ArrayList<Integer> list = new ArrayList<>();
        for (ClientConnection c : clients) {
            if (c.isReady()) {
                list.add(c.getLocalId());
            }
        }
        int[] ids = new int[list.size()];
        int i = 0;
        for (int id : list) {
            ids[i++] = id;
        }
        return ids;
    }
}
