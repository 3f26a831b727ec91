/*
 * Renders an interactive map of world sectors: it builds one SectorRep per sector that passes a
 * visibility filter, draws a stretched background in screen space, then draws every rep through a
 * separately panned and zoomed camera, and on mobile adds a close button in the top-right corner.
 * Each frame the caller is expected to run input, update and draw in turn. input moves the minimap
 * camera by keyboard, gamepad or touch drag. update advances each rep's blink timer and clamps the
 * camera to the sector bounds computed in the constructor. close forwards to the optional
 * callback, and subclasses supply the concrete SectorRep and its blink rate.
 */
package minimap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import control.IGamepadInput;

import debug.DSM;

import entities.Diamond;
import entities.Riddle;
import entities.spawn.SectorChanger;
import entities.spawn.SectorLeaver;

import java.util.LinkedList;
import java.util.List;

import persistence.player.SaveManager;

import utils.Direction4;
import utils.DrawUtils;
import utils.IActionResolver;
import utils.InputUtils;
import utils.MySpriteBatch;
import utils.TextureLoader;

import world.World;

public abstract class Minimap {
    private final TextureRegion mobileCloseMinimap = TextureLoader.loadPacked("entities", "mobileButtonCloseMinimap");
    private final TextureRegion bg = TextureLoader.loadPacked("minimap", "bg");
    protected final OrthographicCamera normalCamera = new OrthographicCamera();
    protected final OrthographicCamera minimapCamera = new OrthographicCamera();
    /**
     * Integer magnification derived from screen width in setupCameras; the minimap camera's zoom
     * is set to its reciprocal, so a value of 2 shows sectors at twice their unit size.
     */
    protected int zoomfactor;
    protected final World.SectorData currentSector;
    protected List<World.SectorData> list;
    protected final boolean isMobile;
    /**
     * Rebuilt by setup in the order returned by World.getSectorList, which is also the order reps
     * are drawn and updated in.
     */
    private List<SectorRep> reps = new LinkedList<>();
    /**
     * Screen position of the previous touch sample during a drag; reset to null on release so the
     * first sample of a new touch becomes the origin instead of jumping the camera.
     */
    private Integer startDragX = null;
    private Integer startDragY = null;
    /**
     * Set while a touch is held so that the first untouched frame afterwards is treated as a
     * single release for the close-button hit test.
     */
    private boolean touched = false;
    /**
     * Written by draw on mobile; until the first draw it is zero, so the close hit region in input
     * is empty.
     */
    private float closeButtonSize = 0;
    /**
     * Edge detection for the gamepad minimap button: pressed holds the last sampled state and
     * released is true for exactly one input call after the button goes up.
     */
    private boolean minimapButtonReleased = false;
    private boolean minimapButtonPressed = false;
    private final boolean allSectorVisible;
    private ICloseCallback closeCB;

    public Minimap(World.SectorData currentSector, ICloseCallback closeCB, boolean isMobile, boolean allSectorVisible) {
        this.allSectorVisible = allSectorVisible;
        this.closeCB = closeCB;
        this.currentSector = currentSector;
        this.isMobile = isMobile;
        // setupCameras reads currentSector, so it must be assigned before this call.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Fills reps, which the bounds loop below depends on.
        setup();

        // Calculate sector bounds
        int tlx = 9999, trx = 0, tby = 9999, tty = 0;
        // Bounds in sector units over reps with y below 99; the right and top bounds sit one unit
        // past the far edge, e.g. x=2, w=3 gives a right bound of 6.
        for (SectorRep r : reps) {
            if (r.sd.y < 99) {
                if (r.sd.x < tlx) tlx = r.sd.x;
                if (r.sd.x + r.sd.w + 1 > trx) trx = r.sd.x + r.sd.w + 1;
                if (r.sd.y < tby) tby = r.sd.y;
                if (r.sd.y + r.sd.h + 1 > tty) tty = r.sd.y + r.sd.h + 1;
            }
        }

        lx = tlx;
        rx = trx;
        by = tby;
        ty = tty;
    }

    /**
     * Camera limits in sector units, scaled by 36 when update clamps the camera.
     */
    private final int lx, rx, by, ty;

    public void draw(MySpriteBatch sb, float buttonSize) {
        // Background uses the screen-space camera so it covers the whole window regardless of
        // minimap pan or zoom.
        sb.setProjectionMatrix(normalCamera.combined);
        DrawUtils.drawStretched(sb, bg, 0f, 0f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        sb.setProjectionMatrix(minimapCamera.combined);
        for (SectorRep r : reps) r.draw(sb);
        if (isMobile) {
            sb.setProjectionMatrix(normalCamera.combined);
            float rightEdge = Gdx.graphics.getWidth();
            float top = Gdx.graphics.getHeight();
            // Caps the button at twice its texture width, e.g. buttonSize 200 with a 64-pixel
            // region draws at 128.
            float drawnButtonSize = Math.min(buttonSize, mobileCloseMinimap.getRegionWidth() * 2);
            DrawUtils.drawStretched(sb, mobileCloseMinimap, rightEdge - drawnButtonSize - 20, top - 20 - drawnButtonSize, drawnButtonSize);
            // Adds the 20-pixel margin so the hit square also covers the gap to the screen corner,
            // e.g. 128 becomes a 148-pixel square.
            closeButtonSize = drawnButtonSize + 20;
        }
    }

    public void close() {
        if (closeCB != null) closeCB.onClose();
    }

    public void input(IActionResolver ar) {
        if (!isMobile) {
            IGamepadInput gamepadInput = ar.getGamepadInput();
            // True only when the button was down on the previous call and is up now.
            if (!gamepadInput.getMinimap() && minimapButtonPressed) minimapButtonReleased = true;
            else minimapButtonReleased = false;
            minimapButtonPressed = gamepadInput.getMinimap();
            // Up and down are mutually exclusive, as are left and right, so diagonal movement
            // combines one of each; the position may overshoot here until update clamps it.
            if (Gdx.input.isKeyPressed(Input.Keys.UP) || gamepadInput.getUp()) {
                minimapCamera.position.y += 3;
                minimapCamera.update();
            } else if (Gdx.input.isKeyPressed(Input.Keys.DOWN) || gamepadInput.getDown()) {
                minimapCamera.position.y -= 3;
                minimapCamera.update();
            }
            if (Gdx.input.isKeyPressed(Input.Keys.LEFT) || gamepadInput.getLeft()) {
                minimapCamera.position.x -= 3;
                minimapCamera.update();
            } else if (Gdx.input.isKeyPressed(Input.Keys.RIGHT) || gamepadInput.getRight()) {
                minimapCamera.position.x += 3;
                minimapCamera.update();
            }
            // Closing on release rather than press.
            if (InputUtils.isKeyReleased(Input.Keys.TAB) || minimapButtonReleased) close();
        } else {
            if (Gdx.input.isTouched()) {
                touched = true;
                // Only set on the first touched frame, giving the drag its origin.
                if (startDragX == null) startDragX = Gdx.input.getX();
                if (startDragY == null) startDragY = Gdx.input.getY();
                int diffX = Gdx.input.getX() - startDragX;
                int diffY = Gdx.input.getY() - startDragY;
                // X is subtracted so the map follows the finger; Y is added because screen Y grows
                // downward while this camera's Y grows upward. The origin is moved only on an axis
                // that changed.
                if (diffX != 0) {
                    minimapCamera.position.x -= diffX;
                    startDragX = Gdx.input.getX();
                }
                if (diffY != 0) {
                    minimapCamera.position.y += diffY;
                    startDragY = Gdx.input.getY();
                }
            } else {
                startDragY = null;
                startDragX = null;
                // Runs once per release; Gdx.input still reports the last touch position, and
                // screen Y counts from the top, so the test matches the top-right closeButtonSize
                // square.
                if (touched) {
                    if (Gdx.input.getX() > Gdx.graphics.getWidth() - closeButtonSize && Gdx.input.getY() < closeButtonSize) {
                        close();
                    }
                    touched = false;
                }
            }
        }
    }

    public void update(float dTime) {
        for (SectorRep r : reps) r.update(dTime);

        // Clamps the camera centre to the scaled bounds, e.g. lx=0 and rx=6 keep x within 0 to
        // 216.
        if (minimapCamera.position.x > rx * 36) minimapCamera.position.x = rx * 36;
        if (minimapCamera.position.x < lx * 36) minimapCamera.position.x = lx * 36;
        if (minimapCamera.position.y < by * 36) minimapCamera.position.y = by * 36;
        if (minimapCamera.position.y > ty * 36) minimapCamera.position.y = ty * 36;

        // Applies any clamped position before the next draw.
        minimapCamera.update();
    }

    private void setup() {
        list = World.getSectorList();
        reps.clear();
        for (World.SectorData sd : list) {
            // skip sectors that have not been visited, unless all sectors are to be shown
            if (!DSM.isAllSectorsVisited() && (!SaveManager.isSectorVisited(sd.x, sd.y) || sd.y >= 99) && !allSectorVisible) continue;

            // Called during Minimap's constructor, so a subclass's own instance fields are not yet
            // initialized when createSectorRep runs.
            reps.add(createSectorRep(sd));
        }
    }

    private void setupCameras() {
        normalCamera.setToOrtho(false);
        normalCamera.position.set(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2, 0);
        normalCamera.update();
        minimapCamera.setToOrtho(false);
        // Worked values: width 1280 gives floor(1364/480 + 1.4) = 4, halved to 2; width 800 gives
        // 3, halved to 1.5, rounded to 2; width 480 gives 2, halved to 1.
        zoomfactor = (int) Math.round(Math.floor((Gdx.graphics.getWidth() + 84) / 480f + 1.4f) / 2.0);
        // Centres on the middle of the current sector, in sector units times 36.
        minimapCamera.position.set((currentSector.x + currentSector.w / 2f) * 36, (currentSector.y + currentSector.h / 2f) * 36, 0);
        minimapCamera.zoom = 1f / zoomfactor;
        minimapCamera.update();
    }

    /**
     * Rebuilds both cameras from Gdx.graphics, recentring on the current sector and dropping any
     * panning.
     */
    public void resize(float w, float h) {
        setupCameras();
    }

    public interface ICloseCallback {
        void onClose();
    }

    protected abstract class SectorRep {
        private final TextureRegion sectorLink = TextureLoader.loadPacked("minimap", "sectorLink");
        private final TextureRegion hero = TextureLoader.loadPacked("minimap", "heroPosition");
        private final TextureRegion starFilled = TextureLoader.loadPacked("minimap", "starFilled");
        private final TextureRegion starEmpty = TextureLoader.loadPacked("minimap", "starEmpty");
        private TextureRegion beamer = TextureLoader.loadPacked("minimap", "beamerIcon");
        private TextureRegion unfoundBeamer = TextureLoader.loadPacked("minimap", "unfoundBeamer");
        private float blink = 0;
        final World.SectorData sd;
        private final boolean heroPresent;
        private final TextureRegion[] signs;
        private final NinePatch sector;
        private final TextureRegion sectorChanger;
        private final TextureRegion sectorLeaver;

        public SectorRep(World.SectorData sd) {
            this.sd = sd;
            // Reference comparison marks the rep for the sector the minimap was opened with.
            heroPresent = sd == Minimap.this.currentSector;
            signs = new TextureRegion[4];
            for (int i = 0; i < 4; i++) signs[i] = TextureLoader.loadPacked("minimap", "signIcon" + (i + 1));
            // Tilesets 2 and 3 get cloud and cave art; 0 and any other value share the green set.
            // The nine-patch keeps 6-pixel borders while stretching to the sector size.
            switch (sd.mapInfo.tileset) {
                case 0:
                    sector = new NinePatch(TextureLoader.loadPacked("minimap", "sectorGreen"), 6, 6, 6, 6);
                    sectorChanger = TextureLoader.loadPacked("minimap", "sectorChangerGreen");
                    sectorLeaver = TextureLoader.loadPacked("minimap", "sectorLeaverGreen");
                    break;
                case 2:
                    sector = new NinePatch(TextureLoader.loadPacked("minimap", "sectorCloud"), 6, 6, 6, 6);
                    sectorChanger = TextureLoader.loadPacked("minimap", "sectorChangerCloud");
                    sectorLeaver = TextureLoader.loadPacked("minimap", "sectorLeaverCloud");
                    break;
                case 3:
                    sector = new NinePatch(TextureLoader.loadPacked("minimap", "sectorCave"), 6, 6, 6, 6);
                    sectorChanger = TextureLoader.loadPacked("minimap", "sectorChangerCave");
                    sectorLeaver = TextureLoader.loadPacked("minimap", "sectorLeaverCave");
                    break;
                default:
                    sector = new NinePatch(TextureLoader.loadPacked("minimap", "sectorGreen"), 6, 6, 6, 6);
                    sectorChanger = TextureLoader.loadPacked("minimap", "sectorChangerGreen");
                    sectorLeaver = TextureLoader.loadPacked("minimap", "sectorLeaverGreen");
                    break;
            }
        }

        public void draw(MySpriteBatch sb) {
            // The batch is restarted through beginWith with a brightness value for the outline,
            // exits and elevator link, then restored with endWith and begin so the icons below are
            // drawn through the plain begin.
            sb.end();
            float brightness = 0;
            // Toggles every half unit of blink, e.g. blink 0.7 gives 1, odd, so brightness 0.5;
            // blink 1.2 gives 2, so 0.
            if ((int) (blink * 2) % 2 == 1) brightness = 0.5f;
            sb.beginWith(brightness, 1f);
            sector.draw(sb, sd.x * 36, sd.y * 36, sd.w * 36, sd.h * 36);
            for (SectorChanger.SectorChangerData scd : sd.sectorChangers) { // sector changers
                if (scd.direction == Direction4.Right) {
                    float x = (sd.x + sd.w) * 36 - 6;
                    // Converts the changer's y position into a fraction of sector height, e.g. h=2
                    // and position.y=63 give 0.5, placing it at (sd.y+1)*36-3.
                    float yRatio = scd.position.y / (sd.h * 63);
                    float y = (sd.y + sd.h * yRatio) * 36 - 3;
                    DrawUtils.draw(sb, sectorChanger, (int) x, (int) y);
                } else if (scd.direction == Direction4.Left) {
                    float x = sd.x * 36;
                    float yRatio = scd.position.y / (sd.h * 63);
                    float y = (sd.y + sd.h * yRatio) * 36 - 3;
                    DrawUtils.draw(sb, sectorChanger, (int) x, (int) y, true);
                }
            }
            for (SectorLeaver.SectorLeaverData sld : sd.sectorLeavers) {
                if (sld.direction == Direction4.Right) {
                    float x = (sd.x + sd.w) * 36 - 6;
                    float yRatio = sld.position.y / (sd.h * 63);
                    float y = (sd.y + sd.h * yRatio) * 36 - 3;
                    DrawUtils.draw(sb, sectorLeaver, (int) x, (int) y);
                } else if (sld.direction == Direction4.Left) {
                    float x = sd.x * 36 - 6;
                    float yRatio = sld.position.y / (sd.h * 63);
                    float y = (sd.y + sd.h * yRatio) * 36 - 3;
                    DrawUtils.draw(sb, sectorLeaver, (int) x, (int) y, true);
                } else if (sld.direction == Direction4.Down) {
                    float xRatio = sld.position.x / (sd.w * 63);
                    float x = (sd.x + sd.w * xRatio) * 36 + 3;
                    x = Math.min((sd.x + sd.w) * 36 - 6, x);
                    float y = sd.y * 36;
                    DrawUtils.draw(sb, sectorLeaver, (int) x, (int) y, -(float) Math.PI / 2);
                } else if (sld.direction == Direction4.Up) {
                    float xRatio = sld.position.x / (sd.w * 63);
                    float x = (sd.x + sd.w * xRatio) * 36 + 3;
                    x = Math.min((sd.x + sd.w) * 36 - 6, x);
                    float y = (sd.y + sd.h) * 36;
                    DrawUtils.draw(sb, sectorLeaver, (int) x, (int) y, (float) Math.PI / 2);
                }
            }
            // Elevator marker is placed along the bottom edge by the same ratio method, rotated a
            // quarter turn.
            if (sd.skyElevatorMainData != null) {
                float xRatio = sd.skyElevatorMainData.position.x / (sd.w * 63);
                float x = (sd.x + sd.w * xRatio) * 36;
                float y = sd.y * 36 + 3;
                DrawUtils.draw(sb, sectorChanger, x - 0.3f, y + 4f, -(float) Math.PI / 2);
                // Link length grows 36 per basket step beyond the first plus 8, e.g. distToBasket
                // 3 gives 80.
                DrawUtils.drawStretched(sb, sectorLink, (int) x, (int) y - 163, (sd.skyElevatorMainData.distToBasket - 1) * 36 + 8, 8f, -(float) Math.PI / 2);
            }
            sb.endWith();
            sb.begin();
            // The star appears only for sectors with diamonds or a beamer console; riddles count
            // toward it only then. It is filled when every diamond is collected, the beamer is
            // enabled and every riddle is solved.
            if (!sd.diamonds.isEmpty() || sd.beamerConsole != null) {
                boolean everythingCollected = true;
                for (Diamond.DiamondData dd : sd.diamonds)
                    if (!SaveManager.isDiamondCollected(dd.sid))
                        everythingCollected = false;
                if (sd.beamerConsole != null && !SaveManager.isBeamerEnabled(sd.beamerConsole.sid)) everythingCollected = false;
                for (Riddle.RiddleData riddle : sd.riddles)
                    if (!SaveManager.isRiddleSolved(riddle.sid))
                        everythingCollected = false;
                float x = (sd.x + sd.w) * 36 - 18;
                float y = (sd.y + sd.h) * 36 - 17;
                if (everythingCollected)
                    DrawUtils.draw(sb, starFilled, x, y);
                else
                    DrawUtils.draw(sb, starEmpty, x, y);
            }
            if (sd.signGate != null && !SaveManager.isSignGateOpened(sd.signGate.sid)) {
                // requiredSign indexes the four loaded sign icons, so it must be 0 to 3.
                DrawUtils.draw(sb, signs[sd.signGate.requiredSign], (sd.x + sd.w / 2f) * 36 - 12, (sd.y + sd.h / 2f) * 36 + 2);
            }
            // Enabled and not-yet-enabled beamers use different icons at the sector centre.
            if (sd.beamerConsole != null) {
                if (SaveManager.isBeamerEnabled(sd.beamerConsole.sid))
                    DrawUtils.draw(sb, beamer, (sd.x + sd.w / 2f) * 36 - 4, (sd.y + sd.h / 2f) * 36 - 4);
                else
                    DrawUtils.draw(sb, unfoundBeamer, (sd.x + sd.w / 2f) * 36 - 4, (sd.y + sd.h / 2f) * 36 - 4);
            }
        }

        public void update(float dTime) {
            float bu = getBlinkUpdateAmount();
            // A non-positive rate resets blink to 0, which keeps brightness at 0 in draw.
            if (bu <= 0.0f) blink = 0f;
            else blink += bu * dTime;
        }

        /**
         * Rate at which blink advances per unit of dTime, supplied by the subclass.
         */
        protected abstract float getBlinkUpdateAmount();
    }

    /**
     * Factory used by setup for each visible sector; runs during the Minimap constructor.
     */
    protected abstract SectorRep createSectorRep(World.SectorData sd);
}
