/*
 * Static circus scenery built from a static body with no fixtures, so it takes no part in
 * collisions. It draws the director, podium and railing at fixed pixel offsets from its position.
 * It never reports dead and sits at z 0, below the apple cannon's 100.
 */
package entities.minigame;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class CircusDirector extends Entity<CircusDirector.CircusDirectorData> {
	public static class CircusDirectorData extends Entity.EntityData {
		/**
		 * The position element and sid attribute let instances load from XML through the Simple
		 * framework.
		 */
		public CircusDirectorData(@Element(name="position")Vector2 position, @Attribute(name = "sid") long sid) {
			super(position, sid);
		}
	}

	public CircusDirector(CircusDirectorData d) {
		super(d, null);
		setRepresentation(new CircusDirectorRepresentation());
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody, 0.0f, true);
	}

	private class CircusDirectorRepresentation
	extends Entity.Representation {
		private final TextureRegion base = TextureLoader.loadPacked("entities", "circusDirectorPodium");
		private final TextureRegion director = TextureLoader.loadPacked("entities", "circusDirector");
		private final TextureRegion railing = TextureLoader.loadPacked("entities", "circusRailing");

		public CircusDirectorRepresentation() {
			// Fixed 3 by 3 culling area at the position; the railing offset of -42 may reach past
			// it.
			visualArea = new StaticVisualArea(d.position, 3.0f, 3.0f);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// Draw order is director, then podium, then railing, so each later sprite covers the
			// earlier ones where they overlap; the offsets are passed to getPP with the position.
			DrawUtils.draw(sb, director, getPP(d.position.x, -9.0f), getPP(d.position.y, 4.0f));
			DrawUtils.draw(sb, base, getPP(d.position.x, -8.0f), getPP(d.position.y, 0.0f));
			DrawUtils.draw(sb, railing, getPP(d.position.x, -42.0f), getPP(d.position.y, 0.0f));

		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
	}

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
	}

	@Override
	public boolean isDead() {
		// Always false, so the director stays in the scene until something else destroys it.
		return false;
	}

	@Override
	public int getZ() {
		// z 0 places it behind entities with a higher z, such as the apple cannon at 100.
		return 0;
	}
}
