package unnamed;


import java.util.ArrayList;
import java.util.LinkedList;
import java.util.TreeMap;

/**
 *  A queue of TimedEffects, ordered by their .getElapsed() values.
 */
public class EventQueue {
	
	//Storing in a TreeMap keyed by timestamp makes getting all events before a given time a snap; the events of one timestamp share a list.
	private TreeMap<Long,LinkedList<TimedEffect>> events = new TreeMap<Long,LinkedList<TimedEffect>>();
	
	public void add(TimedEffect event){
		this.events.computeIfAbsent(event.getElapsed(), time -> new LinkedList<TimedEffect>()).add(event);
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
	public void remove(TimedEffect event){
		LinkedList<TimedEffect> same = events.get(event.getElapsed());
		if(same != null && same.remove(event) && same.isEmpty()) events.remove(event.getElapsed());
	}
	
	/**
	 * returns all TimedEffects that have a .getElapsed() smaller than the 
	 * specified parameter
	 */
	public TimedEffect[] getEventsBefore(long now){
		ArrayList<TimedEffect> es = new ArrayList<TimedEffect>();
		for(LinkedList<TimedEffect> same : events.headMap(now).values()) es.addAll(same);
		return es.toArray(new TimedEffect[0]);
	}
}
