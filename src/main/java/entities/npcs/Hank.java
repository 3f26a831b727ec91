/*
 * Defines a stationary talkable walker drawn from a single idle animation, with a glow sprite
 * faded in while its action sensor is highlighted. The constructor passes fixed size and offsets
 * to NPC and installs the representation. The representation reads d for position and facing and
 * atch for highlight.
 */
package entities.npcs;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import entities.advancedWalker.AdvancedWalker;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.Animator;
import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Hank extends NPC<Hank.HankData> {

	public Hank(HankData data) {
		// A 0.88 by 1.99 walker fixture, a cart offset of (0, -0.89) and an offsetY of 7.6.
		super(data, new Vector2(0.88f, 1.99f), -0.89f, 7.6f);
		setRepresentation(new HankRepresentation());
	}

	public static class HankData extends NPCData {

		public HankData(@Element(name = "position") Vector2 position, @Attribute(name = "facingRight") boolean facingRight, @Attribute(name = "script") String script, @Attribute(name = "sid") long sid) {
			super(position, facingRight, script, sid);
		}

	}

	private class HankRepresentation extends AdvancedWalker<HankData>.AdvancedWalkerRepresentation {

		private final Animator animator;
		private final TextureRegion glow;

		public HankRepresentation() {
			animator = new Animator();
			glow = TextureLoader.loadPacked("entities", "hankGlow");
			// A 0.98 by 1.8 visual area around the position.
			visualArea = new StaticVisualArea(d.position, 0.98f, 1.8f);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera camera) {
			super.draw(sb, camera);
			// Glow alpha follows the highlight percentage; resetting to white keeps the tint off
			// later sprites.
			if(atch.isHighlighted()){
				sb.setColor(1,1,1,atch.getHighlightPercentage());
				// The glow is offset 8 left and 13.3 down and mirrored when facing left.
				DrawUtils.draw(sb, glow, getPP(d.position.x,-8), getPP(d.position.y,-13.3f), !d.facingRight);
				sb.setColor(Color.WHITE);
			}
			float px = getPP(d.position.x, 0);
			float py = getPP(d.position.y, 7.6f);
			animator.draw(sb, px, py, !d.facingRight);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			// Set each frame because idle is the only animation.
			animator.set("hankIdle");
			animator.update(dTime);
		}

	}

}
