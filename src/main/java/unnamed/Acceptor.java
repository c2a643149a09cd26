package unnamed;

// one end of the client-host link: the host's listener or a client's connection
public interface Acceptor {
  boolean isClosed();

  void close();

  /**
   * The id this end goes by on the link; setLocalId replaces it.
   */
  int getLocalId();

  void setLocalId(int id);

  void broadcast(Message message);

  Message pollReceived();

  void flush();
}
