/*
 * Dying state for Dumber: on its first update it spawns six body-part chunks around the entity's
 * position. Each chunk is thrown directly away from the hit point at the hit force. Every update
 * then sets isDead on the entity and returns false.
 */
package entities.dummies;

import com.badlogic.gdx.math.Vector2;

import entities.advancedWalker.AdvancedWalkerState;
import entities.chunks.CircularChunk;
import entities.chunks.RectangularChunk;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class DumberStateDying extends AdvancedWalkerState<Dumber> {

	/**
	 * Vector2.set copies the components, so later changes to the caller's vector do not alter the
	 * direction.
	 */
	private final Vector2	fromPosition	= new Vector2();
	/**
	 * Guards the spawning so repeated updates create the chunks only once.
	 */
	private boolean			chunksSpawned	= false;
	private final float		force;

	public DumberStateDying(final Dumber d, final Vector2 fromPosition, final float force) {
		super(d);

		this.fromPosition.set(fromPosition);
		this.force = force;
	}

	@Override
	public boolean update(final float dTime) {

		if (!chunksSpawned) {

			final float friction = 1.0f;

			final Vector2 position = getPosition();

			// Spawn head
			Vector2 pos = new Vector2(position.x, position.y + 0.5f);
			// Direction runs from the hit point to the part and is normalised, then scaled; from
			// (0, 0.5) to a part at (3, 4.5) the difference (3, 4) becomes (0.6, 0.8), and a force
			// of 10 gives (6, 8). libGDX leaves a zero vector unchanged, so a part exactly at the
			// hit point gets no velocity.
			Vector2 vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			vel.scl(force);
			// A fresh Vector2 is passed so the chunk data does not share pos with later parts.
			SL.get(EntityAssembler.class).assemble(new CircularChunk.CircularChunkData(new Vector2(pos.x, pos.y), vel, 3.0f, "dummyHead", 0.5f));

			// Spawn torso
			pos = new Vector2(position.x, position.y);
			vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			vel.scl(force);
			SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(pos.x, pos.y), vel, 3.0f, "dummyBody", 0.4f, 0.7f, friction, 1.0f));

			// Spawn right arm
			pos = new Vector2(position.x + 0.4f, position.y);
			vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			vel.scl(force);
			SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(pos.x, pos.y), vel, 3.0f, "heroArm", 0.1f, 0.6f, friction, 1.0f));

			// Spawn left arm
			pos = new Vector2(position.x - 0.4f, position.y);
			vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			vel.scl(force);
			SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(pos.x, pos.y), vel, 3.0f, "heroArm", 0.1f, 0.6f, friction, 1.0f));

			// Spawn left leg
			pos = new Vector2(position.x - 0.2f, position.y - 0.6f);
			vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			vel.scl(force);
			SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(pos.x, pos.y), vel, 3.0f, "heroArm", 0.1f, 0.6f, friction, 1.0f));

			// Spawn right leg
			pos = new Vector2(position.x + 0.2f, position.y - 0.6f);
			vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			vel.scl(force);
			SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(pos.x, pos.y), vel, 3.0f, "heroArm", 0.1f, 0.6f, friction, 1.0f));

			chunksSpawned = true;
		}

		e.isDead = true;

		return false;
	}

	@Override
	public float getPriority() {
		return 80f;
	}

}
