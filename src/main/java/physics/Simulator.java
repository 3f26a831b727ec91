/*
 * Owns the Box2D world, its contact listener and a debug renderer, and runs one step per update.
 * Bodies are destroyed at once or put on a timed death row, where their fixtures stop colliding
 * until update destroys them. unload releases the handlers, the world and the renderer.
 */
package physics;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Simulator 
{
	private Box2DDebugRenderer debugger;
	private World world;
	private MyContactListener cl;
	
	private final List<DeathRow> toDestroy;
	
	private final Pool<DeathRow> drPool;
	
	/**
	 * Pooled record of a body awaiting destruction and its time left; init sets both, so reset has
	 * nothing to clear.
	 */
	private class DeathRow implements Pool.Poolable
	{
		public Body b;
		public float ttl;
		
		public DeathRow ()
		{
			ttl = 1.0f;
		}
		
		public void init (Body b)
		{
			this.b = b;
			this.ttl = 1.0f;
		}
		
		@Override
		public void reset ()
		{
			
		}
	}
	
	public Simulator ()
	{
		toDestroy = new ArrayList<DeathRow>();
		
		drPool = new Pool<DeathRow> () {
					@Override
					protected DeathRow newObject () {
						return new DeathRow();
					}
		};
		
		// Gravity points straight down at 23 units per second squared; true lets resting bodies
		// sleep.
		world = new World(new Vector2(0, -23), true);
		cl = new MyContactListener();
		world.setContactListener(cl);
	}
	
	public void unload ()
	{
		// Handlers are dropped before the listener is detached; the world is then disposed.
		cl.clear();
		cl = null;
		world.setContactListener(null);
		world.dispose();
		world = null;
		
		if (debugger != null)
		{
			debugger.dispose();
			debugger = null;
		}
	}
	
	public Body createBody (BodyDef bd)
	{
		return world.createBody(bd);
	}
	
	public void destroyBody (Body b, boolean instantly)
	{
		if (!instantly)
		{
			// Stop the body from colliding and destroy it after a delay.
			final Array<Fixture> fl = b.getFixtureList();
			
			for (Fixture f : fl)
			{	
				// A zero mask makes the fixture collide with nothing, and a negative group index
				// stops fixtures in that group from colliding with each other.
				final Filter filter = new Filter();
				filter.groupIndex = -1;
				filter.maskBits = 0;
				f.setFilterData(filter);
				f.refilter();
			}
			
			b.setLinearVelocity(9999, 9999);
			DeathRow dr = drPool.obtain();
			dr.init(b);
			toDestroy.add(dr);
		}
		else
			world.destroyBody(b);
	}
	
	public void draw (Camera camera)
	{
		if (debugger == null)
			debugger = new Box2DDebugRenderer();
		
		debugger.render(world, camera.getPhysicsCombinedMatrix());
	}
	
	public MyContactListener getContactListener ()
	{
		return cl;
	}
	
	public World getWorld ()
	{
		return world;
	}
	
	public void update (float dTime)
	{
		// Uses one velocity and one position iteration. Handler removal and death-row destruction
		// run after the step returns, outside Box2D's callbacks.
		world.step(dTime, 1, 1);
		cl.update();
		
		// Remove bodies on the death row.
		
		if (!toDestroy.isEmpty())
		{
			DeathRow dr;
			Iterator<DeathRow> it = toDestroy.iterator();
			
			while (it.hasNext())
			{	
				dr = it.next();
				dr.ttl -= dTime;
					
				// With dTime 0.4 the time left goes 1.0, 0.6, 0.2, -0.2, so the body is destroyed
				// on the third update and its record goes back to the pool.
				if (dr.ttl <= 0)
				{
					world.destroyBody(dr.b);
					it.remove();
					drPool.free(dr);
				}
			}
		}
	}
}
