package unnamed;


import java.util.Collection;
import java.util.TreeMap;

/**
 *  A queue of TimedEffects, ordered by their .getElapsed() values.
 */
public class EventQueue {
	
	//Storing in a TreeMap keyed by timestamp makes getting all events before a given time a snap.
	private TreeMap<Long,TimedEffect> events = new TreeMap<Long,TimedEffect>();
	
	public void add(TimedEffect event){
		this.events.put(event.getElapsed(), event);
	}
	
	/**
	* <p> empties the queue </p>
	*/
	public void clear(){
		this.events.clear();
	}
	
	/**
	 * this function lets you remove a specific event from the queue.
	 */
	public void remove2(TimedEffect event){
		events.values().remove(event);
	}
	
	/**
	 * returns all TimedEffects that have a .getElapsed() smaller than the 
	 * specified parameter
	 */
	public TimedEffect[] getEventsBefore(long now){
		Collection<TimedEffect> es = events.headMap(new Long(now)).values();
		return es.toArray(new TimedEffect[0]);
	}
}
