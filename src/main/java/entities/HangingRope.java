/*
 * A static vertical rope that lets the hero grab it. Its contact zone is 0.8 wide and three units
 * shorter than the rope. When the hero starts touching that zone, the handler registers this rope
 * on the hero, and the hero can then use getLowY as the lower reach of the zone. The rope is drawn
 * in the front layer with an anchor at each end.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class HangingRope extends Entity<HangingRope.HangingRopeData> {

	public static class HangingRopeData extends EntityData {
		@Attribute private final float length;

		public HangingRopeData(@Element(name="position") Vector2 position, @Attribute(name="sid")long sid, @Attribute(name="length")float length) {
			super(position, sid);
			this.length = length;
		}
	}
	
	private class HangingRopeRepresentation extends Representation {
		
		private final TextureRegion rope, anchor;
		
		public HangingRopeRepresentation() {
			rope = TextureLoader.loadPacked("entities", "rope");
			anchor = TextureLoader.loadPacked("entities", "ropeAnchor");
			
			this.visualArea = new StaticVisualArea(d.position, 1, d.length + 1);
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
		}
		
		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			
			// One anchor is drawn at each end of the rope; they differ only in their offset and
			// the flag passed to DrawUtils.draw.
			DrawUtils.draw(sb, anchor, getPPR(d.position.x,-1.5f), getPPR(d.position.y, -d.length / 2*8-4), false, true);
			DrawUtils.draw(sb, anchor, getPPR(d.position.x,-1.5f), getPPR(d.position.y, d.length / 2*8), false, false);
			
			// Two 4-unit segments per world unit at 8 drawing units per unit; a length of 5 gives
			// 10 segments.
			int num = (int)(d.length*8/4);
			
			for (int i = 0; i < num; i ++)
				DrawUtils.draw(sb, rope, getPPR(d.position.x, -0.5f), getPPR(d.position.y, -d.length / 2*8 + i*4));
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
		
	}

	public HangingRope(HangingRopeData data) {
		super(data, null);
		
		setRepresentation(new HangingRopeRepresentation());
		
		// The zone is centred on the body with 1.5 trimmed off each end. For position y 10 and
		// length 6 it spans about 8.5 to 11.5.
		Fixture main = Box2DUtils.createPolygonFixture(body, 0.8f, data.length-3, new Vector2(), 0, 0, FC.Enemy, new FC[] { FC.Hero }, true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class) {

			@Override
			public boolean removeMe() {
				// Returning false keeps the handler registered for as long as the rope exists.
				return false;
			}
			
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
				super.onBegin(c, a, b, e);
				
				e.setHangingRope(HangingRope.this);
			}
		});
	}
	
	public float getLowY() {
		// Matches the lower edge of the contact zone, e.g. 10 - 3 + 1.5 = 8.5 for the rope above.
		return d.position.y - d.length / 2 + 1.5f;
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public boolean isDead() {
		return false;
	}
	
}
