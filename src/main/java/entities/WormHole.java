/*
 * Lets the hero dive in and become a worm that comes out in the hole's configured eight-way
 * direction. performChange turns the direction into a rotation and spawns the worm just beyond the
 * centre through ChangeToWormToken, which gives it control. It then scatters 20 dive particles
 * along a short line across the opening. The sensor fixture reacts only to worms, and the hole's
 * script hook does nothing.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import control.Control;

import entities.factories.WormFactory;
import entities.hero.Hero;
import entities.worm.Worm;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.Direction8;
import utils.Direction8Utils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;
import utils.Timer;

public class WormHole extends Changer<WormHole.WormHoleData> implements IScriptable {
    public static class WormHoleData extends ChangerData {
        /**
         * Read from the level XML; sets both where the worm appears and which way it faces.
         */
        @Attribute
        private final Direction8 dir;

        public WormHoleData(@Element(name = "position") Vector2 position,
                            @Attribute(name = "dir") Direction8 dir,
                            @Attribute(name = "sid") long sid,
                            @Attribute(name = "script", required = false) String script) {
            super(position, sid, script, 4.5f);
            this.dir = dir;
        }
    }

    private class WormHoleRepresentation extends Representation {
        private final TextureRegion tr = TextureLoader.loadPacked("entities", "wormHole");
        private final TextureRegion glow = TextureLoader.loadPacked("entities", "wormHoleGlow");

        public WormHoleRepresentation() {
            // A fixed 5 by 5 visual area at the hole's position.
            visualArea = new StaticVisualArea(data.position, 5, 5);
        }

        @Override
        public void drawFront(MySpriteBatch spriteBatch, Camera camera) {
            super.drawFront(spriteBatch, camera);
        }

        @Override
        public void draw(MySpriteBatch spriteBatch, Camera camera) {
            super.draw(spriteBatch, camera);

            // Both images are drawn at an offset of -50 from the position.
            final float px = getPP(data.position.x, -50), py = getPP(data.position.y, -50);

            DrawUtils.draw(spriteBatch, tr, px, py);

            // The glow fades in with the handler's highlight percentage; the colour is reset to
            // white so later drawing is not faded.
            if(atch.isHighlighted()) {
                spriteBatch.setColor(1, 1, 1, atch.getHighlightPercentage());
                DrawUtils.draw(spriteBatch, glow, px, py);
                spriteBatch.setColor(Color.WHITE);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }
    }

    /**
     * Kept to read dir in performChange and in the change token.
     */
    private final WormHoleData data;
    private final WormFactory wf;

    private Timer changeTimer;
    private Hero h;
    private Soul soul;

    @Override
    public void update(float dTime) {
        super.update(dTime);

        // While set, changeTimer advances each frame and is dropped once finished.
        if(changeTimer != null) {
            changeTimer.update(dTime);
            if(changeTimer.isFinished()) {
                changeTimer = null;
            }
        }
    }

    @Override
    public int getZ() {
        return 1;
    }

    public WormHole(WormHoleData data, WormFactory wf) {
        super(data);
        this.data = data;

        setRepresentation(new WormHoleRepresentation());

        // A sensor of radius 1 that only Worm fixtures touch, with the hole as its callback.
        Box2DUtils.createCircleFixture(body, 1.0f, 0, 0.0f, FC.Neutral,
                new FC[] {
                        FC.Worm
                }, true, this);

        this.wf = wf;
    }

    @Override
    public void changeTo(Hero h, Soul soul) {
        super.changeTo(h, soul);

        performChange(h, soul);
    }

    public void performChange(Hero h, Soul soul) {
        super.changeTo(h, soul);

        // The rotation feeds cos and sin below, so it is an angle in radians.
        final float rot = Direction8Utils.getRotationFromDirection(data.dir);

        // The worm appears 0.25 along the direction and 1 higher; for example, rot 0 at (10, 5)
        // gives (10.25, 6).
        final IChangeToken changeToken =
                new ChangeToWormToken(h, wf,
                        new Vector2(data.position.x + (float)Math.cos(rot) * 0.25f,
                                data.position.y + (float)Math.sin(rot) * 0.25f + 1));
        changeToken.change();

        // Particles
        final Vector2 p1 = new Vector2(
                data.position.x + (float)Math.cos(rot) * 1.1f,
                data.position.y + (float)Math.sin(rot) * 1.1f),
                p2 = new Vector2(p1);
        p1.x += (float) Math.cos(1.5707964f + rot) * 1;
        p1.y += (float)Math.sin(1.5707964f + rot) * 1;
        p2.x += (float)Math.cos(rot - 1.5707964f) * 1;
        p2.y += (float)Math.sin(rot - 1.5707964f) * 1;
        // Each particle blends p1 and p2 by a random ratio: ratio 1 gives p1, 0 gives p2, and
        // values between fall on the segment.
        for(int i = 0; i < 20; ++i) {
            final float ratio = MathUtils.randomFloat();
            final Vector2 point = new Vector2(p1.x * ratio + p2.x * (1 - ratio),
                    p1.y * ratio + p2.y * (1 - ratio));
            SL.get(ParticleManager.class).add("wormDive1", point.x, point.y);
        }
    }

    private class ChangeToWormToken implements IChangeToken {
        private final Vector2 position = new Vector2();
        private final WormFactory wf;
        private final Hero h;

        public ChangeToWormToken(Hero h, WormFactory wf, Vector2 position) {
            this.wf = wf;
            this.h = h;
            this.position.set(position);
        }

        @Override
        public void change() {
            // spawnOffset is 0, so the worm spawns exactly at the token's position; rot also
            // becomes the worm's starting rotation.
            final float rot = Direction8Utils.getRotationFromDirection(data.dir);

            Vector2 spawnPosition = new Vector2(position);
            final float spawnOffset = 0;
            spawnPosition.add((float) Math.cos(rot) * spawnOffset,
                    (float) Math.sin(rot) * spawnOffset);

            final Worm worm = wf.create(h, new Worm.WormData(spawnPosition, rot));
            SL.get(Control.class).setControl(worm);
        }
    }

    @Override
    public ScriptManager.IPauseScriptHook actOn(ScriptObject scriptObject) {
        // Scripts cannot move or pause the hole; null means no wait.
        return null;
    }

    @Override
    public float getZoomMultiplicator() {
        // Zooms out less than the nest's multiplier of 1.0.
        return 0.66f;
    }
}
