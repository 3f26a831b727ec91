/*
 * Moves the hero while it is inside a fluid. onEnter lowers gravity, applies the fluid's damping,
 * and adds a splash (for Water), two bubble emitters, a tiny ground sensor with its contact
 * handler, and a looping underwater sound. Each update handles steering, timed upward pushes, the
 * air supply and deaths from hard landings, and reports the state over once the hero's head leaves
 * the fluid. onLeave undoes the physics changes and destroys the sensor. Nulling the sensor is
 * also how the contact handler and the sound know to stop. The inner representation reads airTimer
 * and lastPush to tint and animate the sprite.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.advancedWalker.AdvancedWalkerState;
import entities.fluids.Fluid;
import entities.fluids.Water;

import music.DynamicSound;
import music.RepeatingDynamicSound;
import music.SoundManager;

import particles.ParticleManager;

import physics.BeginEndContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.Timer;

public class HeroStateSwimming extends AdvancedWalkerState<Hero> {

    private static final float HORIZONTAL_SPEED = 5f;

    private final Fluid<?> fluid; // current fluid we are in

    /**
     * Breath supply. Once it finishes, update kills the hero with DeathReason.Drowned, and draw
     * fades the sprite toward blue as it runs down.
     */
    private final Timer airTimer = new Timer(8);

	/**
	 * canPush is cleared by each push and set again only by jumpReleased, so holding jump gives a
	 * single push.
	 */
	private boolean canPush = true;
	/**
	 * Time since the last push. It drives both the short upward boost and the forward-swim
	 * animation.
	 */
	private float lastPush = 0;
	private final Timer pushTimer = new Timer(0.1f);
	private ParticleEffect mouthBubbles;
    private ParticleEffect diveBubbles;
	private BeginEndContactHandler groundCH;
	private Fixture groundSensor;
    /**
     * Vertical velocity stored at the end of the previous update. It is read by the hard-hit and
     * push checks before the new value replaces it.
     */
    protected float lastVelocityY;
    private final HeroRepresentation rep;

    public HeroStateSwimming(Hero e, Fluid<?> fluid) {
        super(e);
        this.fluid = fluid;
        rep = new HeroRepresentation();
    }

    @Override
    public void onEnter() {
        super.onEnter();

        Vector2 position = getPosition();
		if (fluid instanceof Water) {
			SL.get(ParticleManager.class).add("waterSplash2", position.x, position.y + 0.6f);
		}

        getBody().setLinearDamping(fluid.getLinearDampening());
        // Falls at 0.3 of normal gravity while submerged; onLeave restores 1.
        getBody().setGravityScale(0.3f);

		e.main.setFriction(0);

		mouthBubbles = SL.get(ParticleManager.class).add("waterBubble2", position.x, position.y,
				new ParticleManager.RemoveChecker() {
					@Override
					public boolean shouldRemove() {
						// The emitter is dropped as soon as isEnabled turns false.
						return !isEnabled;
					}
				}, new ParticleManager.PauseChecker() {
					@Override
					public boolean isPaused() {
						return false;
					}
				});

		diveBubbles = SL.get(ParticleManager.class).add("waterBubble4", position.x, position.y,
				new ParticleManager.RemoveChecker() {
					@Override
					public boolean shouldRemove() {
						return !isEnabled;
					}
				}, new ParticleManager.PauseChecker() {
					@Override
					public boolean isPaused() {
						return false;
					}
				});
		
        e.resetApex(); // it's fine if you fall
        
        
		// A sensor of radius 0.01, placed 0.9 below the body centre, that reacts only to Solid.
		// Its handler supplies isHitting for the landing check in update.
		groundSensor =
				Box2DUtils.createCircleFixture(getBody(), 0.01f, new Vector2(0, -0.9f), 0, 0, FC.Hero,
						new FC[]{FC.Solid}, true, null);
		groundCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureGroundContactHandler(groundSensor) {
            @Override
            public boolean removeMe() {
                return groundSensor == null;
            }
		});
		
        // Seeds the previous-frame velocity with the entry speed, so the first update's checks do
        // not see 0.
        lastVelocityY = e.getVelocity().y;

		SoundManager.playDynamicSound(
			new RepeatingDynamicSound("hero/underwater", 0.5f, new DynamicSound.IPositionCallback() {
				@Override
				public Vector2 getPosition() {
					return e.getPosition();
				}
		    }, new RepeatingDynamicSound.IPauseCallback() {
		    	@Override
		    	public boolean isPaused() {
		    		return false;
		    	}
		    }, new RepeatingDynamicSound.IStopCallback() {
		    	@Override
		    	public boolean shouldStop() {
		    		// Ends the loop once onLeave has nulled the sensor.
		    		return groundSensor == null;
		    	}
		    }
		));
    }

    @Override
    public void onLeave() {
        super.onLeave();

		Vector2 position = getPosition();
		if (fluid instanceof Water) {
			SL.get(ParticleManager.class).add("waterSplash2", position.x, position.y + 0.6f);
		}
		
        getBody().setLinearDamping(0);
        getBody().setGravityScale(1);
        Vector2 velocity = getBody().getLinearVelocity();
        // Caps upward exit speed at 3, so 8 becomes 3, while any downward speed is kept unchanged.
        getBody().setLinearVelocity(velocity.x, Math.min(3, velocity.y));

        e.main.setFriction(0);

        // Both the contact handler and the underwater sound poll groundSensor == null, so nulling
        // it retires them as well.
        getBody().destroyFixture(groundSensor);
        groundSensor = null;
    }

    @Override
    public boolean update(float dTime) {
        // Stays true, meaning the state is over, unless the point 0.3 above the body is still
        // inside the fluid.
        boolean over = true;
		Vector2 velocity = getBody().getLinearVelocity();
		
		// autoKill on hard hits (using last frame for accuracy)
		if (groundCH.isHitting() && lastVelocityY < -23) {
			// Example: a lastVelocityY of -25 with the sensor touching Solid kills with Broken;
			// -20 does not.
			e.kill(getPosition(), 0, HeroStateDying.DeathReason.Broken);
		}
		
        // breath check & check for leaving the water
        airTimer.update(dTime);
        if (airTimer.isFinished()) {
            e.kill(getPosition(), 0, HeroStateDying.DeathReason.Drowned);
        }
        // Any attached rail cart is detached on every frame spent swimming.
        if (getRailCart().isAttached()) {
			getRailCart().leaveRail();
		}

		/*
		 * H O R I Z O N T A L I
		 */
        Vector2 position = getPosition();
        if (e.left) {
            getBody().setLinearVelocity(-HORIZONTAL_SPEED, velocity.y);
            e.getData().facingRight = false;
        } else if (e.right) {
            getBody().setLinearVelocity(HORIZONTAL_SPEED, velocity.y);
            e.getData().facingRight = true;
        } else {
        	// impulse for dampening horizontal movement
        	float fakeDamping = 3000 * dTime;
            // The impulse opposes the current x direction, and at dTime 0.016 it is 48.
            // Math.signum(0) is 0, so a resting body gets no impulse.
            getBody().applyLinearImpulse(- Math.signum(velocity.x) * fakeDamping, 0, position.x, position.y, true);
            // Below 0.1 the speed is snapped to zero rather than left to the impulse.
            if (Math.abs(velocity.x) < 0.1f) {
            	getBody().setLinearVelocity(0, velocity.y);
            }
        }

		/*
		 * V E R T I C A L I
		 */
		// reset jump and possibly push - only done when timer is finished (allows smooth pushing)
		if (e.jump && pushTimer.isFinished() && canPush) {
			// A push needs jump held, the 0.1 push timer done, and jump released since the
			// previous push.
			pushTimer.reset();
			canPush = false;
			lastPush = 0;
			rep.resetAnimation();
			SL.get(ParticleManager.class).add("waterBubble1", position.x, position.y);
			SoundManager.playOmnipresentSound("heroWaterJump1", 0.5f);
        }
        if (e.jumpReleased) {
			canPush = true;
		}

		pushTimer.update(dTime);
		lastPush += dTime;

		// a fresh push accelerates upwards
		velocity = getBody().getLinearVelocity();
        // While lastPush is under 0.08 and jump is held, vertical speed is forced to 8, unless the
        // hero was sinking faster than 5. At dTime 0.025 the checks see 0.025, 0.05 and 0.075,
        // then 0.1 fails, giving three boosted frames.
        if (lastPush < 0.08f && e.jump && lastVelocityY > -5) {
			getBody().setLinearVelocity(velocity.x, 8);
        }
        
        mouthBubbles.setPosition(position.x*8, position.y*8 + 3);
        diveBubbles.setPosition(position.x*8, position.y*8 + 3);
        // Dive bubbles keep emitting only while sinking faster than 7; otherwise the emitter is
        // left to finish.
        if (velocity.y > -7) {
        	diveBubbles.allowCompletion();
        }
        
        lastVelocityY = velocity.y;
        

		if (fluid.isIn(position.x, position.y + 0.3f)) {
            over = false;
        }
        return over;
    }

    @Override
    public Entity.Representation getRepresentation() {
        return rep;
    }

    @Override
	public float getPriority() {
        return 0; // below anything else
    }

	private class HeroRepresentation extends Entity.Representation {

		private int lastFrame = 0;

		private final Animator animator = new Animator();

		public HeroRepresentation() {
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return getPosition().y;
				}

				@Override
				public float getX() {
					return getPosition().x;
				}
			}, 0.98f, 1.8f);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// Example: halfway through airTimer, air is 0.5 and the sprite is drawn with colour
			// (0.5, 0.5, 1), a blue tint.
			float air = 1 - airTimer.percentageFinished(); 
			sb.setColor(air, air, 1f, 1f);
			animator.draw(sb, getPP(getPosition().x, 0), getPP(getPosition().y, 0), !e.getData().facingRight);
			sb.setColor(Color.WHITE);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);

			// The forward animation also plays for 0.8 after a push, even with no horizontal
			// input.
			if (e.left || e.right || lastPush < 0.8f) {
				animator.set("heroSwimForward");
				// Fires once per loop, when the animation steps from frame 1 to frame 2, adding a
				// stroke bubble and a quiet splash sound.
				if (animator.getFrame() == 2 && lastFrame == 1) {					
					ParticleEffect pe = SL.get(ParticleManager.class).add("waterBubble3", getPosition().x, getPosition().y);
					SoundManager.playOmnipresentSound("heroWaterJump1", 0.2f);
					if (!e.getData().facingRight) {
						ParticleEmitter emitter = pe.getEmitters().get(0);
						ParticleEmitter.ScaledNumericValue angle = emitter.getAngle();
						// When facing left, the first emitter's high angle range becomes -60 to
						// 60.
						angle.setHigh(-60, 60);
					}
					
				}
				// lastFrame is updated only in this branch, so it keeps its old value while the
				// hero is idle.
				lastFrame = animator.getFrame();
			} else {
            	animator.set("heroSwimIdle");
			}
			animator.update(dTime);
		}

		public void resetAnimation() {
			animator.resetAnimation();
		}

	}

}
