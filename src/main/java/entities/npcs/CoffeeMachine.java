/*
 * Defines a static, never-dying interactable object that always runs the buyCoffee script when
 * talked to. It reuses NPC's fixtures and action sensor but swaps in a static body. It adds a
 * small enemy-category fixture and a wider 3.4-radius sensor whose IHitCB handler stays registered
 * permanently. Its representation draws a fixed base sprite with an unmirrored glow while atch
 * reports a highlight. update and destroy only delegate to NPC.
 */
package entities.npcs;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.IHitCB;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.BeginEndContactHandler;
import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class CoffeeMachine extends NPC<CoffeeMachine.CoffeeMachineData> {

	/**
	 * Handler for the large sensor; it reports contacts against IHitCB objects.
	 */
	private final BeginEndContactHandler sensorCH;
	
	public CoffeeMachine(CoffeeMachineData data) {
		// A unit-sized walker fixture, a cart offset of (0, 1) and an offsetY of -1.
		super(data, new Vector2(1,1), 1, -1);
		setRepresentation(new CoffeeMachineRepresentation());
		// The body already exists here because the super constructor built it through createBody
		// below. This 0.4-radius fixture is added alongside the fixtures NPC created and takes the
		// Enemy category, touching hero, worm and boomerang.
		Box2DUtils.createCircleFixture(body, 0.4f, 1, 1, FC.Enemy, new FC[]{FC.Hero,FC.Worm,FC.Boomerang}, true, this);
		Fixture sensor = Box2DUtils.createCircleFixture(body, 3.4f, 1, 1, FC.Enemy, new FC[]{FC.Hero,FC.Worm}, true, this);
		sensorCH = SL.get(Simulator.class).getContactListener()
				.addHandler(new FixtureFixtureContactHandler<IHitCB>(sensor, IHitCB.class){
					@Override
					public boolean removeMe() {
						// Returning false keeps this handler in the contact listener for as long
						// as the listener holds it.
						return false;
					}
				});
	}
	
	@Override
	protected Body createBody(Vector2 position){
		// A static body replaces NPC's dynamic one, so the machine is not moved by the simulation.
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody, 0, true);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
	}
	
	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
	}
	
	@Override
	public float getTalkPositionX() {
		// The talker stands half a unit to the left whatever the facing, unlike NPC's two-unit
		// offset on the facing side.
		return d.position.x - 0.5f;
	}
	
	@Override
	public boolean isDead(){
		// Only the method is overridden; NPC's big-sensor handler reads the isDead field directly.
		return false;
	}

	public static class CoffeeMachineData extends NPCData {

		public CoffeeMachineData(@Element(name = "position") Vector2 position, @Attribute(name = "facingRight") boolean facingRight, @Attribute(name = "script", required = false) String script, @Attribute(name = "sid") long sid) {
			// The script attribute is optional and ignored, so every coffee machine runs
			// buyCoffee.
			super(position, facingRight, "buyCoffee", sid);
		}

	}

	private class CoffeeMachineRepresentation extends Entity.Representation {

		private final TextureRegion base;
		private final TextureRegion glow;

		public CoffeeMachineRepresentation() {
			base = TextureLoader.loadPacked("entities", "coffeeMachine");
			glow = TextureLoader.loadPacked("entities", "coffeeMachineGlow");
			// A 3 by 2 visual area around the machine's position.
			visualArea = new StaticVisualArea(d.position, 3, 2);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera camera) {
			super.draw(sb, camera);
			// The glow is drawn before the base so the base sprite sits on top, and it is not
			// mirrored by facing.
			if(atch.isHighlighted()){
				sb.setColor(1,1,1,atch.getHighlightPercentage());
				DrawUtils.draw(sb, glow, getPP(d.position.x,-13), getPP(d.position.y,-12));
				sb.setColor(Color.WHITE);
			}
			DrawUtils.draw(sb, base, getPP(d.position.x,-16), getPP(d.position.y,-8));
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
		}

	}

}
