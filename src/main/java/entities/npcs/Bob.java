/*
 * Defines a stationary talkable walker drawn from a single idle animation, with a glow sprite
 * faded in while the NPC's action sensor is highlighted. The constructor fixes body size and
 * offsets through NPC and installs the representation. The representation reads position and
 * facing from d and highlight state from atch.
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

public class Bob extends NPC<Bob.BobData> {

	public Bob(BobData data) {
		// A 0.88 by 1.99 walker fixture, a cart offset of (0, -0.89) and a walker offsetY of 7.6.
		super(data, new Vector2(0.88f, 1.99f), -0.89f, 7.6f);
		setRepresentation(new BobRepresentation());
	}

	public static class BobData extends NPCData {

		public BobData(@Element(name = "position") Vector2 position, @Attribute(name = "facingRight") boolean facingRight, @Attribute(name = "script") String script, @Attribute(name = "sid") long sid) {
			super(position, facingRight, script, sid);
		}

	}

	private class BobRepresentation extends AdvancedWalker<BobData>.AdvancedWalkerRepresentation {

		private final Animator animator;
		private final TextureRegion glow;

		public BobRepresentation() {
			animator = new Animator();
			glow = TextureLoader.loadPacked("entities", "hankGlow");
			// This visual area, 1.98 by 2.8, is larger than the 0.98 by 1.8 used by most sibling
			// characters.
			visualArea = new StaticVisualArea(d.position, 1.98f, 2.8f);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera camera) {
			super.draw(sb, camera);
			// The glow alpha tracks the highlight percentage; resetting to white keeps the tint
			// off later draws.
			if(atch.isHighlighted()){
				sb.setColor(1,1,1,atch.getHighlightPercentage());
				DrawUtils.draw(sb, glow, getPP(d.position.x,-8), getPP(d.position.y,-13.3f), !d.facingRight);
				sb.setColor(Color.WHITE);
			}
			
			float px = getPP(d.position.x, 0);
			// Vertical offset 7.6 matches the offsetY given to the constructor.
			float py = getPP(d.position.y, 7.6f);
			animator.draw(sb, px, py, !d.facingRight);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			// Reselected each frame since idle is the only animation.
			animator.set("bobIdle");
			animator.update(dTime);
		}

	}

}
