package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

/**
 * A handler called before the solver for contacts it accepts.
 */
public interface PreSolveContactHandler 
{
	/**
	 * Called to check for appropriate contact.
	 */
	public boolean isAppropriate (Contact c, Fixture a, Fixture b);
	
	/**
	 * Called on a pre-solve.
	 */
	public void onPreSolve (Contact c, Fixture a, Fixture b);
	
	/**
	 * If this function returns true, the contact handler is removed.
	 */
	public boolean removeMe ();
}
