/*
 * A bird that sits still until the hero comes near, then flies off for six seconds and ends. The
 * constructor gives it a random tint and launch angle and registers a contact handler on its
 * circle fixture. That handler sets isFlying; from then on update steers the kinematic body along
 * an eased path and sets dead when the timer ends, and the handler's removeMe reports the same
 * flag. The representation reads the position live and advances the animation only while the bird
 * is flying.
 */
package entities.deco;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.hero.Hero;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.EasingUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.Timer;

public class MockingBird extends Deco<MockingBird.MockingBirdData> {

    public static class MockingBirdData extends Entity.EntityData {


        public MockingBirdData(@Element(name = "position") final Vector2 position, @Attribute(name = "sid") final long sid) {
            super(position, sid);
        }
    }

    private boolean isFlying = false;
    private boolean dead = false;

    /**
     * Four tints; index picks one per bird and drawFront applies it.
     */
    private final Color[] colors = {Color.WHITE, new Color(1f, 0.5f, 0.5f, 1f), new Color(1f, 1f, 0.3f, 1f), new Color(0.6f, 0.6f, 1f, 1f)};
    private final Timer ttl = new Timer(6f);
    private final int index;
    private final float startDir;

    public MockingBird(final MockingBirdData d) {
        super(d);
        setRepresentation(new MockingBirdRepresentation());

        // The bounds 0 and colors.length - 1 tie the random choice to the size of the colour
        // table.
        index = MathUtils.randomInteger(0, colors.length - 1);

        // 1.5707964 is π/2; adding up to 0.8 either way gives a launch angle between about 0.77
        // and 2.37 radians.
        startDir = 1.5707964f + MathUtils.randomFloat(-0.8f, 0.8f);

        // The circle fixture attached to the body is the one the contact handler below watches for
        // a Hero.
        final Fixture sensor = Box2DUtils.createCircleFixture(body, 3.4f, 1f, 1f, FC.Neutral, new FC[]{FC.Hero}, true, this);
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(sensor, Hero.class) {

            @Override
            public boolean removeMe() {
                return dead;
            }

            @Override
            protected void onBegin(final Contact c, final Fixture a, final Fixture b, final Hero hero) {
                // Each new contact sets the flag again and replays the fly sound at volume 0.5;
                // the flight itself does not restart, because ttl is never reset.
                isFlying = true;
                SoundManager.playOmnipresentSound("mockingbird/fly", 0.5f);
            }

        });
    }

    private class MockingBirdRepresentation extends Representation {
        private final Animator birdAnimation = new Animator();

        public MockingBirdRepresentation() {
            // The callback reads d.position on every query instead of copying it once, so the area
            // follows any change to the position.
            visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
                @Override
                public float getX() {
                    return d.position.x;
                }

                @Override
                public float getY() {
                    return d.position.y;
                }
            }, 1f, 1f);
        }

        @Override
        public void draw(final MySpriteBatch sb, final Camera gameCamera) {
            super.draw(sb, gameCamera);
        }

        @Override
        public void drawFront(final MySpriteBatch sb, final Camera gameCamera) {
            super.drawFront(sb, gameCamera);

            // The tint is set for the bird and restored to white right after, so later draws in
            // the batch are not coloured.
            sb.setColor(colors[index]);
            birdAnimation.draw(sb, getPP(d.position.x, 0), getPP(d.position.y, 0));
            sb.setColor(Color.WHITE);
        }

        @Override
        public void update(final float dTime) {
            super.update(dTime);

            // The animation only advances while isFlying, so it stays still until the hero sets
            // off the flight.
            birdAnimation.set("mockingbird");
            if (isFlying) {
                birdAnimation.update(dTime);
            }
        }
    }

    @Override
    public void update(final float dTime) {
        super.update(dTime);

        if (isFlying) {
            ttl.update(dTime);
            // With p the finished fraction of the six-second timer, the heading eases from
            // startDir to π/2 and the speed climbs from 0 to 8 through two nested outExpo curves,
            // so it rises fast early on. At the end the velocity is about (0, 8).
            final float dir = EasingUtils.inOutCubic(startDir, 1.5707964f, ttl.percentageFinished());
            final float speed = EasingUtils.outExpo(0f, 8f, EasingUtils.outExpo(0f, 1f, ttl.percentageFinished()));
            body.setLinearVelocity(speed * (float) Math.cos(dir), speed * (float) Math.sin(dir));

            // dead turns true once the timer is finished; isDead and the handler's removeMe both
            // read it.
            if (ttl.isFinished()) {
                dead = true;
            }
        }
    }

    @Override
    protected Body createBody(final Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody);
    }


    @Override
    public boolean isDead() {
        return dead;
    }

}
