/*
 * Stationary launcher that fires an Apple every four seconds. The static body's circle fixture is
 * tagged Enemy and lists Hero and Worm as targets. Each shot picks a random near-vertical angle
 * and a random speed, spawns the apple just off the muzzle through EntityAssembler, and then
 * restarts the timer. The cannon never reports dead and draws at z 100.
 */
package entities.minigame;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;
import entities.factories.EntityAssembler;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;
import utils.Timer;

public class AppleCannon extends Entity<AppleCannon.AppleCannonData> {
	public static class AppleCannonData extends Entity.EntityData {
		public AppleCannonData(@Element(name="position")Vector2 position, @Attribute(name = "sid") long sid) {
			super(position, sid);
		}
	}

	private float dir = 0.0f;
	/**
	 * Sets the interval between shots; it is restarted after every shot.
	 */
	private final Timer shootTimer = new Timer(4.0f);

	public AppleCannon(AppleCannonData d) {
		super(d, null);
		setRepresentation(new AppleCannonRepresentation());

		Box2DUtils.createCircleFixture(body, 0.4f, 1.0f, 1.0f, FC.Enemy, new FC[] {FC.Hero, FC.Worm}, true, this);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody, 0.0f, true);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);

		shootTimer.update(dTime);
		if (shootTimer.isFinished()) {
			dir = calculateShootingDir();
			// Spawns one unit along the aim direction plus one unit up; at dir π/2 the offset is
			// (0, 2).
			Vector2 p = MathUtils.offsetVector2(d.position, (float) Math.cos(dir) * 1.0f, (float) Math.sin(dir) * 1.0f + 1.0f);
			// Launch speed is random between 9 and 13.
			float speed = MathUtils.randomFloat(9.0f, 13.0f);
			SL.get(EntityAssembler.class).assemble(new Apple.AppleData(p, dir, speed));
			// Reset after spawning, so each shot starts a fresh 4-second wait.
			shootTimer.reset();
		}
	}

	private float calculateShootingDir () {
		// π/2 is about 1.5707963, so this is straight up plus or minus 0.2 radians.
		return MathUtils.randomFloat(1.3707963f, 1.7707964f);
	}

	private class AppleCannonRepresentation
	extends Entity.Representation {
		private final TextureRegion base = TextureLoader.loadPacked("entities", "appleCannonBase");
		private final TextureRegion cannon = TextureLoader.loadPacked("entities", "appleCannon");

		public AppleCannonRepresentation() {
			// Fixed 3 by 3 area at the cannon's position, since the cannon never moves.
			visualArea = new StaticVisualArea(d.position, 3.0f, 3.0f);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
	}

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	@Override
	public int getZ() {
		return 100;
	}
}
