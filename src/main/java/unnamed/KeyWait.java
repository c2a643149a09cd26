/*
 * Runs a blocking two-option prompt driven by keyboard events. For the prompt's duration, a fresh
 * KeyWait is registered with InputPoller as an always-active filter. It accepts every key at
 * priority 2000 and is unregistered on every exit. An optional GameTicker can limit how long the
 * wait lasts.
 */
package unnamed;

public class KeyWait implements InputFilter {
	public boolean isIgnored(String text) {
		return false;
	}

	public boolean isActive() {
		return true;
	}

	public int getPriority() {
		return 2000;
	}

	/**
	 * answer is the option highlighted first, and defaultAnswer is what Escape returns.
	 */
	public static boolean run(String prompt, boolean answer, boolean defaultAnswer)
			throws TimeoutException {
		return runLoop(prompt, answer, defaultAnswer, null);
	}

	public static boolean runOnce(String prompt, boolean answer)
			throws TimeoutException {
		return runLoop(prompt, answer, answer, null);
	}

	public boolean isAccepted(int keyCode) {
		return true;
	}

	public static boolean runWithCallback(String prompt, boolean answer,
			GameTicker ticker) throws TimeoutException {
		return runLoop(prompt, answer, answer, ticker);
	}

	public static boolean runLoop(String prompt, boolean answer, boolean defaultAnswer,
			GameTicker ticker)
			throws TimeoutException {
		KeyWait filter = new KeyWait();
		InputPoller.register(filter);
		if (ticker != null) {
			ticker.start();
		}
		Textures.blinking = true;
		Textures.highlightFirst = answer;
		Textures.showMenuAndRun(prompt, ticker);
		try {
			// Without a ticker, the inner loop never breaks, so only Enter or Escape ends the
			// wait. With a ticker, each pass handles at most one event, and ticker.tick() decides
			// whether to go on.
			do {
				while (true) {
					int key;
					if ((key = InputPoller.nextEvent(filter)) != -1) {
						if ((InputPoller.isLeftArrow(key))
								|| (InputPoller.isRightArrow(key))) {
							MusicManager.playSound(7);
							answer = !answer;
							Textures.highlightFirst = answer;
						}
						if (InputPoller.isEnterOrReturn(key)) {
							MusicManager.playSound(8);
							return answer;
						}
						if (InputPoller.isEscapeKey(key)) {
							MusicManager.playSound(11);
							answer = defaultAnswer;
							return answer;
						}
					}
					if (ticker != null) {
						break;
					}
					Textures.tick();
				}
			} while (ticker.tick());
			// The ticker stopped before a choice was made, so the default is returned.
			answer = defaultAnswer;
			return answer;
		} finally {
			if (ticker != null) {
				ticker.stop();
			}
			Textures.runFadeCycle(ticker);
			Textures.blinking = false;
			InputPoller.unregister(filter);
		}
	}
}
