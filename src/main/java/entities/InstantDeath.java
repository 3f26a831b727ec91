/*
 * An invisible static strip, width by one unit, that hits anything it touches. When a fixture
 * filtered to the hero begins contact and its owner implements IHitCB and reports it can be hit,
 * the owner receives a hit of strength 10 from this entity's position. The entity never dies, and
 * its handler stays registered.
 */
package entities;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;

public class InstantDeath extends Entity<InstantDeath.InstantDeathData> {
	
	public static class InstantDeathData extends EntityData {

		@Attribute private final float width;
		
		public InstantDeathData(@Element(name="position") Vector2 position, @Attribute(name="width")float width, @Attribute(name="sid")long sid) {
			super(position, sid);
			
			this.width = width;
		}
		
	}

	public InstantDeath(InstantDeathData data) {
		super(data, null);
		
		Fixture main = Box2DUtils.createPolygonFixture(body, data.width, 1, new Vector2(), 1, 1, FC.Enemy, new FC[] { FC.Hero }, true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(main, IHitCB.class) {

			@Override
			public boolean removeMe() {
				return false;
			}
			
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, IHitCB e) {
				super.onBegin(c, a, b, e);
				
				if (e.canBeHit())
					e.hit(new Vector2(data.position), 10);
			}
		});
	}
	
	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody, 0, true);
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
	}
	
	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
	}
	
	@Override
	public boolean isDead() {
		return false;
	}
	
}
