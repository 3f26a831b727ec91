/*
 * Runs the dying state for a dummy: on its first update it breaks the dummy into six physics
 * chunks, a round head, a body block and four arm pieces, laid out around the current position.
 * Each chunk is thrown along the line from the impact point through that chunk, so the pieces
 * scatter away from where the blow came from. Every update then marks the entity dead, and the
 * state reports priority 80 to the state machine.
 */
package entities.dummies;

import com.badlogic.gdx.math.Vector2;

import entities.advancedWalker.AdvancedWalkerState;
import entities.chunks.CircularChunk;
import entities.chunks.RectangularChunk;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class DummyStateDying extends AdvancedWalkerState<Dummy> {
	/**
	 * The impact point is copied into a vector this state owns, so later changes to the caller's
	 * vector do not move the point chunks fly away from.
	 */
	private final Vector2 fromPosition = new Vector2();
	
	/**
	 * Guards the spawn so the six chunks are created once even if update runs again before the
	 * dead entity is removed.
	 */
	private boolean chunksSpawned = false;
	
	private final float force;
	
	public DummyStateDying(Dummy dummy, Vector2 fromPosition, float force) {
		super(dummy);
		
		this.fromPosition.set(fromPosition);
		
		this.force = force;
	}
	
	@Override
	public boolean update(float dTime) {
		if(!chunksSpawned) {
			float friction = 1.0f;
			float restitution = 1.0f;
			
			Vector2 position = getPosition();
					
			// Head
			{
				Vector2 headPos = new Vector2(position.x, position.y + 0.5f);
				// Direction is chunk position minus impact point, normalised, then scaled to
				// force; e.g. dummy at (0,0), impact at (0,-1), force 5: head at (0,0.5) gives
				// (0,1.5), then (0,1), then (0,5). If the impact point coincides with the chunk,
				// libGDX nor leaves the zero vector as it is, so that chunk starts still.
				Vector2 headVel = new Vector2(headPos.x - fromPosition.x, headPos.y - fromPosition.y);
				headVel.nor();
				headVel.scl(force);
				SL.get(EntityAssembler.class).assemble(new CircularChunk.CircularChunkData(new Vector2(headPos.x, headPos.y), headVel, 3.0f, "dummyHead", 0.5f));
			}
					
			// Body
			{
				Vector2 bodyPos = new Vector2(position.x, position.y);
				Vector2 bodyVel = new Vector2(bodyPos.x - fromPosition.x, bodyPos.y - fromPosition.y);
				bodyVel.nor();
				bodyVel.scl(force);
				SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(bodyPos.x, bodyPos.y), bodyVel, 3.0f, "dummyBody", 0.4f, 0.7f, friction, restitution));
			}
					
			// Right Arm
			{
				Vector2 rightArmPos = new Vector2(position.x + 0.4f, position.y);
				Vector2 rightArmVel = new Vector2(rightArmPos.x - fromPosition.x, rightArmPos.y - fromPosition.y);
				rightArmVel.nor();
				rightArmVel.scl(force);
				SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(rightArmPos.x, rightArmPos.y), rightArmVel, 3.0f, "heroArm", 0.1f, 0.6f, friction, restitution));
			}
			
			// Left Arm
			{
				Vector2 leftArmPos = new Vector2(position.x - 0.4f, position.y);
				Vector2 leftArmVel = new Vector2(leftArmPos.x - fromPosition.x, leftArmPos.y - fromPosition.y);
				leftArmVel.nor();
				leftArmVel.scl(force);
				SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(leftArmPos.x, leftArmPos.y), leftArmVel, 3.0f, "heroArm", 0.1f, 0.6f, friction, restitution));
			}
			
			// Left Lower Arm
			{
				Vector2 leftLowerArmPos = new Vector2(position.x - 0.2f, position.y - 0.6f);
				Vector2 leftLowerArmVel = new Vector2(leftLowerArmPos.x - fromPosition.x, leftLowerArmPos.y - fromPosition.y);
				leftLowerArmVel.nor();
				leftLowerArmVel.scl(force);
				SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(leftLowerArmPos.x, leftLowerArmPos.y), leftLowerArmVel, 3.0f, "heroArm", 0.1f, 0.6f, friction, restitution));
			}
			
			// Right Lower Arm
			{
				Vector2 rightLowerArmPos = new Vector2(position.x + 0.2f, position.y - 0.6f);
				Vector2 rightLowerArmVel = new Vector2(rightLowerArmPos.x - fromPosition.x, rightLowerArmPos.y - fromPosition.y);
				rightLowerArmVel.nor();
				rightLowerArmVel.scl(force);
				SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(rightLowerArmPos.x, rightLowerArmPos.y), rightLowerArmVel, 3.0f, "heroArm", 0.1f, 0.6f, friction, restitution));
			}
			
			chunksSpawned = true;
		}
		
		// Set on every update, not only the spawning one, so the entity counts as dead as soon as
		// this state runs.
		e.isDead = true;
		
		return false;
	}
	
	@Override
	public float getPriority() {
		return 80.0f;
	}
}
