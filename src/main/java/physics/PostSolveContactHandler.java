package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;

/**
 * A handler for impulses reported after the solver. It is registered through
 * MyContactListener.addHandler.
 */
public interface PostSolveContactHandler 
{
	/**
	 * Called to check if this is an appropriate Handler for the environment.
	 */
	public boolean isAppropriate (Contact c, Fixture a, Fixture b);
	
	/**
	 * Called on a post-solve.
	 */
	public void onPostSolve (Contact c, ContactImpulse impulse);
	
	/**
	 * If this function returns true,the contact handler is removed.
	 */
	public boolean removeMe ();
}
