/*
 * A boomerang pickup that flies in, hovers, and is pulled into the hero in an animated sequence.
 * Touching its tall fixture records the hero and can start a script. On the first later update
 * where that hero is on the ground, collect informs the hero and saves two target points: one 2
 * units above the hero's centre and the centre itself. The state machine moves the body to the
 * higher point, pauses, and then draws it into the hero while shrinking it, ending in collected.
 * The contact handler and glow particle both stop once the item leaves the flying and uncollected
 * states.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import darkness.Darkness;

import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import script.ScriptManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;

public class BoomerangItem extends Entity<BoomerangItem.BoomerangItemData> {
    public static class BoomerangItemData extends EntityData {
        @Attribute
        private String script;

        public BoomerangItemData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid, @Attribute(name="script") String script) {
            super(position, sid);
            this.script = script;
        }
    }

    /**
     * The hero seen on contact, kept until it is on the ground; update clears it after collecting.
     */
    protected Hero h;

    private final StateMachine sm = new StateMachine();
    /**
     * Both points are saved once in collect and do not follow the hero afterwards.
     */
    private Vector2 heroHeadPos = null;
    private Vector2 heroPos = null;
    private final ParticleEffect pe;

    public BoomerangItem(BoomerangItemData data) {
        super(data, null);
        setRepresentation(new BoomerangRepresentation());

        // A thin 0.5 by 5 fixture shifted 2.5 units up, which sets where the hero can touch the
        // item.
        Fixture main = Box2DUtils.createPolygonFixture(body, 0.5f, 5, new Vector2(0, 2.5f), 0.0f, 0.0f, FC.Neutral, new FC[]{FC.Hero}, true, this);

        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
            @Override
            public boolean removeMe() {
                // Once collection has begun, the handler is removed, so later contacts cannot
                // restart it or run the script again.
                return !sm.isActive("uncollected") && !sm.isActive("flying");
            }

            @Override
            public void onBegin(Contact c, Fixture a, Fixture b, Hero hero) {
                h = hero;

                // The script is started on contact, before collection waits for the hero to land.
                if(data.script != null && !data.script.isEmpty()) {
                    SL.get(ScriptManager.class).setScript(data.script);
                }
            }
        });

        // The particle effect is moved to the item each update and is removed under the same
        // condition as the contact handler.
        pe = SL.get(ParticleManager.class).add("keyGlow1", data.position.x, data.position.y, new ParticleManager.RemoveChecker() {
            @Override
            public boolean shouldRemove() {
                return !sm.isActive("uncollected") && !sm.isActive("flying");
            }
        }, new ParticleManager.PauseChecker() {
            @Override
            public boolean isPaused() {
                return false;
            }
        });

        // Flies up and right at 2 units per second on both axes for 1.25 s, then hovers; onUpdate
        // returning null leaves the switch to the timer.
        sm.addState("flying", new StateMachine.TimedState(1.25f, "uncollected") {
            @Override
            public void onEnter(Object payload) {
                body.setLinearVelocity(2.0f, 2.0f);
            }

            @Override
            public String onUpdate(float dTime) {
                return null;
            }
        }, true);
        sm.addState("uncollected", new StateMachine.BaseState() {
            @Override
            public void onEnter(Object payload) {
                // Gravity off and velocity zero, so the item hangs in place until collected.
                body.setGravityScale(0.0f);
                body.setLinearVelocity(0.0f, 0.0f);
            }
        });
        // Moves toward the point above the hero's head at speed 1.0 for 4 s, then holds for 1 s.
        sm.addState("isBeingCollected1", new StateMachine.TimedState(4.0f, "isBeingCollected2") {
            @Override
            public String onUpdate(float dTime) {
                Box2DUtils.moveByVelocity(body, heroHeadPos, 1.0f);

                return null;
            }
        });
        sm.addState("isBeingCollected2", new StateMachine.TimedState(1.0f, "isBeingCollected3"));
        // For 2 s it moves into the hero's centre at speed 1.5 while draw shrinks it.
        sm.addState("isBeingCollected3", new StateMachine.TimedState(2.0f, "collected") {
            @Override
            public String onUpdate(float dTime) {
                Box2DUtils.moveByVelocity(body, heroPos, 1.5f);

                return null;
            }

            @Override
            public void onEnter(Object payload) {
                // getZ changes to -9999 in this state, so the draw order must be sorted again on
                // entry.
                requestResortZ();
            }
        });
        sm.addState("collected", new StateMachine.BaseState() {
            @Override
            public void onEnter(Object payload) {

            }
        });
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);

        sm.update(dTime);

        // Clearing h means one contact leads to one collect call.
        if(h != null && h.isOnGround()) {
            collect(h);
            h = null;
        }

        // Body positions are scaled by 8 for the particle effect: a position of (3, 2) gives (24,
        // 16).
        pe.setPosition(d.position.x * 8.0f, d.position.y * 8.0f);
    }

    public void collect(Hero h) {
        h.setBoomerangFound(this);

        heroHeadPos = MathUtils.offsetVector2(h.getCenterPosition(), -0.0f, 2.0f);
        heroPos = MathUtils.offsetVector2(h.getCenterPosition(), -0.0f, 0.0f);
        sm.setState("isBeingCollected1");
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0.2f, true);
    }

    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);

        // Removes any light registered under this sid.
        SL.get(Darkness.class).removeLight(d.sid);
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public int getZ() {
        // Drawn behind other entities while being pulled into the hero, and in front at all other
        // times.
        return sm.isActive("isBeingCollected3") ? -9999 : 9999;
    }

    private class BoomerangRepresentation extends Representation {
        private float rotShine = 0.0f;
        private float rot = 0.0f;
        private final TextureRegion shine = TextureLoader.loadPacked("entities", "diamondYellowShine");
        private final TextureRegion boomerang = TextureLoader.loadPacked("entities", "boomerang");

        public BoomerangRepresentation() {
            visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 2, 2);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            if(!sm.isActive("collected")) {
                float scale = 1.0f;

                if(sm.isActive("isBeingCollected3")) {
                    // Shrinks linearly from 1 to 0 over the final 2 s, so halfway through it draws
                    // at half size.
                    scale = 1.0f - sm.percentageFinished();
                }

                // sin(rotShine) bobs both sprites up to 1.8 above or below a point 4 above the
                // body. rotShine also turns the shine, so bob and rotation stay in step.
                float dy = (float) Math.sin(rotShine) * 1.8f;
                DrawUtils.drawStretched(sb, shine, getPP(d.position.x, 0), getPP(d.position.y, dy + 4), scale * (float) shine.getRegionWidth(), scale * (float) shine.getRegionHeight(), rotShine);
                DrawUtils.drawStretched(sb, boomerang, getPP(d.position.x, 0), getPP(d.position.y, dy + 4), scale * (float) boomerang.getRegionWidth(), scale * (float) boomerang.getRegionHeight(), rot);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);

            if(!sm.isActive("collected")) {
                rotShine += dTime;
                // Spins at 8 radians per second while flying and 0.7 otherwise; rotation stops
                // once collected, when nothing is drawn.
                rot -= (sm.isActive("flying") ? 8.0f : 0.7f) * dTime;
            }
        }
    }
}
