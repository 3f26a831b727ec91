/*
 * A gate made of two kinematic halves that slide apart once an actor with a usable key of the
 * matching type acts on it. The constructor derives start and end points for each half from
 * data.position and builds both halves. It also places a thin fixture on the main body whose
 * action token accepts actions only while the gate is closed and SaveManager allows this key type.
 * A state machine runs from closed through a timed opening, which drives the halves toward their
 * end points, to open, which snaps them there. Each update advances the state machine and the
 * action handler, then copies the body positions the representation draws from; open(silently)
 * skips straight to the open state.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import persistence.player.SaveManager;

import physics.ActionTokenContactHandler;
import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class KeyGate extends Entity<KeyGate.KeyGateData> {
    /**
     * Shared width of both halves' polygon fixtures.
     */
    private static final float WIDTH = 0.8f;

    private static final float LOWER_HEIGHT = 2.0f;
    private static final float UPPER_HEIGHT = 5;

    /**
     * Passed together with "open" to the timed opening state.
     */
    private static final float OPEN_TIME = 2.5f;

    /**
     * States: "closed", "opening" and "open"; the "open" state is only reached by setting it
     * directly or through the timed state.
     */
    private final StateMachine sm = new StateMachine();

    /**
     * The upper half travels from +2.5 to +6.25 on y (3.75 in all); the lower half travels from -1
     * to -3 (2 in all), relative to data.position.
     */
    private final Vector2 startPositionUpper = new Vector2();
    private final Vector2 startPositionLower = new Vector2();
    private final Vector2 endPositionUpper = new Vector2();
    private final Vector2 endPositionLower = new Vector2();
    /**
     * Drawing copies of the halves' positions, refreshed at the end of update; they start at the
     * closed positions so a draw before the first update is placed correctly.
     */
    private final Vector2 upperPosition = new Vector2();
    private final Vector2 lowerPosition = new Vector2();

    private final Body upperBody;
    private final Body lowerBody;

    private final ActionTokenContactHandler atch;

    public KeyGate(KeyGateData data, boolean alreadyOpened) {
        super(data, null);

        startPositionUpper.set(MathUtils.offsetVector2(data.position, 0, 2.5f));
        startPositionLower.set(MathUtils.offsetVector2(data.position, 0, -1));
        endPositionUpper.set(MathUtils.offsetVector2(data.position, 0, 6.25f));
        endPositionLower.set(MathUtils.offsetVector2(data.position, 0, -3));

        upperPosition.set(startPositionUpper);
        lowerPosition.set(startPositionLower);

        this.setRepresentation(new KeyGateRepresentation());

        // Kinematic, so the halves move only by the velocity or transform set here and are not
        // pushed by the hero or other bodies.
        upperBody = Box2DUtils.createBody(startPositionUpper, BodyDef.BodyType.KinematicBody);
        lowerBody = Box2DUtils.createBody(startPositionLower, BodyDef.BodyType.KinematicBody);

        // Upper half, 5 tall; it blocks FC.Hero, FC.Chunk and FC.Boomerang.
        Box2DUtils.createPolygonFixture(
                upperBody,
                WIDTH,
                UPPER_HEIGHT,
                new Vector2(),
                0,
                0,
                FC.Neutral,
                new FC[] {FC.Hero, FC.Chunk, FC.Boomerang},
                false,
                this
        );

        // Lower half, 2 tall, with the same filter as the upper half.
        Box2DUtils.createPolygonFixture(
                lowerBody,
                WIDTH,
                LOWER_HEIGHT,
                new Vector2(),
                0,
                0,
                FC.Neutral,
                new FC[] {FC.Hero, FC.Chunk, FC.Boomerang},
                false,
                this
        );

        // Flat 3.3 by 0.1 fixture at y -1 on the main static body, the lower half's starting
        // height; its touches feed the action handler below.
        Fixture sensor = Box2DUtils.createPolygonFixture(
                body,
                3.3f,
                0.1f,
                new Vector2(0, -1),
                0,
                0,
                FC.Neutral,
                new FC[] {FC.Hero, FC.Chunk},
                true,
                this
        );

        // The returned handler is stepped in update and supplies the highlight strength used when
        // drawing the glow.
        atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(sensor, IActor.class, new KeyGateActionToken(this)));

        sm.addState("closed", new StateMachine.BaseState());

        sm.addState("opening", new StateMachine.TimedState(OPEN_TIME, "open") {
            @Override
            public String onUpdate(float dTime) {
                // The upper half is driven at 1.9 and the lower at 1.0, matching its longer
                // travel.
                Box2DUtils.moveByVelocity(upperBody, endPositionUpper, 1.9f);
                Box2DUtils.moveByVelocity(lowerBody, endPositionLower, 1.0f);

                return null;
            }
        });

        sm.addState("open", new StateMachine.BaseState() {
            @Override
            public void onEnter(Object payload) {
                // Runs on every entry to "open": silent opens, the end of the timed opening, and
                // gates built already opened.
                moveToOpenPosition();
            }
        });

        if (alreadyOpened) {
            sm.setState("open");
        } else {
            sm.setState("closed");
        }
    }

    @Override
    public void update(float dTime) {

        super.update(dTime);

        // The state machine runs before the body positions are copied, so the drawing copies
        // reflect the latest body state.
        sm.update(dTime);
        atch.update(dTime);

        lowerPosition.set(lowerBody.getPosition());
        upperPosition.set(upperBody.getPosition());
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override
    public void destroy(boolean silent) {

        super.destroy(silent);

        // The two halves are separate bodies from the main one, so they are destroyed here after
        // super.destroy.
        SL.get(Simulator.class).destroyBody(upperBody, true);
        SL.get(Simulator.class).destroyBody(lowerBody, true);
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public int getZ() {
        // Fixed draw order value of 10 for the gate.
        return 10;
    }

    /**
     * With silently true the animation is skipped, as when restoring an already-opened gate.
     */
    public void open(boolean silently) {
        if (silently) {
            sm.setState("open");
        } else {
            sm.setState("opening");
        }
    }

    private void moveToOpenPosition() {
        // Snapping the halves alone would leave them moving with the velocity set during opening;
        // zeroing the velocity keeps them at the end points.
        upperBody.setTransform(endPositionUpper, 0);
        lowerBody.setTransform(endPositionLower, 0);

        upperBody.setLinearVelocity(0, 0);
        lowerBody.setLinearVelocity(0, 0);
    }

    public Key.KeyData.Type getType() {
        return d.type;
    }

    public class KeyGateActionToken implements IActor.IActionToken {

        public final KeyGate source;

        public KeyGateActionToken(KeyGate source) {
            this.source = source;
        }

        @Override
        public boolean canBeActedOn(IActor actor) {
            // Once the gate leaves "closed" the token refuses any further action, so the gate
            // cannot be opened twice.
            return sm.isActive("closed") && SaveManager.canOpenKeyGate(d.type);
        }
    }

    private class KeyGateRepresentation extends Entity.Representation {
        private final TextureRegion upper = TextureLoader.loadPacked("entities", "keyGateUpper");
        private final TextureRegion lower = TextureLoader.loadPacked("entities", "keyGateLower");
        private final TextureRegion base = TextureLoader.loadPacked("entities", "keyGateBase");
        private final TextureRegion glow = TextureLoader.loadPacked("entities", "keyGateGlow");
        private final TextureRegion hole;

        public KeyGateRepresentation() {
            // Drawing area of 3 by 10, tall enough to cover both halves at full travel.
            this.visualArea = new StaticVisualArea(d.position, 3, 10);

            // The hole texture shows the key type: Normal and Blue have their own, and the default
            // leaves it null.
            switch (d.type) {
                case Normal:
                    hole = TextureLoader.loadPacked("entities", "keyGateHoleNormal");
                    break;
                case Blue:
                    hole = TextureLoader.loadPacked("entities", "keyGateHoleBlue");
                    break;
                default:
                    hole = null;
                    break;
            }
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {

            super.draw(sb, c);

            // The lower half and its key-type hole share one point, so the hole moves with the
            // lower half.
            float px = getPPR(lowerPosition.x, -4.5f);
            float py = getPP(lowerPosition.y, -10);

            DrawUtils.draw(
                    sb,
                    lower,
                    px,
                    py
            );

            DrawUtils.draw(
                    sb,
                    hole,
                    px,
                    py
            );

            // px and py are reused for the upper half and then for the glow, which is offset from
            // it.
            px = getPPR(upperPosition.x, -3.5f);
            py = getPP(upperPosition.y, -23);

            DrawUtils.draw(
                    sb,
                    upper,
                    px,
                    py
            );

            // The highlight value is used as the glow's alpha; the batch colour is reset to white
            // afterwards so later draws are not faded.
            float highlight = atch.getHighlightPercentage();

            if (highlight > 0) {
                sb.setColor(1, 1, 1, highlight);

                DrawUtils.draw(
                        sb,
                        glow,
                        px -5,
                        py -18
                );

                sb.setColor(Color.WHITE);
            }
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {

            super.drawFront(sb, c);

            // The base is drawn in the front pass at data.position, so it stays fixed over the
            // sliding halves.
            DrawUtils.draw(
                    sb,
                    base,
                    getPP(d.position.x, -4.5f),
                    getPP(d.position.y, -23)
            );
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }
    }

    public static class KeyGateData extends Entity.EntityData {
        /**
         * Uses Key's type enum so a gate and the keys that open it share the same values.
         */
        @Attribute public Key.KeyData.Type type;

        public KeyGateData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid, @Attribute(name = "type") Key.KeyData.Type type) {

            super(position, sid);
            this.type = type;
        }
    }
}
