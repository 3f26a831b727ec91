package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

/**
 * A handler for begin and end contacts of one fixture, registered through
 * MyContactListener.addHandler. It counts the appropriate contacts that are currently active.
 */
public abstract class BeginEndContactHandler {
	protected final Fixture f;
	/**
	 * Never negative.
	 */
	private int numContacts = 0;

	public BeginEndContactHandler(Fixture f) {
		this.f = f;
	}

	public Fixture getFixture() {
		return f;
	}

	/**
	 * Called when an appropriate contact begins.
	 */
	void onBegin(Contact c, Fixture a, Fixture b) {
		// Package-private, so only the physics package can change the count.
		numContacts++;
	}

	/**
	 * Called when an appropriate contact ends.
	 */
	void onEnd(Contact c, Fixture a, Fixture b) {
		// An end without a matching begin leaves the count at zero instead of going negative.
		if (numContacts > 0)
			numContacts--;
	}

	/**
	 * Called to check if this is an appropriate handler for the contact.
	 */
	abstract boolean isAppropriate(Contact c, Fixture a, Fixture b);

	/**
	 * If this function returns true, the contact handler is removed.
	 */
	public abstract boolean removeMe();

	/**
	 * @return true while at least one appropriate contact is active
	 */
	public boolean isHitting() {
		return numContacts > 0;
	}
}
