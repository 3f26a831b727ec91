/*
 * Models a two-state switch that offers an action token to the hero and to wisps through proximity
 * sensors, and that a boomerang can flip by striking it from the right side. The constructor
 * builds sensor fixtures on one static body. The hero and wisp circles register contact handlers
 * that share a single action token, and a thin boomerang target holds the hit and aiming rules.
 * switchIt toggles the persisted on flag, plays a sound and notifies every registered callback.
 * update must advance both handlers each frame, and drawing reads their highlight state together
 * with on and flipped.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Boomerang;
import entities.hero.IBoomerangTarget;
import entities.trigger.ITrigger;
import entities.trigger.ITriggerData;

import java.util.ArrayList;
import java.util.List;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Lever extends Entity<Lever.LeverData> implements ITrigger {

	/**
	 * Callbacks are kept in registration order with no duplicate check, so a callback added twice
	 * fires twice on each switch.
	 */
	private final List<ITrigger.ITriggerCallback> cbs = new ArrayList<ITrigger.ITriggerCallback>();

	/**
	 * Kept so that update can advance both handlers and the representation can read their
	 * highlight state.
	 */
	private final SimpleActionTokenContactHandler atchHero, atchWisp;

	/**
	 * The fixtures below attach to body, so body must already exist once the super constructor
	 * returns.
	 */
	public Lever(LeverData data) {
		super(data, null);

		// tell data the trigger it is designed for
		data.setTrigger(this);

		// Set after super because LeverRepresentation reads d.position in its own constructor.
		setRepresentation(new LeverRepresentation());

		// create sensor for hero as base area
		Fixture heroSensor =
				Box2DUtils.createCircleFixture(body, 0.3f, new Vector2(0, 0.5f), 0, 0, FC.Enemy,
						new FC[] { FC.Hero }, true, this);

		// create action token
		IActor.IActionToken actionToken = new LeverActionToken(this);

		// register positive contact handler
		atchHero = SL.get(Simulator.class).getContactListener()
				.addHandler(new SimpleActionTokenContactHandler(heroSensor, IActor.class, actionToken));

		// create sensor for wisp as base area
		Fixture wispSensor =
				Box2DUtils.createCircleFixture(body, 1.5f, new Vector2(0, 0.5f), 0, 0, FC.Enemy,
						new FC[] { FC.Wisp }, true, this);

		// register positive contact handler
		atchWisp = SL.get(Simulator.class).getContactListener()
				.addHandler(new SimpleActionTokenContactHandler(wispSensor, IActor.class, actionToken));

		// create free-hanging boomerang switch
		Box2DUtils.createPolygonFixture(body, 0.1f, 0.8f, new Vector2(0, 0.7f), 0, 0, FC.Neutral,
				new FC[] { FC.Boomerang, FC.Hero }, true,
				new IBoomerangTarget() {

					// One reused vector: getPosition overwrites and returns the same instance, 0.8
					// above the lever's position.
					private final Vector2 targetPos = new Vector2();

					@Override
					public Vector2 getPosition() {
						targetPos.set(data.position.x, data.position.y + 0.8f);
						return targetPos;
					}

					// Switches only when the lean and the flight direction differ. For example,
					// on=true and flipped=false leans right, and a boomerang flying at angle PI
					// has |PI| >= PI/2, so it counts as flying left and the lever switches.
					@Override
					public void hit(Boomerang boomerang) {
						// check for flipped information
						boolean switchIsLeaningRight = (data.on ^ data.flipped);

						// check if boomerang is flying right
						boolean flyingRight = (Math.abs(boomerang.getFlyingDirection()) < (float) Math.PI * 0.5f);

						// check if boomerang hits in the correct direction
						if ((!switchIsLeaningRight && flyingRight) || (switchIsLeaningRight && !flyingRight)) {
							// trigger correct switch if boomerang hits it in the expected direction
							switchIt();
						}

					}

					// Compares against the x stored by the latest getPosition call. For example,
					// on=false and flipped=false leans left, so the target is aimable only from a
					// larger x.
					@Override
					public boolean isAimableAt(Vector2 fromPosition) {
						// check for flipped information
						boolean switchIsLeaningRight = (data.on ^ data.flipped);

						// only allow aiming at it from the side matching its leaning direction
						return (switchIsLeaningRight && fromPosition.x < targetPos.x)
								|| (!switchIsLeaningRight && fromPosition.x > targetPos.x);
					}

				});

	}

	/**
	 * Advances both contact handlers by dTime after the base update.
	 */
	@Override
	public void update(float dTime) {
		super.update(dTime);

		atchHero.update(dTime);
		atchWisp.update(dTime);
	}

	@Override
	protected Body createBody(Vector2 position) {
		// Static, so the lever stays at data.position, which the drawing and the boomerang target
		// both use.
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public boolean isDead() {
		// A lever is never removed as dead.
		return false;
	}

	@Override
	public void addCallback(ITrigger.ITriggerCallback callback) {
		cbs.add(callback);
	}

	/**
	 * Switches the trigger to the opposite state
	 */
	public void switchIt() {
		// switch Lever state
		d.on = !d.on;

		// play sound for switching a Lever
		if (d.on) {
			// The sound follows the new state: switch1 after turning on, switch2 after turning
			// off, played at the lever's position.
			SoundManager.playSound("switch1", 1, d.position.x, d.position.y);
		} else {
			SoundManager.playSound("switch2", 1, d.position.x, d.position.y);
		}

		// inform callbacks
		for (ITrigger.ITriggerCallback callback : cbs) {
			// Every callback gets Switch rather than On or Off, so receivers must toggle their own
			// state.
			callback.onTrigger(ITrigger.TriggerState.Switch);
		}
	}

	/**
	 * on and flipped are persisted as XML attributes. trigger is only a runtime link that the
	 * Lever constructor sets.
	 */
	public static class LeverData extends EntityData implements ITriggerData {

		@Attribute
		private boolean on;

		@Attribute(required = false)
		private Boolean flipped;

		private ITrigger trigger;

		/**
		 * A missing flipped attribute becomes false, so the XOR and != checks never unbox null.
		 */
		public LeverData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid,
				@Attribute(name = "on") boolean on, @Attribute(name = "flipped", required = false) Boolean flipped) {
			super(position, sid);
			this.on = on;
			this.flipped = flipped;

			if (flipped == null) {
				this.flipped = false;
			}

		}

		@Override
		public ITrigger getTrigger() {
			return trigger;
		}

		/**
		 * Private, yet reachable from the enclosing Lever constructor.
		 */
		private void setTrigger(ITrigger trigger) {
			this.trigger = trigger;
		}
	}

	private class LeverRepresentation extends Representation {

		private final TextureRegion base = TextureLoader.loadPacked("entities", "leverBase");
		private final TextureRegion baseGlow = TextureLoader.loadPacked("entities", "leverBaseGlow");
		private final TextureRegion lever = TextureLoader.loadPacked("entities", "lever");

		public LeverRepresentation() {
			// Visible area of 1 by 2 around the lever position.
			visualArea = new StaticVisualArea(d.position, 1f, 2f);
		}

		@Override
		public void drawFront(MySpriteBatch spriteBatch, Camera camera) {
			super.drawFront(spriteBatch, camera);

			// The glow alpha is the larger of the two highlight percentages, e.g. 0.2 and 0.7 give
			// 0.7. The colour is reset to white afterwards so later draws are not tinted.
			if (atchHero.isHighlighted() || atchWisp.isHighlighted()) {

				// set glowing color
				spriteBatch.setColor(1, 1, 1, Math.max(atchHero.getHighlightPercentage(), atchWisp.getHighlightPercentage()));
				DrawUtils.draw(spriteBatch, baseGlow, getPP(d.position.x, -8f), getPP(d.position.y, -6f));

				// reset color
				spriteBatch.setColor(Color.WHITE);

			}

			// Matches the boomerang lean rule: on != flipped tilts to 0.3, so on=true and
			// flipped=true gives -0.3.
			float leverAngle = ((d.on != d.flipped) ? 0.3f : -0.3f);

			DrawUtils.draw(spriteBatch, lever, getPP(d.position.x, 0f), getPP(d.position.y, 2f), leverAngle);
			// The base is drawn after the lever, so it covers the lever's lower end.
			DrawUtils.draw(spriteBatch, base, getPP(d.position.x, -4f), getPP(d.position.y, -2f));

		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
		}

	}

	public class LeverActionToken implements IActor.IActionToken {

		public final Lever source;

		/**
		 * The token carries its lever as source.
		 */
		public LeverActionToken(Lever source) {
			this.source = source;
		}

		@Override
		public boolean canBeActedOn(IActor actor) {
			// Any actor may act on a lever, whatever its current state.
			return true;
		}

	}

}
