/*
 * Moves from the lobby into a match and returns the new state code: 4 after starting a TetrisGame,
 * 1 after falling back to the failure menu. nextInt waits for readiness, may flag players whose
 * stored action rate exceeds Settings.threshold, prepares the success screen and replaces
 * state.currentMode. A TimeoutException, or a mode whose runGame returns false, leads to the
 * failure path, which leaves the game and resets connections.
 */
package unnamed;

public class ItemAction implements IntSource {
	public GameContext state;
	public LabelElement successScreen;
	public MenuListener failureScreen;

	public ItemAction(GameContext state, LabelElement successScreen, MenuListener failureScreen) {
		this.state = state;
		this.successScreen = successScreen;
		this.failureScreen = failureScreen;
	}

	@Override
	public int nextInt() {
		if(state.currentMode.runGame()) {
			try {
				long start = Utils.currentTimeMillis();
				long time = Utils.currentTimeMillis();
				// Wait up to five seconds for all players to be ready
				while(!state.allPlayersReady() && time - start <= 5000) {
					Textures.tick();
					time = Utils.currentTimeMillis();
				}
				// Exactly 5000 ms elapsed takes the timeout branch; a timeout is only logged and
				// the match still starts below.
				if(time - start < 5000) {
					if(state.isOnLobby()) {
						PayloadSender packer = new PayloadSender(state.network.store);
						Thread thread = new Thread(packer);
						thread.setPriority(Thread.MAX_PRIORITY);
						thread.start();
					}
				} else {
					if(state.isOnLobby()) Utils.log(StringDecoder.decode(""));
					else Utils.log(StringDecoder.decode(""));
				}
				if(Settings.threshold > 0) {
					int[] people = state.gameConn.store.getIntArray(StringDecoder.decode(""));
					for(int i = 0; i < people.length; i++) {
						String timeKey = StringDecoder.decode("") + people[i] + StringDecoder.decode("");
						int timeTotal = state.gameConn.store.getInt(timeKey);
						String gamesKey = StringDecoder.decode("") + people[i] + StringDecoder.decode("");
						double gamesCount = state.gameConn.store.getInt(gamesKey);
						double apm = gamesCount / (timeTotal / 60.0);
						int mappedAPM = (int) (apm + 0.5);
						// Rate per minute: 45 over a time of 20 gives 45 / (20 / 60.0) = 135,
						// rounded by adding 0.5. Times of 10 or less and id 1 are never flagged,
						// so a zero time's infinite rate is excluded too.
						if(mappedAPM > Settings.threshold && timeTotal > 10 && people[i] != 1) {
							Utils.log(StringDecoder.decode("") +
								state.gameConn.store.getString(StringDecoder.decode("") + people[i] + StringDecoder.decode("")) + StringDecoder.decode(""));
							ChatInput.sendMessage(
								state.gameConn.store.getString(StringDecoder.decode("") + people[i] + StringDecoder.decode("")) + StringDecoder.decode(""));
							state.gameConn.store.putIntDefault(StringDecoder.decode("") + people[i] + StringDecoder.decode(""),
								state.gameConn.store.getInt(StringDecoder.decode("") + people[i] + StringDecoder.decode("")) + 1);
						}
					}
				}
				this.successScreen.loadStats();
				this.successScreen.refresh(null);
				this.successScreen.adjustOffset();
				this.successScreen.canUndo();
				Textures.validateMenu(this.successScreen.getCellTexts(), this.successScreen.getStateGrid());
				Textures.setMenuEnabled(this.successScreen.fitsPage());
				SettingsSnapshot si = new SettingsSnapshot(this.state.gameConn, true, false);
				Textures.reverseTransition();
				while(InputPoller.nextEvent(GameController.input) > -1) ;
				state.currentMode = new TetrisGame(state.gameConn, state.network, si);
				state.stateCode = 4;
				return 4;
			} catch(TimeoutException e) {
				Textures.runGameLoop(StringDecoder.decode(""));
				Textures.reverseTransition();
				Utils.logException(e);
			}
		}
		// Failure path: leave the match, reset connections to the failure menu and show it.
		state.leaveGame();
		state.resetConnections(failureScreen);
		Textures.validateMenu(failureScreen.getCellTexts(), failureScreen.getStateGrid());
		Textures.setMenuEnabled(failureScreen.fitsPage());
		Textures.reverseTransition();
		while(InputPoller.nextEvent(GameController.input) > -1) ;
		state.stateCode = 1;
		return 1;
	}
}
