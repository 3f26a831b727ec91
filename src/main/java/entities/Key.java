/*
 * Places a key of a given type at a fixed point that the hero picks up by touching it. The
 * constructor builds a static body with a 0.5 circle fixture and, unless the key starts collected,
 * registers a hero contact handler, a glow particle effect and a light. The handler and the glow
 * end once isCollected becomes true. collect passes the key to the hero, sets the flag and, when
 * the data carries a non-empty script, hands it to ScriptManager. The inner representation picks
 * its texture by key type and bobs it until collection.
 */
package entities;

import camera.Camera;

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
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Key extends Entity<Key.KeyData> {
    /**
     * Read by the contact handler, the particle remove checker and the representation; nothing
     * shown resets it.
     */
    private boolean isCollected = false;

    public Key(KeyData data, boolean alreadyCollected) {

        super(data, null);

        this.isCollected = alreadyCollected;

        this.setRepresentation(new KeyRepresentation());

        // Tagged FC.Enemy with FC.Hero as its only listed partner, so touching the hero triggers
        // collect.
        Fixture main = Box2DUtils.createCircleFixture(
                this.body,
                0.5f,
                new Vector2(),
                0,
                0,
                FC.Enemy,
                new FC[]{FC.Hero},
                true,
                this
        );

        // Only create a contactlistener when key has not already been collected
        if (!isCollected) {
            // removeMe follows isCollected, so the handler goes away after the first pickup and a
            // repeat contact cannot hit the assert in collect.
            SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
                @Override
                public boolean removeMe() {
                    return isCollected;
                }

                @Override
                public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
                    collect(e);
                }
            });
        }

        // Don't add a particle effect after key has been collected
        if (!isCollected) {
            // The glow ends with collection and never pauses.
            SL.get(ParticleManager.class).add("keyGlow1", data.position.x, data.position.y, new ParticleManager.RemoveChecker() {
                @Override
                public boolean shouldRemove() {
                    return isCollected;
                }
            }, new ParticleManager.PauseChecker() {
                @Override
                public boolean isPaused() {
                    return false;
                }
            });
        }

        // Don't add a light after key has been collected
        if (!isCollected) {
            // The light is registered under sid, which destroy uses to remove it.
            SL.get(Darkness.class).addLight(data.position.x, data.position.y, Darkness.LightSize.Medium, "lightDiamond", data.sid);
        }
    }

    @Override
    public void update(float dTime) {

        super.update(dTime);
    }

    /**
     * Precondition: not already collected. The order is burst effect, then hero.addKey, then the
     * flag, then the optional script.
     */
    public void collect(Hero h) {
        assert !isCollected;
        SL.get(ParticleManager.class).add("diamondCollect1", d.position.x, d.position.y);
        h.addKey(this);
        isCollected = true;

        // The constructor turns a missing script into "", so an empty string here means the key
        // has no script to run.
        if (!d.script.isEmpty()) {
            SL.get(ScriptManager.class).setScript(d.script);
        }
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override
    public void destroy(boolean silent) {

        super.destroy(silent);

        // Called even when no light was added because the key started collected.
        SL.get(Darkness.class).removeLight(d.sid);
    }

    @Override
    public boolean isDead() {
        // The key is never reported dead; collecting it only stops drawing and updating it.
        return false;
    }

    public KeyData.Type getType() {
        return d.type;
    }

    public void disableCheckpoint() {

    }

    private class KeyRepresentation extends Entity.Representation {
        private float rot = 0;

        private final TextureRegion shine = TextureLoader.loadPacked("entities", "diamondYellowShine");
        private final TextureRegion key;

        public KeyRepresentation() {
            // Drawing area of 2 by 2 around the key's position.
            this.visualArea = new StaticVisualArea(d.position, 2, 2);

            // Normal and Blue each load their own texture; the default branch leaves the texture
            // null.
            switch (d.type) {
                case Normal:
                    key = TextureLoader.loadPacked("entities", "key");
                    break;
                case Blue:
                    key = TextureLoader.loadPacked("entities", "blueKey");
                    break;
                default:
                    key = null;
                    break;
            }
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);

            if (!isCollected) {

                // Bob offset between -1.8 and 1.8. For example, rot = 0.5 gives about 0.86.
                float dy = ((float)Math.sin(rot)) * 1.8f;

                // The shine rotates by rot and bobs with dy.
                DrawUtils.draw(
                        sb,
                        shine,
                        getPP(getPosition().x, 0),
                        getPP(getPosition().y, dy),
                        rot
                );

                // The key texture is shifted by -6 on x and -3 on y from the shine, shares its
                // bob, and is not rotated.
                DrawUtils.draw(
                        sb,
                        key,
                        getPP(getPosition().x, -6),
                        getPP(getPosition().y, -3+dy)
                );
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);

            if (!isCollected) {
                // rot stops advancing once the key is collected, freezing the animation state.
                rot += dTime;
            }
        }
    }

    public static class KeyData extends Entity.EntityData {
        public enum Type {
            Normal,
            Blue
        }

        @Attribute public boolean facingRight;
        @Attribute public Type type;
        /**
         * Optional in the XML; the constructor stores "" when it is absent.
         */
        @Attribute(required = false) public String script;

        /**
         * Simple XML builds the data from a position element and the sid, facingRight, type and
         * optional script attributes.
         */
        public KeyData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid, @Attribute(name = "facingRight") boolean facingRight, @Attribute(name = "type") Type type, @Attribute(name = "script", required = false) String script) {

            super(position, sid);
            this.facingRight = facingRight;
            this.type = type;
            this.script = script == null ? "" : script;
        }
    }
}
