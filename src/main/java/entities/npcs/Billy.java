/*
 * Defines a scripted, rail-capable walker character that stands in place and faces the hero, drawn
 * as an idle animation with an eye-blink overlay. While its action sensor is highlighted, a glow
 * sprite fades in behind it. The constructor passes a fixed body size, cart offset and vertical
 * offset to NPC, then installs the representation. Each frame, the representation reads the shared
 * data d and the NPC's atch handler; update selects and advances the animation that draw then
 * renders.
 */
package entities.npcs;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import entities.EyeBlink;
import entities.advancedWalker.AdvancedWalker;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.Animator;
import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Billy extends NPC<Billy.BillyData> {

	public Billy(BillyData data) {
		// The 0.78 by 1.49 size shapes the walker fixture, -0.69 becomes the cart offset vector
		// (0, -0.69), and 9.8 is forwarded as the walker's offsetY.
		super(data, new Vector2(0.78f, 1.49f), -0.69f, 9.8f);
		setRepresentation(new BillyRepresentation());
	}

	public static class BillyData extends NPCData {

		/**
		 * Parameter names match the XML element and attributes read by the Simple framework; all
		 * four go straight to NPCData.
		 */
		public BillyData(@Element(name = "position") Vector2 position, @Attribute(name = "facingRight") boolean facingRight, @Attribute(name = "script") String script, @Attribute(name = "sid") long sid) {
			super(position, facingRight, script, sid);
		}

	}

	private class BillyRepresentation extends AdvancedWalker<BillyData>.AdvancedWalkerRepresentation {

		private final EyeBlink eyeBlink;
		private final Animator animator;
		private final TextureRegion glow;

		public BillyRepresentation() {
			eyeBlink = new EyeBlink(3, TextureLoader.loadPacked("entities", "eyeBlinkDefault"));
			animator = new Animator();
			glow = TextureLoader.loadPacked("entities", "billyGlow");
			visualArea = new StaticVisualArea(d.position, 0.98f, 1.8f);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera camera) {
			super.draw(sb, camera);
			// Glow alpha follows the highlight percentage, and the colour is reset to white
			// afterwards so later sprites in the batch are not tinted.
			if(atch.isHighlighted()){
				sb.setColor(1,1,1,atch.getHighlightPercentage());
				// Mirrored when facing left, matching the body animation drawn below.
				DrawUtils.draw(sb, glow, getPP(d.position.x,-16), getPP(d.position.y,-16.3f), !d.facingRight);
				sb.setColor(Color.WHITE);
			}
			
			float px = getPP(d.position.x, 0);
			float py = getPP(d.position.y, 10);
			animator.draw(sb, px, py, !d.facingRight);
			// The blink overlay shifts 1 pixel left when facing right and 2 when facing left, and
			// sits 9 below the animation anchor.
			eyeBlink.draw(sb, px - (d.facingRight ? 1 : 2), py - 9);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			// The animation name is set every frame because idle is the only state this character
			// has.
			animator.set("billyIdle");
			animator.update(dTime);
			eyeBlink.update(dTime);
		}

	}

}
