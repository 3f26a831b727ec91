/*
 * Runs a memory puzzle of five pillars: a centre pillar that starts low and four coloured pillars
 * that start high. While the state machine is in waiting, only the centre pillar's token can be
 * acted on. startPlayback then begins a chain of timed states that fill a random pattern, raise
 * the centre, flash the pattern pillar by pillar, lower the four pillars and wait for the player
 * to repeat it through their tokens. A wrong pillar restores the layout and returns to waiting. A
 * complete correct run shakes the camera, destroys the pillars in pairs and spawns the reward
 * diamond, whose collection records the riddle as solved. The state machine, solveIndex and
 * sequence are shared by the pillars, tokens and states.
 */
package entities;

import camera.Camera;
import camera.CameraModifierShake;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import darkness.Darkness;

import entities.factories.EntityAssembler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import persistence.player.SaveManager;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import rail.Rail;
import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.EasingUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.StaticVisualArea;
import utils.TextureLoader;
import utils.Timer;

public class Riddle extends Entity<Riddle.RiddleData> {
    /**
     * Position in sequence that the player must match next; set to zero on entering solving and
     * compared and advanced by Pillar.activate.
     */
    protected int solveIndex;
    /**
     * Index 0 is the centre pillar; indices 1 to 4 are the coloured pillars, which the pattern and
     * the tokens address as 0 to 3.
     */
    private final Pillar[] pillars = new Pillar[5];
    private final StateMachine sm = new StateMachine();
    /**
     * Tint per pillar index, used for the glow particles, the activation bursts and the expanding
     * ring; entry 0 belongs to the centre pillar.
     */
    private final Color[] colors = new Color[] {
            Color.WHITE,
            new Color(20 / 255f, 127 / 255f, 83 / 255f, 1),
            new Color(21 / 255f, 127 / 255f, 130 / 255f, 1),
            new Color(122 / 255f, 72 / 255f, 135 / 255f, 1),
            new Color(8 / 255f, 95 / 255f, 128 / 255f, 1) };

    /**
     * Pattern of 0-based coloured-pillar numbers; playback flashes pillars[sequence[j] + 1], so
     * values must stay within 0 to 3. It is refilled each time prePlayback is entered.
     */
    private final int[] sequence;

    /**
     * Token on each coloured pillar, carrying its 0-based coloured number; it can be acted on only
     * in the solving state, and activate forwards to activatePillar.
     */
    public class RiddleActionToken implements IActor.IActionToken {
        public final Riddle source;
        public final int index;

        public RiddleActionToken(Riddle source, int index) {
            this.source = source;
            this.index = index;
        }

        @Override
        public boolean canBeActedOn(IActor actor) {
            return sm.isActive("solving");
        }

        public void activate() {
            activatePillar(index);
        }

    }

    /**
     * Token on the centre pillar; it carries no index and can be acted on only while the machine
     * is in waiting.
     */
    public class RiddleCenterActionToken implements IActor.IActionToken {
        public final Riddle source;

        public RiddleCenterActionToken(Riddle source) {
            this.source = source;
        }

        @Override
        public boolean canBeActedOn(IActor actor) {
            return sm.isActive("waiting");
        }
    }

    /**
     * One movable pillar: a kinematic body travelling between a low and a high point, with a glow
     * effect, a light and a contact handler offering its token. The glow, the rail candidate and
     * the drawing code all poll isDestroyed to drop their parts.
     */
    private class Pillar {
        /**
         * Speed passed to moveByVelocity; an outer coloured pillar travels about 8.36 units from
         * high to low, roughly 1.04 at this speed.
         */
        private static final float SPEED = 8f;
        private final Vector2 lowP = new Vector2();
        private final Vector2 highP = new Vector2();
        private final Vector2 p = new Vector2();
        /**
         * Times the 0.8 activation flash; reset on each activation, and its progress drives the
         * fading sprite and the growing ring in drawPillar.
         */
        private final Timer lastActivateTimer = new Timer(0.8f);
        private boolean isDestroyed = false;
        private boolean isMoving = false;
        private final int index;

        private final ParticleEffect pe;
        private final Body body;
        private final SimpleActionTokenContactHandler atch;

        public Pillar(Vector2 lowP, Vector2 highP, boolean startHigh, int index) {
            this.index = index;
            this.lowP.set(lowP);
            this.highP.set(highP);
            Vector2 p = new Vector2();
            if (startHigh) {
                p.set(highP);
            }
            else {
                p.set(lowP);
            }
            // The glow starts at the pillar's starting point and is dropped once the pillar is
            // destroyed.
            pe = SL.get(ParticleManager.class).add("riddleGlow1", p.x, p.y,
                    new ParticleManager.RemoveChecker() {
                        @Override
                        public boolean shouldRemove() {
                            return isDestroyed;
                        }
                    }, colors[index]);

            body = Box2DUtils.createBody(p, BodyDef.BodyType.KinematicBody);
            // Position is read back from the body so p matches what update copies from it every
            // frame.
            this.p.set(body.getPosition());
            Fixture main;
            // Pillar 0 offers the centre token; the others offer a coloured token numbered index -
            // 1, so pillar 3 answers to pattern value 2.
            if (index == 0) {
                main = Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(), 0, 0,
                        FC.Neutral, new FC[] { FC.Hero },
                        true, this);

                atch = SL.get(Simulator.class).getContactListener()
                        .addHandler(new SimpleActionTokenContactHandler(main, IActor.class,
                                new RiddleCenterActionToken(Riddle.this)));
            }
            else {
                main = Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(), 0, 0,
                        FC.Neutral, new FC[] { FC.Hero },
                        true, this);
                atch = SL.get(Simulator.class).getContactListener()
                        .addHandler(new SimpleActionTokenContactHandler(main, IActor.class,
                                new RiddleActionToken(Riddle.this, index - 1)));
            }
            lastActivateTimer.setToZero();

            // Light id is the riddle's sid plus the pillar index, giving ids sid to sid + 4; the
            // light is placed at the starting point.
            SL.get(Darkness.class).addLight(body.getPosition().x,
                    body.getPosition().y, Darkness.LightSize.Medium, null, d.sid + index);
        }

        /**
         * Acts only once, and later calls do nothing. The body goes immediately, while the glow
         * and the rail candidate follow through their isDestroyed checks; silent destruction skips
         * the burst and the sound.
         */
        public void destroy(boolean silently) {
            if (!isDestroyed) {
                isDestroyed = true;
                SL.get(Simulator.class).destroyBody(body, false);
                if (!silently) {
                    SL.get(ParticleManager.class).add("riddleActivate1",
                            p.x, p.y, colors[index]);
                    SoundManager.playOmnipresentSound("riddleDestroy1", 0.1f);
                }
            }
        }

        /**
         * While alive, copies the body position into p, moves the glow using coordinates eight
         * times the body's, and steps the contact handler; the flash timer keeps running after
         * destruction.
         */
        public void update(float dTime) {
            if (!isDestroyed) {
                p.set(body.getPosition());
                pe.setPosition(p.x * 8, p.y * 8);
                atch.update(dTime);
            }
            lastActivateTimer.update(dTime);
        }

        /**
         * Only sets a velocity toward the target; the timed states call this on every update and
         * halt the pillar with stop in onLeave.
         */
        public void moveToHigh(float dTime) {
            Box2DUtils.moveByVelocity(body, highP, SPEED);
            isMoving = true;
        }

        public void moveToLow(float dTime) {
            Box2DUtils.moveByVelocity(body, lowP, SPEED);
            isMoving = true;
        }

        public void stop() {
            body.setLinearVelocity(0, 0);
            isMoving = false;
        }

        /**
         * In solving, the pillar must match the pattern value at solveIndex. With sequence {2, 0,
         * 1}, pillar 3 is right first, then pillar 1, then pillar 2; the third hit makes
         * solveIndex 3 and moves to preSolved. A wrong pillar plays the failure sound and goes to
         * preIncorrect without changing solveIndex. Outside solving it only flashes and plays its
         * tone, which is what playback uses.
         */
        public void activate(boolean solving) {
            if (solving) {
                if (sequence[solveIndex] == index - 1) {

                    SL.get(ParticleManager.class).add("riddleActivate1",
                            p.x, p.y, colors[index]);
                    SoundManager.playOmnipresentSound("pillar" + index, 1, false);
                    lastActivateTimer.reset();
                    solveIndex++;
                    if (solveIndex >= sequence.length) {
                        sm.setState("preSolved");
                    }
                }
                else {
                    SoundManager.playOmnipresentSound("riddleIncorrect1", 1, false);
                    sm.setState("preIncorrect");
                }
            }
            else {
                lastActivateTimer.reset();

                SL.get(ParticleManager.class).add("riddleActivate1",
                        p.x, p.y, colors[index]);
                SoundManager.playOmnipresentSound("pillar" + index, 1, false);
            }
        }
    }

    /**
     * Builds the pillars around data.position, then registers every state. The pattern length
     * comes from data. If the riddle was already solved, all pillars are destroyed silently and
     * the machine stays in waiting.
     */
    public Riddle(RiddleData data, boolean alreadySolved) {
        super(data, null);
        sequence = new int[data.sequenceLength];

        setRepresentation(new RiddleRepresentation());

        // Create the pillars
        float dyLow = 1.5f;
        float dyHigh = 8f;
        // Low points sit 1.5 above the base in a row 2.5 apart. High points fan out 4.5 and 9 to
        // each side at heights 9 and 8, and the centre rises straight up to 8.
        pillars[0] = new Pillar(MathUtils.offsetVector2(data.position, 0, dyLow),
                MathUtils.offsetVector2(data.position, 0, dyHigh), false, 0);
        pillars[1] = new Pillar(MathUtils.offsetVector2(data.position, -3.75f, dyLow),
                MathUtils.offsetVector2(data.position, -9f, 0 + dyHigh), true, 1);
        pillars[2] = new Pillar(MathUtils.offsetVector2(data.position, -1.25f, dyLow),
                MathUtils.offsetVector2(data.position, -4.5f, 1 + dyHigh), true, 2);
        pillars[3] = new Pillar(MathUtils.offsetVector2(data.position, 1.25f, dyLow),
                MathUtils.offsetVector2(data.position, 4.5f, 1 + dyHigh), true, 3);
        pillars[4] = new Pillar(MathUtils.offsetVector2(data.position, 3.75f, dyLow),
                MathUtils.offsetVector2(data.position, 9f, 0 + dyHigh), true, 4);

        // Create the state machine
        sm.addState("waiting", new StateMachine.BaseState());

        // Draws a fresh pattern on entry, so every playback started by startPlayback gets a new
        // one.
        sm.addState("prePlayback", new StateMachine.TimedState(1, "playback") {
            @Override
            public void onEnter(Object payload) {
                // Filling in the pattern
                for (int i = 0; i < sequence.length; i++) {
                    sequence[i] = MathUtils.randomInteger(3);
                }
            }
        });

        // Playback of the pattern
        sm.addState("playback", new StateMachine.TimedState(1, "playback1") {
            // Raises the centre pillar, a trip of 6.5 units, for the duration of this state and
            // halts it on leave.
            @Override
            public String onUpdate(float dTime) {
                pillars[0].moveToHigh(dTime);
                return null;
            }

            @Override
            public void onLeave() {
                pillars[0].stop();
            }
        });
        // Chains one state per pattern step: playback1 leads to playback2 and so on, and the last
        // leads to preSolving. With length 3 that gives playback1, playback2, playback3, then
        // preSolving. Each state flashes pillar sequence[j] + 1 on entry, and j copies i because
        // the anonymous class needs a final value.
        for (int i = 0; i < sequence.length; i++) {
            final int j = i;
            sm.addState("playback" + (i + 1), new StateMachine.TimedState(1, (i + 1 == sequence.length) ? // last
                                                                                             // step
                    "preSolving" : ("playback" + (i + 2))) {
                @Override
                public void onEnter(Object payload) {
                    pillars[sequence[j] + 1].activate(false);
                }
            });

        }
        // Lowers the four coloured pillars; the duration of 1.3 leaves room for the longest trip,
        // about 1.04 at SPEED 8.
        sm.addState("preSolving", new StateMachine.TimedState(1.3f, "solving") {
            @Override
            public String onUpdate(float dTime) {
                for (int i = 1; i < 5; i++) {
                    pillars[i].moveToLow(dTime);
                }
                return null;
            }

            @Override
            public void onLeave() {
                for (int i = 1; i < 5; i++) {
                    pillars[i].stop();
                }
            }
        });

        // Solving
        sm.addState("solving", new StateMachine.BaseState() {
            // Matching starts again from the first pattern value each time solving is entered.
            @Override
            public void onEnter(Object payload) {
                solveIndex = 0;
            }
        });

        // A pause after the failure sound before the layout is restored.
        sm.addState("preIncorrect", new StateMachine.TimedState(1, "incorrect"));
        // Restores the starting layout, with the centre low and the coloured pillars high, then
        // returns to waiting so that playback can be started again.
        sm.addState("incorrect", new StateMachine.TimedState(1, "waiting") {
            @Override
            public String onUpdate(float dTime) {
                pillars[0].moveToLow(dTime);
                for (int i = 1; i < 5; i++) {
                    pillars[i].moveToHigh(dTime);
                }
                return null;
            }

            @Override
            public void onLeave() {
                for (int i = 0; i < 5; i++) {
                    pillars[i].stop();
                }
            }
        });

        // Camera shake and sound, then three steps spaced 0.6 apart destroy the outer pair, the
        // inner pair and finally the centre.
        sm.addState("preSolved", new StateMachine.TimedState(3, "solved1") {
            @Override
            public void onEnter(Object payload) {
                Camera.addModifier(new CameraModifierShake(5, 3, .5f, .7f));

                SoundManager.playOmnipresentSound("riddleSolved", 1);
            }
        });
        sm.addState("solved1", new StateMachine.TimedState(0.6f, "solved2") {
            @Override
            public void onEnter(Object payload) {
                pillars[1].destroy(false);
                pillars[4].destroy(false);
            }
        });
        sm.addState("solved2", new StateMachine.TimedState(0.6f, "solved3") {
            @Override
            public void onEnter(Object payload) {
                pillars[2].destroy(false);
                pillars[3].destroy(false);
            }
        });
        sm.addState("solved3", new StateMachine.TimedState(0.6f, "postSolved") {
            @Override
            public void onEnter(Object payload) {
                pillars[0].destroy(false);
            }
        });

        // Assembles the reward diamond from data.reward; the save records the riddle as solved
        // only when that diamond is collected, not when the pattern is finished.
        sm.addState("postSolved", new StateMachine.BaseState() {
            @Override
            public void onEnter(Object payload) {
                // Spawn the diamond
                Diamond diamond = (Diamond) SL.get(EntityAssembler.class)
                        .assemble(data.reward);
                diamond.addOnCollectedCallback(new Diamond.IOnCollectedCallback() {
                    @Override
                    public void onCollected() {
                        SaveManager.addSolvedRiddle(data.sid);
                    }
                });
            }
        });

        // Starts idle, where only the centre token can be acted on.
        sm.setState("waiting");

        if (alreadySolved) {
            for (int i = 0; i < pillars.length; i++) {
                pillars[i].destroy(true);
            }
        }
    }

    /**
     * Gives each pillar a two-point rail 2 units wide and 0.5 below its centre, attached to the
     * pillar body and removed once that pillar is destroyed. The points use p as it stands when
     * this method is called.
     */
    public List<RailManager.RailCandidate> createRCs() {
        List<RailManager.RailCandidate> rcs = new ArrayList<RailManager.RailCandidate>();
        for (int i = 0; i < 5; i++) {
            final Pillar p = pillars[i];
            List<Vector2> l = new LinkedList<Vector2>();
            l.add(new Vector2(p.p.x - 1, p.p.y - 0.5f));
            l.add(new Vector2(p.p.x + 1, p.p.y - 0.5f));
            final int index = i;
            rcs.add(SL.get(RailManager.class).new RailCandidate(l, p.body,
                    p.p, true, true, Rail.Surface.Grass, new RailManager.IRemoveCallback() {
                        @Override
                        public boolean shouldBeRemoved() {
                            return pillars[index].isDestroyed;
                        }
                    }, null));
        }
        return rcs;
    }

    // Activates a pillar while the player is solving the pattern
    public void activatePillar(int index) {
        // index is the 0-based coloured number from a RiddleActionToken, so 0 maps to pillars[1];
        // the centre pillar is never reached this way.
        assert sm.isActive("solving");
        pillars[index + 1].activate(true);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        // Pillars are stepped before the state machine, so the states see current positions and
        // timers.
        for (int i = 0; i < 5; i++) {
            pillars[i].update(dTime);
        }
        sm.update(dTime);
    }

    /**
     * Flashes the centre pillar as the pattern begins; nothing here checks that the machine is in
     * waiting.
     */
    public void startPlayback() {
        sm.setState("prePlayback");
        pillars[0].activate(false);
    }

    /**
     * The riddle's own body is static; each pillar carries its own kinematic body.
     */
    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);
        // Pillars get the same silent flag, so a silent teardown produces no bursts or sounds.
        for (int i = 0; i < 5; i++) {
            pillars[i].destroy(silent);
        }
    }

    /**
     * Never reports dead, even after it is solved.
     */
    @Override
    public boolean isDead() {
        return false;
    }

    /**
     * Draws the five pillars in index order, each with a fixed texture and tint, and their
     * platforms in the front pass.
     */
    private class RiddleRepresentation extends Representation {
        private final TextureRegion pillarGreen = TextureLoader.loadPacked("entities",
                "pillarGreen");
        private final TextureRegion pillarBlue = TextureLoader.loadPacked("entities",
                "pillarBlue");
        private final TextureRegion pillarCyan = TextureLoader.loadPacked("entities",
                "pillarCyan");
        private final TextureRegion pillarPink = TextureLoader.loadPacked("entities",
                "pillarPink");
        private final TextureRegion pillarWhite = TextureLoader.loadPacked("entities",
                "pillarWhite");

        private final TextureRegion platform = TextureLoader.loadPacked("entities",
                "riddlePlatform");
        private final TextureRegion ring = TextureLoader.loadPacked("entities",
                "riddleRing");

        public RiddleRepresentation() {
            // A fixed 20 by 20 area around the base position.
            visualArea = new StaticVisualArea(d.position, 20, 20);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            drawPillar(sb, pillarWhite, pillars[0], colors[0]);
            drawPillar(sb, pillarGreen, pillars[1], colors[1]);
            drawPillar(sb, pillarCyan, pillars[2], colors[2]);
            drawPillar(sb, pillarPink, pillars[3], colors[3]);
            drawPillar(sb, pillarBlue, pillars[4], colors[4]);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
            drawPillarFront(sb, pillars[0]);
            drawPillarFront(sb, pillars[1]);
            drawPillarFront(sb, pillars[2]);
            drawPillarFront(sb, pillars[3]);
            drawPillarFront(sb, pillars[4]);
        }

        /**
         * During the 0.8 flash, the batch is restarted with a value eased from 1 to 0 by outQuad
         * over the timer's progress, the pillar is drawn, and the normal batch is restored. A ring
         * in the pillar's tint then grows from 0 to 500 across while fading out, centred 15 past
         * the sprite's corner. At half progress it is 250 across with alpha 0.5.
         */
        private void drawPillar(MySpriteBatch sb, TextureRegion tr, Pillar p, Color c) {
            if (!p.isDestroyed) {
                if (!p.lastActivateTimer.isFinished()) {
                    sb.end();
                    sb.beginWith(
                            EasingUtils.outQuad(1, 0, p.lastActivateTimer.percentageFinished()),
                            1);
                }

                final float px = getPP(p.p.x, -15);
                final float py = getPP(p.p.y, -15);
                DrawUtils.draw(sb, tr, px, py);
                if (!p.lastActivateTimer.isFinished()) {
                    sb.endWith();
                    sb.begin();
                }

                if (!p.lastActivateTimer.isFinished()) {
                    final float per = p.lastActivateTimer.percentageFinished();
                    final float size = per * 500f;

                    sb.setColor(c.r, c.g, c.b, 1 - per);
                    DrawUtils.drawStretched(sb, ring, px + 15 - size / 2, py + 15 - size / 2, size);
                    // Resets the tint so that later sprites in the batch are not coloured.
                    sb.setColor(Color.WHITE);
                }
            }
        }

        /**
         * Draws the platform sprite in the front pass for each pillar that is not destroyed.
         */
        private void drawPillarFront(SpriteBatch sb, Pillar p) {
            if (!p.isDestroyed) {
                DrawUtils.draw(sb, platform, getPP(p.p.x, -11), getPP(p.p.y, -6));
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }
    }

    /*
     * ========== DATA ==========
     */

    public static class RiddleData extends EntityData {
        /**
         * Number of pattern steps; sets the size of sequence and how many playback states are
         * chained.
         */
        @Attribute
        private final int sequenceLength;
        /**
         * Diamond data assembled as the reward on entering postSolved.
         */
        @Element
        private final Diamond.DiamondData reward;

        /**
         * Parameters are annotated so that Simple XML can build the data through this constructor
         * while the fields stay final.
         */
        public RiddleData(@Element(name = "position") Vector2 position,
                @Attribute(name = "sid") long sid,
                @Attribute(name = "sequenceLength") int sequenceLength,
                @Element(name = "reward") Diamond.DiamondData reward) {
            super(position, sid);
            this.sequenceLength = sequenceLength;
            this.reward = reward;
        }
    }
}
