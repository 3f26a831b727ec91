/*
 * Starts a new game through the menus and checks that the hero stands on the ground near x = 10,
 * runs more than 2 units in a second of Right, rises over 1 unit on a 0.2 s jump and lands back at
 * the same height.
 */
package ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import entities.hero.Hero;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;

@RunWith(RobolectricTestRunner.class)
public class NewGameTest {
	@Test
	public void newGameStartsAtTheSpawnpointWhereTheHeroRunsAndJumps() {
		Device d = new Device();
		Play.newGame(d);
		Hero h = Play.hero();
		assertEquals(10f, h.getPosition().x, 0.5f);
		assertTrue(h.isOnGround());

		float x = h.getPosition().x;
		Play.hold(d, Play.Button.Right, 1f);
		assertTrue(h.getPosition().x > x + 2);

		float y = h.getPosition().y;
		Play.hold(d, Play.Button.A, 0.2f);
		assertTrue(h.getPosition().y > y + 1);
		d.run(2f);
		assertEquals(y, h.getPosition().y, 0.1f);
		assertTrue(h.isOnGround());
	}
}
