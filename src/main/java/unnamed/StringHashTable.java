package unnamed;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Hash table with string keys that keeps its entries in insertion order.
 */
public class StringHashTable {
	
	static class HashObj {
		
		public HashObj(String key, Object value) {
			this.key = key;
			this.value = value;
			this.hash = key.hashCode();
		}
		
		public HashObj before;
		public HashObj after;
		
		public HashObj bucketPrev;
		public HashObj bucketNext;
		
		public String key;
		public Object value;
		public long hash;
	}
	
	private static final int BUCKET_MASK = 16383;
	public HashObj head;
	private HashObj tail;
	private int size;
	public long modCount = 0;
	
	private HashObj[] buckets;
	
	/**
	 * Creates a new empty Hashmap.
	 */
	public StringHashTable() {
		clear();
	}
	
	/**
	 * Removes all of the elements from this hash table. The hash table
	 * will be empty after this call returns.
	 */
	public synchronized void clear() {
		buckets = new HashObj[16384];
		head = tail = null;
		size = 0;
		modCount++;
	}
	
	/**
	 * Returns a list of all the keys present in this hashtable.
	 * The returned list of strings is in the order of which the
	 * keys were inserted into the table.
	 * 
	 * <p>
	 * The keys are not sorted.
	 */
	public synchronized String[] keys() {
		LinkedList<String> keys = new LinkedList<String>();
		for (HashObj p = head; p != null; p = p.after) {
			keys.add(p.key);
		}
		return keys.toArray(new String[0]);
	}
	
	/**
	 * Returns the number of key-value mappings in this hash table.
	 *
	 * @return the number of key-value mappings in this hash table.
	 */
	public int size() {
		return size;
	}
	
	/**
	 * Maps the key to the value. Returns true if a new entry was added,
	 * false if the value of an existing entry was replaced.
	 */
	public synchronized boolean put(String key, Object value) {
		if (key == null) {
			throw new NullPointerException();
		}
		
		long hashCode = key.hashCode();
		int bucket = (int) hashCode & BUCKET_MASK;
		
		for (HashObj p = buckets[bucket]; p != null; p = p.bucketNext) {
			if (p.hash == hashCode && p.key.equals(key)) {
				p.value = value;
				return false;
			}
		}
		
		modCount++;
		
		if (tail == null) {
			tail = new HashObj(key, value);
			head = tail;
		} else {
			tail.after = new HashObj(key, value);
			tail.after.before = tail;
			tail = tail.after;
		}
		
		if (buckets[bucket] != null) {
			buckets[bucket].bucketPrev = tail;
		}
		
		tail.bucketNext = buckets[bucket];
		buckets[bucket] = tail;
		
		size++;

		return true;
	}
	
	public boolean isEmpty() {
		if (size == 0) {
			return true;
		}
		return false;
	}
	
	public synchronized boolean remove(String key) {
		if (key == null) {
			throw new NullPointerException();
		}
		
		long hash = key.hashCode();
		int bucket = (int) hash & BUCKET_MASK;
		
		for (HashObj p = buckets[bucket]; p != null; p = p.bucketNext) {
			
			if (p.hash == hash && p.key.equals(key)) {
				modCount++;
				
				if (p.bucketPrev == null) {
					buckets[bucket] = p.bucketNext;
				} else {
					p.bucketPrev.bucketNext = p.bucketNext;
				}
				if (p.bucketNext != null) {
					p.bucketNext.bucketPrev = p.bucketPrev;
				}
				
				if (p.before == null) {
					head = p.after;
				} else {
					p.before.after = p.after;
				}
				if (p.after == null) {
					tail = p.before;
				} else {
					p.after.before = p.before;
				}
				size--;
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the value mapped to the specified key, or null if there is none.
	 * @param key the key to look up
	 */
	public synchronized Object get(String key) {
		if (key == null) {
			throw new NullPointerException();
		}
		
		long hash = key.hashCode();
		int bucket = (int) hash & BUCKET_MASK;
		
		for (HashObj p = buckets[bucket]; p != null; p = p.bucketNext) {
			if (p.hash == hash && p.key.equals(key)) {
				return p.value;
			}
		}
		return null;
	}
	
	/**
	 * Returns a {@link Iterator} of objects stored in the hash table.
	 */
	public Iterator<Object> iterator() {
		return new HashObjIterator(this);
	}
	
}
