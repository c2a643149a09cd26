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
		session.prepare();
		try {
			session.host = new GameSession();
			session.host.startServer(true, false, Settings.serverHost, Settings.serverPort, 0);
		} catch (BindException exc) {
			Utils.logException(exc);
			Textures.showError(StringDecoder.decode(""));
			return 0;
		} catch (TimeoutException exc1) {
			Utils.logException(exc1);
			Textures.showError(StringDecoder.decode(""));
			return 0;
		}
		session.clientSession = new GameSession();
		session.activeSession = session.clientSession;
		session.activeSession.startClient(true, false, Settings.clientHost);
		session.activeSession.connectTo(StringDecoder.decode(""), -1);
		while (!session.activeSession.isConnected()) {
			Textures.pumpFrame();
		}
		try {
			InputPoller.setEventSource(session.activeSession.store,
					session.activeSession.getConnectionId());
			SettingsSnapshot snapshot = new SettingsSnapshot(session.host, true,
					true);
			TetrisGame game = new TetrisGame(session.host, session.activeSession,
					snapshot);
			game.runGame();
			long start = Utils.currentTimeMillis();
			long now = Utils.currentTimeMillis();
			while ((!session.isFinished())
					&& (now - start < 5000L)) {
				Textures.pumpFrame();
				now = Utils.currentTimeMillis();
			}
			settings.adjustOffset();
			Textures.showResults(settings.getPlayerCount(), settings.getLevel());
			Textures.showScore(settings.getScore());
			Textures.endFrame();
			while (InputPoller.nextEvent(GameController.input) > -1) {
			}
			session.status = 5;
			return 5;
		} catch (TimeoutException exc2) {
			Utils.logException(exc2);
			Textures.showError(StringDecoder.decode(""));
		}
		return 0;
	}
}
