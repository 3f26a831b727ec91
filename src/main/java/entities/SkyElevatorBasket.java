/*
 * Drives a basket that rides a strap between its spawn height and a point two units above the top
 * of the map. It also acts as a spawn point and a sector exit for the hero. Movement is a small
 * state machine run in update(): Down sinks the basket and stops it at bottomY, Up rises with no
 * limit here, and the other states leave velocity alone. The distance to the top, dist, is
 * recomputed each frame and used for the strap length. A sensor placed at the top tells a touching
 * hero which basket it belongs to. A circular action sensor with an always-usable token lets the
 * hero interact with the basket.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;
import entities.spawn.ISectorLeaver;
import entities.spawn.ISpawnpoint;
import entities.spawn.SpawnInfo;

import map.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.Direction4;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;

public class SkyElevatorBasket extends Entity<SkyElevatorBasket.SkyElevatorBasketData> implements  ISectorLeaver,
        ISpawnpoint {
    /**
     * Vertical speed in world units per second. For example, a 30 unit drop from topY takes 5
     * seconds.
     */
    private static final float SPEED = 6;
    /**
     * Gap between topY and the basket's current height; it sets the strap length each frame.
     */
    private float dist = 0;
    private State state = State.Waiting;

    private final float topY;
    private final float bottomY;
    private final SimpleActionTokenContactHandler atch;

    public SkyElevatorBasket(SkyElevatorBasket.SkyElevatorBasketData data, Map map) {
        super(data, null);
        // The top stop lies two units above the map's height, so a basket there is out of the
        // map's range.
        this.topY = map.getHeight() + 2;
        this.bottomY = data.position.y;
        this.dist = this.topY - data.position.y;

        this.setRepresentation(new SkyElevatorRepresentation());
        // sensor at the top
        Fixture topSensor = Box2DUtils.createCircleFixture(body, .1f, new Vector2(0, dist), 0, 0, FC.Neutral, new FC[]{
                FC.Hero
        }, true, null);
        // The handler is never removed. Each time the hero touches the top sensor, the hero is
        // linked to this basket.
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(topSensor, Hero.class) {
            @Override
            public boolean removeMe() {
                return false;
            }

            @Override
            public void onBegin(Contact c, Fixture fixtureA, Fixture fixtureB, Hero hero) {
                super.onBegin(c, fixtureA, fixtureB, hero);
                hero.setSkyElevatorBasket(SkyElevatorBasket.this);
            }
        });

        // A 1.5 unit radius hero sensor around the basket marks where the hero can interact.
        Fixture s = Box2DUtils.createCircleFixture(body, 1.5f, new Vector2(), 0, 0, FC.Neutral, new FC[]{
                FC.Hero
        }, true, this);
        this.atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(s, IActor.class, new SkyElevatorBasketActionToken(this)));
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        atch.update(dTime);

        // Only Down and Up set a velocity here. Waiting, Opening and Closing keep whatever
        // velocity the body already has.
        switch (this.state) {
            case Down:
                this.body.setLinearVelocity(0, -SPEED);
                // Overshoot past bottomY within a frame is removed by snapping the body back to
                // bottomY exactly, after which the basket waits.
                if (this.d.position.y <= this.bottomY) {
                    this.state = State.Waiting;
                    this.body.setLinearVelocity(0, 0);
                    this.body.setTransform(this.d.position.x, this.bottomY, 0);
                }
                break;
            case Up:
                this.body.setLinearVelocity(0, SPEED);
                break;
        }
        // Computed after the state logic, so the strap follows this frame's position.
        this.dist = this.topY - this.d.position.y;
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody, 0, false);
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public SpawnInfo getSpawnInfo() {
        // The hero appears at the top stop straight above the basket, tagged with this basket's
        // sid; nothing extra happens on spawn.
        return new SpawnInfo(new Vector2(d.position.x, topY), Hero.AppearType.Instantly, true, d.sid) {
            @Override
            public void onSpawn() {
            }
        };
    }

    public float getVelocityY() {
        return this.body.getLinearVelocity().y;
    }

    /**
     * A descent always starts from the top, so the body is teleported there first.
     */
    public void moveDown() {
        this.body.setTransform(this.d.position.x, this.topY, 0);
        this.state = State.Down;
    }

    public void moveUp() {
        this.state = State.Up;
    }

    public void open() {
        this.state = State.Opening;
    }

    public void close() {
        this.state = State.Closing;
    }

    public void wait_() {
        this.state = State.Waiting;
    }

    public float getBasketPositionY() {
        return this.d.position.y;
    }

    /**
     * Every state except Down and Up counts as at the bottom, since only those two drive movement.
     */
    public boolean isAtBottom() {
        return state == State.Waiting || state == State.Closing || state == State.Opening;
    }

    public float getTopY() {
        return this.topY;
    }

    @Override
    public ISectorLeaver.LeaveType getLeaveType() {
        return ISectorLeaver.LeaveType.Instantly;
    }

    @Override
    public int getSectorDX() {
        return 0;
    }

    @Override
    public int getSectorDY() {
        // Leaving through the basket changes sector vertically only, by the data's distToMain.
        return this.d.distToMain;
    }

    @Override
    public Vector2 getLeavePosition() {
        return this.d.position;
    }

    @Override
    public Direction4 getLeaveDirection() {
        // The exit counts as upward, fires instantly, and does not require the hero to stand on
        // ground.
        return Direction4.Up;
    }

    @Override
    public boolean requiresHeroOnGround() {
        return false;
    }

    private class SkyElevatorRepresentation extends Representation {
        private final TextureRegion glow = TextureLoader.loadPacked("entities", "skyElevatorBasketGlow");
        private final TextureRegion basket = TextureLoader.loadPacked("entities", "skyElevatorBasket");
        private final TextureRegion strap = TextureLoader.loadPacked("entities", "skyElevatorStrap");
        private final Animator grate = new Animator();

        public SkyElevatorRepresentation() {
            super();
            // The visual area reads d.position on each query, so culling follows the moving
            // basket.
            this.visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 3, 3);
        }

        private void drawBasket(SpriteBatch sb) {

            // The glow is drawn only while the hero's highlight is active, faded by its
            // percentage, and the batch colour is then reset to white.
            if (atch.isHighlighted()) {
                sb.setColor(1, 1, 1, atch.getHighlightPercentage());
                DrawUtils.draw(sb, glow, getPPR(d.position.x, -12.5f), getPP(d.position.y, -13));
                sb.setColor(Color.WHITE);
            }

            float px = getPPR(d.position.x, -8.5f);
            float py = getPP(d.position.y, -8);
            DrawUtils.draw(sb, basket, px, py);
            // The grate overlay shows only while the basket is waiting.
            if (state == State.Waiting) {
                grate.draw(sb, px + (8 - 1), py + (13 - 2));
            }

            float oy = 18f;
            // The strap reaches up from 18 units above the basket, with a height of dist*8+8. For
            // example, a gap of 10 gives 88.
            DrawUtils.drawStretched(sb, strap, getPPR(d.position.x, -.5f - .5f), getPP(d.position.y, oy), 1, ((dist) * 8) + 8);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            drawBasket(sb);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            // The grate animation is set to the closed clip each frame before being advanced.
            grate.set("skyElevatorGrateClosed");
            grate.update(dTime);
        }
    }

    /**
     * This token always allows interaction, whatever actor asks.
     */
    public class SkyElevatorBasketActionToken implements IActor.IActionToken {
        public final SkyElevatorBasket source;

        public SkyElevatorBasketActionToken(SkyElevatorBasket source) {
            this.source = source;

        }

        @Override
        public boolean canBeActedOn(IActor actor) {
            return true;
        }
    }

    public static class SkyElevatorBasketData extends EntityData {
        @Attribute
        public final int distToMain;

        public SkyElevatorBasketData(@Element(name = "position") Vector2 position,
                                     @Attribute(name = "sid") long sid,
                                     @Attribute(name = "distToMain") int distToMain) {
            super(position, sid);
            this.distToMain = distToMain;
        }
    }

    /**
     * Down and Up are the moving states. Waiting, Opening and Closing are only set by the public
     * methods and keep the basket at rest.
     */
    private enum State {
        Down,
        Up,
        Waiting,
        Opening,
        Closing
    }
}
