/*
 * Defines a walking NPC that can be energized by a call to energize. That call starts a spark
 * particle effect at the character, records a coffee in the save state and saves at once, and from
 * then on the working animation plays faster. The data class always gives the NPC the same script,
 * whatever was stored. The inner representation draws a highlight glow and a looping working
 * animation over the walker's normal drawing.
 */
package entities.npcs;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import entities.advancedWalker.AdvancedWalker;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import persistence.player.SaveManager;

import servicelocator.SL;

import utils.Animator;
import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Programmer extends NPC<Programmer.ProgrammerData>
{
	public static class ProgrammerData extends NPCData
	{
		public ProgrammerData(@Element(name = "position") Vector2 position,
				@Attribute(name = "facingRight") boolean facingRight,
				@Attribute(name = "script", required = false) String script, @Attribute(name = "sid") long sid)
		{
			// The script attribute is still accepted so stored data loads, but it is ignored and
			// every programmer gets the same fixed script name.
			super(position, facingRight, "askForMoney", sid);
		}
	}
	
	private boolean energized = false;
	
	public Programmer(ProgrammerData data)
	{
		super(data, new Vector2(0.78f, 1.99f), -0.69f, 7.8f, false);
		setRepresentation(new ProgrammerRepresentation());
	}
	
	public void energize()
	{	
		energized = true;
		// Each call adds another effect, another coffee and another save. The effect is never
		// removed and is paused whenever the energized flag is false.
		SL.get(ParticleManager.class).add("programmerSparks1", d.position.x - 0.2f, d.position.y + 0.1f, new ParticleManager.RemoveChecker() {
			@Override
			public boolean shouldRemove()
			{
				return false;
			}
		}, new ParticleManager.PauseChecker() {
			@Override
			public boolean isPaused()
			{
				return !energized;
			}
		});
		SaveManager.addCoffee();	
		SaveManager.save();
	}
	
	public boolean isEnergized()
	{
		return energized;
	}
	
	private class ProgrammerRepresentation extends AdvancedWalker<ProgrammerData>.AdvancedWalkerRepresentation
	{
		private final Animator		workingAnimator	= new Animator();
		private final TextureRegion	glow;
		
		{
			glow = TextureLoader.loadPacked("entities", "programmerGlow");
		}
		
		public ProgrammerRepresentation()
		{
			visualArea = new StaticVisualArea(d.position, 2.5f, 3.1f);
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c)
		{
			super.draw(sb, c);
			
			if (atch.isHighlighted())
			{
				sb.setColor(1, 1, 1, atch.getHighlightPercentage());
				DrawUtils.draw(sb, glow, getPP(d.position.x, -16), getPP(d.position.y, -12.3f), !d.facingRight);
				sb.setColor(Color.WHITE);
			}
			
			workingAnimator.draw(sb, getPPR(d.position.x, 0), getPPR(d.position.y, 8), !d.facingRight);
		}
		
		@Override
		public void update(float dTime)
		{
			super.update(dTime);
			
			workingAnimator.set("programmerWorking");
			// Energized speeds the animation up by 1.4, so a 0.1 s frame advances it by 0.14 s.
			workingAnimator.update(dTime * (energized ? 1.4f : 1));
		}
	}
}
