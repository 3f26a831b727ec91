/*
 * Rail-walking figure moved by left/right input flags, with a movement type and visibility that
 * scripts set through its sid. On each rail step moveXOnRail turns the held direction and the
 * movement type into a signed horizontal speed. In the air it gets no horizontal control, and
 * vertical velocity passes through unchanged. The representation picks an animation from ground
 * contact and relative velocity, draws it unless hidden, and plays footsteps on set walk frames. A
 * hit on the Worm fixture only stores a pending dying state, which the next update enters through
 * tryToEnterState.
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

import utils.Animator;
import utils.Box2DUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;

public class Dumber extends AdvancedWalker<Dumber.DumberData> implements IControllable, IScriptable {

	/**
	 * Speeds returned by moveXOnRail; the sign comes from the held direction, so walking left
	 * gives -4.0.
	 */
	private static final float		WALK_SPEED	= 4.0f;
	private static final float		RUN_SPEED	= 6.0f;
	private boolean					left, right, actionA;
	private Object					actionB;
	/**
	 * Package-private so DumberStateDying can set it; isDead() reports it.
	 */
	boolean							isDead		= false;
	/**
	 * Set by kill, then entered and cleared by the next update, so the state change happens in
	 * update rather than inside hit().
	 */
	private DumberStateDying		dying		= null;
	/**
	 * Set by HideSO; while true, draw skips the sprite and footsteps but super.draw still runs.
	 */
	private boolean 				hidden 		= false;
	/**
	 * Set by MovementTypeSO; Running selects RUN_SPEED and the run animation, and every other
	 * value walks.
	 */
	private Hero.MovementType 		movementType = Hero.MovementType.Walking;

	@SuppressWarnings("hiding")
	public static class DumberData extends AdvancedWalker.AdvancedWalkerData {
		@Attribute
		boolean		facingRight;

		/**
		 * Constructor parameters carry Simple XML annotations so saved data can be rebuilt through
		 * this constructor.
		 */
		public DumberData(@Element(name = "position") final Vector2 position, @Attribute(name = "facingRight") final boolean facingRight,
				@Attribute(name = "sid") final long sid) {
			super(position, sid);
			this.facingRight = facingRight;
		}

	}

	private class DumberRepresentation extends AdvancedWalkerRepresentation {
		private final Animator animator = new Animator();

		public DumberRepresentation() {
			super();

			// The callback reads d.position on every query, so the 0.98 by 1.8 area follows the
			// body without being updated.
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

			animator.set("dumberIdle");
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);

			if (!hidden) {
				animator.draw(sb, getPP(d.position.x, 0), getPP(d.position.y, 8.6f), !d.facingRight);

				if (animator.getAnimation().equals("dumberWalk")) {

					// Tied to the change into frame 2 or frame 7, giving two footsteps per walk
					// cycle.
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
			// The animation only changes on the ground; in the air the last one keeps playing.
			if (getGroundType() != RailCart.GroundType.None) {
				if (Math.abs(relVel.x) > 0.01f) {
					if (movementType == Hero.MovementType.Running)
						animator.set("dumberRunScared");
					else
						animator.set("dumberWalk");
				} else {
					animator.set("dumberIdle");
				}
			}
			animator.update(dTime);
		}

	}

	public Dumber(final DumberData d, final IDestroyCallback<Dumber> dc) {
		// The offset's y of -0.89 equals the bottom vertex of the fixtures below.
		super(d, dc, new Vector2(0, -0.89f), RailCart.EndBehaviour.DropOff, 8.60f);

		Box2DUtils.createPolygonFixture(body, new Vector2[] { new Vector2(-0.44f, -0.40f), new Vector2(0.00f, -0.89f), new Vector2(0.44f, -0.40f), new Vector2(0.44f, 0.9f), new Vector2(-0.44f, 0.9f) }, 120.0f, 0.0f, FC.Enemy,
				new FC[] { FC.Solid }, false, this);
		// Same pentagon as the Solid fixture but in the Worm category, with a hit callback that
		// leads to kill.
		Box2DUtils.createPolygonFixture(body, new Vector2[] { new Vector2(-0.44f, -0.40f), new Vector2(0.00f, -0.89f), new Vector2(0.44f, -0.40f), new Vector2(0.44f, 0.9f), new Vector2(-0.44f, 0.9f) }, 0.0f, 0.0f, FC.Enemy,
				new FC[] { FC.Worm }, true, new IHitCB() {

					@Override
					public void hit(final Vector2 fromPosition, final float force) {
						kill(fromPosition, force);
					}

					@Override
					public Entity<?> getEntity() {
						return Dumber.this;
					}

					@Override
					public boolean canBeHit() {
						return true;
					}

				});

		// Set representation
		setRepresentation(new DumberRepresentation());
	}

	@Override
	protected Body createBody(final Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody);
	}

	@Override
	public void update(final float dTime) {
		super.update(dTime);

		// super.update runs first; clearing dying afterwards means each pending state is handed
		// over once.
		if (dying != null) {
			tryToEnterState(dying);
			dying = null;
		}

	}

	private void kill(final Vector2 fromPosition, final float force) {
		// With assertions disabled, a second hit before the next update replaces the pending
		// state.
		assert (dying == null);
		dying = new DumberStateDying(this, fromPosition, force);
	}

	@Override
	public boolean isDead() {
		return isDead;
	}

	@Override
	public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {

		// The parent's hook is always returned; this method only adds reactions to objects whose
		// sid matches this entity's.
		final ScriptManager.IPauseScriptHook parentHook = super.actOn(so);

		if (so instanceof MovementTypeSO) {
			final MovementTypeSO mso = (MovementTypeSO) so;
			if (mso.sid == d.sid) {
				movementType = mso.type;
			}
		} else if (so instanceof HideSO) {
			final HideSO hso = (HideSO) so;
			if (hso.sid == d.sid) {
				hidden = hso.enable;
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
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see entities.advancedWalker.AdvancedWalker#moveXOnRail()
	 */
	@Override
	protected float moveXOnRail() {
		float xSpeed = 0;
		// Right wins if both flags are set, and facing changes only while a direction is held;
		// right while Running gives 6.0, left while Walking gives -4.0.
		if (right) {
			d.facingRight = true;
			if (movementType == Hero.MovementType.Running)
				xSpeed = RUN_SPEED;
			else
				xSpeed = WALK_SPEED;
		} else if (left) {
			d.facingRight = false;
			if (movementType == Hero.MovementType.Running)
				xSpeed = -RUN_SPEED;
			else
				xSpeed = -WALK_SPEED;
		}

		return xSpeed;
	}

	/*
	 * (non-Javadoc)
	 * @see entities.advancedWalker.AdvancedWalker#moveY(float, float)
	 */
	@Override
	protected float moveY(final float dTime, final float oldVy) {
		return oldVy;
	}

	/*
	 * (non-Javadoc)
	 * @see entities.advancedWalker.AdvancedWalker#shouldLeaveRail()
	 */
	@Override
	protected boolean shouldLeaveRail() {
		// Always false, so the walker never leaves the rail on its own.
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

}
