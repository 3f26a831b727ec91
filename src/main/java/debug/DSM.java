/*
 * Static facade that answers every debug query by delegating to one IDebugSettings instance, so
 * callers anywhere can read flags, paths and spawn values without holding a reference. No method
 * adds logic of its own: each returns exactly what the held settings object returns. There are no
 * setters, so an answer changes only if that object's own answer changes.
 */
package debug;

/**
 * Debug settings manager: static access to the active IDebugSettings.
 */
public final class DSM {
	/**
	 * Chosen once when the class is initialized and never reassigned, so every caller in the
	 * process sees the same settings object. Switching to another IDebugSettings implementation
	 * means changing this initializer.
	 */
	private static final IDebugSettings settings = new ProductionSettings();

	/**
	 * Like every query below, this is a direct pass-through evaluated on each call, so nothing is
	 * cached in this class.
	 */
	public static boolean isLoadExternalFile() {
		return settings.isLoadExternalFile();
	}

	public static boolean isAllowMapeditor() {
		return settings.isAllowMapeditor();
	}

	public static boolean isStartWithMapeditor() {
		return settings.isStartWithMapeditor();
	}

	public static boolean isEnableScreenshot() {
		return settings.isEnableScreenshot();
	}

	public static boolean isEnableDfm() {
		return settings.isEnableDfm();
	}

	public static boolean isSaveAndRecreateBlocks() {
		return settings.isSaveAndRecreateBlocks();
	}

	public static boolean isOverwriteBlocks() {
		return settings.isOverwriteBlocks();
	}

	public static boolean isPackTextures() {
		return settings.isPackTextures();
	}

	public static boolean isReloadTextures() {
		return settings.isReloadTextures();
	}

	public static boolean isLoadingScreen() {
		return settings.isLoadingScreen();
	}

	public static boolean isEnableMethodTracing() {
		return settings.isEnableMethodTracing();
	}

	public static boolean isAutoCreateSectors() {
		return settings.isAutoCreateSectors();
	}

	public static boolean isRemoveEmptySectors() {
		return settings.isRemoveEmptySectors();
	}

	public static boolean isAllSectorsVisited() {
		return settings.isAllSectorsVisited();
	}

	public static boolean areSoundsDisabled() {
		return settings.areSoundsDisabled();
	}

	public static boolean isMusicDisabled() {
		return settings.isMusicDisabled();
	}

	public static boolean isLoadInitialScriptFromMapeditor() {
		return settings.isLoadInitialScriptFromMapeditor();
	}

	public static boolean isShowFps() {
		return settings.isShowFps();
	}

	public static boolean isManualSpawn() {
		return settings.isManualSpawn();
	}

	public static boolean isDisableSaving() {
		return settings.isDisableSaving();
	}

	public static boolean isDisableLoading() {
		return settings.isDisableLoading();
	}

	public static boolean isHeroInvincible() {
		return settings.isHeroInvincible();
	}

	public static boolean forceMobileControls() {
		return settings.forceMobileControls();
	}

	public static boolean loadGameDirectly() {
		return settings.loadGameDirectly();
	}

	public static boolean enableAllBeamers() {
		return settings.enableAllBeamers();
	}

	public static boolean isFastForwardingAllowed() {
		return settings.isFastForwardingAllowed();
	}

	public static boolean disableGamepad() {
		return settings.disableGamepad();
	}

	public static boolean enableGLProfiler() {
		return settings.enableGLProfiler();
	}

	/**
	 * The three path getters pass the settings object's strings through unchanged, so a null or
	 * empty value reaches the caller as it is.
	 */
	public static String getAbsoluteAssetsPath() {
		return settings.getAbsoluteAssetsPath();
	}

	public static String getAbsoluteSectorPath() {
		return settings.getAbsoluteSectorPath();
	}

	public static String getAbsoluteBlocksPath() {
		return settings.getAbsoluteBlocksPath();
	}

	/**
	 * Spawn values come as integer Bx/By and float X/Y. Each is forwarded by its own call, with no
	 * combining or conversion here.
	 */
	public static int getSpawnBx() {
		return settings.getSpawnBx();
	}

	public static int getSpawnBy() {
		return settings.getSpawnBy();
	}

	public static float getSpawnX() {
		return settings.getSpawnX();
	}

	public static float getSpawnY() {
		return settings.getSpawnY();
	}
}
