/*
 * Defines a stationary talkable walker drawn as an idle animation with an eye-blink overlay. A
 * glow fades in while the NPC's action sensor is highlighted. The constructor fixes body size and
 * offsets through NPC and installs the representation. update selects and advances the animation
 * and blink that draw then renders at the position and facing held in d.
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

public class Gunther extends NPC<Gunther.GuntherData> {

	public Gunther(GuntherData data) {
		// A 0.88 by 1.99 walker fixture, a cart offset of (0, -0.89) and an offsetY of 7.6.
		super(data, new Vector2(0.88f, 1.99f), -0.89f, 7.6f);
		setRepresentation(new GuntherRepresentation());
	}

	public static class GuntherData extends NPCData {

		public GuntherData(@Element(name = "position") Vector2 position, @Attribute(name = "facingRight") boolean facingRight, @Attribute(name = "script") String script, @Attribute(name = "sid") long sid) {
			super(position, facingRight, script, sid);
		}

	}

	private class GuntherRepresentation extends AdvancedWalker<GuntherData>.AdvancedWalkerRepresentation {

		private final EyeBlink eyeBlink;
		private final Animator animator;
		private final TextureRegion glow;

		public GuntherRepresentation() {
			eyeBlink = new EyeBlink(4, TextureLoader.loadPacked("entities", "eyeBlinkDefault"));
			animator = new Animator();
			glow = TextureLoader.loadPacked("entities", "guntherGlow");
			// A 0.98 by 1.8 visual area around the position.
			visualArea = new StaticVisualArea(d.position, 0.98f, 1.8f);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera camera) {
			super.draw(sb, camera);
			// Glow alpha tracks the highlight percentage and is reset to white afterwards so later
			// draws are not tinted.
			if(atch.isHighlighted()){
				sb.setColor(1,1,1,atch.getHighlightPercentage());
				DrawUtils.draw(sb, glow, getPP(d.position.x,-8), getPP(d.position.y,-12.3f), !d.facingRight);
				sb.setColor(Color.WHITE);
			}
			
			float px = getPP(d.position.x, 0);
			float py = getPP(d.position.y, 7.6f);
			animator.draw(sb, px, py, !d.facingRight);
			// The blink shifts 1 pixel left when facing right and 2 when facing left, and sits 2
			// below the animation anchor, closer than Billy's offset of 9.
			eyeBlink.draw(sb, px - (d.facingRight ? 1 : 2), py - 2);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			// Idle is reselected each frame since it is the only animation.
			animator.set("guntherIdle");
			animator.update(dTime);
			// The blink advances on the same time step as the body animation.
			eyeBlink.update(dTime);
		}

	}

}
