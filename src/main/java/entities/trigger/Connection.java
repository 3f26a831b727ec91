/*
 * Links a trigger to a triggerable through their data objects. On the first update it registers a
 * callback on the trigger that forwards every TriggerState to the triggerable. Doing this in
 * update rather than the constructor lets the trigger entity be built after this one, because
 * AreaTriggerData only knows its trigger once the AreaTrigger constructor has run.
 */
package entities.trigger;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.Box2DUtils;

public class Connection extends Entity<Connection.ConnectionData> {
	public Connection(ConnectionData data) {
		super(data, null);
	}
	
	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}
	
	@Override
	public boolean isDead() {
		return dead;
	}
	
	@Override
	public int getZ() {
		return 1;
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		// A null cb means the link has not been made yet, so the callback is created and
		// registered only on the first update.
		if (cb == null) {
			// Trigger data is dereferenced without a check and is required. Triggerable data may
			// be absent, which leaves the callback a no-op.
			final ITrigger trigger = d.getTriggerData().getTrigger();
			final ITriggerable triggerable = d.getTriggerableData() != null ? d.getTriggerableData().getTriggerable() : null;
			cb = new ITrigger.ITriggerCallback() {
				@Override
				public void onTrigger(ITrigger.TriggerState state) {
					if (triggerable != null)
						triggerable.trigger(state);
				}
			};
			// The trigger must already exist here, which for an AreaTrigger means its constructor
			// has run before this first update.
			trigger.addCallback(cb);
		}
	}
	
	private ITrigger.ITriggerCallback cb;
	private boolean dead = false;
	
	public static class ConnectionData extends EntityData {
		@Element
		private final ITriggerData triggerData;
		
		@Element
		private final ITriggerableData triggerableData;
		
		public ConnectionData(@Element(name = "position") Vector2 position, @Element(name = "triggerableData") ITriggerableData triggerableData, @Element(name = "triggerData") ITriggerData triggerData, @Attribute(name = "sid") long sid) {
			super(position, sid);
			this.triggerData = triggerData;
			this.triggerableData = triggerableData;
		}

		public ITriggerableData getTriggerableData() {
			return triggerableData;
		}

		public ITriggerData getTriggerData() {
			return triggerData;
		}
	}
}
