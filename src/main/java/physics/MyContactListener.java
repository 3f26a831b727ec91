/*
 * Routes Box2D contact callbacks to registered handler objects. Begin/end handlers are filed under
 * their fixture's hash code, so only handlers for the two fixtures in a contact are asked. Every
 * post-solve and pre-solve handler is asked about every contact. Each handler's isAppropriate
 * decides whether its callback runs. update drops handlers whose removeMe returns true, and clear
 * drops them all.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyContactListener implements ContactListener
{
	// Handlers indexed by the hash code of their fixture.
	
	private final Map<Integer, List<BeginEndContactHandler>> ffchMap;	
	
	// Unsorted collections.
	
	private final List<BeginEndContactHandler> FFHandlers;
	private final List<PostSolveContactHandler> PSHandlers;
	private final List<PreSolveContactHandler> preSolveHandlers;
	
			// Initialization.
	
	public MyContactListener()
	{
		ffchMap = new HashMap<Integer, List<BeginEndContactHandler>>();
		
		FFHandlers = new ArrayList<BeginEndContactHandler>();
		PSHandlers = new ArrayList<PostSolveContactHandler>();
		preSolveHandlers = new ArrayList<PreSolveContactHandler>();
	}
	
			// Other functions.
	
	/**
	 * Add a handler to this contact listener.
	 */
	public <FFCH extends BeginEndContactHandler> FFCH addHandler (FFCH ch)
	{
		// This hash code must match the one used in update so removal finds the same list;
		// handlers that share a code share a list and are told apart by isAppropriate.
		int id = ch.getFixture().hashCode();
		
		if (!ffchMap.containsKey(id))
			ffchMap.put(id, new ArrayList<BeginEndContactHandler>());
		
		ffchMap.get(id).add(ch);
		FFHandlers.add(ch);
		// Returns its argument with its own type, so a caller can register a subclass and keep it
		// in one expression.
		return ch;
	}
	
	/**
	 * Add a handler to this contact listener.
	 */
	public PostSolveContactHandler addHandler (PostSolveContactHandler ch)
	{
		PSHandlers.add(ch);
		return ch;
	}
	
	@Override
	public void beginContact(Contact contact) 
	{
		Fixture a = contact.getFixtureA();
		Fixture b = contact.getFixtureB();
		BeginEndContactHandler ch;
		List<BeginEndContactHandler> ffList;
		int id, i, l;
		
		// First process the first fixture.
		
		id = a.hashCode();
		
		// A null list means no begin/end handler was added for this fixture. The size is read
		// once, so a handler appended during the loop is not called for this contact.
		if ((ffList = ffchMap.get(id)) != null)
		{
			for (i = 0, l = ffList.size(); i < l; i++)
			{
				ch = ffList.get(i);
			
				if (ch.isAppropriate(contact,a,b))
					ch.onBegin(contact, a, b);
			}
		}
		
		// Process through the second fixture.
		
		id = b.hashCode();
		
		// Handlers of the second fixture get the same (a, b) order, so their isAppropriate must
		// accept their own fixture on either side.
		if ((ffList = ffchMap.get(id)) != null)
		{
			for (i = 0, l = ffList.size(); i < l; i++)
			{
				ch = ffList.get(i);
				if (ch.isAppropriate(contact, a, b))
					ch.onBegin(contact, a, b);
			}
		}
	}
	
	@Override
	public void endContact (Contact contact)
	{
		Fixture a = contact.getFixtureA();
		Fixture b = contact.getFixtureB();
		BeginEndContactHandler ch;
		List<BeginEndContactHandler> ffList;
		int id, i, l;
		
		// First process the fixture.
		
		id = a.hashCode();
		
		if ((ffList = ffchMap.get(id)) != null)
		{
			for (i = 0, l = ffList.size(); i < l; i++)
			{
				ch = ffList.get(i);
				if (ch.isAppropriate(contact, a, b))
					ch.onEnd(contact, a, b);
			}
		}
		
		// Second process the fixture.
		
		id = b.hashCode();
		
		if ((ffList = ffchMap.get(id)) != null)
		{
			for (i = 0, l = ffList.size(); i < l; i++)
			{
				ch = ffList.get(i);
				if (ch.isAppropriate(contact, a, b))
					ch.onEnd(contact, a, b);
			}
		}
	}
	
	@Override
	public void postSolve (Contact contact, ContactImpulse impulse)
	{
		Fixture a = contact.getFixtureA();
		Fixture b = contact.getFixtureB();
		PostSolveContactHandler ch;
		int i, l;
		
		// Post-solve handlers are not indexed by fixture, so every one is asked about every
		// contact.
		for (i = 0, l = PSHandlers.size(); i < l; i++)
		{
			ch = PSHandlers.get(i);
			if (ch.isAppropriate(contact, a, b))
				ch.onPostSolve(contact, impulse);
		}
	}
	
	@Override
	public void preSolve (Contact contact, Manifold oldManifold)
	{
		Fixture a = contact.getFixtureA();
		Fixture b = contact.getFixtureB();
		PreSolveContactHandler ch;
		int i, l;
		
		for (i = 0, l = preSolveHandlers.size(); i < l; i++)
		{
			ch = preSolveHandlers.get(i);
			if (ch.isAppropriate(contact, a, b))
				ch.onPreSolve(contact, a, b);
		}
	}
	
	/**
	 * Removes every handler that asks to be removed.
	 */
	public void update ()
	{
		BeginEndContactHandler beh;
		PostSolveContactHandler posh;
		PreSolveContactHandler presh;
		
		int i, j;
		
		// Loop through the begin/end handlers.
		
		for (i = 0, j = FFHandlers.size(); i < j; i++)
		{
			beh = FFHandlers.get(i);
			
			// Do we remove the handler?
			
			if (beh.removeMe())
			{
				// Removing at i shifts later handlers down, so i and j are lowered to recheck slot
				// i. The handler is also taken out of its fixture's list, and that list stays in
				// the map even when empty.
				FFHandlers.remove(i);
				ffchMap.get(beh.getFixture().hashCode()).remove(beh);
				i--; j--;
			}
		}
		
		// Loop through the post-solve handlers.
		
		for (i = 0, j = PSHandlers.size(); i < j; i++)
		{
			posh = PSHandlers.get(i);
			
			if (posh.removeMe())
			{
				PSHandlers.remove(i);
				i--; j--;
			}
		}
		
		// Pre-solve handlers.
		
		for (i = 0, j = preSolveHandlers.size(); i < j; i++)
		{
			presh = preSolveHandlers.get(i);
			
			if (presh.removeMe())
			{
				preSolveHandlers.remove(i);
				i--; j--;
			}
		}
	}
	
	/**
	 * Empties all handler collections at once without calling removeMe on any handler.
	 */
	public void clear()
	{
		ffchMap.clear();
		FFHandlers.clear();
		PSHandlers.clear();
		preSolveHandlers.clear();
	}
}
