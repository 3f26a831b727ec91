/*
 * Models a lever that latches once it is pulled up and then reports On to every registered
 * callback on every frame. The dynamic handle is held to the static base by a vertical prismatic
 * joint. A hero can act on it through a small sensor, and a wisp can grab it through a larger one.
 * Once the handle reaches a static sensor above the base, turnOn locks the joint, plays a sound
 * and records the switch's sid with SaveManager. A switch that was already saved as switched is
 * rebuilt already on, without sound or saving again.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;

import entities.trigger.ITrigger;
import entities.trigger.ITriggerData;

import java.util.ArrayList;
import java.util.List;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import persistence.player.SaveManager;

import physics.FixtureFixtureContactHandler;
import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class PullSwitch extends Entity<PullSwitch.PullSwitchData> implements Wisp.IGrabbable, ITrigger {
	/**
	 * Unlike PressurePlate, any number of callbacks is kept, and all of them are notified.
	 */
	private final List<ITriggerCallback> cbs = new ArrayList<ITriggerCallback>();
	private final Body handleBody;
	private final PrismaticJoint joint;
	private final SimpleActionTokenContactHandler atchHero, atchWisp;
	private final Body topSensorBody;
	
	public PullSwitch(PullSwitchData data, boolean alreadySwitched) {
		super(data, null);
		data.setTrigger(this);
		// The handle starts 0.4 below the base, which is the joint's lower limit, so it begins
		// fully down.
		handleBody = Box2DUtils.createBody(new Vector2(data.position.x, data.position.y-0.4f), BodyDef.BodyType.DynamicBody);
		Box2DUtils.createPolygonFixture(handleBody, 0.8f, 1.3f, new Vector2(), 0.1f, 0f, FC.Neutral, new FC[] {FC.Hero, FC.Wisp, FC.Neutral}, true, this);
		
		PrismaticJointDef pjd = new PrismaticJointDef();
		pjd.bodyA = body;
		pjd.bodyB = handleBody;
		pjd.enableLimit = true;
		pjd.maxMotorForce = 1f;
		// Translation runs along the vertical axis from -0.4 (start) to 0.1, so the handle can
		// rise 0.5 in total.
		pjd.lowerTranslation = -0.4f;
		pjd.upperTranslation = 0.1f;
		pjd.localAxisA.set(0, 1);
		joint = (PrismaticJoint) SL.get(Simulator.class).getWorld().createJoint(pjd);
		
		setRepresentation(new PullSwitchRepresentation());
		
		// Small sensor at the handle's top, offset 0.5, that lets a hero act on the switch.
		final Fixture heroSensor = Box2DUtils.createCircleFixture(handleBody, 0.2f, new Vector2(0f, 0.5f), 0f, 0f, FC.Enemy, new FC[] {FC.Hero}, true, this);
		final IActor.IActionToken actionToken = new PullSwitchActionToken(this);
		atchHero = SL.get(Simulator.class).getContactListener().addHandler(
				new SimpleActionTokenContactHandler(heroSensor, IActor.class, actionToken));
		
		// Much wider radius of 1.5 than the hero sensor, so a wisp can grab from further away.
		final Fixture wispSensor = Box2DUtils.createCircleFixture(handleBody, 1.5f, new Vector2(0f, 0.5f), 0f, 0f, FC.WispGrab, new FC[] {FC.Wisp}, true, this);
		final Wisp.IGrabToken grabToken = new Wisp.IGrabToken() {
			@Override
			public Body getBody() {
				return handleBody;
			}
			@Override
			public float getOffsetX() {
				return 0f;
			}
			@Override
			public float getOffsetY() {
				return 0.5f;
			}
			@Override
			public Wisp.IGrabbable getGrabbable() {
				return PullSwitch.this;
			}
			@Override
			public boolean canBeActedOn(IActor actor) {
				// Grabbing is allowed only while the switch is off.
				return !data.on;
			}
			@Override
			public boolean forceRelease() {
				// Once the switch is on, a wisp holding it is made to let go.
				return data.on;
			}
		};
		atchWisp = SL.get(Simulator.class).getContactListener().addHandler(
				new SimpleActionTokenContactHandler(wispSensor, IActor.class, grabToken));
		
		// A separate static body at the base position carries the latch sensor 0.7 above it.
		topSensorBody = Box2DUtils.createBody(data.position, BodyDef.BodyType.StaticBody);
		final Fixture topSensor = Box2DUtils.createCircleFixture(topSensorBody, 0.1f, new Vector2(0f, 0.7f), 0f, 0f, FC.Neutral, new FC[] { FC.Neutral }, true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<PullSwitch>(topSensor, PullSwitch.class) {
			@Override
			public boolean removeMe() {
				// Becomes true after turnOn, so the handler removes itself once the switch has
				// latched.
				return data.on;
			}
			
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, PullSwitch e) {
				// Reaching the top sensor is the only place in the constructor that switches the
				// lever on with sound and saving.
				turnOn(false);
			}
		});
		
		// Restores a saved switch silently, so loading does not replay the sound or save the same
		// sid again.
		if (alreadySwitched) {
			turnOn(true);
		}
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		// The action-token handlers are updated by hand here, so their highlight values only
		// change while the switch updates.
		atchHero.update(dTime);
		atchWisp.update(dTime);
		
		for (ITriggerCallback callback : cbs) {
			callback.onTrigger(d.on ? TriggerState.On : TriggerState.Off);
		}
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}
	
	@Override
	public boolean isDead() {
		return false;
	}

	private class PullSwitchRepresentation extends Representation {
		private final TextureRegion base, glow, handle, light;
		
		public PullSwitchRepresentation() {
			base = TextureLoader.loadPacked("entities", "pullSwitchBase");
			glow = TextureLoader.loadPacked("entities", "pullSwitchHandleGlow");
			handle = TextureLoader.loadPacked("entities", "pullSwitchHandle");
			light = TextureLoader.loadPacked("entities", "pullSwitchLight");
			visualArea = new StaticVisualArea(d.position, 2f, 2f);
		}
		
		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			
			if (atchHero.isHighlighted() || atchWisp.isHighlighted()) {
				// Glow alpha is the larger of the two highlight percentages, so either a hero or a
				// wisp can make the handle glow.
				sb.setColor(1f, 1f, 1f, Math.max(atchHero.getHighlightPercentage(), atchWisp.getHighlightPercentage()));
				DrawUtils.draw(sb, glow, getPP(handleBody.getPosition().x, -7), getPP(handleBody.getPosition().y, -5));
				// Resets the batch colour so that later draws are not tinted with the glow alpha.
				sb.setColor(Color.WHITE);
			}
			// The handle is drawn at the dynamic body's live position, so it follows the joint as
			// it moves.
			DrawUtils.draw(sb, handle, getPP(handleBody.getPosition().x, -3), getPP(handleBody.getPosition().y, 0));
			DrawUtils.draw(sb, base, getPP(d.position.x, -5), getPP(d.position.y, -6));
			if (d.on) {
				DrawUtils.draw(sb, light, getPP(d.position.x, -1), getPP(d.position.y, -3));
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
	}
	
	/**
	 * silent is false when triggered by the top sensor and true when restoring from a save.
	 */
	public void turnOn(boolean silent) {
		d.on = true;
		if (!silent) SoundManager.playSound("pullSwitch/pull", 0.5f, d.position.x, d.position.y);
		// Equal lower and upper limits of 0.1 pin the handle at its top position, so it can no
		// longer drop back down.
		joint.setLimits(0.1f, 0.1f);
		if (!silent) SaveManager.addSwitchedPullSwitch(d.sid);
	}

	@Override
	public void addCallback(ITriggerCallback callback) {
		cbs.add(callback);
	}
	
	@Override
	public void startBeingGrabbed() {
	}

	@Override
	public void stopBeingGrabbed() {
	}

	@Override
	public int getZ() {
		return 99999;
	}
	
	/**
	 * Pushes the handle up with a force of 2.5, which, repeated over frames, moves it toward the
	 * top sensor against the joint's limits.
	 */
	public void raise() {
		handleBody.applyForceToCenter(0f, 2.5f, true);
	}
	
	public static class PullSwitchData extends EntityData implements ITriggerData {
		private ITrigger trigger;
		/**
		 * Not serialized; starts false and is set by turnOn, so persistence of the on state goes
		 * through SaveManager instead.
		 */
		private boolean on = false;
		
		public PullSwitchData(
				@Element(name = "position") Vector2 position, 
				@Attribute(name = "sid") long sid) {
			super(position, sid);
		}
		
		@Override
		public ITrigger getTrigger() {
			return trigger;
		}

		private void setTrigger(ITrigger trigger) {
			this.trigger = trigger;
		}
	}
	
	/**
	 * An inner class, so canBeActedOn reads the enclosing switch's data, not source's; the
	 * constructor passes this, making them the same switch.
	 */
	public class PullSwitchActionToken implements IActor.IActionToken {
		public final PullSwitch source;
		
		public PullSwitchActionToken(final PullSwitch source) {
			this.source = source;
		}
		
		@Override
		public boolean canBeActedOn(final IActor actor) {
			return !d.on;
		}
	}
}
