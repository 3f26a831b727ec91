/*
 * Ground enemy that walks along rails, tilts to match slopes, and reacts to the hero, boomerang,
 * worm and crushing through one StateMachine. While moving it ramps up its speed, turns at rail
 * ends, and on touching a hitable hero strikes it and stops in an armed state. A boomerang hit
 * makes it hide for a few seconds, shaking during the last one. A worm hitting its underside, or a
 * crush, makes it explode into chunks and then set the dead flag that unregisters its contact
 * handlers. The overridden SimpleWalker hooks give horizontal rail speed only while moving. rot
 * and hitTimer are shared with the representation for drawing.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.IHitCB;
import entities.advancedWalker.SimpleWalker;
import entities.chunks.CircularChunk;
import entities.factories.EntityAssembler;
import entities.hero.Boomerang;
import entities.hero.IBoomerangTarget;
import entities.worm.IWormTarget;
import entities.worm.Worm;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.CrushContactHandler;
import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import rail.SimpleRailCart;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;
import utils.Timer;

public class Spiker extends SimpleWalker<Spiker.SpikerData> {

    /**
     * Set only on entering the dead state; every contact handler's removeMe returns it.
     */
    private boolean dead = false;
    /**
     * Speed factor, reset to 0 in armed and hiding and ramped back up while moving.
     */
    private float speed = 0;
    /**
     * Tilt in radians, eased toward the slope angle. It is used for drawing, particle placement
     * and the worm side test.
     */
    float rot = 0;

    final StateMachine sm = new StateMachine();
    /**
     * Drives the 0.2 s fade drawn after a boomerang hit.
     */
    private final Timer hitTimer = new Timer(0.2f);
    private final FixtureFixtureContactHandler<IHitCB> hitCH;
    private final CrushContactHandler crushCH;


    public Spiker(final SpikerData data) {
        super(data, null, new Vector2(0f, -0.74f * 0.75f), 1.5f);

        setRepresentation(new SpikerRepresentation());

        // Zeroed here and reset only by a boomerang hit, which starts the fade checked in draw().
        hitTimer.setToZero();

        // Two fixtures of the same walker shape: a solid one for terrain and a hero-only sensor
        // that feeds hitCH.
        Box2DUtils.createWalkerFixture(body, 1.6f, 1.1f, 160, 0, FC.Enemy, new FC[]{FC.Solid, FC.Neutral}, false, this);
        final Fixture sensor = Box2DUtils.createWalkerFixture(body, 1.6f, 1.1f, 160, 0, FC.Enemy, new FC[]{FC.Hero}, true, this);
        hitCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(sensor, IHitCB.class) {
            @Override
            public boolean removeMe() {
                return dead;
            }
        });

        // Crush detection on the whole body with a 20000 threshold; update polls it each frame and
        // sends the spiker to dying.
        crushCH = (CrushContactHandler) SL.get(Simulator.class).getContactListener().addHandler(new CrushContactHandler(body, 20000) {
            @Override
            public boolean removeMe() {
                return dead;
            }
        });

        Box2DUtils.createCircleFixture(body, 0.7f, new Vector2(0, 0), 0, 0, FC.Enemy, new FC[]{FC.Worm}, true, new IWormTarget() {
            @Override
            public void hurt(Worm worm) {

                final float wormRot = worm.getDirection();

                // The worm's heading is compared with rot - π/2, the spiker's downward direction.
                // With rot 0, a worm heading straight down (-π/2) is 0 away and gets hurt. One
                // heading up (π/2) is π away, so the spiker dies and explodes along the worm's
                // heading.
                final float rotOfSpiker = rot;
                // the worm gets hurt when it hits the spiky side, otherwise the spiker dies
                if (Math.abs(MathUtils.getSignedAngleDist(wormRot, rotOfSpiker - (float) Math.PI / 2)) < Math.PI / 2) {

                    worm.hurt(0.1f);
                } else {
                    sm.setState("dying", wormRot);
                }
            }
        });
    
        // Boomerang hit box, offset 0.2 below the centre.
        Box2DUtils.createCircleFixture(body, 0.7f, new Vector2(0, -0.2f), 0, 0, FC.Enemy, new FC[]{FC.Boomerang, FC.Hero}, true, new IBoomerangTarget() {
            
            @Override
            public Vector2 getPosition() {
                return data.position;
            }

            @Override
            public void hit(Boomerang b) {
                // Hits count only while moving, so an armed or already hiding spiker doesn't
                // restart its hide timer.
                if (sm.isActive("moving")) {
                    hitTimer.reset();
                    sm.setState("hiding");
                }
            }

            @Override
            public boolean isAimableAt(Vector2 fromPosition) {
                // Aimable unless hiding, or while hiding once less than 1 s remains; with the 5 s
                // default that is after 80% of the hide.
                return !sm.isActive("hiding") ||
                       sm.isActive("hiding") && (1 - sm.percentageFinished()) * getHideTime() < 1f;
            }

        });

        sm.addState("moving", new StateMachine.BaseState() {
            @Override
            public String update(float dTime) {
                // Only a hero that accepts the hit ends the walk; otherwise the spiker keeps
                // walking through the contact.
                if (hitCH.isHitting()) {
                    final IHitCB h = hitCH.getFirstHit();
                    if (h.canBeHit()) {
                        h.hit(new Vector2(data.position.x, data.position.y), 5f);
                        // armed has no exit of its own; from there only a worm hit or a crush
                        // moves the spiker on, to dying.
                        return "armed";
                    }
                }


                // Speed rises by 0.01 per update, not per second, up to calculateSpeed(); from 0
                // the default 1.5 is reached after 150 updates.
                speed = Math.min(speed + 0.01f, calculateSpeed());

                // Reverses at a rail end only when heading toward it, so it does not flip every
                // frame while standing at an edge.
                if (rc.isAtRightEdge() && data.facingRight) {
                    data.facingRight = false;
                } else if (rc.isAtLeftEdge() && !data.facingRight) {
                    data.facingRight = true;
                }

                // Target tilt is level off the rail or on flat ground, and ±π/4 on slopes.
                float desRot = 0;
                if (rc.isAttached()) {
                    if (rc.getGroundType() == SimpleRailCart.GroundType.RightSlope) {
                        desRot = -(float) Math.PI / 4;
                    } else if (rc.getGroundType() == SimpleRailCart.GroundType.LeftSlope) {
                        desRot = (float) Math.PI / 4;
                    }
                }

                // Moves rot toward desRot by a step proportional to the remaining gap, an
                // exponential ease. With dTime 1/60, going from 0 toward π/4, the first step is
                // about 0.079.
                final float diff = Math.abs(rot - desRot);
                if (rot < desRot) {
                    rot += dTime * diff * 6f;
                } else if (rot > desRot) {
                    rot -= dTime * diff * 6f;
                }
                // Brings rot back into [-π, π] after the step.
                while (rot > Math.PI) {
                    rot -= (float) Math.PI;
                }
                while (rot < -Math.PI) {
                    rot += (float) Math.PI;
                }


                return null;
            }
        }, true);

        sm.addState("armed", new StateMachine.BaseState() {

            private final Timer armedTimer = new Timer(5f);

            @Override
            public void onEnter(final Object payload) {
                speed = 0;
                armedTimer.reset();

                // Stomp particles are placed 0.3 units along rot - π/2, below the centre and
                // turned with the tilt.
                final float px = data.position.x + (float) Math.cos(rot - Math.PI / 2) * 0.3f;
                final float py = data.position.y + (float) Math.sin(rot - Math.PI / 2) * 0.3f;
                SL.get(ParticleManager.class).add("spikerStomp1", px, py, rot);
                SoundManager.playSound("spikerStop", 1, data.position);
            }

            @Override
            public String update(float dTime) {
                return null;
            }

        });

        sm.addState("hiding", new StateMachine.BaseState() {
            // The duration is read once when the state is built, so later changes in getHideTime's
            // result do not affect it.
            private final Timer hidingTimer = new Timer(getHideTime());

            @Override
            public void onEnter(final Object payload) {
                speed = 0;
                hidingTimer.reset();
                final float px = data.position.x + (float) Math.cos(rot - Math.PI / 2) * 0.3f;
                final float py = data.position.y + (float) Math.sin(rot - Math.PI / 2) * 0.3f;
                SL.get(ParticleManager.class).add("spikerStomp1", px, py, rot);
            }

            @Override
            public float percentageFinished() {
                return hidingTimer.percentageFinished();
            }

            @Override
            public String update(float dTime) {
                hidingTimer.update(dTime);
                // Returns to moving with speed 0, so the walk ramps up again.
                return hidingTimer.isFinished() ? "moving" : null;
            }
        });
        sm.addState("dying", new StateMachine.BaseState() {
            @Override
            public void onEnter(Object payload) {
                final float explodeDir;
                // A worm hit passes its heading as a Float. The crush path passes no payload, so
                // the chunks fly straight up (π/2).
                if (payload instanceof Float) {
                    explodeDir = ((Float) payload).floatValue();
                } else {
                    explodeDir = (float) Math.PI / 2;
                }
                explode(explodeDir);
            }

            @Override
            public String update(float dTime) {

                // dying lasts one update: explode already ran in onEnter, and the next state
                // machine update moves to dead.
                return "dead";
            }
        });

        sm.addState("dead", new StateMachine.BaseState() {
            @Override
            public void onEnter(Object payload) {
                // Setting dead makes every contact handler ask for removal and isDead report true.
                dead = true;
            }
        });

        sm.addState("turning", new StateMachine.BaseState());

    }

    /**
     * Spawns five chunks, then one explosion effect. Each chunk inherits the body's velocity plus
     * a random push of up to 20 units, in a direction within 1 radian of explodeDir.
     */
    protected void explode(final float explodeDir) {
        final Vector2 vel = new Vector2(body.getLinearVelocity());
        for (int i = 0; i < 5; i++) {
            final Vector2 pos = MathUtils.offsetVector2(d.position, 0, 0);
            final float dir = explodeDir + MathUtils.randomFloat(-1, 1);
            final float speed = MathUtils.randomFloat(0, 20);
            final Vector2 sVel = MathUtils.offsetVector2(vel, (float) Math.cos(dir) * speed, (float) Math.sin(dir) * speed);
            // Texture by index: i 0 and 1 use chunk1, 2 and 3 use chunk3, and 4 uses chunk2.
            String index = "spikerChunk1";
            if (i > 3) {
                index = "spikerChunk2";
            } else if (i > 1) {
                index = "spikerChunk3";
            }
            SL.get(EntityAssembler.class).assemble(new CircularChunk.CircularChunkData(pos, sVel, 2, TextureLoader.loadPacked("entities", index), 0.2f, dir, MathUtils.randomFloat(-0.05f, 0.05f)));
        }
        SL.get(ParticleManager.class).add("spikerExplode1", d.position.x, d.position.y);
    }

    /**
     * Overridable hide duration in seconds, also the scale for the last-second aimability and
     * shake checks.
     */
    protected float getHideTime() {
        return 5;
    }


    /**
     * Overridable cap for the speed factor; rail speed is 2.5 times it, so 3.75 with the default.
     */
    protected float calculateSpeed() {
        return 1.5f;
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        sm.update(dTime);
        hitTimer.update(dTime);

        // Checked after the state machine update, so a crush enters dying on this frame and
        // reaches dead on the next.
        if (crushCH.isCrushed()) {
            sm.setState("dying");
        }
    }

    @Override
    protected boolean shouldLeaveRail() {
        return false;
    }

    @Override
    protected float moveY(float dTime, float oldVy) {
        // Vertical velocity is left as the physics produced it.
        return oldVy;
    }

    @Override
    protected float moveXInAir(float dTime, float oldVx) {
        // No horizontal control while off the rail.
        return 0;
    }

    @Override
    protected float moveXOnRail() {
        // Only the moving state produces rail motion; every other state stands still.
        return sm.isActive("moving") ? (d.facingRight ? (2.5f) * speed : (-2.5f) * speed) : 0;
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    protected boolean canEnterRail() {
        return true;
    }

    /**
     * Persists the starting facing as an XML attribute; the field is also flipped at rail ends
     * while the game runs.
     */
    public static class SpikerData extends SimpleWalker.SimpleWalkerData {
        @Attribute
        private boolean facingRight;
        public SpikerData(@Element(name = "position") Vector2 position, @Attribute(name = "facingRight") boolean facingRight, @Attribute(name = "sid") long sid) {
            super(position, sid);
            this.facingRight = facingRight;
        }
    }
    public class SpikerRepresentation extends Entity.Representation {

        protected final Animator animator = new Animator();

        public SpikerRepresentation() {
            visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
                public float getY() {
                    return d.position.y;
                }

                public float getX() {
                    return d.position.x;
                }
            }, 3, 2);
        }
    
        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            float offsetX = 0;

            // Shakes by up to 0.5 horizontally during the last second of hiding, the same window
            // in which isAimableAt turns true again.
            if (sm.isActive("hiding") && (1 - sm.percentageFinished()) * getHideTime() < 1f) {
                offsetX = MathUtils.randomFloat(-0.5f, 0.5f);
            }
            final float px = getPP(d.position.x, 8 + offsetX);
            final float py = getPP(d.position.y, 8);

            if (hitTimer.isFinished()) {
                animator.draw(sb, px, py, rot);
            } else {
                // The batch is ended and restarted around a beginWith/endWith pair. The first
                // argument falls from 1 to 0 over the 0.2 s after a hit.
                sb.end();
                sb.beginWith(1 - hitTimer.percentageFinished(), 1);
                animator.draw(sb, px, py, rot);
                sb.endWith();
                sb.begin();
            }
        }
    
        @Override
        public void update(float dTime) {
            super.update(dTime);

            // Armed and every state except hiding use the spikerArmed animation, so only hiding
            // looks different.
            if (sm.isActive("armed")) {
                animator.set("spikerArmed");
            } else if (sm.isActive("hiding")) {
                animator.set("spikerHiding");
            } else {
                animator.set("spikerArmed");
            }

        }
    }
}
