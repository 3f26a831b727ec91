/*
 * Scriptable, controllable rail walker that can also speak and has a script-set draw depth. Its
 * horizontal speed comes from the held left/right flag and one of three movement types, and the
 * same rule applies on the rail and in the air. The representation chooses walk, scared-run or
 * idle animation while grounded, draws it unless hidden, and plays footsteps on set walk frames. A
 * Worm hit stores a pending dying state that the next update enters. Scripts addressed by sid
 * change the movement type, visibility and z depth, and a depth change requests a z re-sort.
 */
package entities.dummies;

import camera.Camera;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import control.IControllable;

import entities.Entity;
import entities.IHitCB;
import entities.ISpeaker;
import entities.advancedWalker.AdvancedWalker;
import entities.hero.Hero;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import rail.RailCart;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.HideSO;
import script.objects.MovementTypeSO;
import script.objects.SetZSO;

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;

public class Dummy extends AdvancedWalker<Dummy.DummyData> implements IControllable, ISpeaker, IScriptable {

	private static final float		WALK_SPEED			= 4.0f;
	private static final float		RUN_SPEED			= 6.5f;
	/**
	 * Used only when movementType is RunningScared; left gives -11.0.
	 */
	private static final float		RUN_SCARED_SPEED	= 11.0f;
	private boolean					left, right, actionA;
	private Object					actionB;
	boolean							isDead				= false;
	private DummyStateDying			dying				= null;
	/**
	 * Set by SetZSO and returned by getZ.
	 */
	private int 					depth 				= 0;
	private boolean 				hidden 				= false;
	/**
	 * Running, Walking and RunningScared each select their own speed; any other value leaves the
	 * speed at 0.
	 */
	private Hero.MovementType 		movementType = Hero.MovementType.Walking;
	
	/**
	 * Reused on every getSpeechbubbleTip call, so callers share one instance that the next call
	 * overwrites.
	 */
	private final Vector2 speechbubbleTip = new Vector2();

	@SuppressWarnings("hiding")
	public static class DummyData extends AdvancedWalker.AdvancedWalkerData {
		@Attribute
		boolean		facingRight;

		public DummyData(@Element(name = "position") final Vector2 position, @Attribute(name = "facingRight") final boolean facingRight,
				@Attribute(name = "sid") final long sid) {
			super(position, sid);
			this.facingRight = facingRight;
		}

	}

	private class DummyRepresentation extends AdvancedWalkerRepresentation {
		private final Animator animator = new Animator();

		public DummyRepresentation() {
			super();

			// The callback reads d.position on each query, so the area tracks the body.
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				@Override
				public float getX() {
					return d.position.x;
				}

				@Override
				public float getY() {
					return d.position.y;
				}
			}, 0.98f, 1.8f);

			animator.set("dummyIdle");
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);

			if (!hidden) {
				animator.draw(sb, getPP(d.position.x, 0), getPP(d.position.y, 8.6f), !d.facingRight);

				if (animator.getAnimation().equals("dummyWalk")) {

					// Footsteps fire on the change into frame 2 or frame 7 of dummyWalk.
					if ((animator.getFrame() == 2 && animator.getLastFrame() == 1) || (animator.getFrame() == 7 && animator.getLastFrame() == 6)) {

						// Play sound
						final String fsIndex = String.valueOf(MathUtils.random(1, 2));
						String sound = "heroFootstepGrass";
						switch (rc.getLastSurface()) {
						case Wood:
							sound = "heroFootstepSolid";
							break;
						case Stone:
							sound = "heroFootstepStone";
							break;
						default:
							break;
						}

						SoundManager.playOmnipresentSound(sound + fsIndex, 1);
					}
				}
			}
		}

		@Override
		public void update(final float dTime) {
			super.update(dTime);

			final Vector2 relVel = getRelativeVelocity();
			if (getGroundType() != RailCart.GroundType.None) {
				if (Math.abs(relVel.x) > 0.01f) {
					// Only RunningScared gets the scared animation; Running moves at 6.5 but still
					// shows dummyWalk.
					if (movementType == Hero.MovementType.RunningScared)
						animator.set("dummyRunScared");
					else
						animator.set("dummyWalk");
				} else {
					animator.set("dummyIdle");
				}
			}
			animator.update(dTime);
		}

	}

	public Dummy(final DummyData d, final IDestroyCallback<Dummy> dc) {
		super(d, dc, new Vector2(0, -0.89f), RailCart.EndBehaviour.DropOff, 8.60f);

		Box2DUtils.createPolygonFixture(body, new Vector2[] { new Vector2(-0.44f, -0.40f), new Vector2(0.00f, -0.89f), new Vector2(0.44f, -0.40f), new Vector2(0.44f, 0.9f), new Vector2(-0.44f, 0.9f) }, 120.0f, 0.0f, FC.Enemy,
				new FC[] { FC.Solid }, false, this);
		// Second copy of the outline in the Worm category, whose hit callback leads to kill.
		Box2DUtils.createPolygonFixture(body, new Vector2[] { new Vector2(-0.44f, -0.40f), new Vector2(0.00f, -0.89f), new Vector2(0.44f, -0.40f), new Vector2(0.44f, 0.9f), new Vector2(-0.44f, 0.9f) }, 0.0f, 0.0f, FC.Enemy,
				new FC[] { FC.Worm }, true, new IHitCB() {

					@Override
					public void hit(final Vector2 fromPosition, final float force) {
						kill(fromPosition, force);
					}

					@Override
					public Entity<?> getEntity() {
						return Dummy.this;
					}

					@Override
					public boolean canBeHit() {
						return true;
					}

				});

		// Set representation
		setRepresentation(new DummyRepresentation());
	}

	@Override
	protected Body createBody(final Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody);
	}

	@Override
	public void update(final float dTime) {
		super.update(dTime);

		if (dying != null) {
			// Entered after super.update and then cleared, so one hit yields one state entry.
			tryToEnterState(dying);
			dying = null;
		}

	}

	private void kill(final Vector2 fromPosition, final float force) {
		// With assertions off, a second hit before the next update overwrites the pending state.
		assert (dying == null);
		dying = new DummyStateDying(this, fromPosition, force);
	}

	@Override
	public boolean isDead() {
		return isDead;
	}

	@Override
	public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {

		final ScriptManager.IPauseScriptHook parentHook = super.actOn(so);

		if (so instanceof MovementTypeSO) {
			final MovementTypeSO mso = (MovementTypeSO) so;
			if (mso.sid == d.sid)
				movementType = mso.type;
		} else if (so instanceof HideSO) {
			final HideSO hso = (HideSO) so;
			if (hso.sid == d.sid)
				hidden = hso.enable;
		} else if (so instanceof SetZSO) {
			final SetZSO szso = (SetZSO) so;
			// Only the object matching this sid changes depth; requestResortZ follows so the new
			// getZ value is reflected in draw order.
			if (szso.sid == d.sid) {
				depth = szso.z;
				
				requestResortZ();
			}
		}

		return parentHook;
	}

	/*
	 * (non-Javadoc)
	 * @see entities.advancedWalker.AdvancedWalker#moveXInAir(float, float)
	 */
	@Override
	protected float moveXInAir(final float dTime, final float oldVx) {
		// Air control equals rail control, so the dummy keeps its input speed while airborne.
		return moveXOnRail();
	}

	/*
	 * (non-Javadoc)
	 * @see entities.advancedWalker.AdvancedWalker#moveXOnRail()
	 */
	@Override
	protected float moveXOnRail() {
		float xSpeed = 0;
		// Right takes precedence over left; right while RunningScared returns 11.0, and no
		// direction returns 0 without changing facing.
		if (right) {
			d.facingRight = true;
			switch (movementType) {
			case Running:
				xSpeed = RUN_SPEED;
				break;
			case Walking:
				xSpeed = WALK_SPEED;
				break;
			case RunningScared:
				xSpeed = RUN_SCARED_SPEED;
				break;
			default:
				break;
			}
		} else if (left) {
			d.facingRight = false;
			switch (movementType) {
			case Running:
				xSpeed = -RUN_SPEED;
				break;
			case Walking:
				xSpeed = -WALK_SPEED;
				break;
			case RunningScared:
				xSpeed = -RUN_SCARED_SPEED;
				break;
			default:
				break;
			}
		}

		return xSpeed;
	}

	/*
	 * (non-Javadoc)
	 * @see entities.advancedWalker.AdvancedWalker#moveY(float, float)
	 */
	@Override
	protected float moveY(final float dTime, final float oldVy) {
		// Vertical velocity is passed through unchanged.
		return oldVy;
	}

	/*
	 * (non-Javadoc)
	 * @see entities.advancedWalker.AdvancedWalker#shouldLeaveRail()
	 */
	@Override
	protected boolean shouldLeaveRail() {
		// Always false, so the dummy never leaves the rail on its own.
		return false;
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
	public void actionA(boolean on) {
		actionA = on;
	}

	@Override
	public void actionB(boolean on) {
		actionB = on;
	}

	@Override
	public void onControlStart() {
	}

	@Override
	public void onControlEnd() {
	}

	/*
	 * (non-Javadoc)
	 * @see entities.advancedWalker.AdvancedWalker#canEnterRail()
	 */
	@Override
	protected boolean canEnterRail() {
		return true;
	}

	/* (non-Javadoc)
	 * @see entities.ISpeaker#getSpeechbubbleTip()
	 */
	@Override
	public Vector2 getSpeechbubbleTip() {
		// Recomputed on each call as a point 1.3 above the position, so it follows the dummy.
		speechbubbleTip.set(d.position.x, d.position.y + 1.3f);
		
		return speechbubbleTip;
	}

@Override
public boolean isFacingRight() {
	return d.facingRight;
}

@Override
public int getZ() {
	return depth;
}

}
