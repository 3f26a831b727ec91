/*
 * Base for static entities that react when the hero enters a circular sensor of the configured
 * radius. The constructor registers a contact handler that offers a ChangerActionToken naming this
 * changer to any IActor touching the sensor, and update has to tick that handler each frame. When
 * changeTo is called, the optional script from the data is started through the ScriptManager.
 */
package entities;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import script.ScriptManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;

public abstract class Changer<Data extends Changer.ChangerData> extends Entity<Data>
		implements Soul.ISoulTarget {
	public interface IChangeToken {
		void change();
	}

	/**
	 * source lets whoever receives the token find the changer it came from; canBeActedOn accepts
	 * every actor.
	 */
	public class ChangerActionToken implements IActor.IActionToken {
		public final Changer<?> source;

		public ChangerActionToken(Changer<?> source) {
			this.source = source;
		}

		@Override
		public boolean canBeActedOn(IActor actor) {
			return true;
		}
	}

	@Override
	public void changeTo(Hero h, Soul soul) {
		// prompt the script-manager to start a new script
		if (d.script != null)
			SL.get(ScriptManager.class).setScript(d.script);
	}

	final SimpleActionTokenContactHandler atch;

	public Changer(Data data) {
		super(data, null);

		// The cast reaches radius, which is private to ChangerData; the sensor reports contacts
		// with the hero category only.
		Fixture sensor = Box2DUtils.createCircleFixture(body, ((ChangerData) data).radius,
			0, 0, FC.Enemy,
			new FC[] { FC.Hero }, true, this);

		Changer<Data>.ChangerActionToken at = new ChangerActionToken(this);

		// The handler is kept so update can drive it; isDead is always false, so the changer and
		// its handler stay for its whole life.
		atch = SL.get(Simulator.class).getContactListener().addHandler(
			new SimpleActionTokenContactHandler(sensor, IActor.class, at));
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);

		// This class ticks the handler nowhere else, so an override that skips this update leaves
		// it idle.
		atch.update(dTime);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody, 0, true);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	public static abstract class ChangerData extends EntityData {
		/**
		 * the script started on change
		 */
		@Attribute(required = false)
		protected String script;

		/**
		 * the radius of the change-trigger
		 */
		private final float radius;

		/**
		 * radius is a plain constructor argument, not an XML attribute, so each subclass passes
		 * its own value.
		 */
		public ChangerData(
			@Element(name = "position") Vector2 position,
			@Attribute(name = "sid") long sid,
			@Attribute(name = "script", required = false) String script, float radius) {
			super(position, sid);
			this.script = script;
			this.radius = radius;
		}
	}
}
