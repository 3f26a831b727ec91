package entities.factories;

import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.hero.Hero;
import entities.worm.Worm;

import map.Map;

import servicelocator.SL;

public class WormFactory {

	private final Map map;

	public WormFactory(Map map) {
		this.map = map;
	}

	/**
	 * The worm is bounded by the map size in units; hero may be null.
	 */
	public Worm create(Hero hero, Worm.WormData d) {
		// Bounds are the map size in tiles, which are world units. For example, a map of 126 by 63
		// tiles gives bounds (126, 63).
		Worm e = new Worm(d, hero, new Vector2(map.getWidth(), map.getHeight()));
		SL.get(EntityManager.class).addDeferred(e);
		return e;
	}
}
