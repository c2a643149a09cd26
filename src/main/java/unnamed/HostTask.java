/*
 * Menu action that hosts a game: it leaves any current game, starts a local server, joins it as a
 * client, and runs a TetrisGame over both connections. Failures during server start or game setup
 * are logged, reported through Textures.runGameLoop and yield 0. On success it updates the shared
 * GameContext and yields state code 5.
 */
package unnamed;

import java.net.BindException;

public class HostTask implements IntSource{
	
	public ResultsScreen settings;
	public GameContext session;
	
	public HostTask(ResultsScreen arg0, GameContext arg1) {
		settings = arg0;
		session = arg1;
	}

	public int nextInt() {
		session.leaveGame();
		try {
			// A new server connection replaces any earlier one. A bind or timeout failure returns
			// before any client is created.
			session.gameConn = new GameSession();
			session.gameConn.startServer(true, false, Settings.roomPrefix, Settings.lobbyPort, 0);
		} catch (BindException exc) {
			Utils.logException(exc);
			Textures.runGameLoop(StringDecoder.decode(""));
			return 0;
		} catch (TimeoutException exc1) {
			Utils.logException(exc1);
			Textures.runGameLoop(StringDecoder.decode(""));
			return 0;
		}
		session.menuConn = new GameSession();
		// network and menuConn refer to the same client session from here on.
		session.network = session.menuConn;
		session.network.startClient(true, false, Settings.playerName);
		session.network.connectTo(StringDecoder.decode(""), -1);
		// Keeps the UI ticking while it waits. The loop ends only once the client reports that it
		// is connected.
		while (!session.network.isConnected()) {
			Textures.tick();
		}
		try {
			InputPoller.setEventSource(session.network.store,
					session.network.getLocalId());
			SettingsSnapshot snapshot = new SettingsSnapshot(session.gameConn, true,
					true);
			TetrisGame game = new TetrisGame(session.gameConn, session.network,
					snapshot);
			game.runGame();
			long start = Utils.currentTimeMillis();
			long now = Utils.currentTimeMillis();
			// Waits at most 5000 ms for every player to be ready, then goes on either way.
			while ((!session.allPlayersReady())
					&& (now - start < 5000L)) {
				Textures.tick();
				now = Utils.currentTimeMillis();
			}
			settings.adjustOffset();
			Textures.validateMenu(settings.getCellTexts(), settings.getStateGrid());
			Textures.setMenuEnabled(settings.fitsPage());
			Textures.reverseTransition();
			// Discards every pending input event before control returns to the menu.
			while (InputPoller.nextEvent(GameController.input) > -1) {
			}
			session.stateCode = 5;
			return 5;
		} catch (TimeoutException exc2) {
			Utils.logException(exc2);
			Textures.runGameLoop(StringDecoder.decode(""));
		}
		return 0;
	}
}
