/*
 * Runs a game server that loads its settings from a key/value config file, hosts a session and
 * drives it through a four-phase loop until it is told to stop. The loop moves from waiting for
 * players (0) to a timed start window in which the TurnManager plays the game (1), then waits for
 * players to be ready or for a retry delay to pass (3), then waits out an interval (2) before
 * starting over at 0. Each tick polls the session's MessageBuffer, copies chat into inputBuffer
 * and, if the GUI is on, pushes outputBuffer to a text area on the Swing thread. Admin commands
 * from the GUI buttons or through runCommand change shared state such as phase, deadline and
 * stopRequested, which the loop thread reads on its next tick.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.BindException;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ConsoleServer implements Store {
	private static boolean guiEnabled = true;
	private static boolean logEnabled = false;
	private static int port = 8080;
	private static int slots = 10;
	private static String adminName = StringDecoder.decode("");
	private static String adminPassword = StringDecoder.decode("");
	private static int minPlayers = 2;
	private static String welcomeText = StringDecoder.decode("");
	private static String bannerText = StringDecoder.decode("");
	private static String announcement = StringDecoder.decode("");
	private static int speedThreshold = 0;
	private static String logPath = StringDecoder.decode("");
	private static long reportInterval = 500L;
	private static String launchCommand = StringDecoder.decode("");
	private static boolean skipReset = false;
	private static int retryDelay = 5000;
	private static boolean debugMode = false;
	private GameSession store = new GameSession();
	private TurnManager game;
	private LogBuffer outputBuffer;
	private JTextArea outputArea;
	private LogBuffer inputBuffer;
	private boolean running = false;
	/**
	 * Written both by the loop thread and by runCommand on other threads, so it is volatile; each
	 * phase reads it as its own timeout.
	 */
	private volatile long deadline;
	/**
	 * Held in milliseconds once loadConfig has run; the config value and the runCommand value are
	 * both given in seconds.
	 */
	public static int roundMillis = 10000;
	private boolean pendingSetup;
	private long lastReport;
	private volatile int phase;
	private boolean notified;
	private static boolean asyncMode = false;
	private volatile boolean outputDirty;
	private volatile boolean stopRequested;

	public ConsoleServer() {
		this.inputBuffer = new LogBuffer(100);
		this.outputBuffer = new LogBuffer(300);
	}

	/**
	 * Returns true once the deadline has passed; before that, true only if every listed slot has
	 * state 6, so an empty slot list counts as ready.
	 */
	private boolean allPlayersReady() {
		if (Utils.currentTimeMillis() - this.deadline > 0L)
			return true;

		int[] players = this.store.store.getIntArray(StringDecoder.decode(""));

		boolean ready = true;
		for (int slot : players) {
			if (this.store.store.getInt(StringDecoder.decode("") + slot + StringDecoder.decode("")) != 6) {
				ready = false;
			}
		}
		return ready;
	}

	/**
	 * Splits the line at the first separator only, so the value may itself contain the separator;
	 * a maxLength of 0 means no limit. For example, with a limit of 20 a 25-character value keeps
	 * its first 20 characters. A line that fails the pattern gets a fixed decoded string, not
	 * defaultValue.
	 */
	private static String parseStringSetting(String defaultValue, String line, int maxLength) {
		if (!line.matches(StringDecoder.decode(""))) {
			return StringDecoder.decode("");
		} else {
			String[] parts = line.split(StringDecoder.decode(""), 2);
			if (parts.length < 2) {
				return defaultValue;
			} else if (maxLength == 0 || parts[1].length() < maxLength) {
				return parts[1];
			} else {
				return parts[1].substring(0, maxLength);
			}
		}
	}

	/**
	 * Writes fourteen fixed lines and returns false on an IOException; loadConfig ignores this
	 * result and reads the file anyway.
	 */
	private static boolean writeDefaultConfig(File file) {
		PrintWriter writer = null;
		FileWriter fileWriter = null;
		try {
			fileWriter = new FileWriter(file);
			writer = new PrintWriter(fileWriter);
			writer.println(StringDecoder.decode(""));
			writer.println(StringDecoder.decode(""));
			writer.println(StringDecoder.decode(""));
			writer.println(StringDecoder.decode(""));
			writer.println(StringDecoder.decode(""));
			writer.println(StringDecoder.decode(""));
			writer.println(StringDecoder.decode(""));
			writer.println(StringDecoder.decode(""));
			writer.println(StringDecoder.decode(""));
			writer.println(StringDecoder.decode(""));
			writer.println(StringDecoder.decode(""));
			writer.println(StringDecoder.decode(""));
			writer.println(StringDecoder.decode(""));
			writer.println(StringDecoder.decode(""));

			writer.flush();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException e) {
				}
			}

			if (writer != null) {
				writer.close();
			}

		}
	}

	/**
	 * The value is read as an integer and any nonzero number means true; a value that will not
	 * parse, such as "yes", leaves result at the default.
	 */
	private static boolean parseBooleanSetting(boolean defaultValue, String line) {
		int result = defaultValue ? 1 : 0;
		if (!line.matches(StringDecoder.decode(""))) {
			return defaultValue;
		} else {
			String[] parts = line.split(StringDecoder.decode(""), 2);
			if (parts.length < 2) {
				return defaultValue;
			} else {
				try {
					result = Integer.parseInt(parts[1]);
				} catch (NumberFormatException e) {
				}

				return result != 0;
			}
		}
	}

	/**
	 * A value that will not parse leaves result at defaultValue, so a bad number never throws out
	 * of config loading.
	 */
	private static int parseIntSetting(int defaultValue, String line) {
		int result = defaultValue;
		if (!line.matches(StringDecoder.decode(""))) {
			return defaultValue;
		} else {
			String[] parts = line.split(StringDecoder.decode(""), 2);
			if (parts.length < 2) {
				return defaultValue;
			} else {
				try {
					result = Integer.parseInt(parts[1]);
				} catch (NumberFormatException e) {
				}

				return result;
			}
		}
	}

	/**
	 * If the file cannot be read it is created and filled with defaults before reading; the method
	 * returns false only when creation fails or an IOException occurs, and main treats false as
	 * fatal. Each matching line reassigns its setting, so a key that appears twice keeps its last
	 * value.
	 */
	private static boolean loadConfig(String[] args) {
		FileReader fileReader = null;
		BufferedReader reader = null;
		try {
			File file = new File(StringDecoder.decode(""));
			if (!file.canRead()) {
				if (!file.createNewFile()) {
					return false;
				}

				writeDefaultConfig(file);
			}

			fileReader = new FileReader(file);
			reader = new BufferedReader(fileReader);

			String line;
			while ((line = reader.readLine()) != null) {
				String trimmedLine = line.trim();
				// Lines that begin with this first prefix are skipped entirely.
				if (!trimmedLine.startsWith(StringDecoder.decode(""))) {
					if (trimmedLine.startsWith(StringDecoder.decode(""))) {
						debugMode = parseBooleanSetting(debugMode, trimmedLine);
					} else if (trimmedLine.startsWith(StringDecoder.decode(""))) {
						skipReset = parseBooleanSetting(skipReset, trimmedLine);
					} else if (trimmedLine.startsWith(StringDecoder.decode(""))) {
						speedThreshold = parseIntSetting(speedThreshold, trimmedLine);
						if (speedThreshold != 0) {
							// A nonzero threshold is clamped into 50..120, so 30 becomes 50 and
							// 200 becomes 120, while 0 leaves the speed check off.
							speedThreshold = Math.min(Math.max(speedThreshold, 50), 120);
						}
					} else if (trimmedLine.startsWith(StringDecoder.decode(""))) {
						asyncMode = parseBooleanSetting(asyncMode, trimmedLine);
					} else if (trimmedLine.startsWith(StringDecoder.decode(""))) {
						bannerText = parseStringSetting(bannerText, trimmedLine, 20);
					} else if (trimmedLine.startsWith(StringDecoder.decode(""))) {
						welcomeText = parseStringSetting(welcomeText, trimmedLine, 0);
					} else if (trimmedLine.startsWith(StringDecoder.decode(""))) {
						roundMillis = parseIntSetting(roundMillis, trimmedLine);
						// The value is given in seconds: 30 becomes 30000 ms, and 0 or 90 fall
						// back to 10 and become 10000 ms.
						if (roundMillis < 1 || roundMillis > 60) {
							roundMillis = 10;
						}

						roundMillis *= 1000;
					} else if (trimmedLine.startsWith(StringDecoder.decode(""))) {
						launchCommand = parseStringSetting(launchCommand, trimmedLine, 0);
					} else if (trimmedLine.startsWith(StringDecoder.decode(""))) {
						guiEnabled = parseBooleanSetting(guiEnabled, trimmedLine);
					} else if (trimmedLine.startsWith(StringDecoder.decode(""))) {
						logPath = parseStringSetting(logPath, trimmedLine, 0);
					} else if (trimmedLine.startsWith(StringDecoder.decode(""))) {
						logEnabled = parseBooleanSetting(logEnabled, trimmedLine);
					} else if (trimmedLine.startsWith(StringDecoder.decode(""))) {
						port = parseIntSetting(port, trimmedLine);
					} else if (trimmedLine.startsWith(StringDecoder.decode(""))) {
						adminName = parseStringSetting(adminName, trimmedLine, 0);
					} else if (trimmedLine.startsWith(StringDecoder.decode(""))) {
						adminPassword = parseStringSetting(adminPassword, trimmedLine, 0);
					}
				}
			}

			if (speedThreshold > 0) {
				// The threshold is appended after the 20-character banner limit was applied, so
				// the banner can end up longer than 20 characters.
				bannerText = bannerText + StringDecoder.decode("") + speedThreshold + StringDecoder.decode("");
			}

			// When no launch command is configured and the named system property exists, the
			// command is built from that property plus each program argument, each joined with a
			// separator.
			if (launchCommand.equals(StringDecoder.decode(""))
					&& System.getProperties().containsKey(StringDecoder.decode(""))) {
				launchCommand = System.getProperty(StringDecoder.decode(""));

				for (String arg : args) {
					launchCommand = launchCommand + StringDecoder.decode("") + arg;
				}
			}

			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
				}
			}

			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}

		}
	}

	@Override
	public synchronized MessageBuffer getStore() {
		return this.store.store;
	}

	@Override
	public LogBuffer getLog() {
		return this.outputBuffer;
	}

	/**
	 * Blocks the calling thread for the server's whole life and always disconnects the session
	 * before it returns, even after an exception.
	 */
	public void runLoop() {
		// wait for the loader thread to reach its final stage
		while (GameClient.stage != 4) {
			// Spins until GameClient.stage equals 4; the preload thread that main starts
			// increments that counter once, after Preloader.load finishes.
			Thread.yield();
		}

		try {
			try {
				Thread.sleep(2000L);
			} catch (InterruptedException e) {
			}

			if (logEnabled) {
				Utils.log(StringDecoder.decode(""));

				try {
					new AuthChallengeHandler(this, logPath, port);
				} catch (IOException e) {
					Utils.log(e.getMessage());
				}
			}

			this.store.startHosting(false, debugMode, bannerText, slots, this, speedThreshold);
			if (!skipReset) {
				this.store.unregisterFromLobby();
			}

			this.game = new TurnManager(this, this.store, false);
			// Stores a fresh random seed for the first game; handleRunningPhase stores a new one
			// before each later game.
			this.game.game.store.putLongDefault(StringDecoder.decode(""), (new Random()).nextLong());
			this.phase = 0;
			this.pendingSetup = true;
			this.stopRequested = false;
			Utils.log(StringDecoder.decode(""));
			// runCommand ignores every command until this flag is set, so the GUI buttons do
			// nothing while setup is still running.
			this.running = true;
			this.store.store.putString(StringDecoder.decode(""), (char) 6 + welcomeText);

			while (!this.stopRequested) {
				this.store.update();

				// drain pending incoming messages
				for (Message msg = this.store.pollMessage(); msg != null; msg = this.store.pollMessage()) {
					;
				}

				String key;
				if (this.phase != 1) {
					// Pending keys are not drained during phase 1, so chat keys build up and are
					// copied into inputBuffer once the phase changes.
					for (key = this.store.store.pollPendingKey(); key != null; key = this.store.store.pollPendingKey()) {
						if (key.startsWith(StringDecoder.decode(""))) {
							this.inputBuffer.add(this.store.store.getString(key));
						}
					}
				}

				switch (this.phase) {
					case 0:
						this.handleLobbyPhase();
						break;
					case 1:
						this.handleCountdownPhase();
						break;
					case 2:
						this.handleRunningPhase();
						break;
					case 3:
						this.handleResultPhase();
				}

				// Refreshes the window at most once per reportInterval (500 ms) and only after
				// addLogLine has marked the output dirty.
				if (guiEnabled && Utils.currentTimeMillis() > this.lastReport + reportInterval) {
					this.lastReport = Utils.currentTimeMillis();
					if (this.outputDirty) {
						this.outputDirty = false;
						// The text is captured on the loop thread, so the Swing task shows a fixed
						// snapshot even if more lines are added meanwhile.
						String text = this.outputBuffer.toString();
						SwingUtilities.invokeLater(() -> {
							this.outputArea.setText(text);
							this.outputArea.setCaretPosition(text.length());
						});
					}
				}

				try {
					// A 10 ms sleep per tick keeps the loop from spinning a CPU core.
					Thread.sleep(10L);
				} catch (InterruptedException e) {
				}
			}
		} catch (BindException e) {
			Utils.log(StringDecoder.decode(""));
		} catch (TimeoutException e) {
			Utils.log(StringDecoder.decode(""));
		} catch (Exception e) {
			Utils.logException(e);
		} finally {
			this.store.disconnect();
			Utils.log(StringDecoder.decode(""));
		}

	}

	/**
	 * Handles phase 3. When allPlayersReady holds, it opens phase 2 with a deadline of roundMillis
	 * from now, announces that length in seconds and, if the threshold is set, checks each
	 * player's rate.
	 */
	private void handleResultPhase() throws TimeoutException {
		if (this.allPlayersReady()) {
			this.deadline = Utils.currentTimeMillis() + (long) roundMillis;
			Utils.log(StringDecoder.decode(""));
			this.store.store.putString(StringDecoder.decode(""),
					StringDecoder.decode("") + roundMillis / 1000 + StringDecoder.decode(""));
			this.phase = 2;
			if (debugMode || asyncMode) {
				Utils.log(StringDecoder.decode(""));
				PayloadSender prov = new PayloadSender(this.store.store);
				Thread t = new Thread(prov);
				// Priority 10 is Thread.MAX_PRIORITY.
				t.setPriority(10);

				t.start();
			}

			if (speedThreshold != 0) {
				int[] players = this.store.store.getIntArray(StringDecoder.decode(""));

				for (int i = 0; i < players.length; ++i) {
					int age = this.store.store.getInt(StringDecoder.decode("") + players[i] + StringDecoder.decode(""));
					int spm = this.store.store.getInt(StringDecoder.decode("") + players[i] + StringDecoder.decode(""));
					// The rate is spm divided by age in minutes, rounded to the nearest whole
					// number: spm 100 at age 120 gives 100 / 2.0 + 0.5 = 50.5, which is 50.
					// Players with an age of 10 or less are never flagged.
					int fspm = (int) ((double) spm / ((double) age / 60.0D) + 0.5D);
					if (fspm > speedThreshold && age > 10) {
						Utils.log(StringDecoder.decode("")
								+ this.store.store.getString(StringDecoder.decode("") + players[i] + StringDecoder.decode(""))
								+ StringDecoder.decode(""));
						String line = StringDecoder.decode("")
								+ this.store.store.getString(StringDecoder.decode("") + players[i] + StringDecoder.decode(""))
								+ StringDecoder.decode("");
						this.store.store.putString(StringDecoder.decode(""), (char) 6 + line);
						// Adds one to a per-player counter for each time the player is flagged.
						this.store.store.putIntDefault(StringDecoder.decode("") + players[i] + StringDecoder.decode(""),
								this.store.store.getInt(StringDecoder.decode("") + players[i] + StringDecoder.decode("")) + 1);
					}
				}
			}
		}

	}

	/**
	 * A config load failure prints two lines and throws before any thread starts; otherwise the
	 * finally block calls System.exit(0), which also ends the Swing and helper threads.
	 */
	public static void main(String[] args) {
		ConsoleServer consolePanel = new ConsoleServer();
		if (!loadConfig(args)) {
			System.out.println(StringDecoder.decode(""));
			System.out.println(StringDecoder.decode(""));
			throw new RuntimeException(StringDecoder.decode(""));
		} else {
			new Thread() {
				@Override
				public void run() {
					Preloader.load();
					GameClient.stage++;
				}
			}.start();
			if (guiEnabled) {
				// The window is built before the log listener is set, so outputArea exists before
				// any log line can mark output dirty.
				consolePanel.createWindow();
			}

			Utils.setLogListener(consolePanel);
			Utils.init(args);
			Utils.log(StringDecoder.decode(""));
			Utils.log(System.getProperty(StringDecoder.decode("")) + StringDecoder.decode("")
					+ System.getProperty(StringDecoder.decode("")));
			Utils.log(System.getProperty(StringDecoder.decode("")) + StringDecoder.decode("")
					+ System.getProperty(StringDecoder.decode("")));
			Utils.log(StringDecoder.decode(""));
			System.setProperty(StringDecoder.decode(""), Utils.getHomeDirectory());
			System.setProperty(StringDecoder.decode(""), StringDecoder.decode(""));

			try {
				Utils.log(StringDecoder.decode(""));
				StringRegistry.populate();
				consolePanel.runLoop();
				Utils.log(StringDecoder.decode(""));
			} catch (Exception e) {
				Utils.logException(e);
			} finally {
				Utils.log(StringDecoder.decode(""));
				Utils.log(StringDecoder.decode(""));
				System.exit(0);
			}

		}
	}

	/**
	 * Handles phase 1. When the game finishes it credits the winner, unless the winner is -1, and
	 * moves to phase 3 with a deadline of retryDelay (5000 ms). Until then it feeds events to the
	 * TurnManager and tells it whether the deadline has passed.
	 */
	private void handleCountdownPhase() throws TimeoutException {
		if (this.game.isFinished()) {
			this.deadline = Utils.currentTimeMillis() + (long) retryDelay;
			int winner = this.store.store.getInt(StringDecoder.decode(""));
			if (winner != -1) {
				int wins = this.store.store.getInt(StringDecoder.decode("") + winner + StringDecoder.decode(""));
				Utils.log(StringDecoder.decode("")
						+ this.store.store.getString(StringDecoder.decode("") + winner + StringDecoder.decode("")));
				this.store.store.putIntDefault(StringDecoder.decode("") + winner + StringDecoder.decode(""), wins + 1);
			}

			this.phase = 3;
		} else {
			this.game.handleEvents(Utils.currentTimeMillis() > this.deadline);
			// notified is cleared in handleLobbyPhase, so saveState runs only once per game, on
			// the first tick after the deadline.
			if (Utils.currentTimeMillis() > this.deadline && !this.notified) {
				this.game.saveState();
				this.notified = true;
			}
		}

	}

	/**
	 * Handles phase 2. Once the deadline passes it prepares a new TurnManager and seed and goes
	 * back to phase 0; on every tick it kicks any player whose two state values are 1 and at least
	 * 2.
	 */
	private void handleRunningPhase() throws TimeoutException {
		if (Utils.currentTimeMillis() - this.deadline > 0L) {
			this.game = new TurnManager(this, this.store, false);
			this.store.store.putLongDefault(StringDecoder.decode(""), (new Random()).nextLong());
			this.phase = 0;
			this.pendingSetup = true;
		}

		int[] players = this.store.store.getIntArray(StringDecoder.decode(""));

		for (int i = 0; i < players.length; ++i) {
			if (this.store.store.getInt(StringDecoder.decode("") + players[i] + StringDecoder.decode("")) == 1
					&& this.store.store.getInt(StringDecoder.decode("") + players[i] + StringDecoder.decode("")) >= 2) {
				Utils.log(StringDecoder.decode("")
						+ this.store.store.getString(StringDecoder.decode("") + players[i] + StringDecoder.decode(""))
						+ StringDecoder.decode(""));
				this.store.kickSlot(players[i], true);
			}
		}

	}

	/**
	 * Handles phase 0. With at least minPlayers slots it starts the game, setting both the stored
	 * start time and the local deadline 4250 ms ahead. Otherwise it posts the announcement once
	 * each time pendingSetup is set.
	 */
	private void handleLobbyPhase() throws TimeoutException {
		if (this.store.store.getIntArray(StringDecoder.decode("")).length >= minPlayers) {
			Utils.log(StringDecoder.decode(""));
			this.store.store.putLongDefault(StringDecoder.decode(""), this.game.game.getGameTime() + 4250L);
			this.game.onStart();
			this.deadline = Utils.currentTimeMillis() + 4250L;
			this.notified = false;
			this.phase = 1;
		} else if (this.pendingSetup) {
			this.store.store.putString(StringDecoder.decode(""), (char) 6 + announcement);
			this.pendingSetup = false;
		}

	}

	private void createWindow() {
		JFrame frame = new JFrame(StringDecoder.decode(""));
		// Close operation 3 is JFrame.EXIT_ON_CLOSE, so closing the window ends the process.
		frame.setDefaultCloseOperation(3);
		frame.setResizable(false);
		// A null layout means every component below is placed by its absolute bounds inside the
		// 500x500 frame.
		frame.getContentPane().setLayout(null);
		frame.setSize(500, 500);
		this.outputArea = new JTextArea();
		this.outputArea.setText(StringDecoder.decode(""));
		this.outputArea.setEditable(false);
		this.outputArea.setAutoscrolls(true);
		this.outputArea.setLineWrap(true);
		JScrollPane scrollPane = new JScrollPane(this.outputArea);
		scrollPane.setBounds(5, 5, 485, 390);
		frame.getContentPane().add(scrollPane);
		JButton startButton = new JButton(StringDecoder.decode(""));
		startButton.setBounds(205, 405, 140, 50);
		startButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				ConsoleServer.this.runCommand(StringDecoder.decode(""));
			}
		});
		frame.getContentPane().add(startButton);
		JButton stopButton = new JButton(StringDecoder.decode(""));
		stopButton.setBounds(350, 405, 140, 50);
		stopButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				ConsoleServer.this.runCommand(StringDecoder.decode(""));
			}
		});
		frame.getContentPane().add(stopButton);
		frame.setVisible(true);
	}

	@Override
	public LogBuffer getChatLog() {
		return this.inputBuffer;
	}

	/**
	 * Sets the volatile dirty flag after adding the line, which the loop reads to decide whether
	 * to repaint.
	 */
	@Override
	public void addLogLine(String line) {
		this.outputBuffer.add(line);
		this.outputDirty = true;
	}

	@Override
	public synchronized boolean isAdmin(String name, String pass) {
		return adminName.equals(name) && adminPassword.equals(pass);
	}

	/**
	 * Synchronized with getStore and isAdmin, and ignored until runLoop sets running. Depending on
	 * the key's prefix it requests a stop, ends the current phase early, sets the round length,
	 * kicks slots whose name equals the value, requests a stop and starts the launch command, or
	 * posts a message.
	 */
	@Override
	public synchronized void runCommand(String key) {
		if (!this.running) {
			return;
		}

		if (key.startsWith(StringDecoder.decode(""))) {
			this.stopRequested = true;
		} else if (key.startsWith(StringDecoder.decode(""))) {
			try {
				if (this.phase == 1) {
					this.game.clearStates();
				} else if (this.phase == 2) {
					// A deadline of 0 makes the next handleRunningPhase tick see it as passed and
					// return to phase 0.
					this.deadline = 0L;
				}
			} catch (TimeoutException e) {
			}
		} else if (key.startsWith(StringDecoder.decode(""))) {
			if (key.length() <= StringDecoder.decode("").length()) {
				return;
			}

			String value = key.substring(StringDecoder.decode("").length());
			int seconds;
			try {
				seconds = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				// A non-numeric value becomes 10 seconds, so the round length is set to 10000 ms.
				seconds = 10;
			}

			// Only 1 to 59 seconds is accepted; 0 or 60 and above leave roundMillis unchanged.
			if (seconds > 0 && seconds < 60) {
				roundMillis = seconds * 1000;
			}
		} else if (key.startsWith(StringDecoder.decode(""))) {
			if (key.length() <= StringDecoder.decode("").length()) {
				return;
			}

			String value = key.substring(StringDecoder.decode("").length());

			try {
				int[] players = this.store.store.getIntArray(StringDecoder.decode(""));

				for (int slot : players) {
					if (this.store.store.getString(StringDecoder.decode("") + slot + StringDecoder.decode(""))
							.equals(value)) {
						this.store.kickSlot(slot, false);
					}
				}
			} catch (TimeoutException e) {
			}
		} else if (key.startsWith(StringDecoder.decode("")) && !launchCommand.equals(StringDecoder.decode(""))) {
			this.stopRequested = true;

			try {
				// Stops this loop and starts the launch command as a separate process; the process
				// exits once main's finally block runs.
				Runtime.getRuntime().exec(launchCommand);
			} catch (Exception e) {
				Utils.logException(e);
			}
		} else if (key.startsWith(StringDecoder.decode(""))) {
			if (key.length() <= StringDecoder.decode("").length()) {
				return;
			}

			String value = key.substring(StringDecoder.decode("").length());

			try {
				this.store.store.putString(StringDecoder.decode(""), (char) 6 + value);
			} catch (TimeoutException e) {
			}
		}

	}
}
