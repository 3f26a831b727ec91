/*
 * A static area that hands its script to the ScriptManager the first time a Hero fixture begins
 * contact with it. The constructor builds a fixture from the data's size and registers a contact
 * handler with the simulator's contact listener. The hasTriggered flag is shared by the handler
 * and isDead: once the script has been set, the handler reports it can be removed and the entity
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

import script.ScriptManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;

public class ScriptTrigger extends Entity<ScriptTrigger.ScriptTriggerData> {
	/**
	 * This flag is set only after the script has been passed on, and both the contact handler and
	 * isDead read it.
	 */
	private boolean hasTriggered = false;

	public ScriptTrigger(ScriptTriggerData data) {
		super(data, null);
		Fixture main = Box2DUtils.createPolygonFixture(body, data.size.x, data.size.y, new Vector2(), 1.0f, 1, FC.Enemy, new FC[] { FC.Hero }, true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
			@Override
			public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, Hero hero) {
				super.onBegin(contact, fixtureA, fixtureB, hero);
				// An empty script never fires, so the handler stays registered and the entity
				// never reports dead. The script must not be null, because equals is called on it.
				if (!hasTriggered && !data.script.equals("")) {
					SL.get(ScriptManager.class).setScript(data.script);
					hasTriggered = true;
				}
			}

			@Override
			public boolean removeMe() {
				return hasTriggered;
			}
		});
	}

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
	
	public static class ScriptTriggerData extends EntityData {
		@Element
		private final Vector2 size = new Vector2();
		
		@Attribute
		private final String script;

		public ScriptTriggerData(@Element(name = "position") Vector2 position, @Element(name = "size") Vector2 size, @Attribute(name = "sid") long sid, @Attribute(name = "script") String script) {
			super(position, sid);
			// The given size is copied into this data's own vector rather than kept by reference.
			this.size.set(size);
			this.script = script;
		}
	}
}
