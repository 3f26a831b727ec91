/*
 * Places a collectible diamond whose type sets both its sprite and a worth of 1, 2, 5 or 10, and
 * which also serves as a spawnpoint one unit below its position. Unless it starts out collected,
 * the constructor registers a hero contact handler, a glow particle effect and a darkness light.
 * The first hero contact calls collect, which removes the light, plays effects, runs the
 * registered callbacks and gives the diamond to the hero. It then sets the flag that removes the
 * contact handler and the glow and stops the sprite from being drawn.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import darkness.Darkness;

import entities.hero.Hero;
import entities.spawn.ISpawnpoint;
import entities.spawn.SpawnInfo;

import java.util.ArrayList;
import java.util.List;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Diamond extends Entity<Diamond.DiamondData> implements ISpawnpoint {
	public static class DiamondData extends EntityData {
		public enum Type {
			One, Two, Five, Ten
		}

		@Attribute
		public final Type type;

		@Attribute
		public final boolean facingRight;

		/**
		 * whether the diamond is temporary; defaults to false
		 */
		@Attribute(required = false)
		public final Boolean isTemporary;

		public DiamondData(@Element(name = "position") Vector2 position,
			@Attribute(name = "sid") long sid,
			@Attribute(name = "facingRight") boolean facingRight,
			@Attribute(name = "type") Type type,
			@Attribute(name = "isTemporary", required = false) Boolean isTemporary) {
			super(position, sid);
			this.type = type;
			this.facingRight = facingRight;
			// A missing attribute arrives as null and is stored as false, so later unboxing in
			// isTemporary never meets null.
			this.isTemporary = (isTemporary == null ? false : isTemporary);
		}

		/**
		 * returns the money worth of the diamond type
		 */
		public int getMoneyWorth() {
			switch (type) {
			case One:
				return 1;
			case Two:
				return 2;
			case Five:
				return 5;
			case Ten:
				return 10;
			}
			// Not reached for any of the four constants; a null type throws in the switch before
			// getting here.
			return 0;
		}
	}

	public interface IOnCollectedCallback {
		void onCollected();
	}

	private class DiamondRepresentation extends Representation {
		/**
		 * Animation phase that advances only while the diamond is uncollected.
		 */
		private float rot = 0;
		private final TextureRegion shine = TextureLoader.loadPacked("entities",
			"diamondYellowShine");
		private final TextureRegion diamond;

		public DiamondRepresentation() {
			visualArea = new StaticVisualArea(d.position, 3, 4);

			switch (d.type) {
			case One:
				diamond = TextureLoader.loadPacked("entities", "diamondGreen");
				break;
			case Two:
				diamond = TextureLoader.loadPacked("entities", "diamondBlue");
				break;
			case Five:
				diamond = TextureLoader.loadPacked("entities", "diamondYellow");
				break;
			case Ten:
				diamond = TextureLoader.loadPacked("entities", "diamondRed");
				break;
			default:
				diamond = null;
			}
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			if (!isCollected) {
				float dy = (float) Math.sin(rot) * 1.8f;
				// The shine pulses between 23 and 35 in size and is centred by subtracting half of
				// that; e.g. rot 0 gives 35 and an offset of -17.5.
				float w = 29f + (float) Math.cos(rot * 2.5f) * 6f;
				float h = 29f + (float) Math.cos(rot * 2.5f) * 6f;
				DrawUtils.drawStretched(sb, shine,
					getPP(d.position.x, 0 - w / 2.0f),
					getPP(d.position.y, dy - h / 2.0f), w, h);
				DrawUtils.draw(sb, diamond,
					getPP(d.position.x, -3),
					getPP(d.position.y, -4 + dy));
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			if (!isCollected) {
				rot += dTime;
			}
		}
	}

	private boolean isCollected = false;

	private final List<IOnCollectedCallback> onCollectedCallbacks = new ArrayList<>();

	private final SpawnInfo spawnInfo;

	public Diamond(DiamondData data, boolean alreadyCollected) {
		super(data, null);

		// With alreadyCollected the handler, glow and light are skipped and nothing is drawn, but
		// the body and the spawn info still exist.
		isCollected = alreadyCollected;

		// The spawn point lies one unit below the diamond, keeps its facing and uses the diamond's
		// sid as its identity.
		spawnInfo = new SpawnInfo(MathUtils.offsetVector2(data.position, 0, -1),
			Hero.AppearType.Instantly, data.facingRight, data.sid) {
			@Override
			public void onSpawn() {
			}
		};

		setRepresentation(new DiamondRepresentation());

		Fixture main = Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(), 0, 0,
			FC.Enemy, new FC[] { FC.Hero }, true,
			this);

		if (!isCollected) {
			// collect
			SL.get(Simulator.class).getContactListener().addHandler(
				new FixtureFixtureContactHandler<Hero>(main, Hero.class) {

					@Override
					public boolean removeMe() {
						// The handler removes itself once collect has set the flag, so later
						// contacts do not reach collect again.
						return isCollected;
					}

					@Override
					public void onBegin(Contact c, Fixture mine, Fixture other, Hero e) {
						collect(e);
					}
				});
		}

		if (!isCollected) {
			// particles
			SL.get(ParticleManager.class).add("diamondGlow1",
				data.position.x, data.position.y, new ParticleManager.RemoveChecker() {

					@Override
					public boolean shouldRemove() {
						return isCollected;
					}
				}, new ParticleManager.PauseChecker() {

					@Override
					public boolean isPaused() {
						return false;
					}
				});
		}

		// add the light
		if (!isCollected) {
			// The light is keyed by the diamond's sid, so collect can remove it with that same id.
			SL.get(Darkness.class).addLight(data.position.x, data.position.y,
				Darkness.LightSize.Medium, "lightDiamond", data.sid);
		}
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
	}

	public void collect(Hero h) {
		// Only checked with assertions enabled; it guards against a second collect before the
		// handler has removed itself.
		assert isCollected == false;

		// particles
		SL.get(ParticleManager.class).add("diamondCollect1", d.position.x,
			d.position.y);

		// remove the light
		SL.get(Darkness.class).removeLight(d.sid);

		// the diamond collect sound
		SoundManager.playOmnipresentSound("diamondCollect", 1.0f);

		// trigger the callbacks
		for (IOnCollectedCallback ocb : onCollectedCallbacks) {
			ocb.onCollected();
		}

		// add it to the hero
		h.addDiamond(this);
		// Set last; the same flag removes the contact handler and the glow and stops drawing and
		// animation.
		isCollected = true;
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
	}

	@Override
	public boolean isDead() {
		// Never reports dead, so a collected diamond stays as an entity and stays available as a
		// spawnpoint.
		return false;
	}

	@Override
	public SpawnInfo getSpawnInfo() {
		return spawnInfo;
	}

	public boolean isTemporary() {
		// Unboxing cannot meet null, because the constructor replaces a missing value with false.
		return d.isTemporary;
	}

	public int getMoneyWorth() {
		return d.getMoneyWorth();
	}

	public void addOnCollectedCallback(IOnCollectedCallback ocb) {
		// A callback added after collection never runs, because collect runs the list only once.
		onCollectedCallbacks.add(ocb);
	}
}
