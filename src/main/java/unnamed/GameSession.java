/*
 * Runs one end of a networked game session: hosting, through startServer or startHosting, which
 * open a ClientListener plus a lobby socket and relay unless local-only, or joining, through
 * startClient followed by connectTo. The update method is the pump. It drops expired bans, answers
 * or forwards lobby datagrams and relay messages, and flushes the shared MessageBuffer and
 * connection. It then dispatches each received Message by type (handshake, clock sync, store
 * changes) and queues the rest in pending for pollMessage. Hosts then reconcile closed and idle
 * clients with playerCount, and countdown timers drive time broadcasts, relay heartbeats and key
 * changes.
 */
package unnamed;


import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.LinkedList;

public class GameSession implements KeyListener{
	public final static int PROTOCOL_VERSION	= 2;

	public final static int BUFFER_SIZE			= 8192;

	/**
	 * Codes shared by lobby datagrams (RemoteMessage.code) and connection messages (Message.type);
	 * update switches on them next to MessageBuffer.OP_PUT and OP_DELETE, so a code equal to
	 * either would not compile as a duplicate case label.
	 */
	public final static byte MSG_NONE				= 0;			
	public final static byte MSG_LOGIN		 		= 1;
	public final static byte MSG_REGISTER			= 2;
	public final static byte MSG_UNREGISTER			= 3;
	public final static byte MSG_ACCEPT			 	= 4;
	public final static byte MSG_REFUSED		 	= 5;
	public final static byte MSG_NO_SLOT			= 6;
	public final static byte MSG_ERROR				= 7;
	public final static byte MSG_TIMEOUT			= 8;
	public final static byte MSG_ROOM_LISTED		= 9;
	public final static byte MSG_ROOM_GONE			= 10;
	public final static byte MSG_START				= 11;
	public final static byte MSG_CONNECTION_LOST	= 12;
	public final static byte MSG_WELCOME		 	= 13;
	public final static byte MSG_SYNC				= 14;
	public final static byte MSG_TIME				= 15;
	public final static byte MSG_CLOCK				= 16;
	public final static byte MSG_BANNED				= 17;
	public final static byte MSG_NOTICE		 		= 18;
	public final static byte MSG_NOT_REGISTERED		= 19;
	public final static byte MSG_REGISTERED			= 20;
	public final static byte MSG_ALREADY_PRESENT	= 21;
	public final static byte MSG_BATCH				= 22;
	public final static byte MSG_SERVER_FULL	 	= 23;
	public final static byte MSG_BAN_QUERY		 	= 24;
	public final static byte MSG_KICKED				= 25;

	/**
	 * 1000 * 60 * 60 * 2 = 7,200,000 ms, two hours; kickSlot adds it to the current time for
	 * temporary bans.
	 */
	public final static int BAN_DURATION_MS			= 1000 * 60 * 60 * 2; 

	public final static String EMPTY_STRING		= "";
	public final static String EMPTY_STRING_2	= "";
	public final static String EMPTY_STRING_3	= "";
	public final static String EMPTY_STRING_4	= "";
	public final static String EMPTY_STRING_5	= "";
	private final static String EMPTY_STRING_6	= "";

	/**
	 * SERVER_PORT aliases GAME_PORT; the host's listener and lobby socket and the client's join
	 * probe and connection all use it, while LOBBY_PORT carries register/unregister datagrams and
	 * is where a client's lobby socket listens.
	 */
	private final static int GAME_PORT			= 12555;
	private final static int LOBBY_PORT			= 12556;
	private final static int SERVER_PORT		= GAME_PORT;

	/**
	 * Minimum gap between store flushes in update, which sets lastSync to now plus this value.
	 */
	private final static long CLOCK_INTERVAL_MS	= 150;
	/**
	 * Client clock smoothing in the MSG_TIME case: gaps from CLOCK_SLACK up to MAX_CLOCK_JUMP_MS
	 * are closed CLOCK_STEP at a time, smaller or larger gaps are taken at once.
	 */
	private final static long MAX_CLOCK_JUMP_MS	= 750;
	private final static long CLOCK_STEP		= 50;
	private final static long CLOCK_SLACK		= 50;
	/**
	 * Starting values of the countdowns in update, each reduced by the wall time elapsed between
	 * calls; MAX_IDLE_MS is the latency past which a host drops a client or a client gives up.
	 */
	private final static int STATUS_PERIOD_MS	= 1000;
	private final static int CHALLENGE_DELAY_MS	= 1000 * 5;
	private final static int HEARTBEAT_PERIOD_MS= 1000 * 60 * 3;
	private final static int MAX_IDLE_MS		= 6500;

	/**
	 * A ClientListener when hosting and a ClientConnection when joining; update casts it according
	 * to isServer, so the two must stay in step.
	 */
	private Acceptor connection;
	/**
	 * Lobby multicast socket; stays null when local-only, for relayed clients, or when binding
	 * failed.
	 */
	private MulticastReceiver socket;

	private boolean connected;
	private boolean isServer;

	public  GFXRelayLinkEventHelper relay;

	/**
	 * Created by each start method and handed to the connection and socket; MSG_SYNC key changes
	 * are applied to it.
	 */
	private TimedXorCodec encoder;

	private int maxPlayers;
	private ServerInfo serverInfo;
	private String serverName;

	/**
	 * The *Start fields hold when each countdown was last advanced; lastSync is the earliest time
	 * the store may flush again.
	 */
	private long pingStart;
	private long tickStart;
	private long challengeStart;
	private long lastSeen;
	private long lastSync;

	/**
	 * Shared key-value buffer replicated through OP_PUT and OP_DELETE messages; built with true on
	 * a host and false on a client.
	 */
	public MessageBuffer store;

	private long statusTimer;
	private long listTimer;
	private long challengeTimer;

	/**
	 * Clears connected, then closes and nulls socket and connection, so sendMessage and getLocalId
	 * throw TimeoutException afterwards and update skips all connection work. Calling it again
	 * leaves the sockets alone because each close is guarded by a null check.
	 */
	public void disconnect() {
		if (!authEnabled){
			Textures.removeListener(this);
		}

		if (relayed) {
			unadvertiseLobby();
		}

		connected = false;

		if (socket != null) {
			socket.close();
			socket = null;
		}

		if (connection != null) {
			connection.close();
			connection = null;
		}
	}


	/**
	 * Without a connection, TimeoutException is how callers learn the session is not connected.
	 */
	public void sendMessage(Message msg) throws TimeoutException {
		if (connection != null) {
			connection.broadcast(msg);
		} else {
			throw new TimeoutException();
		}
	}

	/**
	 * On a host, the start time; on a client, the estimated game time advanced by getGameTime and
	 * corrected by MSG_TIME. Zero means not yet synced, so the first MSG_TIME is taken as is.
	 */
	private long clockOffset;
	
	private boolean authEnabled;
	private Store authenticator;
	/**
	 * Slot that logged in as admin through chat; 0 means none.
	 */
	private int selectedSlot;
	private boolean challengeNeeded;

	/**
	 * A networked host unregisters first, while the socket is still open, since
	 * unregisterFromLobby sends through it. A TimeoutException there is ignored so shutdown
	 * continues into disconnect.
	 */
	public void close() {
		if (isServer && !localOnly) {
			try {
				if (isConnected()) {
					unregisterFromLobby();
				}
			} catch (TimeoutException e) {
			}

			if (relayed) {
				unadvertiseLobby();
			}
		}

		if (socket != null) {
			socket.close();
			socket = null;
		}


		disconnect();
	}

	/**
	 * Resyncs the flag with the connection having been dropped.
	 */
	public boolean isConnected() {
		if (connection == null) {
			connected = false;
		}

		return connected;
	}

	public int getLocalId() throws TimeoutException {
		if (connection != null) {
			return connection.getLocalId();
		} else {
			throw new TimeoutException();
		}
	}

	/**
	 * Sends serverInfo's text form as MSG_REGISTER to the lobby on LOBBY_PORT, so serverInfo must
	 * already be built by startHosting. Having no socket throws, while an unresolvable host is
	 * only logged.
	 */
	public void registerWithLobby() throws TimeoutException {
		try {
			if (socket != null) {
				socket.send(new RemoteMessage(MSG_REGISTER, InetAddress.getByName(StringDecoder.decode("")), LOBBY_PORT, serverInfo.toString()));
			} else {
				throw new TimeoutException();
			}
		} catch (UnknownHostException e) {
			Utils.logException(e);
		}
	}

	/**
	 * Also closes and nulls the socket, so a later registerWithLobby throws TimeoutException; with
	 * no socket it does nothing.
	 */
	public void unregisterFromLobby() throws TimeoutException {
		try {
			if (socket != null) {
				socket.send(new RemoteMessage(MSG_UNREGISTER, InetAddress.getByName(StringDecoder.decode("")), LOBBY_PORT, serverInfo.toString()));
				socket.close();
				socket = null;
			}
		} catch (UnknownHostException e) {
			Utils.logException(e);
		}
	}

	/**
	 * Client-only probe to SERVER_PORT. A host's update answers a MSG_LOGIN with MSG_REGISTER sent
	 * back to the probe's address and port, which the client's update queues as MSG_ROOM_LISTED.
	 */
	public void sendJoinRequest() throws TimeoutException {
		if (isServer) {
			return;
		}

		try {
			if (socket != null) {
				socket.send(new RemoteMessage(MSG_LOGIN, InetAddress.getByName(StringDecoder.decode("")), SERVER_PORT, StringDecoder.decode("")));
			} else {
				throw new TimeoutException();
			}
		} catch (UnknownHostException e) {
			Utils.logException(e);
		}
	}

	/**
	 * Resets the role and creates a fresh store and encoder but no connection, so connectTo must
	 * follow. Relayed clients get no socket and list rooms through the relay. A BindException
	 * leaves socket null, so lobby calls throw TimeoutException later instead of failing here.
	 */
	public void startClient(boolean localOnly, boolean relayed, String serverName) {
		this.localOnly = localOnly;
		this.relayed = relayed;
		this.serverName = serverName;

		isServer = false;

		store = new MessageBuffer(false, this);
		encoder = new TimedXorCodec();

		if (!localOnly) {
			if (socket != null) {
				socket.close();
				socket = null;
			}
			try {
				if (!relayed) {
					socket = new MulticastReceiver(encoder, StringDecoder.decode(""), LOBBY_PORT, 512);
				}
			} catch (BindException e) {
				socket = null;
			}

			relay = new GFXRelayLinkEventHelper();

		}
		Textures.addListener(this);
	}

	/**
	 * Hosting without an authenticator, which leaves chat admin commands off.
	 */
	public void startServer(boolean localOnly, boolean relayed, String serverName, int capacity, int simultPlayers) throws BindException, TimeoutException {
		startHosting(localOnly, relayed, serverName, capacity, null, simultPlayers);
	}

	private boolean relayed; //announces the server through the relay instead of the lobby socket
	private boolean localOnly; //no lobby socket and no relay

	public boolean isHosting() {
		return authEnabled;
	}

	public void startHosting(boolean localOnly, boolean relayed, String serverName, int capacity, Store authenticator, int simultPlayers) throws BindException, TimeoutException {
		this.localOnly  = localOnly;
		this.relayed  = relayed;
		this.maxPlayers = simultPlayers;

		// Zero or negative means no limit; each joiner's requested capacity in MSG_START is
		// checked against it.
		if (maxPlayers <= 0) {
			maxPlayers = Integer.MAX_VALUE;
		}

		this.serverName = serverName;

		this.authenticator = authenticator;
		if (authenticator != null){
			authEnabled = true;
		} 
		else {
			authEnabled = false;
		}

		encoder = new TimedXorCodec();
		// A BindException from the listener or lobby socket propagates to the caller.
		connection = new ClientListener(encoder, SERVER_PORT);


		if (!localOnly) {
			socket = new MulticastReceiver(encoder, StringDecoder.decode(""), SERVER_PORT, 512);
			relay = new GFXRelayLinkEventHelper();
		}

		store = new MessageBuffer(true, this);

		connected = true;
		isServer = true;

		serverInfo = new ServerInfo();
		serverInfo.capacity = capacity;
		serverInfo.name = StringDecoder.decode("");

		// Compared with the id in each joiner's MSG_START, and connectTo sends 19 as that id, so
		// the two must change together.
		serverInfo.version = 19;

		serverInfo.description = serverName;
		try {
			// localAddress keeps this value for lobby replies, because update may replace
			// serverInfo.address with the relay's pendingName.
			InetAddress myself = InetAddress.getLocalHost();
			serverInfo.address = myself.getHostAddress();
		} catch (UnknownHostException e) {
			serverInfo.address = StringDecoder.decode("");
		}
		this.localAddress = this.serverInfo.address;
		// The host's game time is wall time; statusTimer is primed so the first MSG_TIME goes out
		// after one period.
		clockOffset = Utils.currentTimeMillis();
		tickStart = Utils.currentTimeMillis();
		statusTimer = STATUS_PERIOD_MS;

		// Seeds the store with the player count, the capacity, an empty ready-client list, and a
		// long built from the start time XOR the address hash.
		store.putIntTyped(StringDecoder.decode(""), serverInfo.playerCount, (byte) 0);
		store.putIntTyped(StringDecoder.decode(""), serverInfo.capacity, (byte) 0);
		store.putIntArray(StringDecoder.decode(""), new int[0], (byte) 0);


		store.putLong(StringDecoder.decode(""), Utils.currentTimeMillis() ^ serverInfo.address.hashCode(), (byte) 0);

		if (!localOnly) {
			registerWithLobby();

			// Relayed hosts advertise at once and start the heartbeat countdown that update uses
			// to re-advertise.
			if (relayed) {
				pingStart = Utils.currentTimeMillis();
				listTimer = HEARTBEAT_PERIOD_MS;

				advertise();
			}
		}
		// Registered only without an authenticator; disconnect removes it under the same
		// condition, so the two tests must match.
		if (!authEnabled){
			Textures.addListener(this);
		}
	}

	/**
	 * Host-only; skipped while capacity equals playerCount.
	 */
	public void advertise() {
		if (!isServer) {
			return;
		}

		if (serverInfo.capacity == serverInfo.playerCount) {
			return;
		}

		relay.advertise(serverInfo.description);
	}

	/**
	 * Client-only; replies come back through relay.poll in update and are queued in pending.
	 */
	public void requestRoomList() {
		if (isServer) {
			return;
		}

		relay.requestRoomList();
	}

	/**
	 * With an authenticator, chat acts as an admin console. A message with the login prefix that
	 * splits into exactly two parts selects the sender if isAdmin accepts, and a rejected login
	 * clears the selection. Later messages from that sender run as commands, except one with the
	 * logout prefix, which clears it; messages from anyone else are ignored.
	 */
	public void handleChat(int sender, String text) {
		if (!authEnabled){
			return;
		}
		
		if (text.startsWith(StringDecoder.decode(""))) {
			// The prefix with nothing after it is ignored.
			if (text.length() <= StringDecoder.decode("").length()) {
				return;
			}
			String login = text.substring(StringDecoder.decode("").length());
			String[] splt = login.split(StringDecoder.decode(""));
			if (splt.length != 2){
				return;
			}
			if (authenticator.isAdmin(splt[0], splt[1])) {
				selectedSlot = sender;
				Utils.log(StringDecoder.decode("") + store.getString(StringDecoder.decode("") + sender + StringDecoder.decode("")) + StringDecoder.decode(""));
			} else {
				selectedSlot = 0;
			}
		} else {
			if (selectedSlot == 0 || selectedSlot != sender) {
				return;
			}
			if (text.startsWith(StringDecoder.decode(""))) {
				selectedSlot = 0;
			} else {
				authenticator.runCommand(text);
			}
		}
	}

	/**
	 * Uses the encoder from startClient, so startClient must run first. Sends MSG_START carrying
	 * 19 and version, which the host checks against serverInfo.version and maxPlayers. A timeout
	 * or refusal is queued as MSG_TIMEOUT or MSG_REFUSED for pollMessage instead of thrown.
	 * clockOffset 0 marks the clock as unsynced.
	 */
	public void connectTo(String host, int version) {
		try {
			connection = new ClientConnection(encoder, host, SERVER_PORT);

			// The host reads the second int after skipping Integer.BYTES, so the layout is two
			// ints back to back.
			byte[] data = Utils.concatBytes(BinaryCodec.writeInt(19), BinaryCodec.writeInt(version));

			connection.broadcast(new Message(MSG_START, 0, 0, data));

			tickStart = Utils.currentTimeMillis();
			statusTimer = STATUS_PERIOD_MS;

			lastSeen = Utils.currentTimeMillis();
			clockOffset = 0;
		} catch (SocketTimeoutException e) {
			pending.addLast(new Message(MSG_TIMEOUT, 0, 0, StringDecoder.decode("")));
		} catch (ConnectException e) {
			pending.addLast(new Message(MSG_REFUSED, 0, 0, StringDecoder.decode("")));
		}
	}

	/**
	 * FIFO filled by update and connectTo and drained by pollMessage, which returns null when it
	 * is empty.
	 */
	private LinkedList<Message> pending = new LinkedList<Message>();
	/**
	 * Each entry holds a stored name and an address, plus an expiry for temporary bans; MSG_START
	 * matches joiners by address alone.
	 */
	private LinkedList<TimedValue> bans;
	private String localAddress;

	public Message pollMessage() {
		if (pending.isEmpty()) {
			return null;
		} else {
			return pending.removeFirst();
		}
	}

	public void unadvertiseLobby() {
		if (!isServer) {
			return;
		}

		relay.unadvertiseLobby();
	}

	/**
	 * A client advances its offset by the wall time since lastSeen. For example, an offset of
	 * 10,000 last read 500 ms ago returns 10,500.
	 */
	public long getGameTime() {
		if (!isServer) {
			clockOffset += Utils.currentTimeMillis() - lastSeen;
			lastSeen = Utils.currentTimeMillis();

			return clockOffset;
		} else {
			return Utils.currentTimeMillis();
		}
	}

	/**
	 * True when there is no connection.
	 */
	public boolean isSendBlocked() {
		if (connection != null) {
			return connection.isClosed();
		}

		return true;
	}

	/**
	 * Returns a new ServerInfo parsed from the text form rather than the host's own object.
	 */
	public ServerInfo getInfo() throws TimeoutException {
		if (connection != null && serverInfo != null) {
			return new ServerInfo(serverInfo.toString());
		} else {
			throw new TimeoutException();
		}
	}

	/**
	 * Host-only, and slots below 1 are ignored. Slots whose stored name, upper-cased, starts with
	 * the protected prefix are skipped. The ban is recorded under that name and the remote
	 * address, and temporary bans expire after BAN_DURATION_MS and are purged in update. The
	 * client is then notified, removed and the count republished.
	 */
	public void kickSlot(int slot, boolean temporary) throws TimeoutException {
		if (slot < 1) {
			return;
		} else {
			if (isServer) {
				if (connection == null) {
					throw new TimeoutException();
				}

				if (store.getString(StringDecoder.decode("") + slot + StringDecoder.decode("")).toUpperCase().startsWith(StringDecoder.decode(""))) {
					return;
				}

				InetAddress who = ((ClientListener) connection).findClient(slot).getRemoteAddress();

				String whoAddr = StringDecoder.decode(""); 

				if (who != null) {
					whoAddr = who.getHostAddress();
				}

				if (temporary) {
					bans.add(new TimedValue(store.getString(StringDecoder.decode("") + slot + StringDecoder.decode("")), whoAddr, Utils.currentTimeMillis() + BAN_DURATION_MS));
				} else {
					bans.add(new TimedValue(store.getString(StringDecoder.decode("") + slot + StringDecoder.decode("")), whoAddr));
				}

				if (temporary) {
					sendMessage(new Message(MSG_KICKED, slot, 0, StringDecoder.decode("")));
				} else {
					sendMessage(new Message(MSG_BANNED, slot, 0, StringDecoder.decode("")));
				}

				((ClientListener) connection).removeClient(slot);

				serverInfo.playerCount--;

				store.putLongDefault(StringDecoder.decode(""), serverInfo.playerCount);
				store.putIntArrayDefault(StringDecoder.decode(""), ((ClientListener) connection).getReadyClientIds());

				Utils.log(StringDecoder.decode("") + slot + StringDecoder.decode(""));
			}
		}
	}

	/**
	 * bans is created here because kickSlot and update use it before any start method runs.
	 */
	public GameSession() {
		bans = new LinkedList<TimedValue>();
		this.authEnabled = false;
		this.selectedSlot = 0;
		this.maxPlayers = 0;
	}

	@Override
	public void update() {
		//Removing expired bans...

		for (Iterator<TimedValue> it = bans.iterator(); it.hasNext();) {
			TimedValue ban = it.next();

			// Only bans with an expiry are dropped, once the current time reaches it.
			if (ban.hasExpiry) {
				if (Utils.currentTimeMillis() - ban.expiry >= 0l) {
					it.remove();
				}
			}
		}

		RemoteMessage remote;

		if (socket != null) {
			while ((remote = socket.poll()) != null) {
				// Clients turn lobby register and unregister datagrams into ROOM_LISTED and
				// ROOM_GONE. Hosts answer login probes only while not full, sending a copy of
				// serverInfo with the address replaced by localAddress.
				if (!this.isServer) {
					switch (remote.code) {
					case MSG_REGISTER:
						pending.addLast(new Message(MSG_ROOM_LISTED, 0, 0, remote.text));
						break;
					case MSG_UNREGISTER:
						pending.addLast(new Message(MSG_ROOM_GONE, 0, 0, remote.text));
						break;
					}
				} else if(remote.code == MSG_LOGIN && serverInfo.capacity != serverInfo.playerCount) { 
					ServerInfo ret = new ServerInfo(serverInfo.toString());
					if (this.relayed){
						ret.name = serverInfo.address;
					} else {
						ret.name = StringDecoder.decode("");
					}
					ret.address = this.localAddress;
					socket.send(new RemoteMessage(MSG_REGISTER, remote.address, remote.port, ret.toString()));	
				}
			}
		}

		Message request;

		if (relay != null) {
			while ((request = relay.poll()) != null) {
				pending.addLast(request);
			}
		}

		try {
			if (connection != null) {
				// Flushes at most once per CLOCK_INTERVAL_MS: a flush at 1000 sets lastSync to
				// 1150, so the next flush happens when the clock passes 1150.
				if (Utils.currentTimeMillis() - lastSync > 0) {
					store.flush();
					lastSync = Utils.currentTimeMillis() + CLOCK_INTERVAL_MS;
				}

				connection.flush();

				while ((request = connection.pollReceived()) != null) {
					if (this.isServer){
						switch (request.type) {
						// The data holds a protocol id, then a capacity. A joiner is accepted only
						// if the id matches, the capacity is within maxPlayers, there is a free
						// slot, and the address is not banned. The accept order is: mark ready,
						// broadcast the slot, send MSG_ACCEPT with the slot id, store the address,
						// send MSG_TIME for clock sync, then raise the count.
						case MSG_START:
							int client = request.sender;
							ClientConnection peer = ((ClientListener) connection).findClient(client);
							InetAddress origin = peer.getRemoteAddress();

							String address = StringDecoder.decode("");
							if (origin != null) {
								address = origin.getHostAddress();
							}

							int id = BinaryCodec.readLeadingInt(request.data);
							int capacity = BinaryCodec.readLeadingInt(Utils.skipBytes(request.data, Integer.BYTES));

							int nowPlaying = ((ClientListener) connection).getReadyClientIds().length;
							TimedValue recall = null;

							for (TimedValue ban : bans) {

								if (ban.value.equals(address)) {
									recall = ban;
									break;
								}
							}
							Utils.log(StringDecoder.decode("") + nowPlaying + StringDecoder.decode("") + serverInfo.capacity);

							if (serverInfo.version == id && capacity <= maxPlayers && nowPlaying < serverInfo.capacity && recall == null) {
								peer.markReady();
								store.broadcastSlot(request.sender);
								store.flush();

								sendMessage(new Message(MSG_ACCEPT, request.sender, 0, BinaryCodec.writeInt(client)));

								store.putString(StringDecoder.decode("") + client + StringDecoder.decode(""), address);
								store.flush();

								sendMessage(new Message(MSG_TIME, request.sender, 0, BinaryCodec.writeLong(Utils.currentTimeMillis())));

								serverInfo.playerCount++;

								store.putLongDefault(StringDecoder.decode(""), serverInfo.playerCount);
								store.putIntArrayDefault(StringDecoder.decode(""), ((ClientListener) connection).getReadyClientIds());
								store.flush();

								Utils.log(StringDecoder.decode("") + serverInfo.playerCount + StringDecoder.decode("") + serverInfo.capacity);
								Utils.log(StringDecoder.decode("") + client + StringDecoder.decode("") + address);
							} else {
								// The first failed check picks the reply; a joiner with a wrong
								// version on a full server gets MSG_ERROR carrying the host's
								// version.
								if (serverInfo.version != id) {
									sendMessage(new Message(MSG_ERROR, request.sender, 0, BinaryCodec.writeInt(serverInfo.version)));
								} else if (capacity > maxPlayers) {
									sendMessage(new Message(MSG_SERVER_FULL, request.sender, 0, BinaryCodec.writeInt(capacity)));
								} else if (recall != null) {
									sendMessage(new Message(MSG_ALREADY_PRESENT, request.sender, 0, StringDecoder.decode("")));
								} else if (nowPlaying >= serverInfo.capacity) {
									sendMessage(new Message(MSG_NO_SLOT, request.sender, 0, StringDecoder.decode("")));
								}

								((ClientListener) connection).removeClient(request.sender);
							}

							break;
						// The host echoes a client's time back as MSG_CLOCK.
						case MSG_TIME:
							sendMessage(new Message(MSG_CLOCK, request.sender, 0, request.data));
							break;
						case MSG_CLOCK:
							// Half the round trip: a time sent at 5000 and returned at 5080 gives
							// a ping of 40, stored under a key built from the sender.
							long pingTime = (Utils.currentTimeMillis() - BinaryCodec.readLong(request.data, 0)) / 2l;

							store.putLong(StringDecoder.decode("") + request.sender + StringDecoder.decode(""), pingTime, (byte) 0);
							break;
						case MessageBuffer.OP_PUT:
						case MessageBuffer.OP_DELETE:
							store.handlePacket(request);
							break;
						default:
							pending.addLast(request);
						} 

					} else {
						switch (request.type) {
						// Sets the local id in the connection and the store, publishes the
						// serverName given to startClient under a key built from the id, and
						// clears that slot. If a store int equals the id, it writes -1 in its
						// place; only then is the client marked connected.
						case MSG_ACCEPT:
							connection.setLocalId(BinaryCodec.readLeadingInt(request.data));
							store.setClientId((byte) BinaryCodec.readLeadingInt(request.data));

							store.putString(StringDecoder.decode("") + connection.getLocalId() + StringDecoder.decode(""), serverName);
							StringRegistry.clearSlot(store, connection.getLocalId());

							store.putLongDefault(StringDecoder.decode("") + connection.getLocalId() + StringDecoder.decode(""), 0);

							if (store.getInt(StringDecoder.decode("")) == connection.getLocalId()) {
								store.putLongDefault(StringDecoder.decode(""), -1);
							}

							store.flush();
							connected = true;

							break;
						case MSG_SYNC:
							// The host sets the same key on its own encoder when it sends this
							// message.
							encoder.setKey(BinaryCodec.readLong(request.data, 0));
							break;
						// The message is queued before disconnect, and the return stops update
						// because connection is now null.
						case MSG_NO_SLOT:
						case MSG_ERROR:
							pending.addLast(request);
							disconnect();
							return;
						// The message is re-queued with the local id, read while connection is
						// still set.
						case MSG_BANNED:
							pending.addLast(new Message(MSG_BANNED, connection.getLocalId(), 0, StringDecoder.decode("")));
							disconnect();
							return;
						// Echoes the host's time as MSG_CLOCK so the host can measure ping. The
						// new offset is the host time plus the long the store holds under a key
						// built from the local id.
						case MSG_TIME:
							sendMessage(new Message(MSG_CLOCK, 0, 0, request.data));

							long newOffset = BinaryCodec.readLong(request.data, 0) + store.getLong(StringDecoder.decode("") + connection.getLocalId() + StringDecoder.decode(""));

							// Example with offset 10,000: new 10,200 moves it to 10,050; new
							// 11,000 (a jump over 750) sets 11,000; new 10,020 (under slack) sets
							// 10,020.
							if (clockOffset != 0 && Math.abs(newOffset - clockOffset) >= CLOCK_SLACK && Math.abs(newOffset - clockOffset) <= MAX_CLOCK_JUMP_MS) {
								if (newOffset > clockOffset) {
									clockOffset += CLOCK_STEP;
								} else { // newOffset < clockOffset
									clockOffset -= CLOCK_STEP;
								}

							} else {
								clockOffset = newOffset;
							}

							lastSeen = Utils.currentTimeMillis();
							break;
						case MSG_CLOCK:
							break;
						case MessageBuffer.OP_PUT:
						case MessageBuffer.OP_DELETE:
							store.handlePacket(request);
							break;
						default:
							pending.addLast(request);
						} 

					}
				}
				if (isServer) {
					// A relayed host adopts the relay's name once, publishes it unless an
					// authenticator is set, and clears it.
					if (relayed && relay.pendingName != null) {
						serverInfo.address = relay.pendingName;

						if (!authEnabled){
							store.putString(StringDecoder.decode(""), serverInfo.address);						
							store.flush();
						}

						relay.pendingName = null;
					}

					ClientConnection client;

					// Each ready client that closed lowers the count (clamped at 0), releases any
					// admin selection and republishes the ready list.
					while ((client = ((ClientListener) connection).pollClosedClient()) != null) {
						if (client.isReady()) {
							serverInfo.playerCount--;

							if (serverInfo.playerCount < 0) {
								serverInfo.playerCount = 0;
							}

							if (selectedSlot == client.getLocalId())
								selectedSlot = 0;

							store.putLongDefault(StringDecoder.decode(""), serverInfo.playerCount);
							store.putIntArrayDefault(StringDecoder.decode(""), ((ClientListener) connection).getReadyClientIds());

							store.flush();

							Utils.log(StringDecoder.decode("") + client.getLocalId() + StringDecoder.decode(""));
						}
					}

					for (int clientId : ((ClientListener) connection).getReadyClientIds()) {
						client = ((ClientListener) connection).findClient(clientId);

						// Clients silent for more than 6500 ms are removed with the same
						// bookkeeping.
						if (client.getLatency() > MAX_IDLE_MS) {
							((ClientListener) connection).removeClient(clientId);

							if (client.isReady()) {

								serverInfo.playerCount--;

								if (serverInfo.playerCount < 0) {
									serverInfo.playerCount = 0;
								}

								if (selectedSlot == clientId)
									selectedSlot = 0;

								store.putLongDefault(StringDecoder.decode(""), serverInfo.playerCount);
								store.putIntArrayDefault(StringDecoder.decode(""), ((ClientListener) connection).getReadyClientIds());

								store.flush();

								Utils.log(StringDecoder.decode("") + clientId + StringDecoder.decode(""));
							}
						}
					}
				} else {
					// A closed or idle connection queues MSG_CONNECTION_LOST before disconnect,
					// since getLocalId needs the connection.
					if (isSendBlocked()) {
						pending.addLast(new Message(MSG_CONNECTION_LOST, connection.getLocalId(), 0, StringDecoder.decode("")));
						disconnect();
						return;
					} else {
						long idleTime = ((ClientConnection) connection).getLatency();

						if (idleTime > MAX_IDLE_MS) {
							Utils.log(StringDecoder.decode(""));

							pending.addLast(new Message(MSG_CONNECTION_LOST, connection.getLocalId(), 0, StringDecoder.decode("")));
							disconnect();
							return;
						}
					}
				}

				// The check comes before the subtraction. From 1000, with calls every 300 ms, the
				// timer goes 700, 400, 100, -200, and the fifth call sends the wall-clock time and
				// resets it.
				if (statusTimer < 0) {
					sendMessage(new Message(MSG_TIME, 0, 0, BinaryCodec.writeLong(Utils.currentTimeMillis())));

					statusTimer = STATUS_PERIOD_MS;
					tickStart = Utils.currentTimeMillis();
				} else {
					statusTimer -= Utils.currentTimeMillis() - tickStart;
					tickStart = Utils.currentTimeMillis();
				}

				// Re-advertises to the relay every HEARTBEAT_PERIOD_MS, three minutes.
				if (isServer && relayed) {
					if (listTimer < 0) {
						advertise();

						listTimer = HEARTBEAT_PERIOD_MS;
						pingStart = Utils.currentTimeMillis();
					} else {
						listTimer -= Utils.currentTimeMillis() - pingStart;
						pingStart = Utils.currentTimeMillis();
					}
				}

				// Every CHALLENGE_DELAY_MS, sends a key of now XOR the encoder timestamp XOR the
				// address hash, then calls setKey locally.
				if (isServer && challengeNeeded) {
					if (challengeTimer < 0) {
						long key = Utils.currentTimeMillis() ^ encoder.getTimestamp() ^ serverInfo.address.hashCode();
						sendMessage(new Message(MSG_SYNC, 0, 0, BinaryCodec.writeLong(key)));
						encoder.setKey(key);

						challengeTimer = CHALLENGE_DELAY_MS;
						challengeStart = Utils.currentTimeMillis();
					} else {
						challengeTimer -= Utils.currentTimeMillis() - challengeStart;
						challengeStart = Utils.currentTimeMillis();
					}
				}
			} 
		} 
		catch (TimeoutException e) {
			Utils.log(StringDecoder.decode(""));
			Utils.logException(e);
		}
	}
}
