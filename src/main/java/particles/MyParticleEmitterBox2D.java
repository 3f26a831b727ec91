package particles;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;

public class MyParticleEmitterBox2D extends ParticleEmitter {
	final World world;
	final Vector2 startPoint = new Vector2();
	final Vector2 endPoint = new Vector2();

	boolean particleCollided;
	float normalAngle;

	private final CollideWithCallback c;

	private final RayCastCallback rayCallBack = new RayCastCallback() {
		@Override
		public float reportRayFixture(Fixture fixture, final Vector2 point, final Vector2 normal, float fraction) {
			// Returning the hit fraction clips the ray at this fixture; returning 1 ignores
			// fixtures the callback rejects, so the ray goes on past them.
			if (c.collide(fixture)) {
				particleCollided = true;
				// get angle of the normal vector in degrees
				normalAngle = MathUtils.atan2(normal.y, normal.x) * MathUtils.radiansToDegrees;
			} else {
				// continue when it was no hit!
				fraction = 1;
			}
			return fraction;
		}
	};

	public MyParticleEmitterBox2D(World world, ParticleEmitter emitter, CollideWithCallback c) {
		super(emitter);
		this.world = world;
		this.c = c;
	}

	@Override
	protected Particle newParticle(Sprite sprite) {
		return new MyParticleBox2D(sprite);
	}

	private class MyParticleBox2D extends Particle {
		public MyParticleBox2D(Sprite sprite) {
			super(sprite);
		}

		@Override
		public void translate(float velocityX, float velocityY) {
			// compute the squared length of the velocity...
			if (velocityX * velocityX + velocityY * velocityY < 0.001f) return; // some particles might have no velocity
			// compute 2 points
			float x = (getX() + getWidth() / 2f) / 8f;
			float y = (getY() + getHeight() / 2f) / 8f;
			// The flag is shared by every particle of the emitter and must be cleared before each
			// raycast.
			particleCollided = false;
			startPoint.set(x, y);
			endPoint.set(x + velocityX / 8f, y + velocityY / 8f);
			if (world != null) {
				world.rayCast(rayCallBack, startPoint, endPoint);
			}
			if (particleCollided) {
				float absAngle = angle + angleDiff; // get absolute particle moving angle
				// Reflection about the normal: moving at 0 degrees onto a wall whose normal is 180
				// gives 360-0-180, or 180 degrees, straight back.
				float newAbsAngle = normalAngle * 2f - absAngle - 180f; // find the mirror angle
				angleDiff = newAbsAngle - angle; // compute new angle diff
				// The cosine and sine come from the new absolute angle, so the new velocity
				// follows the mirrored direction.
				angleCos = MathUtils.cosDeg(newAbsAngle); // get new angle momentum direction...
				angleSin = MathUtils.sinDeg(newAbsAngle);
				// ...and make a velocity out of it
				velocityX = velocity * angleCos;
				velocityY = velocity * angleSin;
			}
			super.translate(velocityX, velocityY);
		}
	}
}
