/*
 * Runs a keyboard-driven menu client over ten screens held in an array indexed by the STATE_
 * constants. start registers the shared input filter with InputPoller, starts a daemon time-sync
 * thread and runs an endless loop, and unregisters the filter once the loop ends by an exception.
 * Each pass handles one key, manages the menu connections, drains two GameSession message queues,
 * reads text keys from the network store, checks game slots and then redraws through Textures. The
 * dirty flag shared by these steps decides whether to redraw, and savedFlag lets a step take back
 * its mark when it changed nothing.
 */
package unnamed;

public class GameController {

  /**
   * Screen indexes into states; the values 0 to 9 fill the ten-slot array built by the
   * constructor, and currentState takes the indexes returned by readCurrent, getValue, enter and
   * startGame.
   */
  public static final int STATE_GAME = 3;

  public static final int STATE_OPTIONS = 5;

  public static final int STATE_EXIT = 9;

  public static final int STATE_RESULT = 6;

  public static final int STATE_WAIT = 7;

  public static final int STATE_HOME = 0;

  public static final int STATE_MENU = 1;

  public static final int STATE_CHAT = 2;

  public static final int STATE_SERVER = 4;

  public static final int STATE_CREDITS = 8;

  /**
   * Set when this pass changed something visible; the redraw runs only while it is true, and it is
   * cleared at the end of every pass.
   */
  private boolean dirty;

  /**
   * Holds dirty as it was before a message or text marked it, so the mark can be taken back when
   * that item changes nothing.
   */
  private boolean savedFlag;

  private Board[] states;

  private GameContext session;

  /**
   * Index of the screen receiving keys; it is compared with session.stateCode, the index last
   * drawn, to choose between an in-place refresh and a full screen switch.
   */
  private int currentState;

  /**
   * Raised on every screen switch and consumed by the first MSG_NOTICE seen while the menu is
   * current, so such a notice is shown once per switch.
   */
  private boolean needsRefresh;

  public static PermissiveValidator input;

  static {
    input = new PermissiveValidator();
  }

  public void start()
      throws ProtocolException {

    InputPoller.register(input);
    ServerTimeSync timeSync = new ServerTimeSync();
    Thread thread = new Thread(timeSync);
    thread.setDaemon(true);
    thread.start();

    try {

      // runLoop has no normal exit, so the finally block runs only when it throws, and the filter
      // is removed in that case too.
      runLoop();
    } finally {

      InputPoller.unregister(input);
      Utils.log(StringDecoder.decode(""));
    }
  }

  /**
   * Drains every queued message of one connection and does nothing when the connection is null;
   * key is prepended to the labels of listed rooms, and isLobby tells lobby entries from menu
   * ones.
   */
  private void processTokens(GameSession gameSession, char key, boolean isLobby) {

    if (gameSession == null) {

      return;
    }

    Message token;
    token = gameSession.pollMessage();

    while (token != null) {

      Utils.log(StringDecoder.decode(
          "") + token.getDataString());
      // Each message marks the screen dirty, keeping the prior value so the default case can
      // restore it for unknown types.
      savedFlag = dirty;
      dirty = true;
      switch (token.getType()) {

        case GameSession.MSG_ROOM_LISTED: {
          ServerInfo info;
          info = new ServerInfo(token.
                                getDataString());

          // acceptEntry rejects duplicates and, for non-lobby entries, first removes older rows
          // with the same name.
          if (((MenuListener) states[STATE_MENU]).
              acceptEntry(isLobby, info)) {

            MenuItem item;
            item = new MenuItem(key + StringDecoder.
                                decode("") + info.description,
                                ItemState.STATE_TEXT,
                                new PendingAction(3, session,
                                            isLobby, false), null,
                                info.address, -1);
            item.enablePrefix();

            // The tooltip is what MenuListener matches later: containsLabel compares tooltips with
            // lobby addresses, and removeByName compares them with names.
            if (isLobby) {

              item.setTooltip(info.address);
            } else {

              item.setTooltip(info.name);
            }

            MenuItem rIndex;
            rIndex = new MenuItem(info.address,
                                  ItemState.STATE_TEXT_RIGHT);

            // The position is getRowCount() minus 5; on the five-row grid that MenuListener
            // builds, the first entry goes in at index 0.
            states[STATE_MENU].insertRow(item, null,
                                         rIndex, null,
                                         states[STATE_MENU].
                                         getRowCount() - 5, true);
          } else {

            Utils.log(StringDecoder.decode(""));
          }

          break;
        }
        case GameSession.MSG_ROOM_GONE: {
          ServerInfo options;
          options = new ServerInfo(
              token.
              getDataString());
          ((MenuListener) states[STATE_MENU]).
          selectItem(options.address);
          break;
        }
        case GameSession.MSG_BAN_QUERY: {
          int rIndex;
          rIndex = -1;

          try {

            // Data that is not an integer leaves -1, which is stored in GameContext.noId like any
            // parsed value.
            rIndex = Integer.parseInt(token.
                                      getDataString());
          } catch (Exception cause) {
          }
          GameContext.noId = rIndex;
          break;
        }
        case GameSession.MSG_CONNECTION_LOST: {
          // On the server and options screens only a message is shown; on any other screen the
          // connections are reset and the menu becomes current.
          if (currentState == STATE_SERVER) {

            Textures.runGameLoop(StringDecoder.
                                 decode(""));
          } else if (currentState == STATE_OPTIONS) {

            Textures.runGameLoop(StringDecoder.decode(
                ""));
          } else {
            
            Textures.runGameLoop(StringDecoder.decode(""));
            session.resetConnections((MenuListener) states[STATE_MENU]);
            currentState = STATE_MENU;
          }

          break;
        }
        // A ban resets the connections and returns to the menu from every screen, not only from
        // the listed ones.
        case GameSession.MSG_BANNED: {
          Textures.runGameLoop(StringDecoder.decode(""));
          session.resetConnections((MenuListener) states[STATE_MENU]);
          currentState = STATE_MENU;
          break;
        }
        case GameSession.MSG_NOTICE: {
          if (needsRefresh && currentState == STATE_MENU) {
            
            Textures.runGameLoop(StringDecoder.decode(""));
            needsRefresh = false;
          } else
            Utils.log(StringDecoder.decode(""));

          break;
        }
        case GameSession.MSG_KICKED: {
          Textures.runGameLoop(StringDecoder.decode(""));
          session.resetConnections((MenuListener) states[STATE_MENU]);
          currentState = STATE_MENU;
          break;
        }
        default: {
          Utils.log(token.getType() + "");
          dirty = savedFlag;
          break;
        }
      }

      token = gameSession.pollMessage();
    }
  }

  private void runLoop()
      throws ProtocolException {

    String texts[][] = states[currentState].getCellTexts();
    ItemState[][] graph = states[currentState].getStateGrid();
    Textures.validateMenu(texts, graph);
    Textures.setMenuEnabled(states[currentState].
                            fitsPage());
    Textures.setMenuSelection(states[currentState].
                              getOffset(),
                              states[currentState].
                              getPageCount());
    Textures.enterScreen();

    // drop key events that are still queued
    while (InputPoller.nextEvent(input) > -1) {
    }

    int keyCode;
    keyCode = -1;
    int i = 0;

    while (true) {

      Textures.tick();
      // nextEvent returns -1 when no key is queued, so on such passes the menu's Enter and Escape
      // tests below do not fire.
      keyCode = InputPoller.nextEvent(input);

      if (keyCode > -1) {

        char keyChar;
        keyChar = InputPoller.nextChar(input);
        dirty = true;

        // A screen that consumes the key returns true. Otherwise Enter moves to the index from
        // readCurrent, Escape to the one from getValue, the arrows move the selection with sound
        // 7, and any other key clears dirty so it causes no redraw.
        if (!states[currentState].handleKey(keyCode,
                                            keyChar)) {

          if (InputPoller.isEnterOrReturn(keyCode)) {

            currentState = states[currentState].
                           readCurrent();
          } else if (InputPoller.isEscapeKey(keyCode)) {

            currentState = states[currentState].
                           getValue();
          } else if (InputPoller.isDownArrow(
              keyCode)) {

            MusicManager.playSound(7);
            states[currentState].moveDown();
          } else if (InputPoller.isUpArrow(keyCode)) {

            MusicManager.playSound(7);
            states[currentState].moveUp();
          } else if (InputPoller.isRightArrow(keyCode)) {

            MusicManager.playSound(7);
            states[currentState].moveNext();
          } else if (InputPoller.isLeftArrow(keyCode)) {

            MusicManager.playSound(7);
            states[currentState].
            movePrevious();
          } else {

            dirty = false;
          }
        }
      }

      // stateCode changes only in the redraw step, so this fires on the pass the menu has just
      // become current and resets its connections; Enter or Escape while the menu stays current
      // closes the session instead.
      if (currentState == STATE_MENU &&
          session.stateCode != STATE_MENU) {

        session.resetConnections((MenuListener) states[STATE_MENU]);
      } else {

        if (currentState == STATE_MENU &&
            session.
            stateCode ==
            STATE_MENU &&
            (InputPoller.
            isEnterOrReturn(
                keyCode) ||
            InputPoller.isEscapeKey(
                keyCode))) {

          session.closeSession((MenuListener) states[STATE_MENU]);
        }
      }

      // While the session is busy, the current text of the screen last drawn goes to enter with
      // chat-only input on, and the returned index becomes the current screen.
      if (session.busy) {

        String modifier;
        modifier = states[session.stateCode].
                   getCurrentText();
        ChatInput.getInstance().setChatOnly(true);
        currentState = session.enter(modifier,
                                     (MenuListener) states[STATE_MENU]);
        ChatInput.getInstance().setChatOnly(false);
      }

      // Both connections are drained on every pass; 0xB and 0xC go in front of room labels from
      // the menu and lobby connections respectively.
      processTokens(session.menuConn, (char) 0xB,
                    false);
      processTokens(session.lobbyConn, (char) 0xC,
                    true);

      String momentum;

      while (session.network != null && session.network.store != null &&
             (momentum = InputPoller.nextText(input))
             != null) {
        this.savedFlag = this.dirty;
        dirty = true;

        try {

          if (momentum.equals(StringDecoder.decode(
              "") + session.network.getLocalId() +
                              StringDecoder.decode(""))) {

            // A stored value of 2 or 4 for this key starts the game with the server and menu
            // screens, and the returned index becomes current.
            if (session.network.store.getInt(
                StringDecoder.decode("") +
                session.network.getLocalId() +
                StringDecoder.decode("")) ==
                2
                ||
                session.network.store.getInt(
                    StringDecoder.decode("") +
                    session.network.getLocalId() +
                    StringDecoder.decode("")) ==
                4) {

              currentState = session.
                             startGame(
                                 (LabelElement) states[STATE_SERVER],
                                 (MenuListener) states[STATE_MENU]);
            }
          } else {

            // Other keys refresh the server screen or adjust the game screen when one of them is
            // current; on any other screen the key does not count as a change.
            if (currentState == STATE_SERVER) {

              ((LabelElement) states[STATE_SERVER]).
              refresh(
                  momentum);
            } else {

              if (currentState == STATE_GAME) {

                ((MenuScreen) states[STATE_GAME]).
                adjustOffset();
              } else {

                dirty = this.savedFlag;
              }
            }
          }
        } catch (TimeoutException cause) {

          // A timeout while handling a text key resets the connections and falls back to the menu,
          // as the message handlers do.
          Textures.runGameLoop(StringDecoder.decode(""));
          Utils.logException(cause);
          session.
          resetConnections(
              (MenuListener) states[STATE_MENU]);
          currentState = STATE_MENU;
        }
      }

      // For each id listed in the game connection's store, two per-id values are tested; a slot
      // that passes is logged and kicked, and a timeout falls back to the menu.
      if (session.gameConn != null &&
          session.gameConn.store != null) {

        int[] ids;
        ids = session.gameConn.store.getIntArray(StringDecoder.decode(""));

        for (i = 0; i < ids.length; i++) {

          if (session.gameConn.store.
              getInt(StringDecoder.decode("") +
                     ids[i] +
                     StringDecoder.decode("")) == 1 &&
              session.gameConn.store.
              getInt(StringDecoder.decode("") +
                     ids[i] +
                     StringDecoder.decode("")) >=
              2) {

            Utils.log(StringDecoder.decode(
                "") +
                      session.gameConn.store.
                      getString(StringDecoder.decode("") +
                                ids[i] +
                                StringDecoder.decode("")) +
                      StringDecoder.decode(""));

            try {

              session.gameConn.kickSlot(ids[i],
                                        true);
            } catch (TimeoutException cause) {

              Textures.
              runGameLoop(StringDecoder.decode(""));
              Utils.logException(cause);
              session.
              resetConnections(
                  (MenuListener) states[STATE_MENU]);
              currentState
              = STATE_MENU;
            }
          }
        }
      }

      if (states[currentState].canUndo()) {

        dirty = true;
      }

      if (dirty) {

        try {

          // When the screen last drawn is still current, its grid is re-sent in place; otherwise
          // every screen is told of the switch, the full menu state is set, stateCode records the
          // new screen and needsRefresh is raised.
          if (session.stateCode == currentState) {

            texts
            = states[currentState].
              getCellTexts();
            graph
            = states[currentState].
              getStateGrid();
            Textures.validateMenu(texts, graph);
            Textures.setMenuEnabled(states[currentState].
                                    fitsPage());
            Textures.
            setMenuSelection(states[currentState].
                             getOffset(),
                             states[currentState].
                             getPageCount());

          } else {

            syncStates();
            texts
            = states[currentState].
              getCellTexts();
            graph
            = states[currentState].
              getStateGrid();
            Textures.setMenuState(texts, graph,
                                  states[currentState].
                                  getOffset(),
                                  states[currentState].
                                  getPageCount(),
                                  states[currentState].
                                  fitsPage());
            session.stateCode = currentState;
            needsRefresh = true;

          }
        } catch (RuntimeException cause) {

          // On failure both grids are dumped row by row before rethrowing, which ends runLoop and
          // start; if getCellTexts or getStateGrid itself threw, the dump shows the arrays read
          // earlier.
          Utils.logException(cause);

          Utils.log(StringDecoder.
                    decode(""));

          for (int i1 = 0; i1 < texts.length; i1++) {

            Utils.log(StringDecoder.decode(""));

            for (int j = 0; j < texts[i1].length; j++) {

              Utils.log(texts[i1][j]);
            }
          }

          Utils.log(StringDecoder.decode(""));

          for (int i1 = 0; i1 < graph.length; i1++) {

            Utils.log(StringDecoder.decode(""));

            for (int j = 0; j < graph[i1].length; j++) {

              Utils.log(graph[i1][j] + "");
            }
          }

          throw cause;
        }
      }

      dirty = false;
    }
  }

  private void syncStates() {

    for (int i = 0; i < states.length; i++) {

      states[i].onSelectionLost(currentState);
    }
  }

  /**
   * Builds all ten screens around one shared GameContext. ResultsScreen comes before
   * MenuStateMachine, and MenuListener and LabelElement come before the screens that take them, so
   * each constructor receives an object that is already built.
   */
  public GameController() {

    this.dirty = false;
    this.savedFlag = dirty;
    currentState = STATE_HOME;
    needsRefresh = true;
    states = new Board[10];
    session = new GameContext();
    states[STATE_OPTIONS]
    = new ResultsScreen(session);
    states[STATE_HOME]
    = new MenuStateMachine(session,
                           (ResultsScreen) states[STATE_OPTIONS]);
    states[STATE_MENU]
    = new MenuListener(session);
    states[STATE_SERVER]
    = new LabelElement(session,
                       (MenuListener) states[STATE_MENU]);
    states[STATE_CHAT] = new SettingsScreen();
    states[STATE_GAME]
    = new MenuScreen(session,
                     (LabelElement) states[STATE_SERVER],
                     (MenuListener) states[STATE_MENU]);
    states[STATE_RESULT]
    = new KeyBindingsMenu();
    states[STATE_WAIT]
    = new SettingsMenu();
    states[STATE_CREDITS]
    = new StateGraphMenu(session);
    states[STATE_EXIT]
    = new OptionsMenu();
  }

}
