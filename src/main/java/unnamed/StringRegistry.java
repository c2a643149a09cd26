/*
 * Gives each registered string key a 16-bit index in registration order and keeps its text.
 * register fills three static tables, storing indices as decimal strings. populate registers a
 * fixed list of keys plus per-group keys built from a prefix, the group number and a suffix.
 * indexOf and keyFor translate between keys and indices, and clearSlot removes one group's keys
 * from a MessageBuffer.
 */
package unnamed;

/**
 * Keyed string registry with stable 16-bit indices.
 */
public class StringRegistry {
    private static StringHashTable keyToText = new StringHashTable();
    private static StringHashTable keyToIndex = new StringHashTable();
    private static StringHashTable indexToKey = new StringHashTable();

    /**
     * Also sizes PacketBatch's per-channel count array, so the channel ids batched there must stay
     * below 16.
     */
    public static final int SLOT_COUNT = 16;
    /**
     * Rises by one per new key, so indices follow the order of the first register call for each
     * key.
     */
    private static short nextIndex = 0;

    /**
     * Populates the registry with all supported string keys and their texts.
     */
    public static void populate() {
        // The sixteen fixed keys are registered before any group key, so those that are new get
        // the lowest indices.
        register(StringDecoder.decode(""), StringDecoder.decode(""));
        register(StringDecoder.decode(""), StringDecoder.decode(""));
        register(StringDecoder.decode(""), StringDecoder.decode(""));
        register(StringDecoder.decode(""), StringDecoder.decode(""));
        register(StringDecoder.decode(""), StringDecoder.decode(""));
        register(StringDecoder.decode(""), StringDecoder.decode(""));
        register(StringDecoder.decode(""), StringDecoder.decode(""));
        register(StringDecoder.decode(""), StringDecoder.decode(""));
        register(StringDecoder.decode(""), StringDecoder.decode(""));
        register(StringDecoder.decode(""), StringDecoder.decode(""));
        register(StringDecoder.decode(""), StringDecoder.decode(""));
        register(StringDecoder.decode(""), StringDecoder.decode(""));
        register(StringDecoder.decode(""), StringDecoder.decode(""));
        register(StringDecoder.decode(""), StringDecoder.decode(""));
        register(StringDecoder.decode(""), StringDecoder.decode(""));
        register(StringDecoder.decode(""), StringDecoder.decode(""));
        int nextGroup;
        // group follows nextGroup. Each pass makes 50 register calls: six plain keys, sixteen
        // numbered by other, three more, sixteen more, then nine. That is 800 calls over groups 0
        // to 15.
        for (int group = nextGroup = 0; group < 16; group = nextGroup) {
            register(StringDecoder.decode("") + nextGroup, StringDecoder.decode(""));
            register(StringDecoder.decode("") + nextGroup + StringDecoder.decode(""), StringDecoder.decode(""));
            register(StringDecoder.decode("") + nextGroup + StringDecoder.decode(""), StringDecoder.decode(""));
            register(StringDecoder.decode("") + nextGroup + StringDecoder.decode(""), StringDecoder.decode(""));
            register(StringDecoder.decode("") + nextGroup + StringDecoder.decode(""), StringDecoder.decode(""));
            register(StringDecoder.decode("") + nextGroup + StringDecoder.decode(""), StringDecoder.decode(""));
            for (int other = 0; other < SLOT_COUNT; other++) {
                register(StringDecoder.decode("") + nextGroup + StringDecoder.decode("") + other, StringDecoder.decode(""));
            }
            register(StringDecoder.decode("") + nextGroup + StringDecoder.decode(""), StringDecoder.decode(""));
            register(StringDecoder.decode("") + nextGroup + StringDecoder.decode(""), StringDecoder.decode(""));
            register(StringDecoder.decode("") + nextGroup + StringDecoder.decode(""), StringDecoder.decode(""));
            for (int other = 0; other < SLOT_COUNT; other++) {
                register(StringDecoder.decode("") + nextGroup + StringDecoder.decode("") + other, StringDecoder.decode(""));
            }
            register(StringDecoder.decode("") + nextGroup + StringDecoder.decode(""), StringDecoder.decode(""));
            register(StringDecoder.decode("") + nextGroup + StringDecoder.decode(""), StringDecoder.decode(""));
            register(StringDecoder.decode("") + nextGroup + StringDecoder.decode(""), StringDecoder.decode(""));
            register(StringDecoder.decode("") + nextGroup + StringDecoder.decode(""), StringDecoder.decode(""));
            register(StringDecoder.decode("") + nextGroup + StringDecoder.decode(""), StringDecoder.decode(""));
            register(StringDecoder.decode("") + nextGroup + StringDecoder.decode(""), StringDecoder.decode(""));
            register(StringDecoder.decode("") + nextGroup + StringDecoder.decode(""), StringDecoder.decode(""));
            register(StringDecoder.decode("") + nextGroup + StringDecoder.decode(""), StringDecoder.decode(""));
            register(StringDecoder.decode("") + nextGroup + StringDecoder.decode(""), StringDecoder.decode(""));
            nextGroup++;
        }
    }

    public static String[] keys() {
        return keyToIndex.keys();
    }

    public static String textFor(String key) {
        return (String) keyToText.get(key);
    }

    /**
     * Indices are stored under their decimal text, so index 7 is looked up as "7".
     */
    public static String keyFor(short index) {
        return (String) indexToKey.get(String.valueOf((int) index));
    }

    /**
     * A key that is already present keeps its first index and text; the new text is ignored and no
     * index is used up. Past 32767, the short cast wraps nextIndex to -32768.
     */
    public static void register(String key, String text) {
        // only keys that are not registered yet get a new index
        if (keyToIndex.get(key) == null) {
            // All three tables are written before nextIndex advances, so the key and its index map
            // to each other in both directions.
            indexToKey.put(String.valueOf((int) nextIndex), key);
            keyToText.put(key, text);
            keyToIndex.put(key, String.valueOf((int) nextIndex));
            nextIndex = (short) (nextIndex + 1);
        }
    }

    /**
     * Builds the group's keys as prefix, group number and suffix, with two runs numbered 0 to 15.
     * It calls flush once, after all removals; a TimeoutException from any removal skips the rest,
     * including flush.
     */
    public static void clearSlot(MessageBuffer buffer, int group) throws TimeoutException {
        buffer.removeKey(StringDecoder.decode("") + group + StringDecoder.decode(""));
        buffer.removeKey(StringDecoder.decode("") + group + StringDecoder.decode(""));
        buffer.removeKey(StringDecoder.decode("") + group + StringDecoder.decode(""));
        buffer.removeKey(StringDecoder.decode("") + group + StringDecoder.decode(""));
        buffer.removeKey(StringDecoder.decode("") + group + StringDecoder.decode(""));
        for (int other = 0; other < SLOT_COUNT; other++) {
            buffer.removeKey(StringDecoder.decode("") + group + StringDecoder.decode("") + other);
        }
        buffer.removeKey(StringDecoder.decode("") + group + StringDecoder.decode(""));
        buffer.removeKey(StringDecoder.decode("") + group + StringDecoder.decode(""));
        buffer.removeKey(StringDecoder.decode("") + group + StringDecoder.decode(""));
        for (int other = 0; other < SLOT_COUNT; other++) {
            buffer.removeKey(StringDecoder.decode("") + group + StringDecoder.decode("") + other);
        }
        buffer.removeKey(StringDecoder.decode("") + group + StringDecoder.decode(""));
        buffer.removeKey(StringDecoder.decode("") + group + StringDecoder.decode(""));
        buffer.removeKey(StringDecoder.decode("") + group + StringDecoder.decode(""));
        buffer.removeKey(StringDecoder.decode("") + group + StringDecoder.decode(""));
        buffer.removeKey(StringDecoder.decode("") + group + StringDecoder.decode(""));
        buffer.removeKey(StringDecoder.decode("") + group + StringDecoder.decode(""));
        buffer.removeKey(StringDecoder.decode("") + group + StringDecoder.decode(""));
        buffer.removeKey(StringDecoder.decode("") + group + StringDecoder.decode(""));
        buffer.flush();
    }

    /**
     * Unknown keys give -1; otherwise the stored text is parsed back, so "12" gives 12.
     */
    public static short indexOf(String key) {
        String index;
        if ((index = (String) keyToIndex.get(key)) == null)
            return -1;
        return Short.valueOf(index);
    }
}
