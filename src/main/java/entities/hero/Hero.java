/*
 * Runs the player character: control callbacks (actionA, actionB, left, right) store input flags,
 * and the walker base class turns them into motion through the moveXOnRail, moveXInAir and moveY
 * overrides. Contact handlers registered in the constructor and public setters only record pending
 * interactions such as ropes, pipes, elevators, sector exits or a death. Each update then turns
 * those pending fields and the queued action tokens into HeroState requests, checks fall and crush
 * deaths, and sets the music choice. A three-state machine (idle, aiming, throw) drives the
 * boomerang together with the targeting system, and collectible handlers write progress and spawn
 * points through SaveManager. The inner HeroRepresentation picks lower- and upper-body animations
 * from movement and boomerang state, plays footstep sounds and draws the target markers.
 */
package entities.hero;

import camera.Camera;
import camera.ICenterOfAttention;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import control.Control;
import control.IControllable;

import darkness.Darkness;

import debug.DSM;

import entities.Beamer;
import entities.BeamerConsole;
import entities.BoomerangItem;
import entities.Changer;
import entities.Diamond;
import entities.Entity;
import entities.EyeBlink;
import entities.HandElevator;
import entities.HangingRope;
import entities.Highlighter;
import entities.IActor;
import entities.IHitCB;
import entities.ISpeaker;
import entities.Item;
import entities.Key;
import entities.KeyGate;
import entities.Lever;
import entities.ManualGate;
import entities.Mark;
import entities.Pipe;
import entities.PullSwitch;
import entities.Riddle;
import entities.Sign;
import entities.SignGate;
import entities.SkyElevatorBasket;
import entities.SkyElevatorMain;
import entities.SliverGate;
import entities.Soul;
import entities.Soul.ISoulTarget;
import entities.TautRope;
import entities.advancedWalker.AdvancedWalker;
import entities.factories.EntityAssembler;
import entities.factories.SoulFactory;
import entities.fluids.Fluid;
import entities.fluids.ISwimmer;
import entities.fluids.Water;
import entities.npcs.NPC;
import entities.spawn.Checkpoint;
import entities.spawn.ISectorLeaver;
import entities.spawn.SectorChanger;
import entities.spawn.SectorLeaver;
import entities.spawn.SpawnpointManager;

import java.util.ArrayList;
import java.util.List;

import music.MusicChoice;
import music.SoundManager;

import particles.ParticleManager;

import persistence.player.SaveManager;

import physics.BeginEndContactHandler;
import physics.CrushContactHandler;
import physics.FixtureFixtureContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import rail.RailCart;

import script.ScriptManager;
import script.ScriptObject;
import script.objects.HideSO;
import script.objects.MovementTypeSO;
import script.objects.ShowMarkSO;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.CondUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.EasingUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;
import utils.Timer;

public class Hero extends AdvancedWalker<Hero.HeroData> implements ICenterOfAttention, IControllable, IActor, ISpeaker, Soul.ISoulTarget, ISwimmer {
    /**
     * Vertical speed that moveY sets on every frame the jump is held while jumpEnergyTimer still
     * has time left; a full 0.17 s boost rises about 11 × 0.17 ≈ 1.9 units before gravity takes
     * over.
     */
    private static final float JUMP_SPEED = 11;
    /**
     * Compared with apexY minus the current y in update: while airborne above this drop
     * isFallingHigh is set, and landing after a larger drop kills the hero with
     * DeathReason.Broken.
     */
    private static final float MAXIMUM_FALL_HEIGHT = 20;
    /**
     * Horizontal speeds used both on the rail and in the air; only MovementType.Running selects
     * RUN_SPEED, so Walking and RunningScared both move at WALK_SPEED.
     */
    public static final float RUN_SPEED = 7f;
    public static final float WALK_SPEED = 4f;
    /**
     * Collision categories of the main body fixture.
     */
    public static final FC[] DEFAULT_FC_MASK = {
            FC.Hero,
            FC.Solid,
            FC.Enemy,
            FC.Fluid,
            FC.Neutral
    };

    /**
     * The constructor compares only against Instantly; RunIn and Beamer both start the hero in
     * HeroStateEnterSector.
     */
    public enum AppearType {
        Instantly,
        RunIn,
        Beamer
    }

    /**
     * Invoked through forceRespawn; the field holding it is package-visible so hero states in this
     * package can call it too.
     */
    public static interface IRespawnCB {
        public void respawn();
    }

    /**
     * Passed unchanged into HeroStateEnterBeamer when the hero uses a Beamer action token.
     */
    public static interface IChooseBeamTargetCB {
        public void choose(Hero h, Beamer except);
    }

    /**
     * Handed to HeroStateLeaveSector and to both sky elevator states that move the hero between
     * sectors.
     */
    public static interface IChangeSectorCB {
        public void change(ISectorLeaver to);
    }

    /**
     * The hasSlingshot argument is stored as hasBoomerang; the Hero constructor copies that flag
     * into boomerangInInventory, and update runs the boomerang state machine only while it is set.
     */
    public static class HeroData extends AdvancedWalker.AdvancedWalkerData {
        boolean facingRight, hasBoomerang, hasUmbrella;

        public HeroData(Vector2 position, boolean facingRight, boolean hasSlingshot, boolean hasUmbrella, long sid) {
            super(position, sid);
            this.facingRight = facingRight;
            this.hasBoomerang = hasSlingshot;
            this.hasUmbrella = hasUmbrella;
        }
    }

    /**
     * Current fluid as reported through setFluid; update enters HeroStateSwimming whenever the
     * point 0.8 above the hero's position lies inside it.
     */
    private Fluid<?> fluid;
    private HangingRope hangingRope;
    /**
     * Set only by kill and only to true; it blocks canAct and makes the hit sensor's canBeHit
     * return false.
     */
    private boolean isDying;
    private Pipe pipe;
    private SkyElevatorBasket skyElevatorBasket;
    private SkyElevatorMain skyElevatorMain;
    private TautRope tautRope;
    /**
     * Set through a HideSO script object; while true, HeroRepresentation.draw skips the body,
     * footstep sounds, eye blink and mark.
     */
    private boolean hidden = false;

    /*
     * Controls
     */
    protected boolean actionB = false;
    /**
     * True only after an actionB(false) call that followed a held press; the next actionB call
     * clears it, so release-triggered actions fire once per release.
     */
    protected boolean actionBReleased = false;
    protected boolean right = false;
    protected boolean left = false;
    protected boolean jump = false;
    protected boolean jumpReleased = false;
    /**
     * While true, actionB stays false even when the button reports pressed; the flag clears on the
     * first release, so a press held over from before does not count as a new press.
     */
    protected boolean forceActionBRelease = false;

    /**
     * Holds the remaining jump boost: moveY refills it whenever the hero is on ground, empties it
     * once jump is let go in the air, and also empties it when the head sensor touches a ceiling.
     */
    protected final Timer jumpEnergyTimer = new Timer(0.17f);
    /**
     * Reset on every frame the jump boost is applied and advanced at the end of update; while it
     * runs, shouldLeaveRail stays true, so the hero cannot reattach to the rail for 0.1 s after
     * the last boost.
     */
    protected final Timer minJumpTimer = new Timer(0.1f);
    /**
     * Set by actionA only on the call that turns jump from off to on; update uses it to play the
     * jump sound and show dust once.
     */
    protected boolean justStartedJump = false;
    /**
     * Pending death state built by kill; update requests it near the end of the frame and then
     * clears the field.
     */
    private HeroStateDying dying = null;
    /**
     * Package-visible flag returned by isDead and read by each contact handler's removeMe, so the
     * handlers drop out once it becomes true.
     */
    boolean dead = false;
    /**
     * Built when the main fixture starts touching a SectorLeaver or SectorChanger; a later contact
     * replaces it, and update enters it only once no state is active and the hero is on the rail,
     * unless the state says it does not need the ground.
     */
    private HeroStateLeaveSector heroStateSectorChanger = null;
    /**
     * Interactables currently in reach; addActionToken rejects duplicates, and update only acts on
     * the first entry.
     */
    private final List<IActor.IActionToken> actionTokens = new ArrayList<IActor.IActionToken>();
    private MovementType movementType = MovementType.Running;
    private Mark mark = null;
    /**
     * Recomputed each update from the drop below apexY; it selects the heroFall animation and
     * prevents grabbing a taut rope.
     */
    private boolean isFallingHigh = false;
    /**
     * Set by the collect methods and cleared in update once the hero is attached to the rail
     * again.
     */
    private boolean justCollected = false;
    private final StateMachine smBoomerang = new StateMachine();
    /**
     * False while a thrown boomerang is out; the boomerang's return callback sets it back to true.
     */
    private boolean boomerangInInventory = false;
    /**
     * The first argument is a quarter turn (π/2 radians); update feeds it the hero position and
     * facing each frame, and draw passes it the camera.
     */
    private final TargetingSystem targetingSystem = new TargetingSystem((float) (Math.PI / 2.0), 19f, FC.Hero,
            new FC[] { FC.Enemy, FC.Neutral });
    private Boomerang boomerang = null;
    /**
     * Skips the landing sound and dust for the very first landing, such as when the hero spawns
     * above the ground and drops onto it.
     */
    private boolean firstLand = true;
    /**
     * Reused on every getSpeechbubbleTip call, so callers receive the same instance and it is
     * overwritten on the next call.
     */
    private final Vector2 speechbubbleTip = new Vector2();
    /**
     * Rewritten at the end of every update; music and forceMusic are always cleared and only the
     * volume depends on the state.
     */
    private final MusicChoice musicChoice = new MusicChoice();
    final IRespawnCB respawnCB;
    private final IChooseBeamTargetCB chooseBeamTargetCB;
    private final IChangeSectorCB changeSectorCB;
    /**
     * Written into the save by every method that sets a spawn point (diamond, checkpoint, sign,
     * item), together with the sid of the object collected.
     */
    private final int spawnX, spawnY;
    private final CrushContactHandler crushCH;
    /**
     * The hero's main solid fixture; the sector handlers below watch its contacts.
     */
    final Fixture main;
    /**
     * Thin sensor strips at the body's left edge, right edge and top; movement code reads them to
     * stop pushing into walls and to cut a jump on a ceiling.
     */
    private final BeginEndContactHandler leftCH, rightCH, headCH;

    public Hero(HeroData data, IDestroyCallback<?> destroyCallback, AppearType appearType, IChangeSectorCB changeSectorCB,
            IRespawnCB respawnCB, IChooseBeamTargetCB chooseBeamTargetCB, int spawnX, int spawnY) {
        // The last argument, 8.6f, matches the y offset that HeroRepresentation passes to getPP
        // when drawing.
        super(data, destroyCallback, new Vector2(0, -0.895f), RailCart.EndBehaviour.DropOff, 8.6f);
        this.respawnCB = respawnCB;
        this.chooseBeamTargetCB = chooseBeamTargetCB;
        this.changeSectorCB = changeSectorCB;
        this.spawnX = spawnX;
        this.spawnY = spawnY;
        boomerangInInventory = data.hasBoomerang;
        setRepresentation(new HeroRepresentation());
        // The light starts 1.2 above the spawn position; update keeps repositioning it at that
        // same height.
        SL.get(Darkness.class).addLight(data.position.x, data.position.y + 1.2f, Darkness.LightSize.Big, "lightHero", 0);
        // Reports crushing with a threshold of 20000; update reads isCrushed every frame, and
        // removeMe detaches the handler once the hero is dead.
        crushCH = new CrushContactHandler(body, 20000) {
            @Override
            public boolean removeMe() {
                return dead;
            }
        };
        SL.get(Simulator.class).getContactListener().addHandler(crushCH);
        main = Box2DUtils.createWalkerFixture(body, 0.88f, 1.79f, 160, 0, FC.Hero, DEFAULT_FC_MASK, false, this);
        // A second fixture of the same size, masked only to enemies and fluids, whose hit callback
        // kills the hero.
        Box2DUtils.createWalkerFixture(
                body,
                0.88f,
                1.79f,
                0,
                0,
                FC.Hero,
                new FC[] {
                        FC.Enemy,
                        FC.Fluid
                },
                true,
                new IHitCB() {
                    @Override
                    public void hit(Vector2 fromPosition, float force) {
                        // Routes through kill, so a second hit while a death is already pending or
                        // the debug invincibility is on does nothing.
                        Hero.this.kill(fromPosition, force, HeroStateDying.DeathReason.Hit);
                    }

                    @Override
                    public Entity<?> getEntity() {
                        return Hero.this;
                    }

                    @Override
                    public boolean canBeHit() {
                        // Hits are ignored once dead or dying and while either sky elevator state
                        // carries the hero.
                        return !dead && !isDying && !(state instanceof HeroStateSkyElevatorDown)
                                && !(state instanceof HeroStateSkyElevatorUp);
                    }
                });
        // Left wall sensor: 0.1 wide and 1.2 tall, centred at x = -0.44, which is exactly half of
        // the 0.88 body width, so it sits on the body's left edge and only reacts to Solid.
        leftCH = SL.get(Simulator.class).getContactListener().addHandler(
                new FixtureGroundContactHandler(Box2DUtils.createPolygonFixture(body, 0.1f, 1.2f, new Vector2(-0.44f, 0.2f), 0, 0,
                        FC.Hero, new FC[] { FC.Solid }, true, null)) {
                    @Override
                    public boolean removeMe() {
                        return dead;
                    }
                });
        rightCH = SL.get(Simulator.class).getContactListener().addHandler(
                new FixtureGroundContactHandler(Box2DUtils.createPolygonFixture(body, 0.1f, 1.2f, new Vector2(0.44f, 0.2f), 0, 0,
                        FC.Hero, new FC[] { FC.Solid }, true, null)) {
                    @Override
                    public boolean removeMe() {
                        return dead;
                    }
                });
        // Head sensor 0.8 wide at y = 0.9, about half the 1.79 body height, so it lies along the
        // top of the body.
        headCH = SL.get(Simulator.class).getContactListener().addHandler(
                new FixtureGroundContactHandler(Box2DUtils.createPolygonFixture(body, 0.8f, 0.1f, new Vector2(0, 0.9f), 0, 0,
                        FC.Hero, new FC[] { FC.Solid }, true, null)) {
                    @Override
                    public boolean removeMe() {
                        return isDead();
                    }
                });
        // Only records the sector exit; the state is entered later in update once its ground
        // condition is met, so touching the exit mid-jump waits until landing.
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<SectorLeaver>(main, SectorLeaver.class) {
            @Override
            public void onBegin(Contact c, Fixture f1, Fixture f2, SectorLeaver e) {
                super.onBegin(c, f1, f2, e);
                heroStateSectorChanger = new HeroStateLeaveSector(Hero.this, changeSectorCB, e);
            }

            @Override
            public boolean removeMe() {
                return dead;
            }
        });
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<SectorChanger>(main, SectorChanger.class) {
            @Override
            public void onBegin(Contact c, Fixture f1, Fixture f2, SectorChanger e) {
                super.onBegin(c, f1, f2, e);
                heroStateSectorChanger = new HeroStateLeaveSector(Hero.this, changeSectorCB, e);
            }

            @Override
            public boolean removeMe() {
                return dead;
            }
        });
        // Any appear type other than Instantly makes the hero walk in through the enter-sector
        // state.
        if (appearType != AppearType.Instantly)
            tryToEnterState(new HeroStateEnterSector(this, data.facingRight));
        // The idle state does no work itself; update moves it to aiming when canThrowBoomerang
        // holds and the action button is down.
        smBoomerang.addState("idle", new StateMachine.BaseState(), true);
        smBoomerang.addState("aiming", new StateMachine.BaseState() {

            @Override
            public void onEnter(Object payload) {}

            @Override
            public String update(float dTime) {
                // Releasing the action button while aiming throws; holding it keeps aiming.
                if (actionBReleased)
                    return "throw";
                return null;
            }

        });
        // The throw state lasts 0.2 s and then returns to idle; the representation plays the throw
        // animation for that time.
        smBoomerang.addState("throw", new StateMachine.TimedState(0.2f, "idle") {

            @Override
            public void onEnter(Object payload) {
                // Without a target nothing is thrown, but the 0.2 s throw state still runs.
                if (targetingSystem.hasTarget()) {
                    final Vector2 targetPos = targetingSystem.obtainTargetPosition();
                    // The boomerang starts at a copy of the current position and flies to the
                    // target position; its return callback puts it back in the inventory and
                    // clears the reference used to draw its target marker.
                    boomerang = (Boomerang) SL.get(EntityAssembler.class).assemble(
                            new Boomerang.BoomerangData(new Vector2(data.position), targetPos, data.position, Hero.this,
                                    new Boomerang.IBoomerangReturnedCB() {
                                        @Override
                                        public void onReturn() {
                                            boomerangInInventory = true;
                                            boomerang = null;
                                        }
                                    }));
                    // Marks the boomerang as out so canThrowBoomerang fails until it returns, and
                    // clears the current target.
                    boomerangInInventory = false;
                    targetingSystem.reset();
                }
            }
        });
    }

    public void forceRespawn() {
        respawnCB.respawn();
    }

    @Override
    public int getZ() {
        return 9;
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    public boolean isDying() {
        return isDying;
    }

    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);
    }

    /**
     * Gives the horizontal speed while attached to the rail: right takes priority over left, and
     * facing follows the pressed direction. A touching wall sensor clamps the speed away from that
     * wall; for example, running right into a wall gives min(0, 7) = 0, while pressing left at
     * that wall keeps -7.
     */
    @Override
    protected float moveXOnRail() {
        float xSpeed = 0f;
        if (right) {
            d.facingRight = true;
            if (movementType == MovementType.Running) {
                xSpeed = RUN_SPEED;
            } else {
                xSpeed = WALK_SPEED;
            }
        } else if (left) {
            d.facingRight = false;
            if (movementType == MovementType.Running) {
                xSpeed = -RUN_SPEED;
            } else {
                xSpeed = -WALK_SPEED;
            }
        }
        if (rightCH.isHitting()) {
            xSpeed = Math.min(0f, xSpeed);
        }
        if (leftCH.isHitting()) {
            xSpeed = Math.max(0f, xSpeed);
        }
        return xSpeed;
    }

    /**
     * Gives the horizontal speed in the air. Without input the old speed decays by 13 per second
     * toward zero: 7 at dTime 0.016 becomes 6.792, and anything under 0.1 snaps to 0, which also
     * absorbs a step that would cross zero. Pushing into a touching wall keeps the old speed;
     * otherwise the full walk or run speed applies at once and facing is updated.
     */
    @Override
    protected float moveXInAir(float dTime, float oldVx) {
        float vx;
        if (!right && !left) {
            vx = oldVx - Math.signum(oldVx) * 13 * dTime;
            if (Math.abs(vx) < 0.1f)
                vx = 0f;
        } else if (rightCH.isHitting() && right) {
            vx = oldVx;
        } else if (leftCH.isHitting() && left) {
            vx = oldVx;
        } else {
            if (movementType == MovementType.Running)
                vx = RUN_SPEED;
            else
                vx = WALK_SPEED;
            if (left)
                vx = -vx;
            d.facingRight = right;
        }
        return vx;
    }

    /**
     * Gives the vertical speed. While jump is held and boost time remains, the speed is fixed at
     * JUMP_SPEED, the timer advances, the fall-height measurement restarts and minJumpTimer is
     * reset. Without jump, a rising hero off the rail loses an extra 18 per second, which shortens
     * the jump when the button is let go early; boost time is refilled only on ground and emptied
     * in the air, so pressing again mid-air cannot boost.
     */
    @Override
    protected float moveY(float dTime, float oldVy) {
        float vy = oldVy;
        if (jump) {
            if (!jumpEnergyTimer.isFinished()) {
                vy = JUMP_SPEED;
                jumpEnergyTimer.update(dTime);
                apexY = Float.MIN_VALUE;
                minJumpTimer.reset();
            }
        } else {
            if (vy >= 0 && !rc.isAttached())
                vy -= 18 * dTime;
            if (gt != RailCart.GroundType.None)
                jumpEnergyTimer.reset();
            else
                jumpEnergyTimer.setToZero();
        }
        // Bumping a ceiling while airborne empties the boost, so holding jump under a ledge does
        // not keep pressing the hero against it.
        if (headCH.isHitting() && gt == RailCart.GroundType.None) {
            jumpEnergyTimer.setToZero();
        }
        return vy;
    }

    @Override
    protected boolean shouldLeaveRail() {
        // Keeps the hero off the rail while the jump boost is active and for the 0.1 s
        // minJumpTimer window after it.
        return (jump && !jumpEnergyTimer.isFinished()) || !minJumpTimer.isFinished();
    }

    @Override
    protected boolean canEnterRail() {
        return true;
    }

    /**
     * Runs after the base update each frame: it positions the light, plays jump and land sounds,
     * consumes pending interactions in a fixed order, handles the boomerang and action tokens,
     * then checks fall and crush deaths before requesting a pending death and setting the music.
     */
    @Override
    public void update(float dTime) {
        super.update(dTime);
        targetingSystem.update(dTime, d.position, isFacingRight());
        Vector2 velocity = body.getLinearVelocity();
        boolean showLight = true;
        // Light x offset: facing right gives -0.125, or -0.25 when moving right faster than 1;
        // facing left gives +0.125 whenever x speed is below 1, which includes standing still and
        // moving left, and 0 otherwise.
        float lx = d.position.x
                + (d.facingRight ? -0.125f - (velocity.x > 1 ? 0.125f : 0) : (velocity.x < 1 ? 0.125f : 0));
        float ly = d.position.y + 1.2f;
        // While dying the light is not repositioned, so it stays where it was last placed.
        if (state instanceof HeroStateDying)
            showLight = false;
        if (showLight)
            SL.get(Darkness.class).positionLight(lx, ly, 0);
        if (rc != null) {
            String sound;
            float volume;
            // Jump feedback plays only on the frame the jump starts with boost left and no state
            // active: wood gives the solid sound at full volume, stone the solid sound at 0.3, and
            // any other surface the grass sound. Dust appears behind the hero.
            if (justStartedJump && state == null && !jumpEnergyTimer.isFinished()) {
                sound = "heroJumpGrass";
                volume = 1f;
                switch (rc.getLastSurface()) {
                    case Wood:
                        sound = "heroJumpSolid";
                        break;
                    case Stone:
                        sound = "heroJumpSolid";
                        volume = 0.3f;
                        break;
                }
                SoundManager.playOmnipresentSound(sound, volume);
                if (!isFacingRight())
                    showLeftDust(MathUtils.offsetVector2(d.position, 0.5f, -0.65f));
                else
                    showRightDust(MathUtils.offsetVector2(d.position, -0.5f, -0.65f));
            }
            // Landing plays a surface sound (wood 0.7, stone 0.2, otherwise grass at 1) with dust
            // on both sides, except for the very first landing, which only clears firstLand.
            if (justLanded && state == null) {
                if (!firstLand) {
                    sound = "heroLandGrass";
                    volume = 1f;
                    if (rc.getLastSurface() != null)
                        switch (rc.getLastSurface()) {
                            case Wood:
                                sound = "heroLandSolid";
                                volume = 0.7f;
                                break;
                            case Stone:
                                sound = "heroLandSolid";
                                volume = 0.2f;
                                break;
                        }
                    SoundManager.playOmnipresentSound(sound, volume);
                    showLeftDust(MathUtils.offsetVector2(d.position, 0.5f, -0.65f));
                    showRightDust(MathUtils.offsetVector2(d.position, -0.5f, -0.65f));
                } else {
                    firstLand = false;
                }
            }
        }
        // Re-requested every frame while the point 0.8 above the position is inside the fluid.
        if (fluid != null && fluid.isIn(d.position.x, d.position.y + 0.8f))
            tryToEnterState(new HeroStateSwimming(this, fluid));
        if (justCollected && rc.isAttached())
            justCollected = false;
        // A pending sector change waits until no other state is active and either the hero is on
        // the rail or the state does not require ground.
        if (heroStateSectorChanger != null && (state == null && (rc.isAttached() || !heroStateSectorChanger.requiresHeroOnGround()))) {
            tryToEnterState(heroStateSectorChanger);
            heroStateSectorChanger = null;
        }
        // A hanging rope is grabbed only while airborne; once on the rail both rope references are
        // dropped, so touching a rope while standing is not remembered for a later jump.
        if (hangingRope != null && !rc.isAttached()) {
            tryToEnterState(new HeroStateHangingRope(this, hangingRope));
            tautRope = null;
            hangingRope = null;
        }
        if (rc.isAttached()) {
            hangingRope = null;
            tautRope = null;
        }
        // A taut rope is caught only when falling (y speed below 0) with position + 0.9 below the
        // rope's y, and not during a high fall.
        if (tautRope != null && !rc.isAttached() && velocity.y < 0 && d.position.y + 0.9f < tautRope.getPosition().y
                && !isFallingHigh) {
            tryToEnterState(new HeroStateTautRope(this, tautRope));
            tautRope = null;
            hangingRope = null;
        }
        // Pipes and both elevator parts are entered as soon as they are reported, and the pending
        // field is cleared right after the request.
        if (pipe != null) {
            tryToEnterState(new HeroStatePipe(this, pipe));
            pipe = null;
        }
        if (skyElevatorBasket != null) {
            tryToEnterState(new HeroStateSkyElevatorBasketDown(this, skyElevatorBasket));
            skyElevatorBasket = null;
        }
        if (skyElevatorMain != null) {
            tryToEnterState(new HeroStateSkyElevatorUp(this, skyElevatorMain));
            skyElevatorMain = null;
        }
        // The boomerang machine runs only once the boomerang is owned; aiming starts while the
        // button is held and a throw is possible, and any active hero state forces the machine
        // back to idle.
        if (d.hasBoomerang) {
            smBoomerang.update(dTime);
            if (actionB && canThrowBoomerang())
                smBoomerang.setState("aiming");
            if (!smBoomerang.isActive("idle") && state != null)
                smBoomerang.setState("idle");
        }
        // Tokens are handled only while canAct holds (on the rail, jump not held, not dying) and
        // not on the frame a state was just left; only the first token is used. Most tokens react
        // to the button's release, while hand elevators and manual gates react to it being held.
        if (!actionTokens.isEmpty() && canAct() && !justLeftState) {
            IActionToken actionToken = actionTokens.get(0);
            if (actionBReleased) {
                if (actionToken instanceof Lever.LeverActionToken) {
                    final Lever.LeverActionToken lat = (Lever.LeverActionToken) actionToken;
                    tryToEnterState(new HeroStateSwitch<Lever>(false, this, lat.source, new HeroStateSwitch.OnSwitchCB<Lever>() {
                        @Override
                        public void onSwitch(Lever s) {
                            s.switchIt();
                        }
                    }));
                } else if (actionToken instanceof PullSwitch.PullSwitchActionToken) {
                    final PullSwitch.PullSwitchActionToken psat = (PullSwitch.PullSwitchActionToken) actionToken;
                    tryToEnterState(new HeroStatePullSwitch(this, psat.source));
                } else if (actionToken instanceof Beamer.BeamerActionToken) {
                    final Beamer.BeamerActionToken bat = (Beamer.BeamerActionToken) actionToken;
                    tryToEnterState(new HeroStateEnterBeamer(this, chooseBeamTargetCB, bat.source));
                } else if (actionToken instanceof BeamerConsole.BeamerConsoleActionToken) {
                    final BeamerConsole.BeamerConsoleActionToken bat = (BeamerConsole.BeamerConsoleActionToken) actionToken;
                    tryToEnterState(new HeroStateSwitch<BeamerConsole>(false, this, bat.source,
                            new HeroStateSwitch.OnSwitchCB<BeamerConsole>() {
                                @Override
                                public void onSwitch(BeamerConsole s) {
                                    s.switchOn(false);
                                    // Enabling a beamer console is stored in the save and written
                                    // at once.
                                    SaveManager.addEnabledBeamer(s.getSID());
                                    SaveManager.save();
                                }
                            }));
                } else if (actionToken instanceof Riddle.RiddleCenterActionToken) {
                    final Riddle.RiddleCenterActionToken rcat = (Riddle.RiddleCenterActionToken) actionToken;
                    tryToEnterState(new HeroStateSwitch<Riddle>(false, this, rcat.source, new HeroStateSwitch.OnSwitchCB<Riddle>() {
                        @Override
                        public void onSwitch(Riddle s) {
                            s.startPlayback();
                        }
                    }));
                } else if (actionToken instanceof Riddle.RiddleActionToken) {
                    final Riddle.RiddleActionToken rat = (Riddle.RiddleActionToken) actionToken;
                    tryToEnterState(new HeroStateSwitch<Riddle>(true, this, rat.source, new HeroStateSwitch.OnSwitchCB<Riddle>() {
                        @Override
                        public void onSwitch(Riddle s) {
                            rat.activate();
                        }
                    }));
                } else if (actionToken instanceof SignGate.SignGateActionToken) {
                    final SignGate.SignGateActionToken sgat = (SignGate.SignGateActionToken) actionToken;
                    tryToEnterState(new HeroStateSwitch<SignGate>(false, this, sgat.source, new HeroStateSwitch.OnSwitchCB<SignGate>() {
                        @Override
                        public void onSwitch(SignGate s) {
                            s.open(false);
                            SaveManager.addOpenedSignGate(s.getSID());
                            SaveManager.save();
                        }
                    }));
                } else if (actionToken instanceof SliverGate.SliverGateActionToken) {
                    final SliverGate.SliverGateActionToken sgat = (SliverGate.SliverGateActionToken) actionToken;
                    tryToEnterState(new HeroStateSwitch<SliverGate>(false, this, sgat.source, new HeroStateSwitch.OnSwitchCB<SliverGate>() {
                        @Override
                        public void onSwitch(SliverGate s) {
                            s.open(false);
                            SaveManager.addOpenedSliverGate(s.getSID());
                            SaveManager.save();
                        }
                    }));
                } else if (actionToken instanceof KeyGate.KeyGateActionToken) {
                    final KeyGate.KeyGateActionToken sgat = (KeyGate.KeyGateActionToken) actionToken;
                    tryToEnterState(new HeroStateSwitch<KeyGate>(false, this, sgat.source, new HeroStateSwitch.OnSwitchCB<KeyGate>() {
                        @Override
                        public void onSwitch(KeyGate s) {
                            // The gate opens only when SaveManager reports the gate's key type as
                            // available; opening records the gate and removes the key before
                            // saving.
                            if (SaveManager.canOpenKeyGate(s.getType())) {
                                s.open(false);
                                SaveManager.addOpenedKeyGateAndRemoveKey(s.getSID(), s.getType());
                                SaveManager.save();
                            }
                        }
                    }));
                } else if (actionToken instanceof SkyElevatorMain.SkyElevatorMainActionToken) {
                    final SkyElevatorMain.SkyElevatorMainActionToken semat = (SkyElevatorMain.SkyElevatorMainActionToken) actionToken;
                    tryToEnterState(new HeroStateSkyElevatorDown(this, semat.source, changeSectorCB));
                } else if (actionToken instanceof SkyElevatorBasket.SkyElevatorBasketActionToken) {
                    final SkyElevatorBasket.SkyElevatorBasketActionToken sebat = (SkyElevatorBasket.SkyElevatorBasketActionToken) actionToken;
                    tryToEnterState(new HeroStateSkyElevatorBasketUp(this, sebat.source, changeSectorCB));
                } else if (actionToken instanceof Changer.ChangerActionToken) {
                    // Changers do not go through a hero state: a soul is created at the body's
                    // position with withDeath false, and control passes to it immediately.
                    final Changer<?>.ChangerActionToken cat = (Changer<?>.ChangerActionToken) actionToken;
                    ChangeToSoulToken ctst = new ChangeToSoulToken(new SoulFactory(), this, cat.source, new Vector2(body.getPosition()),
                            false);
                    ctst.change();
                } else if (actionToken instanceof NPC.NPCActionToken) {
                    final NPC.NPCActionToken npcat = (NPC.NPCActionToken) actionToken;
                    tryToEnterState(new HeroStateStartTalkingNPC(this, npcat.source));
                }
            } else if (actionB) {
                if (actionToken instanceof HandElevator.HandElevatorActionToken) {
                    final HandElevator.HandElevatorActionToken heat = (HandElevator.HandElevatorActionToken) actionToken;
                    tryToEnterState(new HeroStateHandElevator(this, heat.source));
                } else if (actionToken instanceof ManualGate.ManualGateActionToken) {
                    final ManualGate.ManualGateActionToken mgat = (ManualGate.ManualGateActionToken) actionToken;
                    tryToEnterState(new HeroStateManualGate(this, mgat.source));
                }
            }
        } else if (actionTokens.isEmpty() && !rc.isAttached() && actionB && velocity.y < 0 && !justLeftState && d.hasUmbrella
                && state == null) {
            tryToEnterState(new HeroStateUmbrella(this));
        }
        // Fall check: with apexY 30 and y 8 the drop is 22, more than 20, so isFallingHigh is true
        // while airborne and landing calls kill with force 20 from a point 2 above the hero.
        float diff = apexY - d.position.y;
        isFallingHigh = diff > MAXIMUM_FALL_HEIGHT && !rc.isAttached();
        if (diff > MAXIMUM_FALL_HEIGHT && justLanded) {
            kill(new Vector2(d.position.x, d.position.y + 2), MAXIMUM_FALL_HEIGHT, HeroStateDying.DeathReason.Broken);
        }
        if (crushCH.isCrushed()) {
            kill(d.position, 0, HeroStateDying.DeathReason.Broken);
        }
        // The death state is requested after every other request in this update.
        if (dying != null) {
            tryToEnterState(dying);
            dying = null;
        }
        // Advanced here rather than in moveY, so it counts down on every frame, not only on frames
        // with jump input.
        minJumpTimer.update(dTime);
        musicChoice.music = null;
        musicChoice.forceMusic = null;
        // Music volume is 0.4 while swimming, 0 while dying and null otherwise.
        if (state != null && state instanceof HeroStateSwimming)
            musicChoice.volume = 0.4f;
        else if (state != null && state instanceof HeroStateDying)
            musicChoice.volume = 0f;
        else
            musicChoice.volume = null;
    }

    /**
     * A throw needs a target, no action tokens in reach, an idle boomerang machine, the boomerang
     * in the inventory and no active hero state.
     */
    private boolean canThrowBoomerang() {
        return targetingSystem.hasTarget() && actionTokens.isEmpty() && smBoomerang.isActive("idle") && boomerangInInventory
                && state == null;
    }

    /**
     * Uses the same reset value as moveY, restarting the fall-height measurement.
     */
    protected void resetApex() {
        apexY = Float.MIN_VALUE;
    }

    /**
     * Only the first call takes effect until update consumes the pending death; with the debug
     * invincibility flag set, nothing happens.
     */
    void kill(Vector2 fromPosition, float force, HeroStateDying.DeathReason reason) {
        if (dying == null && !DSM.isHeroInvincible()) {
            dying = new HeroStateDying(this, fromPosition, force, reason);
            isDying = true;
        }
    }

    @Override
    public void changeTo(Hero h, Soul soul) {
        SL.get(Control.class).setControl(this);
        if (soul.withDeath())
            kill(d.position, 1, HeroStateDying.DeathReason.SoulLess);
    }

    @Override
    public void onControlStart() {
        right = false;
        left = false;
        actionBReleased = false;
        actionB = false;
        jumpReleased = false;
        jump = false;
        if (state instanceof HeroStateTrance)
            leaveState();
    }

    @Override
    public void onControlEnd() {
        tryToEnterState(new HeroStateTrance(this, false));
    }

    @Override
    public Vector2 getVelocity() {
        return body.getLinearVelocity();
    }

    @Override
    public Vector2 getCenterPosition() {
        // While dying, the camera follows the dying state's centre instead of the body position.
        return state instanceof HeroStateDying ? ((HeroStateDying) state).getCenterPosition() : d.position;
    }

    @Override
    public void addActionToken(IActionToken at) {
        if (!actionTokens.contains(at))
            actionTokens.add(at);
    }

    @Override
    public void removeActionToken(IActionToken at) {
        actionTokens.remove(at);
    }

    public void setPipe(Pipe pipe) {
        this.pipe = pipe;
    }

    @Override
    public void setFluid(Fluid<?> fluid) {
        if (fluid != null) {
            if (fluid instanceof Water) {
                if (!rc.isAttached()) {
                    SL.get(ParticleManager.class).add("waterSplash1", d.position.x, d.position.y - 1f);
                    SoundManager.playOmnipresentSound("heroLandInWater1", 0.2f);
                } else
                    SL.get(ParticleManager.class).add("waterSplash2", d.position.x, d.position.y - 0.9f);
            }
        } else if (this.fluid instanceof Water) {
            SL.get(ParticleManager.class).add("waterSplash2", d.position.x, d.position.y - 0.9f);
        }
        this.fluid = fluid;
    }

    @Override
    public CameraStyle getCameraStyle() {
        // With no active state the platformer camera style is used; otherwise the state decides.
        return state != null ? state.getCameraStyle() : CameraStyle.Platformer;
    }

    public void setHangingRope(HangingRope rope) {
        hangingRope = rope;
    }

    public void setTautRope(TautRope rope) {
        tautRope = rope;
    }

    public void setSkyElevatorBasket(SkyElevatorBasket skyElevatorBasket) {
        this.skyElevatorBasket = skyElevatorBasket;
    }

    public void setSkyElevatorMain(SkyElevatorMain skyElevatorMain) {
        this.skyElevatorMain = skyElevatorMain;
    }

    /**
     * An arriving beamer becomes the last spawnpoint, is closed and then plays the leave-beamer
     * state.
     */
    public void setArrivingBeamer(Beamer beamer) {
        SL.get(SpawnpointManager.class).setLast(beamer);
        beamer.close(true);
        tryToEnterState(new HeroStateLeaveBeamer(this, beamer));
    }

    Timer getJumpEnergyTimer() {
        return jumpEnergyTimer;
    }

    public boolean isOnGround() {
        return gt != RailCart.GroundType.None;
    }

    /**
     * Each script object applies only when its sid equals this hero's sid: it sets the movement
     * type, toggles hiding or creates a mark to draw. The parent's pause hook is returned
     * unchanged.
     */
    @Override
    public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
        ScriptManager.IPauseScriptHook parentHook = super.actOn(so);
        if (so instanceof MovementTypeSO) {
            MovementTypeSO mso = (MovementTypeSO) so;
            if (mso.sid == d.sid) {
                movementType = mso.type;
            }
        } else if (so instanceof HideSO) {
            HideSO hso = (HideSO) so;
            if (hso.sid == d.sid) {
                hidden = hso.enable;
            }
        } else if (so instanceof ShowMarkSO) {
            ShowMarkSO smso = (ShowMarkSO) so;
            if (smso.sid == d.sid) {
                mark = new Mark(smso);
            }
        }
        return parentHook;
    }

    // ACTIONS

    @Override
    public void actionA(boolean on) {
        // Edge detection: pressing sets justStartedJump only when jump was off, and releasing sets
        // jumpReleased only when jump was on; any other call clears both flags.
        justStartedJump = false;
        if (!jump && on)
            justStartedJump = true;
        if (!on && jump)
            jumpReleased = true;
        else
            jumpReleased = false;
        jump = on;
    }

    @Override
    public void actionB(boolean on) {
        // actionBReleased is true only for the call that turns a held press off;
        // forceActionBRelease is cleared by that release before the press is recorded.
        if (!on && actionB) {
            actionBReleased = true;
        } else {
            actionBReleased = false;
        }
        if (forceActionBRelease && !on)
            forceActionBRelease = false;
        if (forceActionBRelease)
            actionB = false;
        else
            actionB = on;
    }

    @Override
    public void left(boolean on) {
        left = on;
    }

    @Override
    public void right(boolean on) {
        right = on;
    }

    @Override
    public boolean canAct() {
        return rc.isAttached() && !jump && !isDying;
    }

    // COLLECTIBLE ITEMS

    public void addDiamond(Diamond diamond) {
        // Every diamond is recorded, but only non-temporary ones become the spawn point and
        // trigger an immediate save.
        SaveManager.addCollectedDiamond(diamond);
        if (!diamond.isTemporary()) {
            SL.get(SpawnpointManager.class).setLast(diamond);
            SaveManager.setSpawn(spawnX, spawnY, diamond.getSID());
            SaveManager.save();
        }
        justCollected = true;
    }

    public void addKey(Key key) {
        SaveManager.addCollectedKey(key.getSID(), key.getType());
        SaveManager.save();
        justCollected = true;
    }

    /**
     * Picking up the boomerang stops horizontal motion and clears left and right so the hero
     * stands still at the pickup.
     */
    public void setBoomerangFound(BoomerangItem boomerangItem) {
        d.hasBoomerang = true;
        boomerangInInventory = true;
        SaveManager.setBoomerangFound(true);
        SaveManager.save();
        body.setLinearVelocity(0, body.getLinearVelocity().y);
        right = false;
        left = false;
    }

    /**
     * The checkpoint becomes the spawn point and the save is written immediately.
     */
    public void setCheckpoint(Checkpoint cp) {
        SL.get(SpawnpointManager.class).setLast(cp);
        SaveManager.setSpawn(spawnX, spawnY, cp.getSID());
        SaveManager.save();
    }

    /**
     * Signs and items both become the spawn point, record their index or name, and save at once.
     */
    public void addSign(Sign sign) {
        SL.get(SpawnpointManager.class).setLast(sign);
        SaveManager.setSpawn(spawnX, spawnY, sign.getSID());
        SaveManager.addCollectedSign(sign.getIndex());
        SaveManager.save();
        justCollected = true;
    }

    public void addItem(Item item) {
        SL.get(SpawnpointManager.class).setLast(item);
        SaveManager.setSpawn(spawnX, spawnY, item.getSID());
        SaveManager.addCollectedItem(item.getName());
        SaveManager.save();
        justCollected = true;
    }

    // CAMERA INTERFACE

    @Override
    public float getZoomOffset() {
        // With no active state the zoom offset is 0, the multiplier 1 and the speed 1.
        return state != null ? state.getZoomOffset() : 0;
    }

    @Override
    public float getZoomMultiplicator() {
        return state != null ? state.getZoomMultiplicator() : 1;
    }

    @Override
    public float getZoomSpeed() {
        return state != null ? state.getZoomSpeed() : 1;
    }

    // ICENTEROFATTENTION INTERFACE

    @Override
    public Vector2 getSpeechbubbleTip() {
        speechbubbleTip.set(d.position.x, d.position.y + 1.3f);
        return speechbubbleTip;
    }

    @Override
    public boolean isFacingRight() {
        return d.facingRight;
    }

    @Override
    public MusicChoice getMusicChoice() {
        return musicChoice;
    }

    public float getTimeScale() {
        return 1f;
    }

    public float getTimeScaleSpeed() {
        return 1f;
    }

    // ============
    // = TOKENS =
    // ============

    public class ChangeToSoulToken implements Changer.IChangeToken {
        private final Vector2 position = new Vector2();
        private final SoulFactory sf;
        private final ISoulTarget target;
        private final ISoulTarget source;
        private final boolean withDeath;

        public ChangeToSoulToken(SoulFactory sf, ISoulTarget source, ISoulTarget target, Vector2 position, boolean withDeath) {
            this.sf = sf;
            this.target = target;
            this.source = source;
            this.position.set(position);
            this.withDeath = withDeath;
        }

        @Override
        public void change() {
            // The soul receives this hero's sid; movement and action inputs are cleared so they do
            // not carry over when control later returns.
            Soul s = sf.create(new Soul.SoulData(position, withDeath, d.sid), Hero.this, source, target);
            SL.get(Control.class).setControl(s);
            jump = right = left = actionB = false;
        }
    }

    /**
     * Only Running selects run speed and the heroRun animation; Walking and RunningScared both use
     * walk speed and the heroWalk animation.
     */
    public enum MovementType {
        Running,
        Walking,
        RunningScared
    }

    private class HeroRepresentation extends AdvancedWalkerRepresentation {
        private int yOffsetSecondary = 0;
        private final EyeBlink eyeBlink = new EyeBlink(5f, TextureLoader.loadPacked("entities", "eyeBlinkDefault"));
        private final Animator animator = new Animator();
        private final Animator aSecondary = new Animator();
        private final TextureRegion targettingPotentialTarget = TextureLoader.loadPacked("entities", "targettingPotentialTarget");
        private final TextureRegion targettingTarget = TextureLoader.loadPacked("entities", "targettingTarget");
        private final TextureRegion heroAimingBoomerangUpperBody = TextureLoader.loadPacked("entities", "heroAimingBoomerangUpperBody");

        public HeroRepresentation() {
            super();
            // The visual area follows the hero's current position through the callbacks, with a
            // fixed size of 100 by 100.
            visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 100, 100);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            Hero.this.targetingSystem.updateVisibleArea(c);
            if (!hidden) {
                // Footstep sounds
                if (animator.getAnimation().equals("heroRun")) {
                    if ((animator.getFrame() == 3 && animator.getLastFrame() == 2)
                            || (animator.getFrame() == 9 && animator.getLastFrame() == 8)) {
                        String fsIndex = String.valueOf(com.badlogic.gdx.math.MathUtils.random(1, 2));
                        if (fluid != null)
                            SoundManager.playOmnipresentSound("heroFootstepWater" + fsIndex, 1f);
                        else {
                            String sound = "heroFootstepGrass";
                            float volume = 1f;
                            switch (rc.getLastSurface()) {
                                case Wood:
                                    sound = "heroFootstepSolid";
                                    break;
                                case Stone:
                                    sound = "heroFootstepStone";
                                    break;
                            }
                            SoundManager.playOmnipresentSound(sound + fsIndex, volume);
                        }
                    }
                } else if (animator.getAnimation().equals("heroWalk")) {
                    if ((animator.getFrame() == 2 && animator.getLastFrame() == 1) || (animator.getFrame() == 7 && animator.getLastFrame() == 6)) {
                        String fsIndex = String.valueOf(com.badlogic.gdx.math.MathUtils.random(1, 2));
                        if (fluid != null)
                            SoundManager.playOmnipresentSound("heroFootstepWater" + fsIndex, 1f);
                        else {
                            String sound = "heroFootstepGrass";
                            switch (rc.getLastSurface()) {
                                case Wood:
                                    sound = "heroFootstepSolid";
                                    break;
                                case Stone:
                                    sound = "heroFootstepStone";
                                    break;
                            }
                            SoundManager.playOmnipresentSound(sound + fsIndex, 1f);
                        }
                    }
                }
                // Lower and upper body are drawn at the same point; the upper body is mirrored by
                // the aiming direction, and when that differs from facing it is shifted 1 toward
                // the aim.
                final float px = getPP(d.position.x, 0), py = getPP(d.position.y, 8.6f);
                animator.draw(sb, px, py, !d.facingRight);
                float xOffsetSecondary = 0;
                if (d.facingRight != targetingSystem.getAimingDirection())
                    xOffsetSecondary = targetingSystem.getAimingDirection() ? 1 : -1;
                aSecondary.draw(sb, px + xOffsetSecondary, py + yOffsetSecondary, !targetingSystem.getAimingDirection());
                // Eyes blink only during the three idle animations, at an offset that depends on
                // facing.
                if (CondUtils.oneOf(animator.getAnimation(), "heroIdle", "heroIdleLeftSlope", "heroIdleRightSlope"))
                    eyeBlink.draw(sb, px - (d.facingRight ? 1 : 2), py - 6);
                if (mark != null)
                    mark.draw(sb);
            }
        }

        /**
         * Intro marker for a new target: four pieces at quarter turns move in from 10 to 7 as time
         * goes from 0 to 1, fading in toward alpha 0.6. Tinted pure red, since redTint stays 0.
         */
        private void drawTargetBeginPulsating(MySpriteBatch sb, float px, float py, float time) {
            float redTint = 0;
            for (int r = 0; r < 4; ++r) {
                float rot = ((float) r) * (float) ((Math.PI) / 2.0);
                float dx = (float) Math.sin(rot) * (10 - time * 3), dy = (float) Math.cos(rot) * (10 - time * 3);
                sb.setColor(1, redTint, redTint, EasingUtils.outQuad(0, 0.6f, time));
                DrawUtils.draw(sb, targettingPotentialTarget, px + dx, py + dy, -rot);
            }
            sb.setColor(Color.WHITE);
        }

        /**
         * Looping marker: time above 1 is wrapped to its fraction (2.4 becomes 0.4). Each of the
         * four pieces draws a fading ghost whose scale falls from 2 to 0, pushed out by scale × 4,
         * plus a fixed piece at the spacing distance with alpha 0.6.
         */
        private void drawTargetPulsating(MySpriteBatch sb, float px, float py, float time, float spacing) {
            for (int r = 0; r < 4; ++r) {
                float rot = ((float) r) * (float) ((Math.PI) / 2.0);
                float dx = (float) Math.sin(rot) * spacing;
                float dy = (float) Math.cos(rot) * spacing;
                if (time > 1)
                    time -= Math.floor(time);
                float p = EasingUtils.inCubic(0, 1, time);
                float scale = 1f, sizeFactor = 1f;
                float alpha = EasingUtils.linear(0, 0.6f, p);
                scale = EasingUtils.linear(2, 0, p);
                float offset = scale * 4;
                float xOffset = (float) Math.sin(rot) * offset, yOffset = (float) Math.cos(rot) * offset;
                sb.setColor(1, 0, 0, alpha);
                DrawUtils.drawStretched(sb, targettingPotentialTarget, px + dx + xOffset, py + dy + yOffset, sizeFactor * 8,
                        sizeFactor * 6, -rot);
                sb.setColor(1, 0, 0, 0.6f);
                DrawUtils.draw(sb, targettingPotentialTarget, px + dx, py + dy, -rot);
                sb.setColor(Color.WHITE);
            }
        }

        /**
         * A flying boomerang's target shows static markers (time 0 makes the ghost invisible) at
         * spacing 4. While a throw is possible or aiming, the first 0.3 s of targeting plays the
         * intro with time = t / 0.3; after that time = t × 2 drives the loop, one pulse every 0.5
         * s.
         */
        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
            if (Highlighter.globalEnabled) {
                if (boomerang != null && boomerang.isFlying()) {
                    Vector2 target = boomerang.getTargetPosition();
                    drawTargetPulsating(sb, getPP(target.x, 0), getPP(target.y, 0), 0f, 4);
                } else if (canThrowBoomerang() || smBoomerang.isActive("aiming")) {
                    if (targetingSystem.hasTarget()) {
                        float targetingTime = targetingSystem.getTargetingTime();
                        if (targetingTime > 0.3f) {
                            float time = targetingTime * 2;
                            drawTargetPulsating(sb, getPP(targetingSystem.getTarget().getPosition().x, 0),
                                    getPP(targetingSystem.getTarget().getPosition().y, 0), time, 10);
                        } else {
                            float time = targetingTime / 0.3f;
                            drawTargetBeginPulsating(sb, getPP(targetingSystem.getTarget().getPosition().x, 0),
                                    getPP(targetingSystem.getTarget().getPosition().y, 0), time);
                        }
                    }
                }
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            final Vector2 relVel = getRelativeVelocity();
            eyeBlink.update(dTime);
            aSecondary.set(null);
            yOffsetSecondary = 0;
            if (smBoomerang.isActive("aiming")) {
                if (getGroundType() != RailCart.GroundType.None && Math.abs(relVel.x) > 0.01f && !rightCH.isHitting() && !leftCH.isHitting()) {
                    animator.set("heroRunLowerBody");
                    // While running and aiming, the upper body is raised by 1 on every frame
                    // except 3, 4, 9 and 10, so it bobs with the stride.
                    if (!CondUtils.oneOf(animator.getFrame(), 3, 4, 9, 10))
                        yOffsetSecondary = 1;
                } else {
                    if (getGroundType() == RailCart.GroundType.None) {
                        if (relVel.y > 0)
                            animator.set("heroJumpUpLowerBody");
                        else
                            animator.set("heroFallDown2LowerBody");
                    } else {
                        animator.set("heroStandLowerBody");
                    }
                }
                aSecondary.set("heroAimingBoomerangUpperBody");
            } else if (smBoomerang.isActive("throw")) {
                if (getGroundType() != RailCart.GroundType.None && Math.abs(relVel.x) > 0.01f && !rightCH.isHitting() && !leftCH.isHitting()) {
                    float startTime = 0;
                    // Switching between the standing and running throw keeps the elapsed time, so
                    // the throw continues from the same point rather than restarting.
                    if (animator.getAnimation().equals("heroThrowBoomerang"))
                        startTime = animator.getElapsedTime();
                    animator.set("heroThrowBoomerangWhileRunning");
                    if (startTime > 0f)
                        animator._setTime(startTime);
                } else {
                    float startTime = 0;
                    if (animator.getAnimation().equals("heroThrowBoomerangWhileRunning"))
                        startTime = animator.getElapsedTime();
                    animator.set("heroThrowBoomerang");
                    if (startTime > 0f)
                        animator._setTime(startTime);
                }
            } else if (getGroundType() != RailCart.GroundType.None) {
                if (Math.abs(relVel.x) > 0.01f && !rightCH.isHitting() && !leftCH.isHitting()) {
                    if (movementType == MovementType.Running)
                        animator.set("heroRun");
                    else
                        animator.set("heroWalk");
                } else if (actionB && actionTokens.isEmpty()) {
                    animator.set("heroShrug");
                } else {
                    // Slope idles follow facing: on a left slope, facing right uses
                    // heroIdleLeftSlope and facing left heroIdleRightSlope; the right slope is the
                    // reverse, because the sprite is drawn mirrored when facing left.
                    if (getGroundType() == RailCart.GroundType.Even)
                        animator.set("heroIdle");
                    else if (getGroundType() == RailCart.GroundType.LeftSlope) {
                        animator.set(d.facingRight ? "heroIdleLeftSlope" : "heroIdleRightSlope");
                    } else {
                        animator.set(!d.facingRight ? "heroIdleLeftSlope" : "heroIdleRightSlope");
                    }
                }
            } else {
                // Air animation by vertical speed: above 2.6 jump up, below -1.8 a fall (heroFall
                // during a high fall), below 0 the light fall, and otherwise mid-air.
                if (relVel.y > 2.6f)
                    animator.set("heroJumpUp");
                else if (relVel.y < -1.8d) {
                    if (isFallingHigh)
                        animator.set("heroFall");
                    else
                        animator.set("heroFallDown2");
                } else if (relVel.y < 0)
                    animator.set("heroFallDown1");
                else
                    animator.set("heroMidAir");
            }
            animator.update(dTime);
        }
    }
}
