/*
 * Runs an in-game map editor for one world sector. Gameplay stays frozen, and each frame input is
 * sent either to an open minimap or to the active editing mode. setup() must run first: it
 * registers the modes under their keys and installs a key buffer that collects typed letters, so
 * the shortest matching mode name becomes active. Keyboard chords resize or shift the sector, pan
 * the camera and save. Moving to another sector, or picking one on the minimap, stores a
 * LoadingScreen in changeTo, and input() returns it so the screen changes.
 */
package mapeditor;

import I18n.I18nManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import debug.DSM;

import entities.EntityManager;
import entities.factories.WispFactory;
import entities.factories.WispNestFactory;
import entities.factories.WormFactory;
import entities.factories.WormHoleFactory;

import ingame.AbstractIngameScreen;

import java.util.HashMap;
import java.util.Map;

import mapeditor.modes.AnimatedEntityMode;
import mapeditor.modes.AppleCannonMode;
import mapeditor.modes.AreaTriggerMode;
import mapeditor.modes.AttractorMode;
import mapeditor.modes.AutoDecoMode;
import mapeditor.modes.BackdropMode;
import mapeditor.modes.BeamerMode;
import mapeditor.modes.BillyMode;
import mapeditor.modes.BobMode;
import mapeditor.modes.BoulderMode;
import mapeditor.modes.CheckpointMode;
import mapeditor.modes.CircusDirectorMode;
import mapeditor.modes.CloudStripMode;
import mapeditor.modes.CoffeeMachineMode;
import mapeditor.modes.ConnectionMode;
import mapeditor.modes.DecoMode;
import mapeditor.modes.DiamondMode;
import mapeditor.modes.DrawbridgeMode;
import mapeditor.modes.DumberMode;
import mapeditor.modes.DummyMode;
import mapeditor.modes.DummyShieldMode;
import mapeditor.modes.FallingStoneMode;
import mapeditor.modes.FourthWallMode;
import mapeditor.modes.GroundMode;
import mapeditor.modes.GuntherMode;
import mapeditor.modes.HandElevatorMode;
import mapeditor.modes.HankMode;
import mapeditor.modes.KeyGateMode;
import mapeditor.modes.KeyMode;
import mapeditor.modes.LavaMode;
import mapeditor.modes.LeverMode;
import mapeditor.modes.LocationMode;
import mapeditor.modes.LockedDoorMode;
import mapeditor.modes.ManualGateMode;
import mapeditor.modes.MapeditorMode;
import mapeditor.modes.MineMode;
import mapeditor.modes.MockingBirdMode;
import mapeditor.modes.MoveMode;
import mapeditor.modes.MovingCloudMode;
import mapeditor.modes.MovingPlatformMode;
import mapeditor.modes.PipeMode;
import mapeditor.modes.PoisonSpiderMode;
import mapeditor.modes.PositionMode;
import mapeditor.modes.PressurePlateMode;
import mapeditor.modes.ProgrammerMode;
import mapeditor.modes.PullSwitchMode;
import mapeditor.modes.PusherMode;
import mapeditor.modes.RemoveMode;
import mapeditor.modes.RiddleMode;
import mapeditor.modes.RopeMode;
import mapeditor.modes.ScriptTriggerMode;
import mapeditor.modes.SectorChangerMode;
import mapeditor.modes.SectorEntranceMode;
import mapeditor.modes.SectorLeaverMode;
import mapeditor.modes.ShardMode;
import mapeditor.modes.ShardStandMode;
import mapeditor.modes.SignGateMode;
import mapeditor.modes.SignMode;
import mapeditor.modes.SkyElevatorMode;
import mapeditor.modes.SliverGateMode;
import mapeditor.modes.SliverMode;
import mapeditor.modes.SparrowMode;
import mapeditor.modes.SpawnMode;
import mapeditor.modes.SpawnpointMode;
import mapeditor.modes.SpikerMode;
import mapeditor.modes.SpikesMode;
import mapeditor.modes.StomperMode;
import mapeditor.modes.StoneMode;
import mapeditor.modes.TilesetMode;
import mapeditor.modes.TorchMode;
import mapeditor.modes.TransportBoxMode;
import mapeditor.modes.TrapDoorMode;
import mapeditor.modes.VariationMode;
import mapeditor.modes.VisualConnectorMode;
import mapeditor.modes.WaspMode;
import mapeditor.modes.WaterMode;
import mapeditor.modes.WindMode;
import mapeditor.modes.WispMode;
import mapeditor.modes.WispNestMode;
import mapeditor.modes.WormHoleMode;
import mapeditor.modes.WormMode;

import minimap.InstantTravelMinimap;
import minimap.Minimap;

import music.MusicChoice;
import music.SoundManager;

import persistence.player.SaveManager;
import persistence.sectors.BGSerializer;
import persistence.sectors.CameraSerializer;
import persistence.sectors.EntitySerializer;
import persistence.sectors.MapSerializer;
import persistence.sectors.SectorSerializer;

import screens.LoadingScreen;

import script.ScriptManager;

import servicelocator.SL;

import utils.IActionResolver;
import utils.InputUtils;
import utils.MySpriteBatch;
import utils.MySpriteCache;
import utils.Screen;
import utils.ShapeDrawer;
import utils.Timer;

import world.World;
import world.WorldUtils;

public class Mapeditor extends AbstractIngameScreen {
    /**
     * Created lazily on the first screen-space draw while no minimap is open, then reused.
     */
    private BitmapFont font;

    /**
     * Modes keyed by their own getKey(); a later mode with the same key replaces the earlier one.
     */
    private final Map<String, MapeditorMode> modes = new HashMap<>();

    private MapeditorMode activeMode = null;

    /**
     * While non-null, this minimap takes over all editor input and screen-space drawing; its close
     * callback sets it back to null.
     */
    private Minimap minimap = null;

    /**
     * Copied from the constructor argument, so later changes to the caller's vector do not move
     * the start.
     */
    private final Vector2 startPosition = new Vector2();

    private final KeyBuffer keyBuffer = new KeyBuffer();

    /**
     * Set while the left button is held, so that its release one frame later can be treated as a
     * click.
     */
    private boolean mPressed = false;

    /**
     * Same press-then-release tracking as mPressed, for the right button.
     */
    private boolean mPressedRight = false;

    /**
     * Next screen queued by a minimap pick or a sector jump; input() returns it at the end of the
     * frame.
     */
    private Screen changeTo = null;

    private final MusicChoice mc;

    public Mapeditor(World.SectorData sd, final Vector2 position, IActionResolver ar, SpriteBatch sb, MySpriteCache sc, MusicChoice mc) {
        super(ar, sd, sb, sc);
        // set() copies the values into the field's own vector rather than keeping a reference to
        // position.
        this.startPosition.set(position);
        this.mc = mc;
    }

    /**
     * Registers a mode under its key, replacing any mode already stored under the same key.
     */
    private void add(MapeditorMode m) {
        modes.put(m.getKey(), m);
    }

    @Override
    public void setup() {
        super.setup();
        // Installs the KeyBuffer as input processor so typed letters reach the mode-name buffer;
        // cleanup() removes it again.
        keyBuffer.setup();
        // Clears sound, script, save and I18n caches so the editor works from freshly reloaded
        // data.
        SoundManager.clearSoundCache();
        SL.get(ScriptManager.class).reload();
        SaveManager.reload();
        I18nManager.clear();

        c.setCenter(startPosition.x, startPosition.y, true);

        add(new GroundMode(map));
        // Spawn, worm and wisp modes get callbacks that run this screen's private save(), so they
        // can write the whole sector.
        add(new SpawnMode(ar, sd, map, new SpawnMode.ISaveCallback(){
            @Override
            public void save() {
                Mapeditor.this.save();
            }
        }, this));
        add(new WormMode(ar, sd, map, new WormMode.ISaveCallback(){
            @Override
            public void save() {
                Mapeditor.this.save();
            }
        }, this));
        add(new WispMode(ar, sd, new WispMode.ISaveCallback(){
            @Override
            public void save() {
                Mapeditor.this.save();
            }
        }, this));
        add(new DecoMode(map));
        add(new StoneMode(map));
        add(new BackdropMode(map));
        add(new WormHoleMode(new WormHoleFactory(new WormFactory(map))));
        add(new WispNestMode(new WispNestFactory(new WispFactory())));
        add(new TilesetMode(map));
        add(new VariationMode(map));
        add(new MoveMode(map));
        add(new MovingCloudMode());
        add(new CloudStripMode(bgm, map));
        add(new AutoDecoMode(map));
        add(new LocationMode());
        add(new TransportBoxMode());
        add(new RemoveMode());
        add(new PressurePlateMode());
        add(new MineMode());
        add(new LockedDoorMode());
        add(new AreaTriggerMode());
        add(new ScriptTriggerMode());
        add(new MovingPlatformMode());
        add(new ConnectionMode());
        add(new AttractorMode());
        add(new AnimatedEntityMode());
        add(new SpawnpointMode());
        add(new SectorChangerMode());
        add(new HandElevatorMode());
        add(new CheckpointMode());
        add(new FallingStoneMode());
        add(new ManualGateMode());
        add(new DummyMode());
        add(new DumberMode());
        add(new LeverMode());
        add(new WaterMode());
        add(new DiamondMode());
        add(new BoulderMode());
        add(new RopeMode());
        add(new SpikesMode());
        add(new PusherMode());
        add(new TorchMode());
        add(new SpikerMode());
        add(new BeamerMode());
        add(new PipeMode());
        add(new SectorLeaverMode());
        add(new SectorEntranceMode());
        add(new SkyElevatorMode());
        add(new KeyMode());
        add(new SignGateMode());
        add(new PositionMode());
        add(new RiddleMode());
        add(new SignMode());
        add(new KeyGateMode());
        add(new WaspMode());
        add(new TrapDoorMode());
        add(new StomperMode());
        add(new LavaMode());
        add(new SliverGateMode());
        add(new SliverMode());
        add(new VisualConnectorMode());
        add(new DrawbridgeMode());
        add(new AppleCannonMode());
        add(new CircusDirectorMode());
        add(new WindMode());
        add(new PoisonSpiderMode());
        add(new MockingBirdMode());
        add(new HankMode());
        add(new BillyMode());
        add(new GuntherMode());
        add(new BobMode());
        add(new FourthWallMode());
        add(new DummyShieldMode());
        add(new ShardMode());
        add(new ShardStandMode());
        add(new SparrowMode());
        add(new PullSwitchMode());
        add(new ProgrammerMode());
        add(new CoffeeMachineMode());
        // Starts in the mode keyed "GroundMode". If no mode has that key, get returns null, and
        // setActiveMode accepts null, which leaves no mode active.
        setActiveMode(modes.get("GroundMode"));
    }

    @Override
    public void cleanup() {
        super.cleanup();
        keyBuffer.tearDown();
    }

    @Override
	public Screen update(final float dTime) {
		// Passing zero time to the screen and to the entity manager keeps everything in the world
		// still, while the camera below still gets the real frame time.
		super.update(0.0f);	//gameplay is frozen while editing
		SL.get(EntityManager.class).update(0.0f);

		c.update(dTime, dTime, false);

		if (activeMode != null)
            activeMode.update(dTime, c);

		// Moves the buffer's clear timer forward so a pause in typing empties the typed prefix.
		keyBuffer.update(dTime);

		return this;
	}

    @Override
    protected void drawWorldSpace(final MySpriteBatch sb, MySpriteCache sc, final float dTime) {
        // Draws the sector first so the boundary lines and the mode's own overlay appear on top of
        // it.
        super.drawWorldSpace(sb, sc, dTime);

        //draw the sector boundaries
        ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.GREEN);
        // Green rectangle around the whole sector, from the origin to its pixel width and height.
        ShapeDrawer.box(0, 0, 0, map.getPixelWidth(), map.getPixelHeight(), 0);
        ShapeDrawer.end(sb);

        //draw the blocks boundaries
        ShapeDrawer.begin(c.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.BLUE);
        // Interior lines every 63*8 = 504 pixels. The loop starts at 1 because the outer edges are
        // already drawn by the green box; a sector 3 blocks wide gets lines at x = 504 and x =
        // 1008.
        for (int i = 1; i < map.getBlockWidth(); i++)
            ShapeDrawer.line(i*63*8, 0, i*63*8, map.getPixelHeight());
        for (int i = 1; i < map.getBlockHeight(); i++)
            ShapeDrawer.line(0, i*63*8, map.getPixelWidth(), i*63*8);
        ShapeDrawer.end(sb);

        if (activeMode != null)
            activeMode.drawWorldSpace(sb, c);
    }

    @Override
    protected void drawScreenSpace(MySpriteBatch sb, float dTime) {
        super.drawScreenSpace(sb, dTime);

        // The mode overlay and the text only show while no minimap is open; otherwise the minimap
        // fills screen space.
        if (minimap == null) {
            if (activeMode != null)
                activeMode.drawScreenSpace(sb, c);

            if (font == null)
                font = new BitmapFont();

            String curKey = keyBuffer.getCurrent();
            // The screen-space origin is the screen centre, so -width/2 + 10 is 10 pixels in from
            // the left edge; on a 1280-pixel-wide screen, x is -630.
            if (!curKey.isEmpty())
                font.draw(sb, curKey, -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 10);

            float textX = 500, textY = 20;
            font.draw(sb, "filename: " + sd.getFoldername(), -Gdx.graphics.getWidth() / 2 + 10 + textX, Gdx.graphics.getHeight() / 2 - 10 - textY);
            textY += 20;

            font.draw(sb, "actual size (in Blocks): " + map.getBlockWidth() + " x " + map.getBlockHeight(), -Gdx.graphics.getWidth() / 2 + 10 + textX, Gdx.graphics.getHeight() / 2 - 10 - textY);
        } else
            minimap.draw(sb, ar.convertMMtoPixels(20));
    }

    /**
     * Writes the map, the extracted entity data, the camera's permanent attractors and pushers,
     * and the background into the sector's folder; SectorSerializer wraps all four and serializes
     * them together.
     */
    private void save() {
        MapSerializer ms = new MapSerializer(sd.getFoldername(), map, ar.createXMLWriter());
        EntitySerializer es = new EntitySerializer(sd.getFoldername(), SL.get(EntityManager.class).extractData());
        CameraSerializer cs = new CameraSerializer(sd.getFoldername(), c.getPermanentAttractors(), c.getPushers_());
        BGSerializer bs = new BGSerializer(sd.getFoldername(), bgm.getBG());
        SectorSerializer ls = new SectorSerializer(es, ms, cs, bs);
        ls.serialize();
    }

    @Override
    public Screen input() {
        // The whole frame's input handling is guarded: a RuntimeException is printed and the
        // editor stays on this screen instead of crashing.
        try {
            super.input();

            // Keeps the mouse cursor free each frame so the editor can point and click.
            Gdx.input.setCursorCatched(false);

            // An open minimap takes all input; mode, mouse and key handling below are skipped
            // until it closes.
            if (minimap != null) {
                minimap.input(ar);
            } else {
                if (InputUtils.isKeyReleased(Keys.TAB)) {
                    // The last constructor argument turns on touch-style controls on non-desktop
                    // platforms, or when the debug setting forces mobile controls.
                    minimap = new InstantTravelMinimap(sd, new Minimap.ICloseCallback() {
                        @Override
                        public void onClose() {
                            minimap = null;
                        }
                    }, new InstantTravelMinimap.IClickSectorCallback() {
                        @Override
                        public void onClick(final World.SectorData sd) {
                            // Picking a sector only queues a loading screen; the switch happens
                            // when input() returns changeTo.
                            changeTo = new LoadingScreen(Mapeditor.this, new LoadingScreen.LoadCallback() {
                                @Override
                                public Screen load(final SpriteBatch sb, final MySpriteCache sc) {
                                    // The new editor starts at the centre of the picked sector,
                                    // half its w and h scaled by 63.
                                    return new Mapeditor(sd, new Vector2(sd.w * 63 / 2, sd.h * 63 / 2), ar, sb, sc, mc);
                                }
                            }, ar);
                        }
                    }, Gdx.app.getType() != Application.ApplicationType.Desktop || DSM.forceMobileControls());
                }

                if (activeMode != null)
                    activeMode.handleKeys(c);

                if (activeMode != null)
                    activeMode.handleKeys(c);

                // The else-if chain gives the left button priority: while it is held, right-button
                // state is not looked at. handlePress runs on every frame the button stays down.
                if (Gdx.input.isButtonPressed(Input.Buttons.LEFT)) {
                    mPressed = true;

                    if (activeMode != null)
                        activeMode.handlePress(c);
                } else if (Gdx.input.isButtonPressed(Input.Buttons.RIGHT)) {
                    mPressedRight = true;
                } else if (!Gdx.input.isButtonPressed(Input.Buttons.LEFT) && mPressed) {
                    //click!
                    Screen next = null;
                    if (activeMode != null)
                        next = activeMode.handleClick(c);

                    // A mode can return a screen from a click, which is returned at once and skips
                    // the rest of this frame's handling.
                    if (next != null)
                        return next;

                    mPressed = false;
                } else if (!Gdx.input.isButtonPressed(Input.Buttons.RIGHT) && mPressedRight) {
                    //right-click
                    Screen next = null;
                    if (activeMode != null)
                        next = activeMode.handleRightClick(c);

                    if (next != null)
                        return next;

                    mPressedRight = false;
                }

                // Saves on every frame that both keys are held. Mode switching below is in the
                // else branch, so it is skipped on those frames.
                if (Gdx.input.isKeyPressed(Keys.S) && Gdx.input.isKeyPressed(Keys.CONTROL_LEFT)) {
                    save();

                } else {
                    // Left Alt plus an arrow release resizes the map by one step. The camera
                    // region is then rebuilt from (0, height) to (width, 0) so scrolling follows
                    // the new size.
                    if (Gdx.input.isKeyPressed(Keys.ALT_LEFT)) {
                        if (InputUtils.isKeyReleased(Keys.RIGHT)) {
                            map.increaseWidth_();
                            c.setRegion(new Vector2(0, map.getHeight()), new Vector2(map.getWidth(), 0));
                        } else if (InputUtils.isKeyReleased(Keys.LEFT)) {
                            map.decreaseWidth_();
                            c.setRegion(new Vector2(0, map.getHeight()), new Vector2(map.getWidth(), 0));
                        } else if (InputUtils.isKeyReleased(Keys.UP)) {
                            map.increaseHeight_();
                            c.setRegion(new Vector2(0, map.getHeight()), new Vector2(map.getWidth(), 0));
                        } else if (InputUtils.isKeyReleased(Keys.DOWN)) {
                            map.decreaseHeight_();
                            c.setRegion(new Vector2(0, map.getHeight()), new Vector2(map.getWidth(), 0));
                        }
                    } else if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT)) {
                        if (InputUtils.isKeyReleased(Keys.RIGHT)) {
                            map.moveRight_();
                            SL.get(EntityManager.class).move_(1, 0);
                            c.move_(1, 0);
                        } else if (InputUtils.isKeyReleased(Keys.LEFT)) {
                            map.moveLeft_();
                            SL.get(EntityManager.class).move_(-1, 0);
                            c.move_(-1, 0);
                        } else if (InputUtils.isKeyReleased(Keys.UP)) {
                            map.moveUp_();
                            SL.get(EntityManager.class).move_(0, 1);
                            c.move_(0, 1);
                        } else if (InputUtils.isKeyReleased(Keys.DOWN)) {
                            map.moveDown_();
                            SL.get(EntityManager.class).move_(0, -1);
                            c.move_(0, -1);
                        }
                    } else if (Gdx.input.isKeyPressed(Keys.ALT_RIGHT)) {
                        // The coordinates are taken at the screen centre (width / 2, height / 2)
                        // and divided by 63 to get a whole-unit offset that is added to
                        // this sector's world origin sd.x, sd.y.
                        int curX = sd.x + (int) (c.getScreenLocationInWorldCoordsX(Gdx.graphics.getWidth() / 2) / 63), curY = sd.y + (int) (c.getScreenLocationInWorldCoordsY(Gdx.graphics.getHeight() / 2) / 63);

                        // Only one arrow is read per frame because of the else-if chain; with no
                        // arrow released, toX and toY equal curX and curY and nothing happens.
                        int toX = curX, toY = curY;
                        if (InputUtils.isKeyReleased(Keys.RIGHT)) {
                            toX = curX + 1;
                        } else if (InputUtils.isKeyReleased(Keys.LEFT)) {
                            toX = curX - 1;
                        } else if (InputUtils.isKeyReleased(Keys.UP)) {
                            toY = curY + 1;
                        } else if (InputUtils.isKeyReleased(Keys.DOWN)) {
                            toY = curY - 1;
                        }
                        if (toX != curX || toY != curY) {
                            // The current sector is written before leaving, so edits are kept; a
                            // missing target sector is created empty and the world is regenerated
                            // before its data is looked up.
                            save();

                            if (!World.sectorExists(toX, toY)) {
                                WorldUtils.createEmptySector(toX, toY, ar);
                                World.generate(ar);
                            }

                            final World.SectorData newSd = World.getSectorData(toX, toY);

                            // Turns the camera position into the new sector's local coordinates.
                            // With sd.x = 2, a camera x of 800 and a target newSd.x = 3, newX =
                            // 126 + 100 - 189 = 37.
                            final float newX = sd.x * 63 + c.getPosition().x / 8.0f - newSd.x * 63;
                            final float newY = sd.y * 63 + c.getPosition().y / 8.0f - newSd.y * 63;

                            changeTo = new LoadingScreen(this, new LoadingScreen.LoadCallback() {
                                @Override
                                public Screen load(SpriteBatch sb, MySpriteCache sc) {
                                    Mapeditor screen = new Mapeditor(newSd, new Vector2(newX, newY), ar, sb, sc, mc);
                                    return screen;
                                }
                            }, ar);
                        }
                    } else if (!(activeMode instanceof MoveMode) || !((MoveMode) activeMode).isActive()) {
                        final float moveSpeed = 1.0f;

                        if (Gdx.input.isKeyPressed(Keys.UP)) {
                            c.move_(0, moveSpeed);
                        }
                        if (Gdx.input.isKeyPressed(Keys.DOWN)) {
                            c.move_(0, -moveSpeed);
                        }
                        if (Gdx.input.isKeyPressed(Keys.LEFT)) {
                            c.move_(-moveSpeed, 0);
                        }
                        if (Gdx.input.isKeyPressed(Keys.RIGHT)) {
                            c.move_(moveSpeed, 0);
                        }
                    }

                    //switch to the shortest mode name starting with the typed letters
                    String curBuffer = keyBuffer.getCurrent();
                    // Matching ignores case and needs the buffer to be a prefix of the key, so a
                    // buffer longer than a key never matches it. With keys "Ab" and "Abc", the
                    // buffer "a" selects "Ab"; between keys of equal length, HashMap order
                    // decides.
                    if (!curBuffer.isEmpty()) {
                        MapeditorMode found = null;
                        String foundName = "";
                        for (Map.Entry<String, MapeditorMode> e : modes.entrySet()) {
                            if (curBuffer.regionMatches(true, 0, e.getKey(), 0, curBuffer.length()))
                                if (found == null || e.getKey().length() < foundName.length()) {
                                    found = e.getValue();
                                    foundName = e.getKey();
                                }
                        }

                        // Calling setActiveMode again for the mode already active is skipped, so
                        // onLeave and onEnter do not run on every frame while the prefix stays
                        // typed.
                        if (found != null && found != activeMode)
                            setActiveMode(found);
                    }
                }
            }

            // Returns a screen queued by a minimap callback or a sector jump; until one is queued,
            // the editor returns itself.
            if (changeTo != null)
                return changeTo;
        } catch (final RuntimeException e) {
            e.printStackTrace();	//do not crash
        }
        return this;
    }

    /**
     * Runs onLeave on the old mode before the switch and onEnter on the new one after it; either
     * may be null.
     */
    private void setActiveMode(MapeditorMode n) {
        if (activeMode != null)
            activeMode.onLeave();

        activeMode = n;

        if (activeMode != null)
            activeMode.onEnter();
    }

    @Override
    public void resize(final int width, final int height) {
        // Only the camera reacts to a new window size.
        c.resize(width, height);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public MusicChoice getMusicChoice() {
        return mc;
    }

    /**
     * Gathers typed letters into a short-lived prefix that input() uses to pick a mode by name.
     */
    private class KeyBuffer implements InputProcessor {
        private StringBuffer buffer = new StringBuffer();
        /**
         * Every letter typed restarts this 0.3-second countdown; once it runs out, update()
         * empties the buffer.
         */
        private final Timer clearTimer = new Timer(0.3f);

        public void setup() {
            Gdx.input.setInputProcessor(this);
        }

        public String getCurrent() {
            return buffer.toString();
        }

        public void tearDown() {
            // Sets the input processor to null, not back to whatever was set before setup().
            Gdx.input.setInputProcessor(null);
        }

        public void update(float dTime) {
            clearTimer.update(dTime);
            // Once the timer has finished, this clears the buffer again each frame, which keeps it
            // empty until the next letter restarts the timer.
            if (clearTimer.isFinished())
                buffer.setLength(0);
        }

        @Override
        public boolean keyDown(int keycode) {
            return false;
        }

        @Override
        public boolean keyUp(int keycode) {
            return false;
        }

        @Override
        public boolean keyTyped(char character) {
            // Digits, spaces and symbols are ignored and reported as not handled.
            if (!Character.isLetter(character))
                return false;

            buffer.append(character);

            // Restarting the timer means letters typed less than 0.3 seconds apart build up one
            // prefix, such as "g" then "r" giving "gr".
            clearTimer.reset();

            // Returning true reports the typed letter as consumed by this processor.
            return true;
        }

        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            // Touch, mouse and scroll events are not handled here; the editor polls them through
            // Gdx.input instead.
            return false;
        }

        @Override
        public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            return false;
        }

        @Override
        public boolean touchDragged(int screenX, int screenY, int pointer) {
            return false;
        }

        @Override
        public boolean mouseMoved(int screenX, int screenY) {
            return false;
        }

        @Override
        public boolean scrolled(float amountX, float amountY) {
            return false;
        }
    }
}
