/*
 * Keeps a key-value store shared between a session's participants and queues the messages that
 * carry each change. Typed put methods encode values with BinaryCodec and end in putBytesInternal,
 * which queues an OP_PUT but updates the local table only on the authoritative side or for
 * provider writes. Incoming messages enter through handlePacket, which stores them and, when
 * authoritative, relays them by queueing them again. flush sends the queue to the channel in
 * batches, and pollPendingKey drains, in arrival order, the keys whose values were stored or
 * changed.
 */
package unnamed;


import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MessageBuffer
{
	// Message type codes
	public static final byte
			OP_PUT = 0x32,
			OP_CLEAR = 0x34,
			OP_DELETE = 0x33;
			
	/**
	 * Messages waiting for flush, filled by puts, deletes, relays and broadcastSlot.
	 */
	private LinkedList<Message> outgoing;
	/**
	 * Entries stored or changed, in order, for pollPendingKey; a key appears once per change. The
	 * synchronized wrapper keeps adds and removes from unsynchronized methods such as handlePacket
	 * and pollPendingKey from interleaving.
	 */
	private List<StoredValue> pending = Collections.synchronizedList(new LinkedList<StoredValue>());
	private StringHashTable entries = new StringHashTable();
	/**
	 * Compared with each entry's owner to decide whether this buffer may change or delete it.
	 */
	private int clientId;
	private boolean authoritative;
	private GameSession channel;
	/**
	 * Keys written since the last flush; flush empties it.
	 */
	private HashMap<String, String> knownKeys = new HashMap<String, String>();
	
	/**
	 * Re-sends the whole table to one slot: after StringRegistry.clearSlot runs for it, every
	 * stored entry is encoded into an OP_PUT addressed to that slot. Being synchronized, it can't
	 * interleave with putBytesInternal while iterating.
	 */
	public synchronized void broadcastSlot(int slot) throws TimeoutException
	{
		StringRegistry.clearSlot(this, slot);
		
		Iterator<?> iterator = entries.iterator();
		while(iterator.hasNext())
		{
			StoredValue entry = (StoredValue) iterator.next();
			Message put = new Message(OP_PUT, slot, 0, entry.encode());
			outgoing.add(put);
		}	
	}
	
	
	/**
	 * A TimeoutException from the channel stops the loop, so later batches are not sent and
	 * knownKeys is not cleared.
	 */
	public void flush() throws TimeoutException
	{
		Iterator<Message> batches = PacketBatch.batchPackets(0, outgoing).iterator();
		while(batches.hasNext())
		{
			channel.sendMessage(batches.next());
		}
		knownKeys.clear();
	}
	
	// Validators
	private String resolveKey(String key)
	{
		String resolved = StringRegistry.textFor(key);
		if(resolved == null)
		{
			throw new RuntimeException(StringDecoder.decode("") + key + StringDecoder.decode(""));
		}
		return resolved;
	}
	
	/**
	 * Takes the client id explicitly, unlike the two-argument constructor, which derives it from
	 * the authoritative flag.
	 */
	public MessageBuffer(boolean authoritative, GameSession channel, byte clientId)
	{
		this.clientId = clientId;
		this.channel = channel;
		this.outgoing = new LinkedList<Message>();
		this.authoritative = authoritative;
	}

	private void storeEntry(StoredValue entry)
	{
		this.entries.put(entry.key, entry);
	}

	public void handlePacket(Message message) throws TimeoutException
	{

		// Only OP_PUT and OP_DELETE are handled; OP_CLEAR and any other type fall to default and
		// are ignored. Payloads of two bytes or fewer are logged and dropped.
		switch(message.type)
		{
			case OP_PUT:
				if(message.data.length > 2)
				{					
					StoredValue stored = new StoredValue(message.data);
					boolean store = true;
					if(authoritative)
					{
						// On the authoritative side, keys with a certain prefix are checked for a
						// chat command; other keys are relayed unchanged.
						boolean chat = stored.key.startsWith(StringDecoder.decode(""));
						if(chat)
						{
							String chatEntry = BinaryCodec.readString(stored.value).replaceAll(StringDecoder.decode(""), StringDecoder.decode(""));
							String chatText = StringDecoder.decode("");
							// The text two characters past the last marker becomes the command
							// candidate and is kept only if its trimmed form starts with the
							// expected prefix. A marker that is absent or at index 0 leaves the
							// initial value.
							int last = chatEntry.lastIndexOf(StringDecoder.decode(""));
							if(last > 0)
							{
								chatText = chatEntry.substring(last + 2);
								chat = chatText.trim().startsWith(StringDecoder.decode(""));
								if(!chat) chatText = StringDecoder.decode("");
							}
							// A recognized command is neither stored nor relayed; only a hosting
							// channel passes it to handleChat with the sender. Anything else is
							// relayed like an ordinary put.
							if(!chatText.equals(StringDecoder.decode("")))
							{
								store = false;
								if(channel.isHosting())
								{
									channel.handleChat(message.sender, chatText);
								}
							}
							else
							{
								outgoing.add(message);
							}
						}
						else
						{
							outgoing.add(message);
						}
					}
					// A non-authoritative receiver always arrives here with store true, so each
					// valid put is stored and queued for pollPendingKey.
					if(store)
					{
						storeEntry(stored);
						pending.add(stored);
					}
				}
				else
				{
					Utils.log(StringDecoder.decode(""));
				}
				break;				
			case OP_DELETE:
				if(message.data.length > 2)
				{
					// Only the decoded entry's key is used; the entry is removed whatever value it
					// carries.
					StoredValue registry = new StoredValue(message.data);
					removeEntry(registry);
					if(authoritative)
					{
						outgoing.add(message);
					}
				}
				else
				{
					Utils.log(StringDecoder.decode(""));
				}
				break;
			default:
		}
	}

	// Storage-Accessors
	public void putBytes(String key, byte[] value) throws TimeoutException
	{
		putBytesInternal(key, value, (byte) -1, false);
	}

	public void putBytesTyped(String key, byte[] value, byte type) throws TimeoutException
	{
		putBytesInternal(key, value, type, false);
	}

	/**
	 * Writes one width byte and then the cells row by row, the layout getMatrix reads back;
	 * putMatrix uses BinaryCodec's board encoding instead. For 2 rows of 3 the result is 7 bytes:
	 * 3, then the six cells. The width must fit a byte, each row must be as long as row 0, and an
	 * empty outer array fails on value[0].
	 */
	public void storeMatrix(String key, byte[][] value, byte type) throws TimeoutException
	{
		// When Utils.loggingEnabled is set, resolveKey throws for an unregistered key, and a
		// registered key whose text differs from the expected one throws too.
		if(Utils.loggingEnabled && !resolveKey(key).equals(StringDecoder.decode("")))
		{
			throw new RuntimeException(StringDecoder.decode("") + resolveKey(key));
		}		
		byte[] flat = new byte[1 + value.length * value[0].length];
		flat[0] = (byte) value[0].length;
		int index = 1;
		for(int y = 0; y < value.length; y++)
		{
			for(int x = 0; x < value[0].length; x++)
			{
				flat[index++] = value[y][x];
			}
		}
		putBytesTyped(key, flat, type);
	}

	public void putMatrix(String key, byte[][] value, byte type) throws TimeoutException
	{
		if(Utils.loggingEnabled && !resolveKey(key).equals(StringDecoder.decode("")))
		{
			throw new RuntimeException(StringDecoder.decode("") + resolveKey(key));
		}		
		// Pairs with getByteMatrix, which decodes with BinaryCodec.decodeBoard.
		byte[] encoded = BinaryCodec.encodeBoard(value);
		putBytesTyped(key, encoded, type);
	}

	public void putMatrixDefault(String key, byte[][] value) throws TimeoutException
	{
		putMatrix(key, value, (byte) -1);
	}
	public void putIntMatrix(String key, final int[][] value, byte type) throws TimeoutException
	{
		if(Utils.loggingEnabled && !resolveKey(key).equals(StringDecoder.decode("")))
		{
			throw new RuntimeException(StringDecoder.decode("") + resolveKey(key));
		}		
		byte[] encoded = BinaryCodec.writeIntMatrix(value);
		putBytesTyped(key, encoded, type);
	}

	public void putIntMatrixDefault(String key, final int[][] value) throws TimeoutException
	{
		putIntMatrix(key, value, (byte) -1);
	}

	public void putIntArray(String key, final int[] value, byte type) throws TimeoutException
	{
		if(Utils.loggingEnabled && !resolveKey(key).equals(StringDecoder.decode("")))
		{
			throw new RuntimeException(StringDecoder.decode("") + resolveKey(key));
		}		
		byte[] encoded = BinaryCodec.writeIntArray(value);
		putBytesTyped(key, encoded, type);
	}

	public void putIntArrayDefault(String key, final int[] value) throws TimeoutException
	{
		putIntArray(key, value, (byte) -1);
	}

	public void putLongArray(String key, final long[] value, byte type) throws TimeoutException
	{
		if(Utils.loggingEnabled && !resolveKey(key).equals(StringDecoder.decode("")))
		{
			throw new RuntimeException(StringDecoder.decode("") + resolveKey(key));
		}		
		byte[] encoded = BinaryCodec.writeLongArray(value);
		putBytesTyped(key, encoded, type);
	}

	public void putLongArrayDefault(String key, final long[] value) throws TimeoutException
	{
		putLongArray(key, value, (byte) -1);
	}

	public void putLong(String key, final long value, byte type) throws TimeoutException
	{
		if(Utils.loggingEnabled && !resolveKey(key).equals(StringDecoder.decode("")))
		{
			throw new RuntimeException(StringDecoder.decode("") + resolveKey(key));
		}		
		byte[] encoded = BinaryCodec.writeLong(value);
		putBytesTyped(key, encoded, type);
	}

	public void putLongDefault(String key, long value) throws TimeoutException
	{
		putLong(key, value, (byte) -1);
	}

	/**
	 * The provider flag lets a non-authoritative writer update its own table at once.
	 */
	public void putIntFlagged(String key, final int value, byte type, boolean provider) throws TimeoutException
	{
		if(Utils.loggingEnabled && !resolveKey(key).equals(StringDecoder.decode("")))
		{
			throw new RuntimeException(StringDecoder.decode("") + resolveKey(key));
		}		
		byte[] encoded = BinaryCodec.writeInt(value);
		putBytesInternal(key, encoded, type, provider);
	}

	public void putIntFlaggedDefault(String key, final int value, boolean provider) throws TimeoutException
	{
		putIntFlagged(key, value, (byte) -1, provider);
	}

	public void putIntTyped(String key, final int value, byte type) throws TimeoutException
	{
		putIntFlagged(key, value, type, false);
	}

	public void putIntDefault(String key, final int value) throws TimeoutException
	{
		putIntFlagged(key, value, (byte) -1, false);
	}

	public void putByteMatrix(String key, final byte[][] value) throws TimeoutException
	{
		storeMatrix(key, value, (byte) -1);
	}

	public void putString(String key, String value) throws TimeoutException
	{
		putStringTyped(key, value, (byte) -1);
	}

	/**
	 * Queues a delete only for an entry that exists, whose stored key matches exactly, and that is
	 * unowned (-1) or owned by this client; otherwise nothing happens. Non-authoritative buffers
	 * keep the entry until an OP_DELETE arrives through handlePacket.
	 */
	public void removeKey(String key) throws TimeoutException
	{
		StoredValue registry = (StoredValue) entries.get(key);

		if(registry != null && registry.key.equals(key))
		{
			if(registry.owner == -1 || registry.owner == clientId)
			{
				Message message = new Message(OP_DELETE, 0, 0, registry.encode());
				outgoing.add(message);

				if(authoritative)
				{
					entries.remove(key);
				}
			}
		}
	}

	private void removeEntry(StoredValue entry)
	{
		this.entries.remove(entry.key);
	}

	/**
	 * An existing entry owned by another client is left alone silently. Otherwise an OP_PUT is
	 * always queued, but the local table changes only when authoritative, which also queues the
	 * key for pollPendingKey, or when provider is set. A plain non-authoritative write shows
	 * locally only after a matching OP_PUT comes back through handlePacket.
	 */
	public synchronized void putBytesInternal(String key, byte[] value, byte type, boolean provider) throws TimeoutException
	{
		StoredValue registry = (StoredValue) entries.get(key);

		if(registry != null)
		{
			if(registry.owner == -1 || registry.owner == clientId)
			{
				// Updates keep the existing key and owner; the type argument is used only for new
				// entries.
				StoredValue updated = new StoredValue(registry.key, value, registry.owner);
				if(!knownKeys.containsKey(key))
				{
					knownKeys.put(key, StringDecoder.decode(""));
				}
				Message message = new Message(OP_PUT, 0, 0, updated.encode());
				outgoing.add(message);
				if(authoritative)
				{
					// Changed in place, so the object queued in pending is the one the table
					// holds.
					registry.value = value;
					pending.add(registry);
				}
				else if(provider)
				{
					registry.value = value;
				}
			}
		}
		else
		{
			StoredValue updated = new StoredValue(key, value, type);
			if(!knownKeys.containsKey(key))
			{
				knownKeys.put(key, StringDecoder.decode(""));
			}
			Message message = new Message(OP_PUT, 0, 0, updated.encode());
			outgoing.add(message);
			if(authoritative)
			{
				entries.put(key, updated);
				pending.add(updated);
			}
			else if(provider)
			{
				entries.put(key, updated);
			}
		}
	}

	/**
	 * Returns the stored array itself, shared with the table, or null for a missing key.
	 */
	public synchronized byte[] getBytes(String key)
	{
		StoredValue registry = (StoredValue) entries.get(key);

		if(registry != null)
		{
			return registry.value;
		}
		return null;
	}

	/**
	 * Reverses storeMatrix: value[0] is the width and the row count is the skipped payload's
	 * length divided by the width, so a partial last row is dropped. For [3, a, b, c, d, e, f]
	 * that is 2 rows of 3. It returns null for a missing key, an empty value or a width of 0 or
	 * less.
	 */
	public synchronized byte[][] getMatrix(String key)
	{
		if(Utils.loggingEnabled && !resolveKey(key).equals(StringDecoder.decode("")))
		{
			throw new RuntimeException(StringDecoder.decode("") + resolveKey(key));
		}		
		StoredValue registry = (StoredValue) entries.get(key);
		if(registry != null)
		{
			if(registry.value == null || registry.value.length < 1 || registry.value[0] <= 0)
			{
				return null;
			}
			int width = registry.value[0];
			byte[] payload = Utils.skipBytes(registry.value, 1);

			byte[][] matrix = new byte[payload.length / width][width];

			// Starts at 1 to step over the width byte, since cells are read from the full value
			// rather than from payload.
			int index = 1;
			for(int y = 0; y < matrix.length; y++)
			{
				for(int x = 0; x < matrix[0].length; x++)
				{
					matrix[y][x] = registry.value[index++];
				}
			}
			return matrix;
		}
		return null;
	}

	public int[][] getIntMatrix(String key)
	{
		if(Utils.loggingEnabled && !resolveKey(key).equals(StringDecoder.decode("")))
		{
			throw new RuntimeException(StringDecoder.decode("") + resolveKey(key));
		}		
		byte[] source = getBytes(key);
		if(source == null) return null;
		return BinaryCodec.readIntMatrix(source);
	}

	public int[] getIntArray(String key)
	{
		if(Utils.loggingEnabled && !resolveKey(key).equals(StringDecoder.decode("")))
		{
			throw new RuntimeException(StringDecoder.decode("") + resolveKey(key));
		}		
		byte[] source = getBytes(key);
		if(source == null) return null;
		return BinaryCodec.readIntArray(source);
	}

	public long[] getLongArray(String key)
	{
		if(Utils.loggingEnabled && !resolveKey(key).equals(StringDecoder.decode("")))
		{
			throw new RuntimeException(StringDecoder.decode("") + resolveKey(key));
		}		
		byte[] source = getBytes(key);
		if(source == null) return null;
		return BinaryCodec.readLongArray(source);
	}

	public long getLong(String key)
	{
		if(Utils.loggingEnabled && !resolveKey(key).equals(StringDecoder.decode("")))
		{
			throw new RuntimeException(StringDecoder.decode("") + resolveKey(key));
		}		
		byte[] payload = getBytes(key);
		// A missing key reads as 0, the same as a stored zero.
		if(payload == null) return 0l;
		return BinaryCodec.readLong(payload, 0);
	}

	public int getInt(String key)
	{
		if(Utils.loggingEnabled && !resolveKey(key).equals(StringDecoder.decode("")))
		{
			throw new RuntimeException(StringDecoder.decode("") + resolveKey(key));
		}		
		byte[] payload = getBytes(key);
		if(payload == null) return 0;
		return BinaryCodec.readLeadingInt(payload);
	}

	public void putStringArray(String key, String[] value, byte type) throws TimeoutException
	{
		if(Utils.loggingEnabled && !resolveKey(key).equals(StringDecoder.decode("")))
		{
			throw new RuntimeException(StringDecoder.decode("") + resolveKey(key));
		}		
		putBytesTyped(key, BinaryCodec.writeStringArray(value), type);
	}

	public void putStringArrayDefault(String key, String[] value) throws TimeoutException
	{
		putStringArray(key, value, (byte) -1);
	}

	public String[] getStringArray(String key)
	{
		if(Utils.loggingEnabled && !resolveKey(key).equals(StringDecoder.decode("")))
		{
			throw new RuntimeException(StringDecoder.decode("") + resolveKey(key));
		}		
		byte[] payload = getBytes(key);
		if(payload == null) return null;
		return BinaryCodec.readStringArray(payload);
	}

	public void putBytesFlagged(String key, byte[] value, boolean provider) throws TimeoutException
	{
		putBytesInternal(key, value, (byte) -1, provider);
	}

	public void putStringTyped(String key, String value, byte type) throws TimeoutException
	{
		if(Utils.loggingEnabled && !resolveKey(key).equals(StringDecoder.decode("")))
		{
			throw new RuntimeException(StringDecoder.decode("") + resolveKey(key));
		}		
		byte[] packed = BinaryCodec.writeString(value);
		putBytesTyped(key, packed, type);
	}

	public String getString(String key)
	{
		if(Utils.loggingEnabled && !resolveKey(key).equals(StringDecoder.decode("")))
		{
			throw new RuntimeException(StringDecoder.decode("") + resolveKey(key));
		}		
		final byte[] payload = getBytes(key);
		if(payload == null) return null;
		// A decoding failure throws when logging is enabled; otherwise it is logged and a fallback
		// string is returned.
		try
		{
			return BinaryCodec.readString(payload);
		}
		catch(Exception ex)
		{
			if(Utils.loggingEnabled)
			{
				throw new RuntimeException(StringDecoder.decode(""));
			}
			Utils.log(StringDecoder.decode(""));
			return StringDecoder.decode("");
		}
	}

	public byte[][] getByteMatrix(String key)
	{
		if(Utils.loggingEnabled && !resolveKey(key).equals(StringDecoder.decode("")))
		{
			throw new RuntimeException(StringDecoder.decode("") + resolveKey(key));
		}		
		byte[] source = getBytes(key);
		if(source == null) return null;
		return BinaryCodec.decodeBoard(source);
	}

	/**
	 * Keys come out in the order they were stored or changed, and null when none wait.
	 */
	public String pollPendingKey()
	{
		if(pending.isEmpty()) return null;
		return pending.remove(0).key;
	}
	public void setClientId(byte clientId)
	{
		this.clientId = clientId;
	}
	/**
	 * Sets the client id to -1 when not authoritative and to 0 when authoritative.
	 */
	public MessageBuffer(boolean authoritative, GameSession channel)
	{
		this.outgoing = new LinkedList<Message>();
		this.clientId = -1;
		this.channel = channel;		
		this.authoritative = authoritative;
		if(this.authoritative)
		{
			this.clientId = 0;
		}
	}
}
