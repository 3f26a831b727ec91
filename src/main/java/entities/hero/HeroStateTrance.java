/*
 * Puts the hero into a limp trance in which a wisp can pick it up and carry it. onEnter adds a
 * pentagon fixture and a radius-2 sensor for wisps, and registers an action-token handler that
 * hands out a grab token. It also empties the mask of the hero's main fixture and zeroes its
 * density, so the new fixture takes over collisions and mass, and lowers gravity with added
 * damping. update never ends the state: it tracks facing, follows an attached rail cart and
 * advances the handler. onLeave gives the main fixture back its default mask and density,
 * recomputes the mass and destroys both added fixtures.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.IActor;
import entities.Wisp;
import entities.advancedWalker.AdvancedWalkerState;

import physics.ActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;

/**
 * A trance state in which the hero can be grabbed by a wisp
 */
public class HeroStateTrance extends AdvancedWalkerState<Hero> implements Wisp.IGrabbable {

	/**
	 * Chooses the angry animation with the worm glow instead of the trance animations with the
	 * wisp glow.
	 */
	private final boolean toWorm;
	private Fixture mainInTrance;
	private Fixture grabConnector;
	private ActionTokenContactHandler atch;
	private final HeroRepresentation rep;
	public HeroStateTrance(Hero e, boolean toWorm) {
		super(e);
		this.toWorm = toWorm;
		rep = new HeroRepresentation();
	}

	@Override
	public Entity.Representation getRepresentation() {
		return rep;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// A five-point outline with a pointed bottom at y -0.89 and density 1, colliding with
		// Solid and Enemy.
		mainInTrance = Box2DUtils.createPolygonFixture(getBody(),
				new Vector2[]{
						new Vector2(-0.44f, -0.4f),
						new Vector2(0f, -0.89f),
						new Vector2(0.44f, -0.4f),
						new Vector2(0.44f, 0.9f),
						new Vector2(-0.44f, 0.9f)
				}, 0.1f, 1f, FC.Hero, new FC[]{
						FC.Solid, FC.Enemy
				}, false, e);
		// A sensor of radius 2 centred 0.8 above the body, hit only by Wisp fixtures, with this
		// state as its user data.
		grabConnector = Box2DUtils.createCircleFixture(getBody(), 2f, new Vector2(0f, 0.8f), 0, 0,
				FC.WispGrab, new FC[]{
						FC.Wisp
				}, true, this);

		Wisp.IGrabToken grabToken = new Wisp.IGrabToken() {
			@Override
			public Body getBody() {
				return HeroStateTrance.this.getBody();
			}

			@Override
			public float getOffsetX() {
				return 0;
			}

			@Override
			public float getOffsetY() {
				// A grabbing wisp attaches 1.3 above the body origin.
				return 1.3f;
			}

			@Override
			public Wisp.IGrabbable getGrabbable() {
				return HeroStateTrance.this;
			}

			// Any actor may act on the token, and it never asks for a forced release.
			@Override
			public boolean canBeActedOn(IActor actor) {
				return true;
			}

			@Override
			public boolean forceRelease() {
				return false;
			}
		};
		atch = SL.get(Simulator.class).getContactListener().addHandler(
				new ActionTokenContactHandler(grabConnector, IActor.class, grabToken) {
					// onLeave nulls grabConnector, so the handler goes with its fixture.
					@Override
					public boolean removeMe() {
						return grabConnector == null;
					}
				});

		Filter f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask(new FC[]{FC.Solid, FC.Enemy});
		mainInTrance.setFilterData(f);

		f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		// With the mask empty and density 0, the main fixture stops colliding, and resetMassData
		// takes the mass from mainInTrance alone.
		f.maskBits = Box2DUtils.getMask(new FC[]{});
		e.main.setFilterData(f);
        e.main.setDensity(0);

		getBody().resetMassData();
		getBody().setGravityScale(0.5f);
		getBody().setLinearDamping(1.0f);
	}

	@Override
	public void onLeave() {
		super.onLeave();

		Filter f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask(Hero.DEFAULT_FC_MASK);
		e.main.setFilterData(f);
        e.main.setDensity(120);

		f = new Filter();
		f.categoryBits = Box2DUtils.getCategory(FC.Hero);
		f.maskBits = Box2DUtils.getMask(new FC[]{});
		// mainInTrance loses its collisions and mass before the recomputation, so the mass comes
		// from the main fixture again.
		mainInTrance.setFilterData(f);
        mainInTrance.setDensity(0);

		getBody().resetMassData();
		getBody().setGravityScale(1);
		getBody().setLinearDamping(0);

		getBody().destroyFixture(grabConnector);
		getBody().destroyFixture(mainInTrance);
		grabConnector = null;
	}

	@Override
	public boolean update(float dTime) {
		assert isEnabled;
		// Being grabbed takes the hero off any rail.
		if (isBeingGrabbed && getRailCart().isAttached()) {
			getRailCart().leaveRail();
		}

		Vector2 velocity = getBody().getLinearVelocity();
		// The dead zone of ±0.1 keeps the facing unchanged while the hero is nearly still.
		if (velocity.x > 0.1f) {
			e.getData().facingRight = true;
		}
		if (velocity.x < -0.1f) {
			e.getData().facingRight = false;
		}

		// On a rail the cart computes velocities with 0 input and the body takes its absolute
		// velocity; off the rail the relative velocity equals the body's own.
		if (getRailCart().isAttached()) {
			getRailCart().calculateVelocities(0, dTime);
			getRelativeVelocity().set(getRailCart().getRelativeVelocity());
			getBody().setLinearVelocity(getRailCart().getAbsoluteVelocity());
		} else {
			getRelativeVelocity().set(getBody().getLinearVelocity());
		}

		atch.update(dTime);
		// Always false: the state has no exit condition of its own.
		return false;
	}


	@Override
	public void startBeingGrabbed() {
		isBeingGrabbed = true;
	}

	@Override
	public void stopBeingGrabbed() {
		isBeingGrabbed = false;
	}

	/**
	 * Set and cleared through the IGrabbable callbacks above; update reads it to leave the rail.
	 */
	private boolean isBeingGrabbed;

	@Override
	public float getPriority() {
		return 2;
	}

	private class HeroRepresentation extends Entity.Representation {
		private final Animator animator = new Animator();
		private final Animator glowWisp = new Animator();
		private final TextureRegion glowWorm = TextureLoader.loadPacked("entities", "heroGlowWorm");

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

			boolean flip = false;
			if (getBody().getLinearVelocity().len2() < 0.1f) {
			}
			if (toWorm) {
				animator.draw(sb, getPP(getPosition().x, 0), getPP(getPosition().y, 2.0f + 5 + 1.6f), !e.getData().facingRight || flip);
				DrawUtils.draw(sb, glowWorm, getPP(getPosition().x, -15f), getPP(getPosition().y, -22f));
			} else {
				animator.draw(sb, getPP(getPosition().x, 0), getPP(getPosition().y, 2.0f + 5 + 1.3f), !e.getData().facingRight);
				// The wisp glow is drawn only while highlighted, using the handler's highlight
				// percentage as alpha.
				if (atch.isHighlighted()) {
					sb.setColor(1, 1, 1, atch.getHighlightPercentage());
					glowWisp.draw(sb, getPP(getPosition().x, 0), getPP(getPosition().y, 2.3f), !e.getData().facingRight || flip);
					sb.setColor(Color.WHITE);
				}
			}

		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			Vector2 relVel = getRelativeVelocity();
			if (toWorm) {
				animator.set("heroAngry");
			} else if (Math.abs(relVel.x) > 5.5f) {
				animator.set("heroInTranceMoving");
				glowWisp.set("heroInTranceMovingGlow");
			} else if (Math.abs(relVel.x) > 2.0f) {
				animator.set("heroInTranceHanging");
				glowWisp.set("heroInTranceHangingGlow");
			} else if (relVel.y < -1) {
				animator.set("heroInTranceFalling");
				glowWisp.set("heroInTranceFallingGlow");
			} else {
				animator.set("heroInTranceIdle");
				glowWisp.set("heroInTranceIdleGlow");
			}
			animator.update(dTime);
			glowWisp.update(dTime);
		}

	}

}
