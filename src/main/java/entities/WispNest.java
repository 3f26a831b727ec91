/*
 * Lets the hero become a wisp here, and marks a home area that wisps inside it can act on to
 * return. changeTo runs the base change and then spawns a wisp just below the nest, giving it
 * control. A second, larger sensor offers a ChangerHomeActionToken to actors inside it; the wisp
 * answers that token by ending itself without death. The glow is drawn when either the base
 * handler or the home handler is highlighted.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;

import control.Control;

import entities.factories.WispFactory;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

/** A house entity from which a wisp is spawned and to which a wisp can return. */
public class WispNest extends Changer<WispNest.WispNestData> {
    public static class WispNestData extends Changer.ChangerData {
        public WispNestData(@Element(name = "position") Vector2 position,
                                    @Attribute(name = "sid") long sid,
                                    @Attribute(name = "script", required = false) String script) {
            super(position, sid, script, 6.0f);
        }
    }

    private class WispNestRepresentation extends Representation {
        private final TextureRegion glow = TextureLoader.loadPacked("entities", "wispHouseGlow");
        private final TextureRegion base = TextureLoader.loadPacked("entities", "wispHouse");

        public WispNestRepresentation() {
            // A fixed 1 by 1 visual area at the nest's position.
            visualArea = new StaticVisualArea(d.position, 1, 1);

            // The nest particles are never removed or paused.
            SL.get(ParticleManager.class).add("wispNest1", d.position.x, d.position.y,
                    new ParticleManager.RemoveChecker() {
                        @Override
                        public boolean shouldRemove() {
                            return false;
                        }
                    }, new ParticleManager.PauseChecker() {
                        @Override
                        public boolean isPaused() {
                            return false;
                        }
                    });
        }

        @Override
        public void draw(MySpriteBatch spriteBatch, Camera camera) {
            super.draw(spriteBatch, camera);

            // Pixel offsets for the base image; the glow is drawn a further 5 left and 5 down.
            final float ox = -4, oy = -5;
            final float px = getPP(d.position.x, ox), py = getPP(d.position.y, oy);

            DrawUtils.draw(spriteBatch, base, px, py);

            // The glow's alpha is the larger of the two highlight percentages, so either handler
            // lights it; the colour is reset to white afterwards so later drawing is not faded.
            if(atch.isHighlighted() || atchHome.isHighlighted()) {
                spriteBatch.setColor(1, 1, 1, Math.max(atch.getHighlightPercentage(),
                        atchHome.getHighlightPercentage()));

                DrawUtils.draw(spriteBatch, glow, px - 5, py - 5);

                spriteBatch.setColor(Color.WHITE);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }
    }

    /**
     * Carries the nest that issued it; canBeActedOn accepts any actor.
     */
    public class ChangerHomeActionToken implements IActor.IActionToken {
        public final WispNest source;

        public ChangerHomeActionToken(WispNest source) {
            this.source = source;
        }

        @Override
        public boolean canBeActedOn(IActor actor) {
            return true;
        }
    }

    private final WispFactory wf;
    private final SimpleActionTokenContactHandler atchHome;

    public WispNest(WispNestData data, WispFactory wf) {
        super(data);
        setRepresentation(new WispNestRepresentation());
        this.wf = wf;

        // A sensor of radius 2.5 that only Wisp fixtures touch; it has no hit callback.
        final Fixture homeSensor = Box2DUtils.createCircleFixture(body, 2.5f, 0, 0.0f,
                FC.Neutral, new FC[] {
                        FC.Wisp
                }, true, null);
        // Offers a ChangerHomeActionToken to any IActor inside the home sensor.
        atchHome = SL.get(Simulator.class).getContactListener().addHandler(
                new SimpleActionTokenContactHandler(homeSensor, IActor.class,
                        new ChangerHomeActionToken(this)));
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);

        // The home handler needs its own update call each frame, next to the base handler's.
        atchHome.update(dTime);
    }

    /**
     * Copies the spawn position when constructed, so later changes to the given vector do not move
     * the spawn point.
     */
    public class ChangeToWispToken implements IChangeToken {
        private final Vector2 position = new Vector2();
        private final WispFactory wf;
        private final Hero h;

        public ChangeToWispToken(Hero h, WispFactory wf, Vector2 position) {
            this.wf = wf;
            this.h = h;
            this.position.set(position);
        }

        @Override
        public void change() {
            final Wisp wisp = wf.create(h, new Wisp.WispData(position));
            // The new wisp takes over control right away.
            SL.get(Control.class).setControl(wisp);
        }
    }

    @Override
    public void changeTo(Hero h, Soul soul) {
        super.changeTo(h, soul);

        // Spawns 0.7 below the nest centre; for example, a nest at (10, 5) spawns the wisp at (10,
        // 4.3).
        final IChangeToken changeToken = new ChangeToWispToken(h, wf,
                new Vector2(d.position.x, d.position.y - 0.7f));
        changeToken.change();
    }

    @Override
    public float getZoomMultiplicator() {
        return 1.0f;
    }
}
