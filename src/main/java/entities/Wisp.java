/*
 * Turns the hero's soul into a small wisp that can be steered, lifted, blown by wind and run by
 * scripts, and that can grab bodies, flip levers or return home. The control callbacks only set
 * flags, and update reads them each frame. While a ScriptedMovement is active, update sets the
 * velocity directly; otherwise it turns the flags into forces and handles an action-button
 * release. The grab joint and its token are set and cleared as a pair. kill releases any grab,
 * changes back to the hero and marks the wisp dead, which ends its particles, wind handler, sound
 * and light.
 */
package entities;

import camera.Camera;
import camera.ICenterOfAttention;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

import control.IControllable;

import darkness.Darkness;

import entities.factories.SoulFactory;
import entities.hero.Hero;
import entities.wind.Wind;

import java.util.LinkedList;
import java.util.List;

import music.DynamicSound;
import music.MusicChoice;
import music.RepeatingDynamicSound;
import music.SoundManager;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.MoveSO;
import script.objects.PositionSO;
import script.objects.SleepUntilPositionSO;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.SpriteSheet;

public class Wisp extends Entity<Wisp.WispData> implements ICenterOfAttention, IControllable, IActor, Soul.ISoulTarget, IScriptable {
    /**
     * Used when the body is created and restored when a scripted move ends, so the wisp falls at
     * 0.7 of normal gravity.
     */
    private final static float GRAVITY_SCALE = 0.7f;
    /**
     * update multiplies both force constants by dTime; at dTime 0.016 the horizontal push is 4.0
     * and the lift is 7.68.
     */
    private final static float HORIZONTAL_SPEED = 250;
    private final static float VERTICAL_FORCE = 480;

    // Scripted movement
    private ScriptedMovement sm = null;
    /**
     * Holds a running scripted move: a direction in radians (fed to cos and sin), the distance
     * left, the speed, and the turn rate added to the direction each update.
     */
    private class ScriptedMovement {
        private float movementDir = 0;
        private float movementLength = 0;
        private float movementSpeed = 0;
        private float turnSpeed = 0;

        public ScriptedMovement(float dir, float movementLength, float movementSpeed,
                                float turnSpeed) {
            this.movementDir = dir;
            // A non-positive length means practically endless movement
            this.movementLength = movementLength <= 0.0f ? 99999.0f : movementLength;
            this.movementSpeed = movementSpeed;
            this.turnSpeed = turnSpeed;
        }
    }

    /**
     * Checked on every input-driven update, so the wisp dies as soon as its hero is dying or dead;
     * kill also uses it to change back.
     */
    private final Hero h;
    private boolean isDead = false;

    /**
     * Set by left, right and actionA and read by update; they stay set until the control reports
     * the button up.
     */
    private boolean left = false;
    private boolean right = false;
    private boolean lift = false;

    private boolean actionB = false;
    /**
     * True only after a held action B goes up; update clears it once handled, and any new press
     * clears it too.
     */
    private boolean actionBReleased = false;
    /**
     * Set by the hurt sensor's hit callback; the next input-driven update turns it into
     * kill(true), so the wisp never dies from inside the contact callback.
     */
    private boolean isDying = false;

    public static class WispData extends EntityData {
        public WispData(Vector2 position) {
            super(position, 2L);
        }
    }

    public interface IGrabbable {
        public void startBeingGrabbed();
        public void stopBeingGrabbed();
    }

    public interface IGrabToken extends IActor.IActionToken {
        public IGrabbable getGrabbable();
        public float getOffsetX();
        public float getOffsetY();
        public Body getBody();
        public boolean forceRelease();
    }

    /**
     * Both are non-null only while holding something; a non-null activeGrab also makes canAct
     * return false.
     */
    private IGrabToken activeGrabToken = null;
    private Joint activeGrab = null;

    private final FixtureFixtureContactHandler<Wind> windCH;

    /**
     * Filled and emptied through addActionToken and removeActionToken; an action-B release only
     * ever uses the first entry.
     */
    private final List<IActor.IActionToken> actionTokens = new LinkedList<IActor.IActionToken>();

    private final ParticleEffect powder;

    public Wisp(WispData data,
                Hero h, IDestroyCallback<Wisp> destroyCallback) {
        super(data, destroyCallback);
        setRepresentation(new WispRepresentation());
        this.h = h;
        // 0.9 is the normal damping; update raises it to 1.5 while in wind and sets it to 0 during
        // scripted moves.
        body.setLinearDamping(0.9f);

        // The solid fixture that touches the listed categories; the wind handler below watches
        // this fixture.
        Fixture main = Box2DUtils.createCircleFixture(body, 0.1f, 10, 0.0f,
                FC.Wisp, new FC[]{
                FC.Solid, FC.Enemy, FC.WispGrab,
                FC.Neutral, FC.Wind, FC.Fluid
        }, false, this);

        // The powder effect is removed as soon as isDead turns true and is never paused.
        powder = SL.get(ParticleManager.class).add("whispPowder1",
                data.position.x, data.position.y, new ParticleManager.RemoveChecker() {
                    @Override
                    public boolean shouldRemove() {
                        return isDead;
                    }
                }, new ParticleManager.PauseChecker() {
                    @Override
                    public boolean isPaused() {
                        return false;
                    }
                });

        // Reports overlaps between the main fixture and Wind objects; removeMe drops the handler
        // from the listener once the wisp is dead.
        windCH = SL.get(Simulator.class).getContactListener().addHandler(
                new FixtureFixtureContactHandler<Wind>(main, Wind.class) {
                    @Override
                    public boolean removeMe() {
                        return isDead;
                    }
                });

        // A sensor only for enemies and fluids. A hit just marks the wisp as dying, and canBeHit
        // turns false after the first hit, so later hits are ignored.
        Box2DUtils.createCircleFixture(body, 0.1f, 0f, 0.0f,
                FC.Wisp, new FC[] {
                    FC.Enemy, FC.Fluid
                }, true, new IHitCB() {
                    @Override
                    public void hit(Vector2 fromPosition, float force) {
                        isDying = true;
                    }

                    @Override
                    public Entity<?> getEntity() {
                        return Wisp.this;
                    }

                    @Override
                    public boolean canBeHit() {
                        return !isDead && !isDying;
                    }
                });

        // The light is keyed 1L; update moves it to the wisp each frame and kill removes it by the
        // same key.
        SL.get(Darkness.class).addLight(data.position.x, data.position.y,
                Darkness.LightSize.Big, null, 1L);
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, GRAVITY_SCALE, true);
    }

    @Override
    public Vector2 getCenterPosition() {
        return d.position;
    }

    @Override
    public boolean isDead() {
        return isDead;
    }

    @Override
    public int getZ() {
        return 9999999;
    }

    private class WispRepresentation extends Representation {
        private final SpriteSheet main = new SpriteSheet("entities", "whisp",
                1, new int[] {1}, new float[] {1.0f}, new boolean[] {true}, 14, 14);

        public WispRepresentation() {
            // The visual area reads the live position through callbacks, so its 0.2 by 0.2 bounds
            // follow the wisp without being updated.
            visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 0.2f, 0.2f);
        }

        @Override
        public void drawFront(MySpriteBatch spriteBatch, Camera camera) {
            super.drawFront(spriteBatch, camera);
            main.draw(spriteBatch, getPP(d.position.x, 0), getPP(d.position.y, 0),
                    false);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            main.update(dTime);
        }
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        SL.get(Darkness.class).positionLight(d.position.x, d.position.y, 1L);

        // The effect is placed at 8 times the world position, e.g. (2, 3) becomes (16, 24).
        powder.setPosition(8 * d.position.x, 8 * d.position.y);

        // A scripted move replaces the whole input branch, including the dying checks and action-B
        // handling; these resume only after sm is cleared.
        if (sm != null) {
            // No natural movement while scripted
            body.setLinearDamping(0.0f);
            body.setGravityScale(0.0f);

            // Each update takes speed * dTime off the length. For example, length 2 at speed 1
            // with dTime 0.5 runs for four updates, and the fifth sees 0 and ends the move.
            if (sm.movementLength > 0) {
                // The direction turns before the velocity is computed, so a non-zero turnSpeed
                // steers the wisp along an arc.
                sm.movementDir += sm.turnSpeed * dTime;

                float vx = (float)Math.cos(sm.movementDir) * sm.movementSpeed;
                float vy = (float)Math.sin(sm.movementDir) * sm.movementSpeed;
                body.setLinearVelocity(vx, vy);

                sm.movementLength -= sm.movementSpeed * dTime;
            } else {
                // Finished
                sm = null;
                // Restore natural movement
                body.setGravityScale(GRAVITY_SCALE);
                body.setLinearDamping(0.9f);
            }

        } else {
            // Manage input...
            final Vector2 velocity = body.getLinearVelocity();

            // Left wins when both are held. With neither held, a small impulse opposes the x
            // velocity, and speeds under 0.1 snap to zero so the wisp does not jitter around
            // standstill.
            if(left) {
                body.applyForceToCenter(-HORIZONTAL_SPEED * dTime, 0, true);
            } else if(right) {
                body.applyForceToCenter(HORIZONTAL_SPEED * dTime, 0, true);
            } else {
                // Smooth stopping
                body.applyLinearImpulse(
                        -Math.signum(velocity.x) * 0.1f * dTime, 0,
                        d.position.x, d.position.y, true);
                if(Math.abs(velocity.x) < 0.1f) {
                    body.setLinearVelocity(0, velocity.y);
                }
            }

            // Lift is independent of the horizontal input, so the wisp can rise while moving
            // sideways.
            if(lift) {
                body.applyForceToCenter(0, VERTICAL_FORCE * dTime, true);
            }

            // Influenced by wind
            if(windCH.isHitting()) {
                // Only the first wind hit pushes the wisp, even when it overlaps several winds.
                final Wind wind = windCH.getFirstHit();
                final Vector2 force = wind.getCurrent(d.position, 6.0f);
                body.applyForceToCenter(force, true);
                body.setLinearDamping(1.5f);
            } else {
                body.setLinearDamping(0.9f);
            }

            // Both checks run after movement, so the wisp still moves for the frame in which it
            // dies.
            if(isDying) {
                kill(true);
            }

            if(h.isDying() || h.isDead()) {
                kill(true);
            }

            // One release triggers exactly one action: act on a token when empty-handed, or let go
            // when holding.
            if(actionBReleased) {
                // Act on the first available action token, or let go of the current grab
                if(activeGrab == null) {
                    // With no tokens, a release does nothing.
                    if(!actionTokens.isEmpty()) {
                        final IActor.IActionToken actionToken = actionTokens.get(0);
                        if(actionToken instanceof IGrabToken) {
                            final IGrabToken grabToken = (IGrabToken) actionToken;

                            // Pins the wisp's centre (anchor 0,0) to the grabbed body at the
                            // token's offset, so the held object swings around the wisp.
                            final RevoluteJointDef jointDef = new RevoluteJointDef();
                            jointDef.localAnchorA.set(0, 0);
                            jointDef.localAnchorB.set(grabToken.getOffsetX(), grabToken.getOffsetY());
                            jointDef.bodyB = grabToken.getBody();
                            jointDef.bodyA = body;

                            activeGrab = SL.get(Simulator.class).getWorld()
                                    .createJoint(jointDef);
                            activeGrabToken = grabToken;

                            grabToken.getGrabbable().startBeingGrabbed();
                        } else if(actionToken instanceof Lever.LeverActionToken) {
                            Lever.LeverActionToken leverToken = (Lever.LeverActionToken) actionToken;
                            leverToken.source.switchIt();
                        } else if(actionToken instanceof WispNest.ChangerHomeActionToken) {
                            // A nest home token ends the wisp without death, passing false to
                            // kill.
                            kill(false);
                        }
                    }
                } else {
                    // Let go
                    SL.get(Simulator.class).getWorld().destroyJoint(activeGrab);

                    activeGrab = null;
                    activeGrabToken.getGrabbable().stopBeingGrabbed();
                    activeGrabToken = null;
                }

                actionBReleased = false;
            }
        }

        // Runs in both branches, so a token can force a release even during a scripted move.
        if(activeGrabToken != null && activeGrabToken.forceRelease()) {
            SL.get(Simulator.class).getWorld().destroyJoint(activeGrab);

            activeGrab = null;
            activeGrabToken.getGrabbable().stopBeingGrabbed();
            activeGrabToken = null;
        }
    }

    @Override
    public void left(boolean on) {
        this.left = on;
    }

    @Override
    public void right(boolean on) {
        this.right = on;
    }

    @Override
    public void actionA(boolean on) {
        this.lift = on;
    }

    @Override
    public void actionB(boolean on) {
        // A release is the change from held to not held: true then false sets it, and another
        // false clears it again.
        if(!on && actionB) {
            actionBReleased = true;
        } else {
            actionBReleased = false;
        }

        actionB = on;
    }

    @Override
    public void onControlStart() {
        // Starts a looping positional sound that follows the wisp and stops once it is dead, and
        // also an omnipresent sound under the same name; onControlEnd stops sound by that name.
        SoundManager.playDynamicSound(
                new RepeatingDynamicSound("wisp/background", 0.25f,
                        new DynamicSound.IPositionCallback() {
                            @Override
                            public Vector2 getPosition() {
                                return d.position;
                            }
                        }, new RepeatingDynamicSound.IPauseCallback() {
                            @Override
                            public boolean isPaused() {
                                return false;
                            }
                        }, new RepeatingDynamicSound.IStopCallback() {
                            @Override
                            public boolean shouldStop() {
                                return isDead;
                            }
                        }));

        SoundManager.playOmnipresentSound("wisp/background", 0.35f, true);
    }

    @Override
    public void onControlEnd() {
        SoundManager.stopSound("wisp/background");
    }

    /**
     * The grab is released first, so the grabbable gets stopBeingGrabbed before the wisp is gone.
     * Then the soul change token turns the wisp back into the hero at the body's current position;
     * withDeath picks a dying change or a plain return.
     */
    private void kill(boolean withDeath) {
        // Let go of anything still held
        if(activeGrab != null) {
            SL.get(Simulator.class).getWorld().destroyJoint(activeGrab);

            activeGrab = null;
            activeGrabToken.getGrabbable().stopBeingGrabbed();
            activeGrabToken = null;
        }

        // Change back to hero
        if(h != null) {
            // The body position is copied into a new Vector2 before being handed to the token.
            final Hero.ChangeToSoulToken changeToSoulToken = h.new ChangeToSoulToken(
                    new SoulFactory(), this, h, new Vector2(body.getPosition()), withDeath);
            changeToSoulToken.change();
        }
        isDead = true;

        SL.get(Darkness.class).removeLight(1L);
    }

    @Override
    public Vector2 getVelocity() {
        return body.getLinearVelocity();
    }

    @Override
    public ICenterOfAttention.CameraStyle getCameraStyle() {
        return ICenterOfAttention.CameraStyle.VelocityBased;
    }

    @Override
    public void addActionToken(IActor.IActionToken actionToken) {
        actionTokens.add(actionToken);
    }

    @Override
    public void removeActionToken(IActor.IActionToken actionToken) {
        actionTokens.remove(actionToken);
    }

    @Override
    public ScriptManager.IPauseScriptHook actOn(ScriptObject scriptObject) {
        // Each script object only acts on the entity whose sid matches its own.
        if(scriptObject instanceof MoveSO) {
            MoveSO mso = (MoveSO) scriptObject;
            if(mso.sid == d.sid) {
                // Hit
                float dir = 0;
                // atan2 turns the vector into an angle; for example (0, 1) gives π/2, straight up.
                // With no direction, the current scripted direction is kept, or 0 when none is
                // running.
                if(mso.direction != null) {
                    dir = (float)Math.atan2(mso.direction.y, mso.direction.x);
                } else if(sm != null) {
                    dir = sm.movementDir;
                }
                // Replaces any running move, so a new MoveSO cuts off the old one where it stands.
                sm = new ScriptedMovement(dir, mso.length, mso.speed, mso.turnSpeed);
            }
        } else if(scriptObject instanceof PositionSO) {
            PositionSO pso = (PositionSO) scriptObject;
            if(pso.sid == d.sid) {
                // Hit
                body.setTransform(pso.position.x, pso.position.y, 0);
            }
        } else if(scriptObject instanceof SleepUntilPositionSO) {
            SleepUntilPositionSO supso = (SleepUntilPositionSO) scriptObject;
            if(supso.sid == d.sid) {
                // The script waits until canContinue is true. It returns true once the chosen
                // coordinate is above the value for GTE, or below it for any other comparator.
                return new ScriptManager.IPauseScriptHook() {

                    @Override
                    public boolean canContinue() {
                        final float cur;
                        if(supso.coordinate == SleepUntilPositionSO.Coordinate.X) {
                            cur = d.position.x;
                        } else {
                            cur = d.position.y;
                        }

                        if(supso.comparator == SleepUntilPositionSO.Comparator.GTE) {
                            if(cur > supso.value) {
                                return true;
                            }
                        } else {
                            if(cur < supso.value) {
                                return true;
                            }
                        }

                        return false;
                    }
                };
            }
        }

        // Returning null lets the script go on without waiting.
        return null;
    }

    @Override
    public boolean canAct() {
        // A wisp holding something cannot take new action tokens.
        return activeGrab == null;
    }

    @Override
    public void changeTo(Hero h, Soul soul) {
        // Nothing
    }

    @Override
    public float getZoomOffset() {
        return 0.0f;
    }

    @Override
    public float getZoomMultiplicator() {
        return 1.4f;
    }

    @Override
    public float getZoomSpeed() {
        return 1.0f;
    }

    private final MusicChoice mc = new MusicChoice();
    @Override
    public MusicChoice getMusicChoice() {
        // The volume is set on one shared MusicChoice each time it is read.
        mc.volume = 0.7f;
        return mc;
    }

    public float getTimeScale() {
        return 1.0f;
    }

    public float getTimeScaleSpeed() {
        return 1.0f;
    }
}
