/*
 * Declares the flags, absolute asset paths and spawn values that an implementation exposes to
 * configure development features such as the map editor, texture packing, saving, sound and
 * spawning.
 */
package debug;

public interface IDebugSettings {
    boolean isLoadExternalFile();

    boolean isAllowMapeditor();

    boolean isStartWithMapeditor();

    boolean isEnableScreenshot();

    boolean isEnableDfm();

    boolean isSaveAndRecreateBlocks();

    boolean isOverwriteBlocks();

    boolean isPackTextures();

    boolean isReloadTextures();

    boolean isLoadingScreen();

    boolean isEnableMethodTracing();

    boolean isAutoCreateSectors();

    boolean isRemoveEmptySectors();

    boolean isAllSectorsVisited();

    boolean areSoundsDisabled();

    boolean isMusicDisabled();

    boolean isLoadInitialScriptFromMapeditor();

    boolean isShowFps();

    boolean isManualSpawn();

    boolean isDisableSaving();

    boolean isDisableLoading();

    boolean isHeroInvincible();

    boolean forceMobileControls();

    boolean loadGameDirectly();

    boolean enableAllBeamers();

    boolean isFastForwardingAllowed();

    boolean disableGamepad();

    boolean enableGLProfiler();

    /**
     * Absolute filesystem directories for assets, sectors and blocks.
     */
    String getAbsoluteAssetsPath();
    String getAbsoluteSectorPath();
    String getAbsoluteBlocksPath();

    /**
     * ProductionSettings returns 190, 200, 0 and 0 for these.
     */
    int getSpawnBx();
    int getSpawnBy();
    float getSpawnX();
    float getSpawnY();
}
