/*
 * Sums the normal impulses Box2D reports after solving each contact that touches one body, and
 * reports a crush when the sum since the last check exceeds a threshold.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;

public abstract class CrushContactHandler implements PostSolveContactHandler 
{
	private float crushImpulse;
	private final Body body;
	private float crushThreshold;
	
	public CrushContactHandler (Body body, float crushThreshold)
	{
		crushImpulse = 0;
		this.body = body;
		this.crushThreshold = crushThreshold;
	}
	
	/**
	 * Reading resets the sum, so each call covers only the impulses since the previous call;
	 * impulses 3 and 4 against a threshold of 6 give 7, so the body is crushed.
	 */
	public boolean isCrushed ()
	{
		boolean f = crushImpulse > crushThreshold;
		crushImpulse = 0;
		return f;
	}

	@Override
	public boolean isAppropriate(Contact c, Fixture a, Fixture b) 
	{
		return a.getBody() == body || b.getBody() == body;
	}

	@Override
	public void onPostSolve(Contact c, ContactImpulse impulse) 
	{
		int num = impulse.getCount();
		
		for (int i = 0; i < num; i++)
			crushImpulse += impulse.getNormalImpulses()[i];
	}
}
