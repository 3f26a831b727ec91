/*
 * Runs play inside one sector. The constructor turns a SpawnData request into a spawn position and
 * builds the hero, wrapped as a wisp or worm if asked, then gives it to Control. It also wires the
 * minimap and pause menu, registers a handler for script objects, picks default music and saves
 * progress. Each update feeds sound and the minimap and, unless paused, advances the game. When a
 * hero callback or a script sets toChange or toRespawn, a half-second black fade runs, then a
 * LoadingScreen builds a fresh IngameScreen from that same spawn data. The gamePaused flag is
 * shared by pauseGame, unpauseGame and the minimap and menu callbacks.
 */
package ingame;

import camera.ICenterOfAttention;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import control.Control;
import control.IControllable;

import curtain.Curtain;

import darkness.Darkness;

import debug.DSM;

import entities.Beamer;
import entities.EntityManager;
import entities.Highlighter;
import entities.Soul;
import entities.Wisp;
import entities.factories.HeroFactory;
import entities.factories.WispFactory;
import entities.factories.WormFactory;
import entities.hero.Hero;
import entities.hero.HeroStateLeaveBeamer;
import entities.spawn.ISectorLeaver;
import entities.spawn.SpawnInfo;
import entities.spawn.SpawnpointManager;
import entities.worm.Worm;

import hud.HUD;

import iap.IAPWrapperGdxPay;

import mapeditor.Mapeditor;

import menu.Background;
import menu.IngameMenu;
import menu.MainmenuScreen;

import minimap.Minimap;
import minimap.TargetBeamerMinimap;
import minimap.ViewMinimap;

import music.DynamicSound;
import music.MusicChoice;
import music.OneShotDynamicSound;
import music.SoundManager;

import persistence.player.SaveManager;

import screens.LoadingScreen;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.BreakpointSO;
import script.objects.BuyIAPSO;
import script.objects.ChangeSectorSO;
import script.objects.ConditionSO;
import script.objects.FFToBreakpointSO;
import script.objects.FinishScriptSO;
import script.objects.PlayMusicSO;
import script.objects.PlaySoundSO;
import script.objects.SaveSO;

import servicelocator.SL;

import utils.DrawUtils;
import utils.IActionResolver;
import utils.InputUtils;
import utils.MySpriteBatch;
import utils.MySpriteCache;
import utils.Screen;
import utils.Timer;

import world.World;
import world.WorldUtils;

public class IngameScreen extends AbstractIngameScreen {

    /**
     * Set by FFToBreakpointSO and cleared by BreakpointSO; while true, update requests a
     * time-scale override of 50 unless the F key override applies.
     */
    protected boolean ffToBreakpoint;
    /**
     * Non-null only while a minimap is open; it is then drawn in place of the controls, gets
     * input, and blocks Control input in fixedDTUpdate.
     */
    private Minimap minimap;
    /**
     * Pending sector change; once set, update fades to black and after the timer loads a new
     * screen for its toSector.
     */
    private SectorChangeSpawnData toChange = null;
    /**
     * Pending respawn in this same sector; while set, the camera is no longer recentred on the
     * controlled entity.
     */
    private SpawnData toRespawn = null;
    /**
     * The subclass decides how extractSpawnInfo finds the spawn point, and as() decides which
     * entity the player controls, Hero unless overridden.
     */
    public static abstract class SpawnData {
        public enum As {
            Hero, Worm, Wisp
        };

        public As as() {
            return As.Hero;
        }
    }
    /**
     * Holds the global position where the hero left the previous sector, copied into its own
     * vector so later changes to the caller's vector have no effect.
     */
    public static class SectorChangeIngameSpawnData extends SectorChangeSpawnData {
        private final Vector2 fromGlobalPos;

        public SectorChangeIngameSpawnData(World.SectorData toSector, Vector2 fromGlobalPos) {
            super(toSector);
            this.fromGlobalPos = new Vector2();
            this.fromGlobalPos.set(fromGlobalPos);
        }
    }
    /**
     * Sector change started by a ChangeSectorSO; the new screen spawns at the target sector's
     * default spawnpoint.
     */
    public static class SectorChangeScriptedSpawnData extends SectorChangeSpawnData {
        public SectorChangeScriptedSpawnData(World.SectorData toSector) {
            super(toSector);
        }
    }
    /**
     * Sector change by beaming; the new screen spawns at the target sector's beamer.
     */
    public static class BeamSpawnData extends SectorChangeSpawnData {
        public BeamSpawnData(World.SectorData toSector) {
            super(toSector);
        }
    }
    /**
     * toSector is read by update as the sector for the next IngameScreen.
     */
    public static abstract class SectorChangeSpawnData extends SpawnData {
        private final World.SectorData toSector;

        public SectorChangeSpawnData(World.SectorData toSector) {
            this.toSector = toSector;
        }
    }
    /**
     * Spawns at the sector's default spawnpoint.
     */
    public static class DefaultSpawnData extends SpawnData {
    }
    /**
     * Spawns at a given local position, as Hero, Worm or Wisp; the only subclass whose as() can
     * differ from Hero.
     */
    public static class PositionSpawnData extends SpawnData {
        private final Vector2 atPos = new Vector2();
        private final As as;

        public PositionSpawnData(Vector2 atPos, As as) {
            this.atPos.set(atPos);
            this.as = as;
        }

        @Override
        public As as() {
            return as;
        }
    }
    /**
     * Respawns at the spawnpoint with this ID, as Hero.
     */
    public static class RespawnData extends SpawnData {
        private final long spawnpointID;

        public RespawnData(long spawnpointID) {
            this.spawnpointID = spawnpointID;
        }
        
    }

    /**
     * True while a minimap or the pause menu is open; update then skips the game step,
     * transitions, music merging and the HUD.
     */
    private boolean gamePaused = false;

    private final HUD hud = new HUD();
    /**
     * Ensures method tracing is started at most once per screen.
     */
    private boolean MTStarted = false;

    /**
     * Both timers last 0.5, the same length as the black fade started alongside them, so the new
     * screen loads once the fade has finished.
     */
    private final Timer toChangeTimer = new Timer(0.5f);
    private final Timer toRespawnTimer = new Timer(0.5f);

    // default music is applied if empty.
    private final MusicChoice currentMC = new MusicChoice();
    /**
     * Filled in the constructor from the map's music or its tileset, then copied into currentMC at
     * the start of every unpaused update.
     */
    private final MusicChoice defaultMC = new MusicChoice();
    /**
     * Its music is set or cleared by PlayMusicSO; when non-null it overrides the controlled
     * entity's music choice.
     */
    private final MusicChoice scriptedMC = new MusicChoice(null);

    /**
     * Set by the menu's exit callback; update then returns a MainmenuScreen, even though the game
     * stays paused.
     */
    private boolean exitGame = false;
    private IngameMenu menu = null;

    /**
     * spawnData must be non-null and one of the subclasses extractSpawnInfo handles. The hero has
     * to exist before a wisp or worm can wrap it, and control has to be set before the camera is
     * centred on the entity.
     */
    public IngameScreen(final IActionResolver ar,
            final World.SectorData sd,
            final SpawnData spawnData,
            final SpriteBatch sb,
            final MySpriteCache sc,
            final boolean loadInitialScript,
            final boolean quickSpawn)
    {
        super(ar, sd, sb, sc);
        assert (spawnData != null);

        SpawnInfo spi = extractSpawnInfo(spawnData);

        // create player and give it to control
        IControllable e = createHero(spi);

        // Records the spawnpoint's SID in the save so this sector and spawnpoint become the saved
        // spawn.
        if (spi.spawnpointSID != null) {
            SaveManager.setSpawn(sd.x, sd.y, spi.spawnpointSID);
        }

        // The hero from createHero is handed to the wisp or worm factory; the returned entity
        // becomes the controlled one, so the cast to Hero always holds here.
        if (spawnData.as() == SpawnData.As.Wisp) {
            WispFactory wf = new WispFactory();
            e = wf.create((Hero)e, new Wisp.WispData(spi.position));
        } else if (spawnData.as() == SpawnData.As.Worm) {
            WormFactory wf = new WormFactory(map);
            e = wf.create((Hero)e, new Worm.WormData(spi.position, 0));
        }

        SL.get(Control.class).setControl(e);
        // The map opens only when no dialog is showing and the sector's y is below 99. Its last
        // argument selects the mobile layout on any non-desktop platform or when the debug flag
        // forces it.
        SL.get(Control.class).setMapCallback(new Control.IMinimapCallback() {

            @Override
            public void onOpen() {
                // dont open if showing dialog 
                if (!hud.isSHowingDialog() && sd.y < 99) {
                    pauseGame();
                    minimap = new ViewMinimap(sd, new Minimap.ICloseCallback() {

                        @Override
                        public void onClose() {
                            unpauseGame();
                            minimap = null;
                        }
                    }, Gdx.app.getType() != Application.ApplicationType.Desktop || DSM.forceMobileControls());
                }
            }
        }, new Control.IPauseMenuCallback() {

            // onResume unpauses and drops the menu. onExit disposes it but leaves the game paused
            // and only raises exitGame, which update checks outside the paused branch.
            @Override
            public void onOpen() {
                pauseGame();
                menu = new IngameMenu(ar, new IngameMenu.ICallback() {
                    @Override
                    public void onResume() {
                        unpauseGame();
                        menu.dispose();
                        menu = null;
                    }
                    @Override
                    public void onExit() {
                        menu.dispose();
                        exitGame = true;
                    }
                });
            }
        });

        // update according camera to position of player
        c.setCenter((ICenterOfAttention)e, true);

        // react to script objects
        SL.get(ScriptManager.class).addScriptable(hud);
        // Handles script objects for this screen and returns null as the hook for every object,
        // including ones it ignores.
        SL.get(ScriptManager.class).addScriptable(new IScriptable() {

            @Override
            public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
                if (so instanceof PlayMusicSO) {
                    final PlayMusicSO pmso = (PlayMusicSO)so;

                    // A null name clears the scripted music, so music falls back to the controlled
                    // entity's choice and the defaults.
                    if (pmso.name != null) {
                        scriptedMC.music = pmso.name;
                    } else {
                        scriptedMC.music = null;
                    }
                } else if (so instanceof PlaySoundSO) {
                    final PlaySoundSO psso = (PlaySoundSO)so;

                    // Without a position the sound plays omnipresent. Otherwise a one-shot dynamic
                    // sound reads the script object's position through the callback.
                    if (psso.position == null) {
                        SoundManager.playOmnipresentSound(psso.name, psso.volume);
                    } else {
                        DynamicSound ds = new OneShotDynamicSound(psso.name, psso.volume, new DynamicSound.IPositionCallback() {

                            @Override
                            public Vector2 getPosition() {
                                return psso.position;
                            }
                        });
                        SoundManager.playDynamicSound(ds);
                    }
                } else if (so instanceof FFToBreakpointSO) {
                    // fast forward style
                    ffToBreakpoint = true;
                } else if (so instanceof BreakpointSO) {
                    // fast forward style
                    ffToBreakpoint = false;
                } else if (so instanceof SaveSO) {
                    SaveManager.save();
                } else if (so instanceof ChangeSectorSO) {
                    ChangeSectorSO csso = (ChangeSectorSO)so;
                    // Only records the target; update performs the fade and load on later frames.
                    toChange = new SectorChangeScriptedSpawnData(World.getSectorData(csso.toX, csso.toY));
                } else if (so instanceof BuyIAPSO) {
                    final BuyIAPSO bso = (BuyIAPSO)so;
                    // The answer starts as Undecided, so a condition on it stays pending until a
                    // purchase callback replies. Non-Android platforms and an unset IAP answer
                    // False at once.
                    bso.setAnswer(ConditionSO.Condition.Undecided);
                    if (Gdx.app.getType() == Application.ApplicationType.Android) {
                        if (ar.getIAP().isSetup()) {
                            ar.getIAP().purchase(bso.identifier, new IAPWrapperGdxPay.IPurchaseResultCB() {

                                @Override
                                public void onError() {
                                    bso.setAnswer(ConditionSO.Condition.False);
                                }

                                @Override
                                public void onComplete() {
                                    bso.setAnswer(ConditionSO.Condition.True);
                                }

                                @Override
                                public void onCancel() {
                                    bso.setAnswer(ConditionSO.Condition.False);
                                }
                            });
                        } else {
                            // iap is not set up, so nothing can be bought
                            bso.setAnswer(ConditionSO.Condition.False);
                        }
                    } else {
                        bso.setAnswer(ConditionSO.Condition.False);
                    }
                } else if (so instanceof FinishScriptSO) {
                    // Marks the named script as finished in the save data.
                    String name = ((FinishScriptSO)so).name;
                    SaveManager.addFinishedScript(name);
                }
                return null;
            }});
        // A map's initial script runs only when it has one and loadInitialScript is true, and then
        // no fade is started here. Otherwise, unless quickSpawn is set, the curtain starts black
        // and fades to invisible over 1.0.
        Highlighter.globalEnabled = true;
        if (!map.initialScript.isEmpty() && loadInitialScript) {
            SL.get(ScriptManager.class).setScript(map.initialScript);
        } else if (!quickSpawn) {
            SL.get(Curtain.class).setColor(Color.BLACK);
            SL.get(Curtain.class).setFade(1.0f, Curtain.FadeType.ToInv);
        }

        // Darkness is only switched on here, never off, for dark maps.
        if (map.dark) {
            SL.get(Darkness.class).enable(true);
        }

        // prefer local music, fallback by tileset
        if (!map.music.isEmpty()) {
            defaultMC.music = map.music;
        } else {
            // Chooses by the tileset of tile [0][0]. Default shares case 0, so any unlisted
            // tileset, for example 1, gets "grass".
            switch (map.tiles[0][0].tileset) {
                default:
                case 0:
                    defaultMC.music = "grass";
                break;
                case 2:
                    defaultMC.music = "clouds";
                break;
                case 3:
                    defaultMC.music = "caves";
                break;
            }
        }
        // Default music is forced at full volume; entity choices can still override each field in
        // update.
        defaultMC.forceMusic = true;
        defaultMC.volume = 1.0f;

        // save progress
        SaveManager.addVisitedSector(sd.x, sd.y);
        // Saves immediately so the visit is kept even if the session ends in this sector.
        SaveManager.save();
    }
    /**
     * Maps each SpawnData subclass to a SpawnpointManager call and returns null for any subclass
     * not listed here.
     */
    private SpawnInfo extractSpawnInfo(final SpawnData spawnData) {
        SpawnInfo spi = null;
        // decide spawn by spawndata
        if (spawnData instanceof DefaultSpawnData) {
            spi = SL.get(SpawnpointManager.class).spawnAtDefault();
        } else if (spawnData instanceof PositionSpawnData) {
            spi = SL.get(SpawnpointManager.class).spawnAt(((PositionSpawnData)spawnData).atPos);
        } else if (spawnData instanceof SectorChangeIngameSpawnData) {
            SectorChangeIngameSpawnData scsd = (SectorChangeIngameSpawnData)spawnData;
            Vector2 fromGlobalPos = scsd.fromGlobalPos;
            // Converts global to local coordinates, using 63 units per sector index. For example,
            // leaving at global (130, 20) into sector x=2, y=0 gives local (4, 20). If no
            // spawnpoint is found nearby, the hero spawns at (1, 1).
            Vector2 localPos = new Vector2(fromGlobalPos.x - sd.x * 63, fromGlobalPos.y - sd.y * 63);
            spi = SL.get(SpawnpointManager.class).spawnAtNearest(localPos);
            if (spi == null) {
                spi = SL.get(SpawnpointManager.class).spawnAt(new Vector2(1, 1));
            }
        } else if (spawnData instanceof SectorChangeScriptedSpawnData) {
            spi = SL.get(SpawnpointManager.class).spawnAtDefault();
        } else if (spawnData instanceof RespawnData) {
            long spawnpointID = ((RespawnData)spawnData).spawnpointID;
            spi = SL.get(SpawnpointManager.class).spawnAt(spawnpointID);
        } else if (spawnData instanceof BeamSpawnData) {
            spi = SL.get(SpawnpointManager.class).spawnAtBeamer();
        }
        return spi;
    }
    /**
     * Builds the hero from the spawn info and save flags, and wires the callbacks for leaving the
     * sector, respawning and choosing a beam target. These callbacks only set toChange, toRespawn
     * or the minimap, which update and draw act on later.
     */
    private IControllable createHero(SpawnInfo spi) {
        HeroFactory hf = new HeroFactory();
        boolean hasSlingshot = SaveManager.isBoomerangFound();
        boolean hasUmbrella = SaveManager.isUmbrellaFound();
        Hero e = hf.create(
                new Hero.HeroData(spi.position, spi.facingRight, hasSlingshot, hasUmbrella, 1L),
                new Hero.IChangeSectorCB() {

                    // The leave position is clamped to 1 … w·63−1 so the global point stays inside
                    // this sector before the direction delta is added. For example, sd.x=2, w=1
                    // and leave x=70 clamp to 62, giving global 188; 188/63 truncates to 2, plus
                    // dx 1 gives sector 3. A missing target sector is first created empty and the
                    // world regenerated, so getSectorData can find it.
                    @Override
                    public void change(ISectorLeaver from) {

                        // clamp the leave position into the current sector
                        float fromGlobalX = sd.x * 63 + Math.max(1.0f, Math.min(sd.w * 63 - 1, from.getLeavePosition().x));
                        float fromGlobalY = sd.y * 63 + Math.max(1.0f, Math.min(sd.h * 63 - 1, from.getLeavePosition().y));

                        int toSX = (int)(fromGlobalX / 63.0f) + from.getSectorDX();
                        int toSY = (int)(fromGlobalY / 63.0f) + from.getSectorDY();
                        if (World.sectorExists(toSX, toSY)) {
                            toChange = new SectorChangeIngameSpawnData(World.getSectorData(toSX, toSY), new Vector2(fromGlobalX, fromGlobalY));
                        } else {
                            WorldUtils.createEmptySector(toSX, toSY, ar);
                            World.generate(ar);
                            toChange = new SectorChangeIngameSpawnData(World.getSectorData(toSX, toSY), new Vector2(fromGlobalX, fromGlobalY));
                        }
                    }
                },
                spi.appearType,
                new Hero.IRespawnCB() {
                    @Override
                    public void respawn() {
                     // Respawns at the last spawnpoint by ID when one exists, otherwise at the
                     // last spawn position as Hero.
                     if (SL.get(SpawnpointManager.class).hasLastSpawnpoint()) {
                         long spawnpointID = SL.get(SpawnpointManager.class).getLastID();
                         toRespawn = new RespawnData(spawnpointID);
                     } else {
                         toRespawn = new PositionSpawnData(SL.get(SpawnpointManager.class).getLastSpawnPosition(), SpawnData.As.Hero);
                     }
                    }
                }, new Hero.IChooseBeamTargetCB() {

                    // Pauses and opens a target minimap. Closing it makes the hero try to leave
                    // the beamer. Choosing a target starts beaming and clears control, so no
                    // entity is controlled until the beamer's callback sets toChange.
                    @Override
                    public void choose(final Hero h, final Beamer beamer) {
                        pauseGame();
                        minimap = new TargetBeamerMinimap(sd, new Minimap.ICloseCallback() {
                            @Override
                            public void onClose() {
                                h.tryToEnterState(new HeroStateLeaveBeamer(h, beamer));
                                unpauseGame();
                                minimap = null;
                            }
                        }, new TargetBeamerMinimap.ITargetBeamerCB() {

                            @Override
                            public void onBeam(final World.SectorData to) {
                                // change the sector once the beamer has beamed
                                beamer.initiateBeaming(new Beamer.OnBeamCB() {

                                    @Override
                                    public void onBeam() {
                                        toChange = new BeamSpawnData(to);
                                    }
                                });
                                SL.get(Control.class).setControl(null);
                                unpauseGame();
                                minimap = null;
                            }
                        }, Gdx.app.getType() != Application.ApplicationType.Desktop || DSM.forceMobileControls());
                    }
                }, sd.x, sd.y);

        // A hero arriving by beamer is given the sector's beamer entity, looked up by its SID.
        if (spi.appearType == Hero.AppearType.Beamer) {
            Beamer beamer = (Beamer) SL.get(EntityManager.class).get(sd.beamer.sid);
            // required for hero.
            e.setArrivingBeamer(beamer);
        }

        // Notifies the spawn info only once the hero exists.
        spi.onSpawn();

        return e;
    }
    /**
     * Pausing stops the time manager and sounds together with the flag, and unpauseGame reverses
     * all three. Calls are not counted, so one unpause ends any number of pauses.
     */
    private void pauseGame() {
        gamePaused = true;
        tm.pause();
        SoundManager.pauseSounds(true);
    }
    private void unpauseGame() {
        gamePaused = false;
        tm.unpause();
        SoundManager.pauseSounds(false);
    }

    /**
     * Drawing goes base, HUD, then minimap or controls, then the menu on top. Controls are hidden
     * during a dialog or while the menu is open, and the minimap gets a size of 20 mm converted to
     * pixels.
     */
    @Override
    protected void drawScreenSpace(final MySpriteBatch sb, float dTime) {
        super.drawScreenSpace(sb, dTime);
        hud.drawScreenSpace(sb, c);

        if (minimap != null) {
            minimap.draw(sb, ar.convertMMtoPixels(20.0f));
        } else if (!hud.isSHowingDialog() && menu == null) {
            SL.get(Control.class).draw(sb, c);
        }

        if (menu != null) {
            menu.draw(sb, dTime);
        }
    }
    @Override
    public void drawWorldSpace(MySpriteBatch sb, MySpriteCache sc, float dTime) {
        super.drawWorldSpace(sb, sc, dTime);
        hud.drawWorldSpace(sb, c);
    }

    /**
     * Runtime exceptions are printed and swallowed so a bad frame does not end the game. Holding S
     * takes a screenshot each frame with a random name suffix while the debug flag allows it.
     */
    @Override
    public void draw(final MySpriteCache sc, final MySpriteBatch sb, float dTime) {
        try {
            super.draw(sc, sb, dTime);

            if (!MTStarted && DSM.isEnableMethodTracing()) {
                ar.startMethodTracing("nubs");
                MTStarted = true;
            }

            if (Gdx.input.isKeyPressed(Keys.S) && DSM.isEnableScreenshot()) {
                DrawUtils.saveScreenshot("screenshot" + Math.random());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
    /**
     * F2 with the map editor allowed returns a LoadingScreen into the Mapeditor, at the camera
     * position scaled by 1/8 and with the current music. Otherwise input goes to the HUD and an
     * open minimap, and any touch stops method tracing.
     */
    @Override
    public Screen input() {
        Screen screen = this;

        super.input();

        if (InputUtils.isKeyReleased(Keys.F2) && DSM.isAllowMapeditor()) {
            screen = new LoadingScreen(this, new LoadingScreen.LoadCallback() {
                @Override
                public Screen load(SpriteBatch sb, MySpriteCache sc) {
                    final Mapeditor screen = new Mapeditor(sd, new Vector2(c.getPosition().x / 8.0f, c.getPosition().y / 8.0f), ar, sb, sc, currentMC);
                    return screen;
                }
            }, ar);
        } else {
            hud.input(ar);

            if (minimap != null) {
                minimap.input(ar);
            }

            if (Gdx.input.isTouched() && DSM.isEnableMethodTracing()) {
                ar.stopMethodTracing();
            }
        }

        return screen;
    }

    /**
     * Control and camera advance by a fixed step of 0.02. Control input is read only while no
     * minimap is open, so the two never handle input together.
     */
    @Override
    protected void fixedDTUpdate(float realDTime) {
        super.fixedDTUpdate(realDTime);
        
        SL.get(Control.class).update(0.02f);
        c.update(realDTime, 0.02f, true);
        
        if (minimap == null) {
            SL.get(Control.class).input(ar);
        }
    }

    /**
     * Only the map reacts to the app pausing; onResume does nothing.
     */
    @Override
    public void onPause() {
        map.onPause();
    }
    @Override
    public void onResume() { }

    /**
     * Forwards the new size to the camera and HUD, and to the minimap and menu only while they
     * exist.
     */
    @Override
    public void resize(final int width, final int height) {
        c.resize(width, height);
        hud.resize(width, height, c);
        if (minimap != null) {
            minimap.resize(width, height);
        }
        if (menu != null) {
            menu.resize(width, height);
        }
    }

    /**
     * The entity is read before the paused check, so sound positions keep updating while paused.
     * Exceptions are printed and the current screen is kept.
     */
    @Override
    public Screen update(final float realDTime) {
        Screen screen = this;
        try {
            IControllable e = SL.get(Control.class).getControlled();
            if (e != null) {
                SoundManager.update(e.getPosition(), realDTime);
            }

            if (minimap != null) {
                minimap.update(realDTime);
            }

            if (!gamePaused) {
                super.update(realDTime);

                // The fade starts only if the timer has not run yet and the curtain is idle.
                // Returning the LoadingScreen skips the rest of this frame's update.
                if (toChange != null) {
                    if (!toChangeTimer.hasStarted() && !SL.get(Curtain.class).isFading()) {
                        SL.get(Curtain.class).setFade(0.5f, Curtain.FadeType.ToBlack);
                    }
                    toChangeTimer.update(realDTime);
                    if (toChangeTimer.isFinished() && toChange != null) {
                        return new LoadingScreen(this,
                                new LoadingScreen.LoadCallback() {

                                    @Override
                                    public Screen load(SpriteBatch sb, MySpriteCache sc) {
                                        // The new screen loads the map's initial script and does
                                        // not quick-spawn; toChange is both its sector source and
                                        // its spawn data.
                                        IngameScreen screen = new IngameScreen(ar,
                                                toChange.toSector,
                                                toChange,
                                                sb,
                                                sc,
                                                true,
                                                /*quickSpawn*/ false);
                                        return screen;
                                    }
                                },
                                ar
                        );
                    }
                }
                // Unlike a sector change, this fade starts whenever the timer has not run, even if
                // the curtain is already fading.
                if (toRespawn != null) {
                    if (!toRespawnTimer.hasStarted()) {
                        SL.get(Curtain.class).setFade(0.5f, Curtain.FadeType.ToBlack);
                    }
                    toRespawnTimer.update(realDTime);
                    if (toRespawnTimer.isFinished()) {
                        return new LoadingScreen(this,
                                new LoadingScreen.LoadCallback() {

                                    @Override
                                    public Screen load(SpriteBatch sb, MySpriteCache sc) {
                                        IngameScreen screen = new IngameScreen(ar,
                                                sd,
                                                toRespawn,
                                                sb,
                                                sc,
                                                true,
                                                /*quickSpawn*/ false);
                                        return screen;
                                    }
                                },
                                ar
                        );
                    }
                }

                // A respawn leaves the camera where it is during the fade.
                if (toRespawn == null) {
                    c.setCenter((ICenterOfAttention)e, false);
                }

                // Fast forward by key wins over script fast forward. A scale of 50 is requested
                // as an override. The entity's time scale below is still set in every case.
                if (Gdx.input.isKeyPressed(Keys.F) && DSM.isFastForwardingAllowed()) {
                    tm.enableTimeScaleOverride(10.0f);
                } else if (ffToBreakpoint) {
                    tm.enableTimeScaleOverride(50.0f);
                } else {
                    tm.disableTimeScaleOverride();
                }

                // code responsible for timedilation.
                if (e instanceof Soul) {
                    // Each controlled kind supplies its own target scale and change speed.
                    // Anything else, including no controlled entity, resets to 1.
                    tm.setTimeScale(((Soul)e).getTimeScale(), ((Soul)e).getTimeScaleSpeed());
                } else if (e instanceof Worm) {
                    tm.setTimeScale(((Worm)e).getTimeScale(), ((Worm)e).getTimeScaleSpeed());
                } else if (e instanceof Wisp) {
                    tm.setTimeScale(((Wisp)e).getTimeScale(), ((Wisp)e).getTimeScaleSpeed());
                } else if (e instanceof Hero) {
                    tm.setTimeScale(((Hero)e).getTimeScale(), ((Hero)e).getTimeScaleSpeed());
                } else {
                    tm.setTimeScale(1.0f, 1.0f);
                }
                // Game time for the HUD is the manager's delta times the scale, for example 0.02
                // at scale 0.5 gives 0.01.
                float ingameDTime = tm.getDeltaTime() * tm.getTimeScale();

                // Music is rebuilt every unpaused frame: the defaults first, then scripted music
                // if set, otherwise each non-null field of the entity's choice. For example, an
                // entity choice with only volume 0.5 keeps the default track at volume 0.5.
                currentMC.copy(defaultMC);

                if (scriptedMC.music != null) {
                    currentMC.music = scriptedMC.music;
                } else {
                    // controlled
                    if (e != null) {
                        ICenterOfAttention coa = (ICenterOfAttention)e;
                        MusicChoice coaMC = coa.getMusicChoice();
                        if (coaMC != null) {
                            if (coaMC.music != null) {
                                currentMC.music = coaMC.music;
                            }

                            if (coaMC.forceMusic != null) {
                                currentMC.forceMusic = coaMC.forceMusic;
                            }

                            if (coaMC.volume != null) {
                                currentMC.volume = coaMC.volume;
                            }
                        }
                    }
                }


                hud.update(realDTime, ingameDTime);
            }

            // Checked outside the paused branch because the menu keeps the game paused when exit
            // is chosen.
            if (exitGame) {
                screen = new MainmenuScreen(ar, new Background(ar));
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return screen;
    }
    @Override
    public void cleanup() {
        super.cleanup();
    }

    /**
     * Returns the live object that update rewrites each unpaused frame, not a snapshot.
     */
    @Override
    public MusicChoice getMusicChoice() {
        return currentMC;
    }

}
