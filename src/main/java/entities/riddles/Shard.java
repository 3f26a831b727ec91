/*
 * Models a colored crystal for a riddle as a dynamic Box2D body. The body has a diamond-shaped
 * solid fixture, a tiny sensor near its middle and a larger grab sensor registered with the
 * contact listener, so an actor can grab it. Grabbing lowers the main fixture's density so the
 * shard becomes light. Calling fix makes it heavy and refuses further grabs. It also unpauses the
 * colored glow effect and makes it follow the body, and gives the sprite a pulsing extra draw
 * pass.
 */
package entities.riddles;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.IActor;
import entities.Wisp;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;

public class Shard extends Entity<Shard.ShardData> implements Wisp.IGrabbable
{
	public static class ShardData extends EntityData
	{
		public static enum Color
		{
			Red, Green, Blue, Violett
		}

		/**
		 * Indexed by the Color enum's ordinal, so there must be one entry per constant, in the
		 * order Red, Green, Blue, Violett.
		 */
		public static com.badlogic.gdx.graphics.Color[] colors =
		{
			new com.badlogic.gdx.graphics.Color(1, 0.5f, 0.5f, 1),
			new com.badlogic.gdx.graphics.Color(0.5f, 1, 0.5f, 1),
			new com.badlogic.gdx.graphics.Color(0.5f, 0.5f, 1, 1),
			new com.badlogic.gdx.graphics.Color(1, 0.5f, 1, 1)
		};
		
		@Attribute
		private Color	color;
		@Attribute
		private boolean	tilted;
		
		public ShardData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid,
				@Attribute(name = "tilted") boolean tilted, @Attribute(name = "color") Color color)
		{
			super(position, sid);
			this.color = color;
			this.tilted = tilted;
		}
	}
	
	public static final float	WIDTH				= 1.2f;
	public static final float	HEIGHT			= 1.8f;
	
	private final Fixture			main;
	private final SimpleActionTokenContactHandler	atch;
	
	private final ParticleEffect	pe;
	private boolean								fixed			= false;
	
	private static final float	FIXED_DENSITY	= 10;
	private static final float MAIN_DENSITY = 1;
	
	public Shard(ShardData d)
	{
		super(d, null);
		
		
		setRepresentation(new ShardRep());
		float yOffset = -0.3f;
		// Diamond outline shifted down by 0.3: top at about 0.9, sides at (±0.6, -0.3), bottom at
		// -0.6 - 0.3 = -0.9.
		Vector2[] tmp =
		{ new Vector2(0, 1.1999999f + yOffset), new Vector2(WIDTH / 2, 0 + yOffset), new Vector2(0, 0 - HEIGHT / 3 + yOffset), new Vector2(-WIDTH / 2, 0 + yOffset) };
		main = Box2DUtils.createPolygonFixture(body, tmp, MAIN_DENSITY, 0.5f, FC.Neutral, new FC[]
		{ FC.Solid, FC.Neutral }, false, this);
		// Small sensor on the diamond's side line. Its category is the one ShardStand's top sensor
		// filters for, so contact with a stand is detected through this fixture.
		Box2DUtils.createCircleFixture(body, 0.03f, new Vector2(0, yOffset), 1, 1, FC.Enemy, new FC[]
		{ FC.Neutral }, true, this);
		body.setAngularDamping(1.6f);
		body.setLinearDamping(2);
		
		// Grab sensor centered 0.8 above the origin. The grab token reports the same 0.8 offset,
		// so the grab point sits at its center.
		Fixture connector = Box2DUtils.createCircleFixture(body, 0.9f, new Vector2(0, 0.8f), 0, 0, FC.WispGrab, new FC[]
		{ FC.Wisp }, true, this);
		
		Wisp.IGrabToken grabToken = new Wisp.IGrabToken()
		{
			@Override
			public Body getBody()
			{
				return body;
			}
			
			@Override
			public float getOffsetX()
			{
				return 0;
			}
			
			@Override
			public float getOffsetY()
			{
				return 0.8f;
			}
			
			@Override
			public Wisp.IGrabbable getGrabbable()
			{
				return Shard.this;
			}

			@Override
			public boolean canBeActedOn(IActor actor)
			{
				// A fixed shard can no longer be grabbed.
				return !fixed;
			}

			@Override
			public boolean forceRelease()
			{
				return false;
			}
		};
		// Kept so update can advance it and the representation can read its highlight state.
		atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(connector, IActor.class, grabToken));
		
		if (d.tilted)
		{
			// HALF_PI rad is 90 degrees.
			body.setTransform(d.position.x, d.position.y, MathUtils.HALF_PI);
		}
		
		pe = SL.get(ParticleManager.class).add("shardGlow1", d.position.x, d.position.y - 0.5f, new ParticleManager.RemoveChecker() {
			@Override
			public boolean shouldRemove()
			{
				return false;
			}
		}, new ParticleManager.PauseChecker() {
			@Override
			public boolean isPaused()
			{
				return !fixed;
			}
		}, ShardData.colors[d.color.ordinal()]);
	}
	
	@Override
	public void update(float dTime)
	{
		super.update(dTime);
		if (fixed)
		{
			// While fixed, the glow effect tracks the body, with the position scaled by 8. Before
			// that, it stays paused where it was created.
			pe.setPosition(d.position.x * 8, d.position.y * 8);
		}
		atch.update(dTime);
	}
	
	@Override
	protected Body createBody(Vector2 position)
	{
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 1, false);
	}
	
	@Override
	public boolean isDead()
	{
		return false;
	}
	
	@Override
	public void startBeingGrabbed()
	{
		// Box2D only applies a changed density after resetMassData, so both calls are needed for
		// the lighter mass to take effect.
		main.setDensity(0.07f);
		body.resetMassData();
	}
	
	@Override
	public void stopBeingGrabbed()
	{
		// If fix ran while the shard was grabbed, the fixed density is kept instead of being reset
		// to the normal one.
		if(!fixed)
		main.setDensity(MAIN_DENSITY);
		body.resetMassData();
	}
	
	public ShardData.Color getColor()
	{
		return d.color;
	}
	
	public void fix()
	{
		fixed = true;
		main.setDensity(FIXED_DENSITY);
		body.resetMassData();
	}
	
	private class ShardRep extends Representation
	{
		private float								pulsateTime		= 0;
		private final TextureRegion	tr;
		
		private final TextureRegion	glow;
		
		{
			glow = TextureLoader.loadPacked("entities", "shardGlow");
		}
		
		public ShardRep()
		{
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				@Override
				public float getY()
				{
					return d.position.y;
				}

				@Override
				public float getX()
				{
					return d.position.x;
				}
			}, 1.5f, 1.5f);
			// Each enum constant has its own texture; the default branch leaves the texture null.
			switch (d.color)
			{
				case Red:
					tr = TextureLoader.loadPacked("entities", "shardRed");
					break;
				case Green:
					tr = TextureLoader.loadPacked("entities", "shardGreen");
					break;
				case Blue:
					tr = TextureLoader.loadPacked("entities", "shardBlue");
					break;
				case Violett:
					tr = TextureLoader.loadPacked("entities", "shardViolett");
					break;
				default:
					tr = null;
					break;
			
			}
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c)
		{
			super.draw(sb, c);
			
			float px = getPP(getPosition().x, 0);
			float py = getPP(getPosition().y, -0.3f);
			
			if (atch.isHighlighted())
			{
				sb.setColor(1, 1, 1, atch.getHighlightPercentage());
				DrawUtils.draw(sb, glow, px, py, body.getAngle());
				sb.setColor(com.badlogic.gdx.graphics.Color.WHITE);
			}
			
			// Fixed shards are drawn in a separate batch pass with a pulse value a = (cos(5t) + 1)
			// / 2 * 0.2, which swings between 0 and 0.2; at t = 0 it is 0.2.
			if (fixed)
			{
				sb.end();
				float a = ((float) Math.cos(pulsateTime * 5) + 1) / 2;
				a = a * 0.2f;
				sb.beginWith(a, 1);
				DrawUtils.draw(sb, tr, px, py, body.getAngle());
				sb.endWith();
				sb.begin();
			}
			else
			{
				DrawUtils.draw(sb, tr, px, py, body.getAngle());
			}
		}
		
		@Override
		public void update(float dTime)
		{
			super.update(dTime);
			pulsateTime += dTime;
		}
	}
	
	@Override
	public int getZ()
	{
		return -1;
	}
}
