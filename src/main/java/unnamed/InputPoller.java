/*
 * Dispatches LWJGL keyboard input and keys from a MessageBuffer to registered filters, each with
 * its own queue of key events and queue of text keys. update runs as a Textures listener after
 * init and hands each key-down event to the first filter in priority order that accepts the key or
 * is active. It hands each pending buffer key to the first filter whose isIgnored returns true for
 * it. Consumers pull with nextEvent, nextChar and nextText, or test held keys with isBindingDown.
 * init must run before register, because bindings is created there.
 */
package unnamed;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import org.lwjgl.input.Keyboard;

public class InputPoller implements KeyListener {

  /**
   * Per-filter state: pending key events, pending text keys, and the character of the event last
   * taken by nextEvent.
   */
  static class Data {

    private LinkedList<Data.KBEvent> events;
    private LinkedList<String> texts;
    private char lastChar;

    /**
     * One key-down event: the LWJGL key code and the character reported with it.
     */
    static class KBEvent {

      private int keyCode;
      private char keyChar;

      public static int getKeyCode(KBEvent event) {
        return event.keyCode;
      }

      public static char getKeyChar(KBEvent event) {
        return event.keyChar;
      }

      public KBEvent() {
      }

      public static void setKeyChar(KBEvent event, char keyChar) {
        event.keyChar = keyChar;
      }

      public static void setKeyCode(KBEvent event, int keyCode) {
        event.keyCode = keyCode;
      }
    }

    public Data() {
    }

    public static LinkedList getEvents(Data data) {
      return data.events;
    }

    public static LinkedList getTexts(Data data) {
      return data.texts;
    }

    public static char getLastChar(Data data) {
      return data.lastChar;
    }

    public static void setEvents(Data data, LinkedList events) {
      data.events = events;
    }

    public static void setTexts(Data data, LinkedList texts) {
      data.texts = texts;
    }

    public static void setLastChar(Data data, char lastChar) {
      data.lastChar = lastChar;
    }
  }

  /**
   * Buffer whose pending keys update hands to the filters; while it is null that part of update is
   * skipped.
   */
  private static MessageBuffer eventSource;

  private static int eventCode;

  private static int chatKeyCode;

  /**
   * Configurable action keys; all start at 0 and so match key code 0 until a setter runs.
   */
  private static int rotateCcwKeyCode = 0;

  private static int rotateCwKeyCode;

  private static int rightKeyCode;

  private static int leftKeyCode;

  private static int downKeyCode;

  private static int hardDropKeyCode;

  /**
   * The listener created by init; a later init returns early while it is set.
   */
  private static InputPoller instance;

  /**
   * Filter queues, ordered so that update and isBindingDown visit higher-priority filters first.
   */
  private static Map<InputFilter, Data> bindings;

  static {

    leftKeyCode = 0;
    rotateCwKeyCode = leftKeyCode;
    rightKeyCode = rotateCwKeyCode;
    downKeyCode = rightKeyCode;
    hardDropKeyCode = downKeyCode;
    chatKeyCode = hardDropKeyCode;
  }

  public static void init() {
    if (instance != null) {
      return;
    }

    instance = new InputPoller();
    // filters with the higher value come first
    bindings = new TreeMap<InputFilter, Data>
    (new Comparator() {
      // Entry point of the raw Comparator; it casts both keys and delegates to the typed overload
      // below.
      @Override
      public int compare(Object first, Object second) {
        InputFilter key1;
        key1 = (InputFilter) first;

        InputFilter key2;
        key2 = (InputFilter) second;

        return compare(key1, key2);
      }

      // Example: priorities 5 and 2 give 2 - 5 = -3, so the priority-5 filter sorts ahead;
      // Integer.compare on the identity hash codes avoids the overflow a subtraction could cause.
      public int compare(InputFilter first, InputFilter second) {
        // filters of one value are told apart by identity, so that each keeps its own queues
        int order = second.getPriority() - first.getPriority();
        return order != 0 ? order : Integer.compare(System.identityHashCode(first), System.identityHashCode(second));
      }
    });
    Textures.addListener(instance);
  }

  /**
   * Removes the listener and drops every filter with its queues, so later lookups miss: nextEvent
   * returns -1, nextText null and isBindingDown false.
   */
  public static void shutdown() {
    if (instance == null) {
      return;
    }

    Textures.removeListener(instance);
    bindings.clear();
  }

  /**
   * Each registration gets fresh empty queues; registering the same filter again replaces its
   * entry and drops what was queued.
   */
  public static void register(InputFilter filter) {
    Data data;
    data = new Data();
    Data.setEvents(data, new LinkedList<Data.KBEvent>());
    Data.setTexts(data, new LinkedList<String>());
    Utils.log(StringDecoder.
              decode(
                  "") + filter + StringDecoder.decode(
                      ""));
    InputPoller.bindings.put(filter, data);
  }

  /**
   * The filter's queued events and texts are discarded with it.
   */
  public static void unregister(InputFilter filter) {
    Utils.log(StringDecoder.
              decode(
                  "") + filter + StringDecoder.decode(
                      ""));
    InputPoller.bindings.remove(filter);
  }

  public static void setEventSource(MessageBuffer eventSource, int eventCode) {
    InputPoller.eventSource = eventSource;
    InputPoller.eventCode = eventCode;
  }

  public static MessageBuffer getEventSource() {
    return eventSource;
  }

  public static int getEventCode() {
    return eventCode;
  }

  public static void setRotateCwKey(int keyCode) {
    rotateCwKeyCode = keyCode;
  }

  public static void setHardDropKey(int keyCode) {
    hardDropKeyCode = keyCode;
  }

  public static void setRightKey(int keyCode) {
    rightKeyCode = keyCode;
  }

  public static void setLeftKey(int keyCode) {
    leftKeyCode = keyCode;
  }

  public static void setDownKey(int keyCode) {
    downKeyCode = keyCode;
  }

  public static void setChatKey(int keyCode) {

    chatKeyCode = keyCode;

  }

  /**
   * Compared with the configured code, so before setChatKey key code 0 counts as the chat key.
   */
  public static boolean isChatKey(int key) {

    if (key == chatKeyCode) {

      return true;
    }

    return false;

  }

  public static int getChatKey() {

    return chatKeyCode;

  }

  public static void setRotateCcwKey(int keyCode) {
    rotateCcwKeyCode = keyCode;
  }

  /**
   * Held-state checks for the configured action keys, each subject to the priority blocking in
   * isBindingDown.
   */
  public static boolean isRotateCwPressed(InputFilter filter) {
    return isBindingDown(filter, rotateCwKeyCode);
  }

  public static boolean isRightPressed(InputFilter filter) {
    return isBindingDown(filter, rightKeyCode);
  }

  public static boolean isHardDropPressed(InputFilter filter) {
    return isBindingDown(filter, hardDropKeyCode);
  }

  public static boolean isLeftPressed(InputFilter filter) {
    return isBindingDown(filter, leftKeyCode);
  }

  public static boolean isDownPressed(InputFilter filter) {
    return isBindingDown(filter, downKeyCode);
  }

  public static boolean isRotateCcwPressed(InputFilter filter) {
    return isBindingDown(filter, rotateCcwKeyCode);
  }

  public static boolean isRotateCwKey(int keyCode) {

    if (rotateCwKeyCode == keyCode) {

      return true;
    }

    return false;
  }

  public static boolean isDownKey(int keyCode) {

    if (downKeyCode == keyCode) {

      return true;
    }

    return false;
  }

  public static boolean isLeftKey(int keyCode) {

    if (leftKeyCode == keyCode) {

      return true;
    }

    return false;
  }

  public static boolean isRightKey(int keyCode) {

    if (rightKeyCode == keyCode) {
      return true;
    }

    return false;
  }

  /**
   * Escape, the arrows and Enter are fixed LWJGL codes that the setters above do not change.
   */
  public static boolean isEscapeKey(int keyCode) {

    if (keyCode == Keyboard.KEY_ESCAPE) {
      return true;
    }

    return false;
  }

  public static boolean isRotateCcwKey(int keyCode) {

    if (rotateCcwKeyCode == keyCode) {

      return true;
    }

    return false;
  }

  public static boolean isUpArrow(int keyCode) {

    if (keyCode == Keyboard.KEY_UP) {

      return true;
    }

    return false;
  }

  public static boolean isRightArrow(int keyCode) {

    if (keyCode == Keyboard.KEY_RIGHT) {

      return true;
    }

    return false;
  }

  public static boolean isLeftArrow(int keyCode) {

    if (keyCode == Keyboard.KEY_LEFT) {

      return true;
    }

    return false;
  }

  public static boolean isDownArrow(int keyCode) {

    if (keyCode == Keyboard.KEY_DOWN) {

      return true;
    }

    return false;
  }

  public static boolean isHardDropKey(int keyCode) {

    if (hardDropKeyCode == keyCode) {

      return true;
    }

    return false;
  }

  /**
   * Numpad Enter counts as Enter.
   */
  public static boolean isEnterOrReturn(int keyCode) {

    if (keyCode == Keyboard.KEY_RETURN ||
        keyCode == Keyboard.KEY_NUMPADENTER) {

      return true;
    }

    return false;
  }

  /**
   * An unregistered filter never sees a held key. Example: with an active priority-5 filter and a
   * priority-2 filter, the priority-2 filter gets false for every key, while the priority-5 filter
   * reaches itself first and reads Keyboard.isKeyDown.
   */
  public static boolean isBindingDown(InputFilter filter, int keyCode) {

    if (bindings.get(filter) == null) {

      return false;
    }

    Iterator<InputFilter> eventTypes = bindings.keySet().iterator();

    // a filter ahead of this one that is active blocks the key
    while (eventTypes.hasNext()) {

      InputFilter bindingId;
      bindingId = (InputFilter) eventTypes.next();

      if (bindingId == filter) {

        break;
      } else {

        if (bindingId.isActive()) {

          return false;
        }
      }
    }

    return Keyboard.isKeyDown(keyCode);
  }

  /**
   * Removes the oldest event and stores its character, so nextChar must follow nextEvent to get
   * the matching character; -1 means no entry for the filter or an empty queue.
   */
  public static int nextEvent(InputFilter filter) {

    Data data;
    data = bindings.get(filter);

    if (data == null ||
        Data.getEvents(data).size() == 0) {

      return -1;
    } else {

      Data.KBEvent action;
      action = (Data.KBEvent) Data.getEvents(data).
               removeFirst();
      Data.setLastChar(data, Data.KBEvent.getKeyChar(action));

      return Data.KBEvent.getKeyCode(action);
    }
  }

  public static char nextChar(InputFilter filter) {

    Data data;
    data = bindings.get(filter);

    if (data == null) {

      return (char) 0;
    }

    return Data.getLastChar(data);
  }

  /**
   * Returns the oldest text key, or null when the filter is unregistered or has none queued.
   */
  public static String nextText(InputFilter filter) {

    Data data;
    data = bindings.get(filter);

    if (data == null) {

      return null;
    }

    if (Data.getTexts(data).size() == 0) {

      return null;
    } else {

      return (String) Data.getTexts(data).
             removeFirst();
    }
  }

  public static InputPoller getInstance() {

    return instance;
  }

  /**
   * Only key-down events are queued, and key releases are skipped. Each event goes to the first
   * filter in priority order that accepts its key or is active, so it reaches at most one filter;
   * an event no filter takes is dropped.
   */
  @Override
  public void update() {

    Keyboard.poll();
    boolean hasNext;
    hasNext = Keyboard.next();

    while (hasNext) {

      if (Keyboard.getEventKeyState()) {

        Iterator search;
        search = bindings.keySet().iterator();

        while (search.hasNext()) {

          InputFilter filter;
          filter = (InputFilter) search.
                   next();

          if (filter.
              isAccepted(
                  Keyboard.getEventKey()) ||
              filter.
              isActive()) {

            Data.KBEvent event;
            event = new Data.KBEvent();
            Data.KBEvent.setKeyCode(event,
                                    Keyboard.
                                    getEventKey());
            Data.KBEvent.setKeyChar(event,
                                    Keyboard.
                                    getEventCharacter());
            Utils.log(StringDecoder.
                      decode(
                          "") + Keyboard.
                                getKeyName(
                                    Keyboard.
                                    getEventKey()) +
                                StringDecoder.
                                decode(
                                    "") +
                                filter);
            Data.getEvents(
                (Data) InputPoller.bindings.get(
                    filter)).add(
                event);

            break;
          }
        }
      }

      hasNext = Keyboard.next();
    }

    // Buffer keys are drained until pollPendingKey returns null; a key that no filter takes is
    // dropped.
    if (eventSource != null) {

      MessageBuffer source;
      source = eventSource;

      String key;

      while ((key = source.pollPendingKey()) != null) {

        Iterator search;
        search = bindings.keySet().iterator();

        while (search.hasNext()) {

          InputFilter filter;
          filter = (InputFilter) search.
                   next();

          if (filter.isIgnored(key)) {

            Data.getTexts(InputPoller.
                          bindings.get(
                              filter)).
            add(key);

            // Keys that pass this suffix test are also logged with the buffer's integer value for
            // them.
            if (key.endsWith(StringDecoder.
                             decode(""))) {

              Utils.log(key +
                        StringDecoder.
                        decode(
                            "") +
                        eventSource.getInt(
                            key));
            }

            break;
          }
        }

        source = eventSource;
      }
    }
  }

}
