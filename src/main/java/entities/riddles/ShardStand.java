/*
 * Builds a static stand whose top has a V-shaped notch matching the lower half of a shard, split
 * into convex fixtures, plus a tiny sensor at the notch. A contact handler on that sensor calls
 * fix on a shard whose small sensor touches it, but only when the shard's color equals the stand's
 * color. Mismatched shards get no reaction. The representation draws a color indicator above a
 * base texture that is the same for every stand.
 */
package entities.riddles;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class ShardStand extends Entity<ShardStand.ShardStandData>
{
	public static class ShardStandData extends EntityData
	{
		@Attribute
		private final Shard.ShardData.Color	color;
		
		public ShardStandData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid,
				@Attribute(name = "color") Shard.ShardData.Color color)
		{
			super(position, sid);
			this.color = color;
		}
	}
	public ShardStand(ShardStandData d)
	{
		super(d, null);
		setRepresentation(new ShardStandRepresentation());
		
		float standWidth = 0.7f;
		float standHeight = 1.8f;
		// Outline runs from the base corners (±0.35, 0) up to the top corners (±0.6, 1.8), with
		// the notch bottom at 1.8 - 1.8 / 3 = 1.2; the notch makes the polygon concave.
		Vector2[] tmp =
		{ new Vector2(standWidth / 2, 0), new Vector2(Shard.WIDTH / 2, standHeight), new Vector2(0, standHeight - Shard.HEIGHT / 3), new Vector2(-Shard.WIDTH / 2, standHeight),
				new Vector2(-standWidth / 2, 0) };
		
		// Box2D polygon fixtures must be convex, so the outline is split into convex pieces and
		// each becomes its own solid fixture.
		List<Vector2[]> tmp2 = MathUtils.convexifyPolygon(tmp);
		
		for (Vector2[] t : tmp2)
		{
			Box2DUtils.createPolygonFixture(body, t, 1, 1, FC.Neutral, new FC[]
			{ FC.Solid, FC.Neutral }, false, this);
		}
		
		// Sensor on the notch's top line that filters for the Enemy category, which matches the
		// small sensor a Shard places on its body.
		Fixture sensor = Box2DUtils.createCircleFixture(body, 0.03f, new Vector2(0, standHeight), 1, 1, FC.Neutral, new FC[]
		{ FC.Enemy }, true, this);
		
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Shard>(sensor, Shard.class) {
			@Override
			public boolean removeMe()
			{
				// Returning false keeps the handler registered, so a shard can be fixed whenever
				// it arrives.
				return false;
			}
			
			@Override
			protected void onBegin(Contact c, Fixture a, Fixture b, Shard e)
			{
				// Colors are compared as enum constants; a matching shard is fixed again on every
				// new contact begin.
				if (e.getColor() == d.color)
					e.fix();
			}
		});
		
	}

	@Override
	protected Body createBody(Vector2 position)
	{
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody, 0, true);
	}
	
	private class ShardStandRepresentation extends Representation
	{
		private final TextureRegion	indicator;
		
		private final TextureRegion base;
		
		{
			base = TextureLoader.loadPacked("entities", "shardStandBase");
		}
		
		public ShardStandRepresentation()
		{
			visualArea = new StaticVisualArea(d.position, 2, 2);
			
			// The indicator texture follows the stand's color.
			switch (d.color)
			{
				case Red:
					indicator = TextureLoader.loadPacked("entities", "shardStandIndicatorRed");
					break;
				
				case Green:
					indicator = TextureLoader.loadPacked("entities", "shardStandIndicatorGreen");
					break;
				
				case Blue:
					indicator = TextureLoader.loadPacked("entities", "shardStandIndicatorBlue");
					break;
				
				case Violett:
					indicator = TextureLoader.loadPacked("entities", "shardStandIndicatorViolett");
					break;
				default:
					indicator = null;
					break;
			
			}
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c)
		{
			super.draw(sb, c);

			DrawUtils.draw(sb, indicator, getPP(d.position.x, -2.5f), getPP(d.position.y, 4));
			DrawUtils.draw(sb, base, getPP(d.position.x, -4.5f), getPP(d.position.y, 0));

		}
		
		@Override
		public void update(float dTime)
		{
			super.update(dTime);
		}
	}
	
	@Override
	public void update(float dTime)
	{
		super.update(dTime);
	}
	
	@Override
	public void destroy(boolean silent)
	{
		super.destroy(silent);
	}

	@Override
	public boolean isDead()
	{
		return false;
	}

}
