/*
 * Base for handlers that react when their fixture touches a fixture whose user data is a
 * GroundUserData; begin and end only delegate to the parent class.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import physics.userdata.GroundUserData;

public abstract class FixtureGroundContactHandler extends BeginEndContactHandler 
{
	public FixtureGroundContactHandler (Fixture f)
	{
		super(f);
	}
	
	@Override
	protected void onBegin (Contact c, Fixture a, Fixture b)
	{
		super.onBegin(c, a, b);
	}
	
	@Override
	protected void onEnd (Contact c, Fixture a, Fixture b)
	{
		super.onEnd(c, a, b);
	}
	
	/**
	 * Both orders are checked because the handler's fixture may be A or B; a null fixture or null
	 * user data means no match.
	 */
	@Override 
	public boolean isAppropriate (Contact c, Fixture a, Fixture b)
	{
		boolean f;
		
		if (a == null || b == null)
			f = false;
		else if (a == this.f && b.getUserData() != null && ((b.getUserData() instanceof GroundUserData)))
			f = true;
		else if (b == this.f && a.getUserData() != null && ((a.getUserData() instanceof GroundUserData)))
			f = true;
		else
			f = false;
		
		return f;
	}
}
