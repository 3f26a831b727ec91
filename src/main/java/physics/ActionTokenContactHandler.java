/*
 * Tracks actors touching one fixture and hands each a shared action token while it can act and the
 * token accepts it. Contact callbacks only add actors to or remove them from the in-range list.
 * update, called once per frame, moves actors between the in-range and allowed lists and keeps the
 * highlighter in step, so the token is given or taken back only there.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Highlighter;
import entities.IActor;

import java.util.ArrayList;
import java.util.List;

public abstract class ActionTokenContactHandler extends FixtureFixtureContactHandler<IActor>
{
	private final List<IActor> actorsInRange;
	private final List<IActor> actorsAllowedAction;
	
	private final IActor.IActionToken actionToken;
	private final Highlighter highlighter;
	
	public ActionTokenContactHandler (Fixture f, Class<IActor> t, IActor.IActionToken actionToken)
	{
		super (f, t);
		actorsInRange = new ArrayList<IActor>();
		actorsAllowedAction = new ArrayList<IActor>();
		this.actionToken = actionToken;
		highlighter = new Highlighter();
	}
	
	@Override
	public void onBegin(Contact c, Fixture a, Fixture b, IActor e)
	{
		// Box2D can report several contacts for one actor (one per fixture pair), so the list
		// keeps each actor only once, and only in one of the two lists.
		if (!actorsInRange.contains(e) && !actorsAllowedAction.contains(e))
			actorsInRange.add(e);
	}
	
	@Override
	public void onEnd(Contact c, Fixture a, Fixture b, IActor e)
	{
		// An actor leaving contact loses the token and its highlight at once, whichever list holds
		// it.
		if (actorsInRange.contains(e))
			actorsInRange.remove(e);
		
		if (actorsAllowedAction.contains(e))
		{
			e.removeActionToken(actionToken);
			highlighter.removeActorNear(e);
			actorsAllowedAction.remove(e);
		}
	}
	
	public void update (float dTime)
	{
		highlighter.update(dTime);
		
		// Update actors in range.
		
		int s = actorsInRange.size();
		// Removing at i shifts the next actor down into slot i, so i and s drop by one to recheck
		// that slot; with [A, B] and A moving, B is checked next at index 0.
		for (int i = 0; i < s; i++)
		{
			IActor a = actorsInRange.get(i);
			if (a.canAct() && actionToken.canBeActedOn(a))
			{
				a.addActionToken(actionToken);
				highlighter.addActorNear(a);
				actorsAllowedAction.add(a);
				actorsInRange.remove(i);
				s--; i--;
			}
		}
		
		// Update actors allowed actions.
		
		s = actorsAllowedAction.size();
		for (int i = 0; i < s; i++)
		{
			IActor a = actorsAllowedAction.get(i);
			if (!a.canAct() || !actionToken.canBeActedOn(a))
			{
				a.removeActionToken(actionToken);
				highlighter.removeActorNear(a);
				actorsAllowedAction.remove(i);
				i--; s--;
				actorsInRange.add(a);
			}
		}
	}
	
	public boolean isHighlighted()
	{
		return highlighter.isHighlighted();
	}
	
	public float getHighlightPercentage ()
	{
		return highlighter.getHighlightPercentage();
	}
}
