/*
 * Action-token handler whose removeMe always returns false, so update never removes it; only clear
 * does.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Fixture;

import entities.IActor;

public class SimpleActionTokenContactHandler extends ActionTokenContactHandler
{
	public SimpleActionTokenContactHandler (Fixture f, Class<IActor> t, IActor.IActionToken actionToken)
	{
		super (f, t, actionToken);
	}

	@Override
	public boolean removeMe() {
		return false;
	}
}
