/*
 * Turns contact with a hero, transport box or either spiker type into a trigger signal that is
 * sent every frame. The constructor creates one sensor fixture on a static body and registers four
 * contact handlers on it, all with the shared Simulator contact listener. Each update polls those
 * handlers, stores the result in isPressed and reports On or Off to the single registered
 * callback. The inner representation classes read the same isPressed flag to lower the plate and
 * show the light, so drawing reflects the state from the latest update.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.enemies.Spiker;
import entities.enemies.Spiker2;
import entities.hero.Hero;
import entities.trigger.ITrigger;
import entities.trigger.ITriggerData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class PressurePlate extends Entity<PressurePlate.PressurePlateData> implements ITrigger {
	/**
	 * Recomputed from scratch on each update, so it is true only while some watched body is still
	 * touching the plate.
	 */
	private boolean isPressed = false;
	/**
	 * One handler per watched class, because each FixtureFixtureContactHandler is typed to a
	 * single entity class.
	 */
	private final FixtureFixtureContactHandler<Hero> isHitHeroCH;
	private final FixtureFixtureContactHandler<TransportBox> isHitTPCH;
	private final FixtureFixtureContactHandler<Spiker> isHitSpikerCH;
	private final FixtureFixtureContactHandler<Spiker2> isHitSpiker2CH;
	
	public PressurePlate(PressurePlateData data) {
		super(data, null);
		// Links the data back to this entity so that getTrigger on the data returns it.
		data.setTrigger(this);
		switch (data.style) {
		case Plain:
			setRepresentation(new PlainPressurePlateRepresentation());
			break;
		case Wooden:
			setRepresentation(new WoodenPressurePlateRepresentation());
			break;
		default:
			break;
		}
		
		// The same fixture backs all four handlers, so every watched class is detected over the
		// same 1.8 by 0.2 area.
		Fixture main = Box2DUtils.createPolygonFixture(body, 1.8f, 0.2f, new Vector2(), 0f, 0f, FC.Neutral, new FC[] {FC.Hero, FC.Neutral, FC.Enemy}, true, this);
		
		isHitHeroCH = new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
			// Returning false keeps the handler registered for the plate's whole life, since the
			// plate can be pressed again after release.
			@Override public boolean removeMe() {
				return false;
			}
		};
		SL.get(Simulator.class).getContactListener().addHandler(isHitHeroCH);
		
		isHitTPCH = new FixtureFixtureContactHandler<TransportBox>(main, TransportBox.class) {
			@Override public boolean removeMe() {
				return false;
			}
		};
		SL.get(Simulator.class).getContactListener().addHandler(isHitTPCH);
		
		isHitSpikerCH = new FixtureFixtureContactHandler<Spiker>(main, Spiker.class) {
			@Override public boolean removeMe() {
				return false;
			}
		};
		SL.get(Simulator.class).getContactListener().addHandler(isHitSpikerCH);
		
		isHitSpiker2CH = new FixtureFixtureContactHandler<Spiker2>(main, Spiker2.class) {
			@Override public boolean removeMe() {
				return false;
			}
		};
		SL.get(Simulator.class).getContactListener().addHandler(isHitSpiker2CH);
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		// Any one of the four contacts is enough to press the plate, and the plate is released
		// only when none remain.
		if (isHitHeroCH.isHitting() || isHitTPCH.isHitting() || isHitSpikerCH.isHitting() || isHitSpiker2CH.isHitting()) {
			isPressed = true;
		} else {
			isPressed = false;
		}
		// Fires on every frame, not only when the state changes, so the receiver gets the current
		// state repeatedly.
		if (callback != null) callback.onTrigger(isPressed ? TriggerState.On : TriggerState.Off);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}
	
	/**
	 * Holds only one receiver, so a second addCallback replaces the first.
	 */
	private ITriggerCallback callback;
	
	@Override
	public void addCallback(ITriggerCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public boolean isDead() {
		return false;
	}

	private class PlainPressurePlateRepresentation extends Representation {
		private final TextureRegion plate, base, light;
		
		public PlainPressurePlateRepresentation() {
			plate = TextureLoader.loadPacked("entities", "pressurePlate");
			base = TextureLoader.loadPacked("entities", "pressurePlateBase");
			light = TextureLoader.loadPacked("entities", "pressurePlateLight");
			visualArea = new StaticVisualArea(d.position, 2f, 1f);
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
		}
		
		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			// The plate is drawn 2 lower when pressed, which gives the sunken look, and the base
			// is drawn after it so it covers the plate's lower part.
			DrawUtils.draw(sb, plate, getPP(d.position.x, -6), getPP(d.position.y, isPressed ? -2 : 0));
			DrawUtils.draw(sb, base, getPP(d.position.x, -7), getPP(d.position.y, -6));
			if (isPressed) {
				DrawUtils.draw(sb, light, getPP(d.position.x, -1), getPP(d.position.y, -4));
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
	}
	
	/**
	 * Identical to the plain version except for the plate and base textures; both versions share
	 * the same light texture.
	 */
	private class WoodenPressurePlateRepresentation extends Representation {
		private final TextureRegion plate, base, light;
		
		public WoodenPressurePlateRepresentation() {
			plate = TextureLoader.loadPacked("entities", "pressurePlateWood");
			base = TextureLoader.loadPacked("entities", "pressurePlateBaseWood");
			light = TextureLoader.loadPacked("entities", "pressurePlateLight");
			visualArea = new StaticVisualArea(d.position, 2f, 1f);
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
		}
		
		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			DrawUtils.draw(sb, plate, getPP(d.position.x, -6), getPP(d.position.y, isPressed ? -2 : 0));
			DrawUtils.draw(sb, base, getPP(d.position.x, -7), getPP(d.position.y, -6));
			if (isPressed) {
				DrawUtils.draw(sb, light, getPP(d.position.x, -1), getPP(d.position.y, -4));
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
	}
	
	/**
	 * Serialized fields for a plate; trigger is only set at run time by the entity's constructor.
	 */
	public static class PressurePlateData extends EntityData implements ITriggerData {
		private ITrigger trigger;
		@Attribute
		private Style style;
		
		public enum Style {
			Plain, Wooden
		}		
		
		public PressurePlateData(
				@Element(name = "position") Vector2 position, 
				@Attribute(name = "sid") long sid,
				@Attribute(name = "style") Style style) {
			super(position, sid);
			this.style = style;
		}
		
		@Override
		public ITrigger getTrigger() {
			return trigger;
		}

		/**
		 * Private but still called from the enclosing PressurePlate constructor, which
		 * nested-class access allows.
		 */
		private void setTrigger(ITrigger trigger) {
			this.trigger = trigger;
		}
	}
}
