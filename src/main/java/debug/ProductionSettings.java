/*
 * Supplies a fixed configuration in which every boolean getter returns false except
 * isLoadingScreen. The earlier getters read private final fields and the later ones return
 * literals. The sub-directory paths are built from the assets path when the object is constructed.
 */
package debug;

public class ProductionSettings implements IDebugSettings {
    /**
     * Base directory; the sector, blocks, script, animation and particle paths below each append a
     * sub-folder to it.
     */
    private final String ABSOLUTE_ASSETS_PATH = "/Users/exampleuser/Projects/NubsAdventure/android/assets/";
    /**
     * Paths are built by plain concatenation, so the base must end in a slash for the assets path
     * plus "sectors/" to form a valid directory.
     */
    private final String ABSOLUTE_SECTOR_PATH = getAbsoluteAssetsPath() + "sectors/";
    private final String ABSOLUTE_BLOCKS_PATH = getAbsoluteAssetsPath() + "blocks/";
    /**
     * The script, animation and particle paths are built the same way but are not exposed through
     * IDebugSettings.
     */
    private final String ABSOLUTE_SCRIPT_PATH = getAbsoluteAssetsPath() + "scripts/";
    private final String ABSOLUTE_ANIMATION_PATH = getAbsoluteAssetsPath() + "animations/";
    private final String ABSOLUTE_PARTICLE_PATH = getAbsoluteAssetsPath() + "particles/";
    /**
     * A standalone absolute path that is not derived from the assets base.
     */
    private final String ABSOLUTE_UNPACKED_PATH = "/Users/exampleuser/Projects/Nubs/Material/unpacked/";
    private final int DESKTOP_RES_X = 1024;
    private final int DESKTOP_RES_Y = 768;
    private final boolean LOAD_EXTERNAL_FILE = false;
    private final boolean ALLOW_MAPEDITOR = false;
    private final boolean START_WITH_MAPEDITOR = false;
    private final boolean ENABLE_SCREENSHOT = false;
    private final boolean ENABLE_DFM = false;
    private final boolean SAVE_AND_RECREATE_BLOCKS = false;
    private final boolean OVERWRITE_BLOCKS = false;
    private final boolean PACK_TEXTURES = false;
    private final boolean RELOAD_TEXTURES = false;
    /**
     * The only true flag, returned by isLoadingScreen.
     */
    private final boolean LOADING_SCREEN = true;
    private final boolean ENABLE_METHOD_TRACING = false;
    private final boolean AUTO_CREATE_SECTORS = false;
    /**
     * Returned unchanged by getSpawnBx, getSpawnBy, getSpawnX and getSpawnY.
     */
    private final int SPAWN_BX = 190;
    private final int SPAWN_BY = 200;
    private final float SPAWN_X = 0;
    private final float SPAWN_Y = 0;
    private final boolean REMOVE_EMPTY_SECTORS = false;
    private final boolean ALL_SECTORS_VISITED = false;
    private final boolean LOAD_INITIAL_SCRIPT_FROM_MAPEDITOR = false;
    /**
     * A single flag serves both areSoundsDisabled and isMusicDisabled, so sound and music cannot
     * be toggled separately here.
     */
    private final boolean MUTE = false;
    private final boolean SHOW_FPS = false;
    private final boolean MANUAL_SPAWN = false;
    private final boolean DISABLE_SAVING = false;

    @Override
    public boolean isLoadExternalFile() {
        // Every getter is a plain read with no computation, so the values stay the same for the
        // object's lifetime.
        return LOAD_EXTERNAL_FILE;
    }

    @Override
    public boolean isAllowMapeditor() {
        return ALLOW_MAPEDITOR;
    }

    @Override
    public boolean isStartWithMapeditor() {
        return START_WITH_MAPEDITOR;
    }

    @Override
    public boolean isEnableScreenshot() {
        return ENABLE_SCREENSHOT;
    }

    @Override
    public boolean isEnableDfm() {
        return ENABLE_DFM;
    }

    @Override
    public String getAbsoluteAssetsPath() {
        return ABSOLUTE_ASSETS_PATH;
    }

    /**
     * Built once at construction from the assets path.
     */
    @Override
    public String getAbsoluteSectorPath() {
        return ABSOLUTE_SECTOR_PATH;
    }

    @Override
    public String getAbsoluteBlocksPath() {
        return ABSOLUTE_BLOCKS_PATH;
    }

    @Override
    public boolean isSaveAndRecreateBlocks() {
        return SAVE_AND_RECREATE_BLOCKS;
    }

    @Override
    public boolean isOverwriteBlocks() {
        return OVERWRITE_BLOCKS;
    }

    @Override
    public boolean isPackTextures() {
        return PACK_TEXTURES;
    }

    @Override
    public boolean isLoadingScreen() {
        return LOADING_SCREEN;
    }

    @Override
    public boolean isReloadTextures() {
        return RELOAD_TEXTURES;
    }

    @Override
    public boolean isEnableMethodTracing() {
        return ENABLE_METHOD_TRACING;
    }

    @Override
    public int getSpawnBx() {
        return SPAWN_BX;
    }

    @Override
    public int getSpawnBy() {
        return SPAWN_BY;
    }

    @Override
    public float getSpawnX() {
        return SPAWN_X;
    }

    @Override
    public float getSpawnY() {
        return SPAWN_Y;
    }

    @Override
    public boolean isAutoCreateSectors() {
        return AUTO_CREATE_SECTORS;
    }

    @Override
    public boolean isRemoveEmptySectors() {
        return REMOVE_EMPTY_SECTORS;
    }

    @Override
    public boolean isAllSectorsVisited() {
        return ALL_SECTORS_VISITED;
    }

    @Override
    public boolean areSoundsDisabled() {
        return MUTE;
    }

    @Override
    public boolean isMusicDisabled() {
        return MUTE;
    }

    @Override
    public boolean isLoadInitialScriptFromMapeditor() {
        return LOAD_INITIAL_SCRIPT_FROM_MAPEDITOR;
    }

    @Override
    public boolean isShowFps() {
        return SHOW_FPS;
    }

    @Override
    public boolean isManualSpawn() {
        return MANUAL_SPAWN;
    }

    @Override
    public boolean isDisableSaving() {
        return DISABLE_SAVING;
    }

    /**
     * From here on the getters return literals instead of fields, so changing these settings means
     * editing the method bodies.
     */
    @Override
    public boolean isDisableLoading() {
        return false;
    }

    @Override
    public boolean isHeroInvincible() {
        return false;
    }

    @Override
    public boolean forceMobileControls() {
        return false;
    }

    @Override
    public boolean loadGameDirectly() {
        return false;
    }

    @Override
    public boolean enableAllBeamers() {
        return false;
    }

    @Override
    public boolean isFastForwardingAllowed() {
        return false;
    }

    @Override
    public boolean disableGamepad() {
        return false;
    }

    @Override
    public boolean enableGLProfiler() {
        return false;
    }
}
