/*
 * Owns the live entity list, kept sorted by getZ, along with an index from sid to entity. New
 * entities wait in a deferred list until tick moves them in and resorts. Destruction requests made
 * by entity are queued and carried out during the next update pass, while removals by sid or by
 * position happen at once. draw and drawFront cull each representation against the camera
 * rectangle, and extractData gathers entity data for saving, placing connections last.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import entities.trigger.Connection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import utils.IVisualArea;
import utils.MySpriteBatch;

public class EntityManager
{
	private final List<Entity<?>> entities = new ArrayList<Entity<?>>();
	private final HashMap<Long, Entity<?>> IDMap = new HashMap<Long, Entity<?>>();
	/**
	 * Entities added through addDeferred; iteration and get cannot see them until tick runs.
	 */
	private final List<Entity<?>> deferred = new ArrayList<Entity<?>>();
	private final Set<Entity<?>> toDestroy = new HashSet<Entity<?>>();
	/**
	 * Lets update skip the set lookup for every entity when nothing is queued.
	 */
	private boolean toDestroyNonEmpty = false;
	private final EntityComparator comp = new EntityComparator();
	
	/**
	 * Queues the entity; it is added to the entities on the next tick.
	 *
	 * @param e the e
	 */
	public void addDeferred(Entity<?> e)
	{
		deferred.add(e);
	}
	
	public void destroy_(Entity<?> e)
	{
		// Only queues the entity; on the next update pass it is destroyed and removed instead of
		// being updated.
		toDestroy.add(e);
		toDestroyNonEmpty = true;
	}
	
	private void destroy(Entity<?> e, boolean silent)
	{
		e.destroy(silent);
		entities.remove(e);
		IDMap.remove(e.getSID());
	}
	
	public void destroyAll(boolean silent)
	{
		for (Entity<?> e : entities)
			e.destroy(silent);
		entities.clear();
		IDMap.clear();
	}
	
	public void destroy_(long sid, boolean silent)
	{
		Entity<?> e = get(sid);
		if (e != null)
			destroy(e, silent);
	}
	
	public void destroyAt_(float x, float y)
	{
		Vector2 SICoords = new Vector2(x, y);
		
		Iterator<Entity<?>> it = entities.iterator();
		
		Entity<?> best = null;
		float dist = 99999f;
		
		while (it.hasNext())
		{
			Entity<?> e = it.next();
			// The second test alone picks the nearest entity, since dist starts at 99999, so the
			// loop ends with the closest entity overall, and it is destroyed only if it lies under
			// 1 unit away; with entities 0.5 and 2 units away, the first is destroyed.
			if (best == null && SICoords.dst(e.getPosition().x, e.getPosition().y) < 1f || SICoords.dst(e.getPosition().x, e.getPosition().y) < dist)
			{
				best = e;
				dist = SICoords.dst(e.getPosition().x, e.getPosition().y);
			}
		}
		
		if (best != null && dist < 1f)
			destroy(best, true);
	}
	
	private boolean intersect(float x, float y, float sx, float sy, Vector3 cp, Vector2 cs)
	{
		// Axis-aligned overlap of a box centred at (x, y) with the camera box; the camera position
		// is scaled by 0.125, the inverse of getPP's factor of 8, and edges that only touch count
		// as overlapping.
		return !(x-sx/2f > cp.x*0.125f + cs.x / 2) && !(sx/2f+x < cp.x*0.125f - cs.x / 2)
				&& !(y-sy/2f > cp.y*0.125f + cs.y / 2) && !(sy/2f+y < cp.y*0.125f - cs.y / 2);
	}
	
	public void draw(MySpriteBatch sb, float dTime, Camera c)
	{
		Vector2 cs = c.getSizeSI();
		Vector3 cp = c.getPosition();
		
		int l = entities.size();
		for (int i = 0; i < l; i++)
		{
			Entity<?> e = entities.get(i);
			Entity.Representation r = e.getRepresentation();
			
			if (r != null)
			{
				IVisualArea va = r.getVisualArea();
				// Entities without a visual area are never drawn, and representation updates run
				// only while the area is on screen.
				if (va != null && intersect(va.getX(), va.getY(), va.getW(), va.getH(), cp, cs))
					try
					{
						r.update(dTime);
						r.draw(sb, c);
					} catch (RuntimeException ex)
					{
						ex.printStackTrace();
					}
			}
		}
	}
	
	public void drawFront(MySpriteBatch sb, Camera c)
	{
		Vector2 cs = c.getSizeSI();
		Vector3 cp = c.getPosition();
		
		int l = entities.size();
		for (int i = 0; i < l; i++)
		{
			Entity<?> e = entities.get(i);
			Entity.Representation r = e.getRepresentation();
			
			if (r != null)
			{
				IVisualArea va = r.getVisualArea();
				if (va != null && intersect(va.getX(), va.getY(), va.getW(), va.getH(), cp, cs))
					try
					{
						r.drawFront(sb, c);
					} catch (RuntimeException ex)
					{
						ex.printStackTrace();
					}
			}
		}
	}
	
	public void move_(float dx, float dy)
	{
		for (Entity<?> e : entities)
		{
			e.move_(dx, dy);
		}
	}
	
	public void move_(int dx, int dy, int x, int y, int w, int h)
	{
		for (Entity<?> e : entities)
		{
			Vector2 p = e.getPosition();
			// Inclusive bounds, so an entity lying exactly on the region's edge is moved too.
			if (p.x >= x && p.x <= x + w && p.y >= y && p.y <= y + h)
			{
				e.move_(dx, dy);
			}
		}
	}
	
	public void onResume()
	{
		for (Entity<?> entity : entities)
			entity.onResume();
	}
	
	public class EntityComparator implements Comparator<Entity<?>>
	{
		@Override
		public int compare(Entity<?> e1, Entity<?> e2)
		{
			// Ascending z puts higher z later in the list, so those entities are drawn on top;
			// equal z falls back to hashCode order.
			int r = e1.getZ() - e2.getZ();
			if (r == 0)
				r = (e1.hashCode() - e2.hashCode());
			return r;
		}
	}

	public void tick()
	{
		int l = deferred.size();
		for (int i = 0; i < l; i++)
		{
			Entity<?> toAdd = deferred.get(i);
			entities.add(toAdd);
			IDMap.put(toAdd.getSID(), toAdd);
		}
		
		// Sorting only when something was added keeps an empty tick cheap.
		if (l > 0)
			Collections.sort(entities, comp);
		deferred.clear();
	}
	
	public void update(float ingameDTime)
	{
		boolean resortZ = false;
		
		int l = entities.size();
		for (int i = 0; i < l; i++)
		{
			Entity<?> e = entities.get(i);
			try
			{
				// Dead or queued entities are destroyed instead of updated.
				if (!e.isDead() && !(toDestroyNonEmpty && toDestroy.contains(e)))
				{
					e.update(ingameDTime);
					// Once resortZ is true, the || skips isRequestingResortZ for the remaining
					// entities, so their flags stay set and cause another resort on the next
					// update.
					if (resortZ || e.isRequestingResortZ())
						resortZ = true;
				}
				else
				{
					destroy(e, false);
					// the entity was removed from the list, so step back
					i--;
					// l shrinks with the list, so the loop stops at the new end.
					l--;
				}
			} catch (RuntimeException ex)
			{
				ex.printStackTrace();
			} catch (AssertionError ex)
			{
				ex.printStackTrace();
			}
		}
		// Queued entities that were not in the list are dropped here without being destroyed.
		toDestroy.clear();
		toDestroyNonEmpty = false;
		
		if (resortZ)
			Collections.sort(entities, comp);
	}
	
	public void unload()
	{
		Iterator<Entity<?>> it = entities.iterator();
		while (it.hasNext())
		{
			it.next().destroy(true);
			it.remove();
		}
		IDMap.clear();
	}
	
	public List<Entity.EntityData> extractData()
	{
		List<Entity.EntityData> l = new ArrayList<Entity.EntityData>();
		List<Connection.ConnectionData> connections = new ArrayList<Connection.ConnectionData>();
		for (Entity<?> e : entities)
		{
			if (e instanceof Connection)
			{
				// Connections are held back so they can be checked against the other entities'
				// data first.
				Connection.ConnectionData cd = (Connection.ConnectionData) e.getData();
				connections.add(cd);
			}
			else
				l.add(e.getData());
		}
		for (Connection.ConnectionData cd : connections)
		{
			// A connection is kept only if both of its ends are in the list, and it is appended
			// after all other data.
			if (l.contains(cd.getTriggerableData()) && l.contains(cd.getTriggerData()))
				l.add(cd);
		}
		return l;
	}
	
	public List<Entity<?>> getAt_(Vector2 curPos)
	{
		List<Entity<?>> l = new LinkedList<Entity<?>>();
		
		for (Entity<?> e : entities)
		{
			if (curPos.dst(e.getPosition().x, e.getPosition().y) < 1f)
				l.add(e);
		}

		return l;
	}
	
	public Entity<?> get(long sid)
	{
		// Flushing the deferred entities first lets a lookup find an entity added earlier in the
		// same frame; it can also resort the list as a side effect.
		tick();
		return IDMap.get(sid);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends Entity<?>> T getFirst(Class<T> c)
	{
		for (Entity<?> e : entities)
			if (c.isInstance(e))
				return (T) e;
		return null;
	}
	
	public List<Entity<?>> getAll_()
	{
		// Returns the live list, not a copy, so changes made through it act on the manager
		// directly.
		return entities;
	}
}
