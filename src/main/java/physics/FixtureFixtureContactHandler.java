package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reference counts contacts per entity so an entity touching through several fixtures stays in
 * hits until its last contact ends.
 */
public abstract class FixtureFixtureContactHandler <E> extends BeginEndContactHandler
{
	/**
	 * Set by isAppropriate just before onBegin/onEnd run, so those calls rely on the listener
	 * checking first.
	 */
	private E e;
	
	private final Map<E, Integer> hitMap;
	private final List<E> hits;
	
	private final Class<E> t;
	
	public FixtureFixtureContactHandler (Fixture f, Class<E> t)
	{
		super (f);		
		e = null;
		
		hitMap = new HashMap<E, Integer>();
		hits = new ArrayList<E>();
	
		this.t = t;
	}
	
	/**
	 * Override this (if you need to). Called when a begin contact record begins a contact event.
	 */
	protected void onBegin(Contact c, Fixture a, Fixture b, E e)
	{
		// See if it's a new contact.
		
		if (hitMap.containsKey(e))
			hitMap.put(e, hitMap.get(e) + 1);
		else
		{
			hitMap.put(e, 1);
			hits.add(e);
		}
	}
	
	/**
	 * Override this (if you need to). Called when a contact record ends a contact event.
	 */
	protected void onEnd(Contact c, Fixture a, Fixture b, E e)
	{
		if (hitMap.containsKey(e))
		{
			// Get the hit count for this entity.
			
			int n = hitMap.get(e);
			assert(n >= 1);
			
			if (n == 1)
			{
				// Remove the entry.
				
				hitMap.remove(e);
				// hits keeps first-contact order, so getFirstHit() returns the earliest entity
				// still touching.
				hits.remove(e);
			}
			else
				hitMap.put(e, n - 1);
		}
	}
	
	@Override
	final void onBegin(Contact c, Fixture a, Fixture b)
	{
		super.onBegin (c, a, b);
		onBegin (c, a, b, e);
	}
	
	@Override
	final void onEnd (Contact c, Fixture a, Fixture b)
	{
		super.onEnd(c, a, b);
		onEnd(c, a, b, e);
	}
	
	@Override
	final boolean isAppropriate (Contact c, Fixture a, Fixture b)
	{
		boolean f = true;
		
		// Only contacts between this handler's fixture and a fixture whose user data is of type t
		// are accepted, in either order.
		if (a == null || b == null)
			f = false;
		else if (a == this.f && b.getUserData() != null && t.isAssignableFrom(b.getUserData().getClass()))
			e = t.cast(b.getUserData());
		else if (b == this.f && a.getUserData() != null && t.isAssignableFrom(a.getUserData().getClass()))
			e = t.cast(a.getUserData());
		else
			f = false;
			
		return f;
	}
	
	public List<E> getHits ()
	{
		return hits;
	}
	
	public E getFirstHit ()
	{
		// Throws IndexOutOfBoundsException when nothing is touching.
		return hits.get(0);
	}
}
