final class Progress {
	public static boolean quickRace = true;
	public static int stage = 0;
	public static int substage = 0;
	public static int lapsPerRace = 3;
	
	// Flattens the current stage and substage into a single index.
	public static final int getSlot() {
		if (stage == 0) return 0;
		// Every stage has three slots, so stage 2, substage 1 gives slot 4.
		return (stage - 1) * 3 + substage;
	}
	
	// Returns the current stage.
	public static final int getStage() {
		return stage;
	}
}
