/*
 * Places a static boulder whose regular fixture collides with the hero, wisps and solids, while a
 * second sensor fixture reacts only to worms and breaks the boulder on contact. The sensor's hit
 * callback calls the private destroy, which spawns break particles and sets the flag that isDead
 * reports. The rail candidate's remove callback polls the same flag, so the rail along the
 * boulder's top is dropped together with the boulder.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import rail.Rail;
import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

/**
 * a static boulder that is destroyed when a worm hits it.
 */
public class Boulder extends Entity<Boulder.BoulderData> {
	/**
	 * Set once by the worm-triggered destroy and never reset; read by isDead and by the rail
	 * candidate's remove callback.
	 */
	private boolean isDestroyed;

	private class BoulderRepresentation extends Representation {
		private final TextureRegion boulder = TextureLoader
				.loadPacked("entities", "boulder");

		public BoulderRepresentation() {
			// A fixed visual area is enough because the static body never moves.
			visualArea = new StaticVisualArea(d.position, 2, 2);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			DrawUtils.draw(sb, boulder,
					getPP(d.position.x, -5),
					getPP(d.position.y, -5));
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
	}

	public Boulder(BoulderData data) {
		super(data, null);

		setRepresentation(new BoulderRepresentation());

		// normal fixture
		Box2DUtils.createPolygonFixture(body, 1, 1, new Vector2(), 0, 0,
			FC.Enemy, new FC[] { FC.Hero,
				FC.Wisp, FC.Solid },
			false, this);

		// the worm fixture only to destroy it
		Box2DUtils.createPolygonFixture(body, 1, 1, new Vector2(), 0, 0,
			FC.Enemy, new FC[] { FC.Worm }, true,
			new IHitCB() {

				@Override
				public Entity<?> getEntity() {
					return Boulder.this;
				}

				@Override
				public void hit(Vector2 fromPosition, float force) {
					Boulder.this.destroy();
				}

				@Override
				public boolean canBeHit() {
					// Stays hittable after destruction, so only the assert in destroy stands
					// against a repeated hit.
					return true;
				}
			});
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	private void destroy() {
		// Only checked with assertions enabled; without them a second worm hit would spawn the
		// particles again.
		assert !isDestroyed;
		// particles
		SL.get(ParticleManager.class).add("boulderDestroy1", d.position.x, d.position.y);

		// Only marks the boulder dead; removing the body is left to whatever polls isDead.
		isDestroyed = true;
	}

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
	}

	@Override
	public boolean isDead() {
		return isDestroyed;
	}

	/**
	 * creates a rail candidate along the top of the boulder
	 */
	public RailManager.RailCandidate createRC() {
		List<Vector2> l = new LinkedList<>();
		// The two points form a one-unit segment centred on the position and half a unit above it;
		// e.g. position (4, 2) gives (3.5, 2.5) to (4.5, 2.5).
		l.add(new Vector2(d.position.x - 0.5f, d.position.y + 0.5f));
		l.add(new Vector2(d.position.x + 0.5f, d.position.y + 0.5f));
		// RailCandidate is an inner class, so the located RailManager serves as its enclosing
		// instance; the remove callback ties the rail's lifetime to isDestroyed.
		return SL.get(RailManager.class).new RailCandidate(
			l, body, d.position,
			true, true, Rail.Surface.Grass, new RailManager.IRemoveCallback() {

				@Override
				public boolean shouldBeRemoved() {
					return isDestroyed;
				}
			}, null);
	}

	public static class BoulderData extends EntityData {
		public BoulderData(
			@Element(name = "position") Vector2 position,
			@Attribute(name = "sid") long sid) {
			super(position, sid);
		}
	}
}
