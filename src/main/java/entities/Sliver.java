/*
 * Manages a collectible sliver that waits glowing in place until a Hero or a Worm touches it. It
 * then flies to a SliverGate's docking point, bursts and stays hidden. A StateMachine with four
 * states drives this sequence: active, moving, exploding and finished. The contact handlers and
 * the static glow effect end themselves by checking whether active is still the current state.
 * update advances the machine, then finds the gate lazily. Once the gate reports that it is open,
 * update forces every sliver to finished.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import darkness.Darkness;

import entities.hero.Hero;
import entities.worm.Worm;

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
import utils.DynamicVisualArea;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;

public class Sliver extends Entity<Sliver.SliverData> {
	private final StateMachine sm = new StateMachine();
	/**
	 * The gate is found lazily in update by scanning all entities, and it stays cached once set.
	 */
	private SliverGate gate = null;
	private final ParticleEffect peStatic;

	public Sliver(final SliverData d) {
		super(d, null);

		setRepresentation(new SliverRepresentation());
		
		// A 0.5-radius sensor is shared by the Hero and Worm handlers. Each handler reports itself
		// removable once the machine has left active.
		Fixture main = Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(), 0f, 0f, FC.Neutral, new FC[] { FC.Hero, FC.Worm }, true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
			@Override
			public boolean removeMe() {
				return !sm.isActive("active");
			}

			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
				collect();
			}
		});
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Worm>(main, Worm.class) {
			@Override
			public boolean removeMe() {
				return !sm.isActive("active");
			}

			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, Worm e) {
				collect();
			}
		});
		
		// The glow effect reports itself for removal as soon as active is no longer the current
		// state.
		peStatic = SL.get(ParticleManager.class).add("diamondGlow1", d.position.x, d.position.y, new ParticleManager.RemoveChecker() {		
			@Override
			public boolean shouldRemove() {
				return !sm.isActive("active");
			}
		}, new ParticleManager.PauseChecker() {
			@Override
			public boolean isPaused() {
				return false;
			}
		});

		// The light is keyed by sid, which lets destroy remove it with the same key.
		SL.get(Darkness.class).addLight(d.position.x, d.position.y, Darkness.LightSize.Medium, "lightDiamond", d.sid);
		
		
		// The true argument makes active the starting state.
		sm.addState("active", new StateMachine.BaseState() {
		}, true);
		sm.addState("moving", new StateMachine.BaseState() {
			private ParticleEffect peDynamic;
			private float accum = 0;

			@Override
			public void onEnter(Object payload) {
				SL.get(ParticleManager.class).add("sliverCollect1", d.position.x, d.position.y);
				peDynamic = SL.get(ParticleManager.class).add("sliverMoving1", d.position.x, d.position.y, new ParticleManager.RemoveChecker() {		
					@Override
					public boolean shouldRemove() {
						return !sm.isActive("moving");
					}
				}, new ParticleManager.PauseChecker() {
					@Override
					public boolean isPaused() {
						return false;
					}
				});
			}
			
			@Override
			public String update(float dTime) {
				float dst = gate.getSliverDockingPosition().dst(d.position);
				// The base speed is twice the distance, clamped to the range 6 to 15. For example,
				// dst 5 gives 10, dst 1 gives 6 and dst 10 gives 15.
				float speed = Math.min(15, Math.max(6, 2 * dst));

				// accum ramps the speed up from zero at start. After 0.1 seconds the cap is 3, so
				// the sliver accelerates away instead of jumping.
				speed = Math.min(accum * 30, speed);
				boolean reachedGate = Box2DUtils.moveByVelocity(body, gate.getSliverDockingPosition(), speed);
				accum += dTime;

				// setPosition takes the position scaled by 8, unlike add, which receives
				// d.position directly.
				peDynamic.setPosition(d.position.x * 8, d.position.y * 8);
				
				// Returning null keeps the state at moving. Reaching the docking point hands over
				// to exploding.
				return reachedGate ? "exploding" : null;
			}
		});
		sm.addState("exploding", new StateMachine.BaseState() {
			@Override
			public void onEnter(Object payload) {
				SL.get(ParticleManager.class).add("sliverCollect1", d.position.x, d.position.y);
				SoundManager.playSound("sliver/collect", 0.5f, d.position);
			}
			
			@Override
			public String update(float dTime) {
				// Exploding lasts a single update. Its burst and sound play on entry, and then the
				// machine moves on to finished.
				return "finished";
			}
		});
		sm.addState("finished", new StateMachine.BaseState() {

			@Override
			public void onEnter(Object payload) {
			}
		});
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		sm.update(dTime);

		// The loop does not break, so if several SliverGate entities exist, the last one in the
		// list is kept.
		if (gate == null) {
			List<Entity<?>> el = SL.get(EntityManager.class).getAll_();
			for (Entity<?> e : el) if (e instanceof SliverGate) {
				gate = (SliverGate)e;
			}
		}

		// An opened gate sends the sliver to finished from any state, which hides it and makes
		// isCollected return true.
		if (gate != null && gate.isOpened()) sm.setState("finished");
	}

	private class SliverRepresentation extends Representation {
		private final TextureRegion tr = TextureLoader.loadPacked("entities", "sliver");
		/**
		 * A random starting angle in the range 0 to PI gives each sliver a different orientation.
		 */
		private float rot = MathUtils.randomFloat(0, (float)Math.PI);

		public SliverRepresentation() {
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				@Override
				public float getY() { return d.position.y; }				
				@Override
				public float getX() { return d.position.x; }
			}, 2, 2);
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
		}
		
		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
	
			// A finished sliver is no longer drawn. Its body and light stay until destroy is
			// called.
			if (!sm.isActive("finished")) DrawUtils.draw(sb, tr, getPP(d.position.x, 0), getPP(d.position.y, 0), rot);
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			
			// The sprite spins at 1 radian per second, or 5 while flying to the gate.
			float f = sm.isActive("moving") ? 5f : 1f;
			rot = rot + dTime * f;
		}
	}
	
	/**
	 * This plays the collect sound and starts the flight. Both contact handlers call it.
	 */
	public void collect() {
		SoundManager.playSound("sliver/collect", 0.5f, d.position);
		sm.setState("moving");
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody);
	}

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);

		SL.get(Darkness.class).removeLight(d.sid);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	public static class SliverData extends EntityData {
		public SliverData(
				@Element(name = "position") Vector2 position,
				@Attribute(name = "sid") long sid) {

			super(position, sid);
		}
	}

	/**
	 * This returns true only in finished, which is reached either after the exploding state or by
	 * the gate opening.
	 */
	public boolean isCollected() {
		return sm.isActive("finished");
	}
}
