/*
 * Places a collectible sign that also serves as a spawn point one unit below it. Until it is
 * collected, it floats with a spinning shine in the front layer, glows, gives light and listens
 * for the hero's touch. The first touch calls collect, which hands the sign to the hero and sets
 * isCollected. That single flag then removes the contact handler and the glow and stops the
 * drawing and animation. A sign created as already collected skips the handler, the glow and the
 * light.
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
import entities.spawn.ISpawnpoint;
import entities.spawn.SpawnInfo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Sign extends Entity<Sign.SignData> implements ISpawnpoint {
    /**
     * Shared by the contact handler, the glow and the representation, each of which stops once it
     * is true.
     */
    private boolean isCollected = false;
    private final SpawnInfo spawnInfo;

    public Sign(SignData data, boolean alreadyCollected) {
        super(data, null);
        isCollected = alreadyCollected;

        // The spawn point sits one unit below the sign, appears instantly and uses the facing from
        // the data; onSpawn does nothing.
        spawnInfo = new SpawnInfo(MathUtils.offsetVector2(data.position, 0, -1),
                Hero.AppearType.Instantly, data.facingRight, data.sid) {
            @Override
            public void onSpawn() {
            }
        };

        setRepresentation(new SignRepresentation());

        Fixture main;
        // Circle of radius 0.5 on the body from createBody, matched against the hero category.
        main = Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(), 0, 0,
                FC.Enemy, new FC[] { FC.Hero }, true, this);

        // The handler removes itself once the sign is collected, so collect runs on the first
        // touch only.
        if (!isCollected) {
            // Add the contact handler
            SL.get(Simulator.class).getContactListener().addHandler(
                    new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
                        @Override
                        public boolean removeMe() {
                            return isCollected;
                        }

                        @Override
                        public void onBegin(Contact c, Fixture A, Fixture B, Hero e) {
                            collect(e);
                        }
                    });
        }

        // Particle effect
        if (!isCollected) {
            // The glow ends with collection and is never paused.
            SL.get(ParticleManager.class).add("keyGlow1", data.position.x,
                    data.position.y, new ParticleManager.RemoveChecker() {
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

        // Lighting
        if (!isCollected) {
            // The light is keyed by sid, which destroy uses to remove it.
            SL.get(Darkness.class).addLight(data.position.x, data.position.y,
                    Darkness.LightSize.Medium, "lightDiamond", data.sid);
        }
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
    }

    public void collect(Hero h) {
        // Only one collection is allowed; setting the flag last also shuts off the handler, the
        // glow and the drawing.
        assert !isCollected;

        SL.get(ParticleManager.class).add("diamondCollect1", d.position.x,
                d.position.y);

        h.addSign(this);

        isCollected = true;
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);
        // Removes the light using the same sid key it was added with.
        SL.get(Darkness.class).removeLight(d.sid);
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public SpawnInfo getSpawnInfo() {
        return spawnInfo;
    }

    /**
     * Zero-based: index 0 loads the texture sign1.
     */
    public int getIndex() {
        return d.index;
    }

    private class SignRepresentation extends Representation {
        /**
         * Angle for the shine and phase for the bob; it advances with elapsed time only while the
         * sign is uncollected.
         */
        private float rot = 0f;

        private final TextureRegion shine = TextureLoader.loadPacked("entities",
                "diamondYellowShine");
        private final TextureRegion sign;

        public SignRepresentation() {
            visualArea = new StaticVisualArea(d.position, 2, 2);

            sign = TextureLoader.loadPacked("entities", "sign" + (d.index + 1));
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);

            if (!isCollected) {
                // Bob of up to 1.8 either way; at rot = π/2, about 1.57 into the animation, dy is
                // 1.8.
                float dy = (float) Math.sin(rot) * 1.8f;

                DrawUtils.draw(sb, shine, getPP(getPosition().x, 0), getPP(getPosition().y, dy),
                        rot);

                DrawUtils.draw(sb, sign, getPP(getPosition().x, -12), getPP(getPosition().y, -10
                        + dy));
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            if (!isCollected) {
                rot += dTime;
            }
        }
    }

    /*
     * ========== DATA ==========
     */

    public static class SignData extends EntityData {
        /**
         * Facing passed to the spawn info.
         */
        @Attribute
        public boolean facingRight;
        /**
         * Zero-based number that selects the sign texture.
         */
        @Attribute
        public int index;

        public SignData(@Element(name = "position") Vector2 position,
                @Attribute(name = "sid") long sid,
                @Attribute(name = "facingRight") boolean facingRight,
                @Attribute(name = "index") int index) {
            super(position, sid);
            this.facingRight = facingRight;
            this.index = index;
        }
    }
}
