/*
 * Moves a player from the menus into a networked match and back out. enter picks hostGame or
 * joinRoom by the hosting flag. Each of those polls a GameSession for a few seconds and shows a
 * screen for each failure message. On success it stores the sync token, points InputPoller at the
 * session store and drains queued input. A successful attempt gets a new TetrisGame; a failed one
 * makes resetConnections close all sessions and open new lobby and menu clients. startGame runs a
 * round and either shows the score board or returns to the menus, recording the outcome in
 * stateCode.
 */
package unnamed;

import java.net.BindException;

import org.lwjgl.Sys;

public class GameContext
{
  /**
   * Id passed to connectTo when joining; hostGame connects its own client with 0 instead.
   */
  public static int noId = -1;

  public TetrisGame currentMode;
  /**
   * Server session created by hostGame; null when joining, and closed only through leaveGame.
   */
  public GameSession gameConn;
  public GameSession lobbyConn;
  /**
   * Session the match runs on; isOnLobby compares it with lobbyConn by identity, and
   * closeConnections and resetConnections set it to null, so a caller must assign it before enter.
   */
  public GameSession network;
  public GameSession menuConn;
  /**
   * Read by enter to choose hosting or joining; joinRoom clears it and hostGame sets it when they
   * finish.
   */
  public boolean hosting = false;
  /**
   * Cleared by enter on every exit, including a propagating ProtocolException.
   */
  public boolean busy = false;
  /**
   * Set by startGame and returned by enter when a host or join attempt fails.
   */
  public int stateCode;

  /**
   * Connects network to roomName and waits up to 5000 ms. The local success is set once the
   * attempt ends without a usable connection (a refusal, full server, error, timeout or refused
   * stake), and the method returns its negation, so true means joined.
   */
  public boolean joinRoom(String roomName) throws TimeoutException, ProtocolException
  {
    boolean success = false;

    Textures.runScreen(StringDecoder.decode(""));
    network.connectTo(roomName, noId);

    Message next;
    long lastTime = Utils.currentTimeMillis();

    long timeout = 5000;

    // Stops on connection, on a handled failure, or when the budget runs out; MSG_TIMEOUT forces
    // the last by zeroing timeout.
    while ((!network.isConnected()) && !success && (timeout > 0))
    {
      Textures.tick();

      // Drains every queued message before the loop condition is checked again, so each failure
      // message in one tick gets its own screen.
      while ((next = network.pollMessage()) != null)
      {
        Utils.log(StringDecoder.decode("")+next.getDataString());

        switch (next.getType())
        {
          case GameSession.MSG_REFUSED:
          {
            Textures.runTransition();
            Textures.runGameLoop(StringDecoder.decode(""));
            success = true;

            break;
          }
          case GameSession.MSG_NO_SLOT:
          {
            Textures.runTransition();
            Textures.runGameLoop(StringDecoder.decode(""));
            success = true;

            break;
          }
          case GameSession.MSG_ERROR:
          {
            Textures.runTransition();

            // Codes above 19 prompt first; confirming opens a URL and throws, declining still ends
            // the attempt as failed.
            if (next.readDataInt() > 19)
            {
              if (KeyWait.run(StringDecoder.decode(""), true, false))
              {
                Sys.openURL(StringDecoder.decode(""));
                throw new ProtocolException(StringDecoder.decode(""));
              }
            }
            else
            {
              Textures.runGameLoop(StringDecoder.decode(""));
            }

            success = true;

            break;
          }
          case GameSession.MSG_TIMEOUT:
          {
            timeout = 0;
            break;
          }
          case GameSession.MSG_ALREADY_PRESENT:
          {
            Textures.runTransition();
            Textures.runGameLoop(StringDecoder.decode(""));
            success = true;

            break;
          }
          case GameSession.MSG_SERVER_FULL:
          {
            Textures.runTransition();
            Textures.runGameLoop(StringDecoder.decode(""));
            success = true;

            break;
          }
          default:
            break;
        }
      }

      // Subtracts real elapsed time: with lastTime 1000 and the clock at 1016, timeout drops from
      // 5000 to 4984.
      timeout -= Utils.currentTimeMillis() - lastTime;
      lastTime = Utils.currentTimeMillis();
    }

    // Only a timeout with no other failure disconnects here; failures reported by messages leave
    // that to enter's reset.
    if ((timeout <= 0) && !success)
    {
      Textures.runTransition();
      Textures.runGameLoop(StringDecoder.decode(""));
      network.disconnect();
      success = true;
    }

    // A connected session is still rejected when validateStake refuses.
    if (!success)
    {
      success = !validateStake();
    }

    if (!success)
    {
      InputPoller.setEventSource(network.store, network.getLocalId());
    }

    // discard pending input events
    while (InputPoller.nextEvent(GameController.input) > -1){}

    Textures.runTransition();
    hosting = false;

    return !success;
  }

  public boolean isOnLobby()
  {
    return network == lobbyConn;
  }

  /**
   * Starts a server in gameConn, connects network to it with id 0 and waits up to 6000 ms. On the
   * lobby, readiness also needs MSG_REGISTERED; elsewhere hostReady starts true and only the
   * connection is awaited. achievement marks a failed attempt and the result is its negation;
   * enter catches the declared BindException.
   */
  public boolean hostGame() throws BindException, TimeoutException, ProtocolException
  {
    Textures.runScreen(StringDecoder.decode(""));

    gameConn = new GameSession();
    String areaRef = StringDecoder.decode("");

    // A positive gamePort is built into the room name given to startServer; zero or below keeps
    // the base reference.
    if (Settings.gamePort > 0)
    {
      areaRef = StringDecoder.decode("")+Settings.gamePort+StringDecoder.decode("");
    }

    gameConn.startServer(false, this.isOnLobby(), Settings.roomPrefix+areaRef, Settings.lobbyPort, Settings.gamePort);
    this.network.connectTo(StringDecoder.decode(""), 0);

    boolean achievement = false;
    boolean hostReady = !isOnLobby();
    long lastTime = Utils.currentTimeMillis();

    long timeout = 6000;

    while ((!network.isConnected() || !hostReady) && !achievement && (timeout > 0))
    {
      Textures.tick();

      Message next;
      // Messages are read from the server session, not from network.
      while ((next = gameConn.pollMessage()) != null)
      {
        Utils.log(StringDecoder.decode("")+next.getDataString());

        switch (next.getType())
        {
          case GameSession.MSG_REGISTERED:
          {
            hostReady = true;
            achievement = false;

            break;
          }
          case GameSession.MSG_NOT_REGISTERED:
          {
            Textures.runTransition();

            // Two data strings go straight to a message; any other string shows a message for a
            // third value or else prompts, and confirming the prompt throws after opening a URL.
            if (!(StringDecoder.decode("").equals(next.getDataString())) && !(StringDecoder.decode("").equals(next.getDataString())))
            {
              if (StringDecoder.decode("").equals(next.getDataString()))
              {
                Textures.runGameLoop(StringDecoder.decode(""));
              }
              else if (KeyWait.run(StringDecoder.decode(""), true, false))
              {
                Sys.openURL(StringDecoder.decode(""));
                throw new ProtocolException(StringDecoder.decode(""));
              }
            }
            else
            {
              Textures.runGameLoop(StringDecoder.decode(""));
            }

            // Setting both flags ends the wait as a failure even if network has connected.
            hostReady = true;
            achievement = true;

            break;
          }
          default:
            break;
        }
      }

      timeout -= Utils.currentTimeMillis() - lastTime;
      lastTime = Utils.currentTimeMillis();
    }

    if ((timeout <= 0) && !achievement)
    {
      Textures.runTransition();
      Textures.runGameLoop(StringDecoder.decode(""));
      achievement = true;
    }

    if (!achievement)
    {
      achievement = !validateStake();
    }

    if (!achievement)
    {
      InputPoller.setEventSource(network.store, network.getLocalId());
    }

    while (InputPoller.nextEvent(GameController.input) > -1){}

    Textures.runTransition();
    hosting = true;

    return !achievement;
  }

  /**
   * Returns false after a message when on the lobby with a zero syncToken; otherwise stores the
   * token under a key built from the local id and returns true. Both callers treat false as a
   * failed attempt.
   */
  private boolean validateStake() throws TimeoutException
  {
    if (isOnLobby() && (Settings.syncToken == 0))
    {
      Textures.runTransition();
      Textures.runGameLoop(StringDecoder.decode(""));
      return false;
    }

    int myId = network.getLocalId();
    network.store.putLongDefault(StringDecoder.decode("")+myId+StringDecoder.decode(""), Settings.syncToken);

    Utils.log(StringDecoder.decode(""));
    return true;
  }

  /**
   * True only when the stored value of every listed id equals 6; an empty list counts as ready.
   */
  public boolean allPlayersReady()
  {
    int[] ready = network.store.getIntArray(StringDecoder.decode(""));

    for (int i=0; i < ready.length; i++)
    {
      if (network.store.getInt(StringDecoder.decode("")+ready[i]
        +StringDecoder.decode("")) != 6)
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Returns 3 with a new TetrisGame after a successful attempt; every caught failure resets the
   * sessions and returns stateCode. ProtocolException propagates after busy is cleared.
   */
  public int enter(String targetRoom, MenuListener previousMenu) throws ProtocolException
  {
    if (hosting)
    {
      try{
        if (hostGame())
        {
          // A host's game also receives the server session; a joining client passes null for it.
          SettingsSnapshot config = new SettingsSnapshot(gameConn, true, false);
          currentMode = new TetrisGame(gameConn, network, config);
          return 3;
        }
        else
        {
          resetConnections(previousMenu);
          return stateCode;
        }
      }
      catch (BindException e)
      {
        Textures.runTransition();
        Textures.runGameLoop(StringDecoder.decode(""));

        resetConnections(previousMenu);

        return stateCode;
      }
      catch (TimeoutException e)
      {
        Utils.logException(e);
        Textures.runGameLoop(StringDecoder.decode(""));

        resetConnections(previousMenu);

        return stateCode;
      }
      finally
      {
        busy = false;
      }
    }
    else
    {
      try{
        if (joinRoom(targetRoom))
        {
          SettingsSnapshot config = new SettingsSnapshot(network, false, false);
          currentMode = new TetrisGame(null, network, config);
          return 3;
        }
        else
        {
          resetConnections(previousMenu);
          return stateCode;
        }
      }
      catch (TimeoutException e)
      {
        Utils.logException(e);
        Textures.runGameLoop(StringDecoder.decode(""));

        resetConnections(previousMenu);

        return stateCode;
      }
      finally
      {
        busy = false;
      }
    }
  }

  /**
   * leaveGame runs first so the old sessions are closed before their fields are replaced.
   * Afterwards network and gameConn are null and the two new clients differ only in the second
   * startClient flag.
   */
  public void resetConnections(MenuListener previousMenu)
  {
    leaveGame();

    menuConn = new GameSession();
    lobbyConn = new GameSession();
    network = null;
    gameConn = null;

    lobbyConn.startClient(false, true, Settings.playerName);
    menuConn.startClient(false, false, Settings.playerName);

    closeSession(previousMenu);
  }

  /**
   * Needs lobbyConn and menuConn set, as resetConnections leaves them; a timeout on the join
   * request is only logged.
   */
  public void closeSession(MenuListener previousMenu)
  {
    previousMenu.adjustOffset();
    lobbyConn.requestRoomList();

    try{
      menuConn.sendJoinRequest();
    }
    catch (TimeoutException e)
    {
      Utils.logException(e);
    }
  }

  /**
   * Leaves gameConn open; detaches InputPoller with a null store and id -1.
   */
  public void closeConnections()
  {
    if (lobbyConn != null)
    {
      lobbyConn.close();
      lobbyConn = null;
    }

    if (menuConn != null)
    {
      menuConn.close();
      menuConn = null;
    }

    network = null;

    InputPoller.setEventSource((MessageBuffer) null, -1);
  }

  /**
   * Full teardown: closeConnections plus closing the server session.
   */
  public void leaveGame()
  {
    closeConnections();

    if (gameConn != null)
    {
      gameConn.close();
      gameConn = null;
    }
  }

  /**
   * When runGame returns true, waits up to 5000 ms for allPlayersReady, reloads and shows the
   * board in self, prepares the next TetrisGame and returns 4. Otherwise it tears down all
   * sessions, reopens the menu clients, shows transition's menu and returns 1. Both paths drain
   * input and store their result in stateCode.
   */
  public int startGame(LabelElement self, MenuListener transition) throws TimeoutException
  {
    if (currentMode.runGame())
    {
      long lastTime = Utils.currentTimeMillis();

      // After 5000 ms the board is shown even if some players are not ready.
      while (!allPlayersReady() && ((Utils.currentTimeMillis() - lastTime) <= 5000))
      {
        Textures.tick();
      }

      self.loadStats();
      self.refresh(null);
      Textures.validateMenu(self.getCellTexts(), self.getStateGrid());
      Textures.setMenuEnabled(self.fitsPage());
      SettingsSnapshot config = new SettingsSnapshot(network, false, false);
      Textures.reverseTransition();

      while (InputPoller.nextEvent(GameController.input) > -1){}
      // The next game always gets null for the server session, even for a host.
      currentMode = new TetrisGame(null, network, config);
      stateCode = 4;
      return 4;
    }
    else
    {
      closeConnections();
      resetConnections(transition);
      Textures.validateMenu(transition.getCellTexts(), transition.getStateGrid());
      Textures.setMenuEnabled(transition.fitsPage());
      Textures.reverseTransition();

      while (InputPoller.nextEvent(GameController.input) > -1){}
      stateCode = 1;
      return 1;
    }
  }
}
