/*
 * Defines a stationary talkable walker drawn from one idle animation, with a fading glow while its
 * action sensor is highlighted. The constructor passes fixed size and offsets to NPC and installs
 * the representation. The representation takes position and facing from d and highlight from atch.
 * update picks and advances the animation that draw renders.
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

public class FourthWall extends NPC<FourthWall.FourthWallData> {

	public FourthWall(FourthWallData data) {
		// A 0.88 by 1.99 walker fixture, a cart offset of (0, -0.89) and an offsetY of 7.6.
		super(data, new Vector2(0.88f, 1.99f), -0.89f, 7.6f);
		setRepresentation(new FourthWallRepresentation());
	}

	public static class FourthWallData extends NPCData {

		public FourthWallData(@Element(name = "position") Vector2 position, @Attribute(name = "facingRight") boolean facingRight, @Attribute(name = "script") String script, @Attribute(name = "sid") long sid) {
			super(position, facingRight, script, sid);
		}

	}

	private class FourthWallRepresentation extends AdvancedWalker<FourthWallData>.AdvancedWalkerRepresentation {

		private final Animator animator;
		private final TextureRegion glow;

		public FourthWallRepresentation() {
			animator = new Animator();
			glow = TextureLoader.loadPacked("entities", "fourthWallGlow");
			// The visual area is 0.98 by 1.8 around the position.
			visualArea = new StaticVisualArea(d.position, 0.98f, 1.8f);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera camera) {
			super.draw(sb, camera);
			// Glow alpha follows the highlight percentage; the colour returns to white so later
			// sprites are untinted.
			if(atch.isHighlighted()){
				sb.setColor(1,1,1,atch.getHighlightPercentage());
				// The glow is offset 6 left and 12.3 down and mirrored with the body when facing
				// left.
				DrawUtils.draw(sb, glow, getPP(d.position.x,-6), getPP(d.position.y,-12.3f), !d.facingRight);
				sb.setColor(Color.WHITE);
			}
			animator.draw(sb, getPP(d.position.x, 0), getPP(d.position.y, 7.6f), !d.facingRight);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			// Set every frame because idle is the only animation used.
			animator.set("fourthWallIdle");
			animator.update(dTime);
		}

	}

}
