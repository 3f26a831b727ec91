/*
 * Places a fixed light source in the level: a static body at the data position, a sprite, a
 * "torch1" particle effect and a small Darkness light registered under the entity's sid. The
 * particle effect and the light are each registered once, at construction, using the position as
 * it is then, and nothing here moves them later.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import darkness.Darkness;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Torch extends Entity<Torch.TorchData> {
	public static class TorchData extends EntityData {
        public TorchData(@Element(name="position")  Vector2 position,
				@Attribute(name="sid") long sid) {
			super(position, sid);
		}
	}
	
	private class TorchRepresentation extends Representation {
		private final TextureRegion tr = TextureLoader.loadPacked("entities", "torch");

		public TorchRepresentation() {
			// The 1x1 visual area and the particle effect both take d.position as it stands when
			// the representation is built.
			visualArea = new StaticVisualArea(d.position, 1, 1);
			SL.get(ParticleManager.class).add("torch1", 
				d.position.x, 
				d.position.y);
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// The position is scaled by 8, then shifted left by 0.5 and down by 4 before drawing.
			DrawUtils.draw(sb, tr, d.position.x * 8 - 0.5f, d.position.y * 8 - 4);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
	}

	public Torch(final TorchData d) {
		super(d, null);
		setRepresentation(new TorchRepresentation());
		SL.get(Darkness.class).addLight(
				d.position.x,
				d.position.y,
				Darkness.LightSize.Small,
				"lightTorch",
				d.sid);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public boolean isDead() {
		// A torch never reports itself dead, so it stays in the world for the whole level.
		return false;
	}

}
