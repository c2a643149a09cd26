package unnamed;

public class KeyWait implements InputFilter {
	public boolean isIgnored(String arg0) {
		return false;
	}

	public boolean isActive() {
		return true;
	}

	public int getTimeout() {
		return 2000;
	}

	public static boolean run(String arg0, boolean arg1, boolean arg2)
			throws TimeoutException {
		return runLoop(arg0, arg1, arg2, null);
	}

	public static boolean runOnce(String arg0, boolean arg1)
			throws TimeoutException {
		return runLoop(arg0, arg1, arg1, null);
	}

	public boolean isAccepted(int arg0) {
		return true;
	}

	public static boolean runWithCallback(String arg0, boolean arg1,
			GameTicker arg2) throws TimeoutException {
		return runLoop(arg0, arg1, arg1, arg2);
	}

	public static boolean runLoop(String arg0, boolean arg1, boolean arg2,
			GameTicker arg3)
			throws TimeoutException {
		KeyWait filter = new KeyWait();
		InputPoller.register(filter);
		if (arg3 != null) {
			arg3.start();
		}
		Textures.blinking = true;
		Textures.highlightFirst = arg1;
		Textures.showMenuAndRun(arg0, arg3);
		try {
			do {
				while (true) {
					int key;
					if ((key = InputPoller.nextEvent(filter)) != -1) {
						if ((InputPoller.isUpKey(key))
								|| (InputPoller.isDownArrow(key))) {
							MusicManager.playSound(7);
							arg1 = !arg1;
							Textures.highlightFirst = arg1;
						}
						if (InputPoller.isEnterOrReturn(key)) {
							MusicManager.playSound(8);
							return arg1;
						}
						if (InputPoller.isLeftKey(key)) {
							MusicManager.playSound(11);
							arg1 = arg2;
							return arg1;
						}
					}
					if (arg3 != null) {
						break;
					}
					Textures.tick();
				}
			} while (arg3.tick());
			arg1 = arg2;
			return arg1;
		} finally {
			if (arg3 != null) {
				arg3.stop();
			}
			Textures.runFadeCycle(arg3);
			Textures.blinking = false;
			InputPoller.unregister(filter);
		}
	}
}
