/*
 * A static area that calls its registered callback with TriggerState.Switch the first time a Hero
 * fixture begins contact with it. The constructor links the data object back to this trigger so a
 * Connection can reach it through getTrigger. It then builds a fixture from the data's size and
 * registers a contact handler with the simulator's contact listener. The hasTriggered flag is
 * shared by the handler and isDead: once set, the handler reports it can be removed and the entity
 * reports dead.
 */
package entities.trigger;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;

public class AreaTrigger extends Entity<AreaTrigger.AreaTriggerData> implements ITrigger {
	public AreaTrigger(AreaTriggerData data) {
		super(data, null);
		data.setTrigger(this);
		// The fixture is sized from data.size with no offset, and is given category FC.Enemy and a
		// mask array holding only FC.Hero.
		Fixture main = Box2DUtils.createPolygonFixture(body, data.size.x, data.size.y, new Vector2(), 1.0f, 1, FC.Enemy, new FC[] { FC.Hero }, true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
			@Override
			public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, Hero hero) {
				super.onBegin(contact, fixtureA, fixtureB, hero);
				// Without a callback the contact is ignored and hasTriggered stays false, so a
				// later contact can still fire once a callback has been added.
				if (cb != null && !hasTriggered) {
					cb.onTrigger(TriggerState.Switch);
					hasTriggered = true;
				}
			}

			@Override
			public boolean removeMe() {
				// Becomes true only after the single firing, the same condition isDead uses.
				return hasTriggered;
			}
		});
	}
	
	/**
	 * Only one callback is held; addCallback replaces any earlier one.
	 */
	private ITriggerCallback cb;
	private boolean hasTriggered = false;

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public int getZ() {
		return 1;
	}

	@Override
	public boolean isDead() {
		return hasTriggered;
	}
	
	@Override
	public void addCallback(ITriggerCallback cb) {
		this.cb = cb;
	}
	
	public static class AreaTriggerData extends EntityData implements ITriggerData {
		private ITrigger trigger;
		
		@Element
		private final Vector2 size = new Vector2();

		public AreaTriggerData(@Element(name = "position") Vector2 position, @Element(name = "size") Vector2 size, @Attribute(name = "sid") long sid) {
			super(position, sid);
			this.size.set(size);
		}
		
		@Override
		public ITrigger getTrigger() {
			return trigger;
		}
		
		/**
		 * Called only from the AreaTrigger constructor, so getTrigger returns null until that
		 * entity has been built.
		 */
		private void setTrigger(ITrigger trigger) {
			this.trigger = trigger;
		}
	}
}
