/*
 * Runs a coffee cup through a short sequence: it starts at a coffee machine's position, rises,
 * hovers, then flies to a programmer and energizes the programmer on arrival. A StateMachine moves
 * the kinematic body through rising, waiting and descending states. The representation draws the
 * cup and a rotating shine unless a state named collected is active. A heat particle effect
 * follows the body until consume sets dead, which both isDead and the effect's remove checker
 * read.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.hero.Hero;
import entities.npcs.CoffeeMachine;
import entities.npcs.Programmer;

import music.SoundManager;

import particles.ParticleManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.EasingUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;

public class CoffeeItem extends Entity<CoffeeItem.CoffeeItemData> {
	public static class CoffeeItemData extends EntityData {
		private final CoffeeMachine cm;
		private final Programmer p;

		public CoffeeItemData(CoffeeMachine cm, Programmer p) {
			// The position comes from the coffee machine and the sid is a fixed number, not one
			// read from level data.
			super(cm.getPosition(), 123457);
			this.cm = cm;
			this.p = p;
		}
	}

	/**
	 * Only ever cleared in update once the hero is on the ground; this class itself never assigns
	 * it.
	 */
	protected Hero h;
	private final StateMachine sm = new StateMachine();

	private boolean dead = false;
	private final ParticleEffect pe;

	private class CoffeeItemRepresentation extends Representation {
		private float rotShine = 0;
		private final TextureRegion shine = TextureLoader.loadPacked("entities",
			"diamondYellowShine");
		private final TextureRegion boomerang = TextureLoader.loadPacked("entities",
			"coffee");

		public CoffeeItemRepresentation() {
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {

				@Override
				public float getY() {
					return d.position.y;
				}

				@Override
				public float getX() {
					return d.position.x;
				}
			}, 2f, 2f);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			if (!sm.isActive("collected")) {
				float scale = 1;
				// While isBeingCollected3 is active the sprites shrink linearly to nothing as that
				// state finishes; e.g. at 25% finished they are drawn at 0.75 size.
				if (sm.isActive("isBeingCollected3"))
					scale = 1.0f - sm.percentageFinished();

				// rotShine grows by dTime, so dy bobs between -1.8 and +1.8 with a period of about
				// 2π seconds.
				float dy = (float) Math.sin(rotShine) * 1.8f;
				DrawUtils.drawStretched(sb, shine,
					getPP(d.position.x, 0), getPP(d.position.y, dy),
					scale * shine.getRegionWidth(), scale * shine.getRegionHeight(),
					rotShine);

				// The cup sits 4 above the shine in the same getPP offset units and bobs with it.
				DrawUtils.drawStretched(sb, boomerang,
					getPP(d.position.x, 0), getPP(d.position.y, 4.0f + dy),
					scale * boomerang.getRegionWidth(),
					scale * boomerang.getRegionHeight(), 0);
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			rotShine += dTime;
		}
	}

	public CoffeeItem(CoffeeItemData data) {
		super(data, null);

		setRepresentation(new CoffeeItemRepresentation());

		// A sensor box shifted 2.5 units upward from the body origin that reacts to the hero only.
		Box2DUtils.createPolygonFixture(body, 0.5f, 5, new Vector2(
			0, 2.5f), 0, 0, FC.Neutral,
			new FC[] { FC.Hero }, true, this);

		// add particles for the item
		pe = SL.get(ParticleManager.class).add("coffeeHeat1",
			data.position.x, data.position.y, new ParticleManager.RemoveChecker() {

				@Override
				public boolean shouldRemove() {
					// The heat effect is dropped as soon as consume sets dead.
					return dead;
				}
			}, new ParticleManager.PauseChecker() {

				@Override
				public boolean isPaused() {
					return false;
				}
			});

		/**
		 * the initial state: the item rises
		 */
		sm.addState("rising", new StateMachine.TimedState(2.25f, "waiting") {
			@Override
			public void onEnter(Object payload) {
				// particles
				SL.get(ParticleManager.class).add("diamondCollect1",
					data.position.x, data.position.y);

				// sound
				SoundManager.playOmnipresentSound("diamondCollect", 1.0f);
			}

			@Override
			public String onUpdate(float dTime) {
				// The upward speed eases from 3 toward 0 over the state's progress, so the cup
				// slows to a stop as waiting begins.
				CoffeeItem.this.body.setLinearVelocity(0, EasingUtils.inQuad(3f, 0,
					percentageFinished()));
				return null;
			}
		}, true);
		sm.addState("waiting", new StateMachine.TimedState(2f, "descending") {

			@Override
			public void onEnter(Object payload) {
				// Zeroes the velocity so the cup hovers still for the 2 seconds before descending.
				CoffeeItem.this.body.setLinearVelocity(0, 0);
			}

			@Override
			public String onUpdate(float dTime) {
				return null;
			}
		});
		sm.addState("descending", new StateMachine.BaseState() {
			private float time = 0f;

			@Override
			public String update(float dTime) {
				// time only grows, so the speed cap of time*15 reaches 8 after about 0.53 seconds
				// and stays there.
				time += dTime;

				// check the distance to the programmer
				float dst = data.position.dst(data.p.getPosition());
				Box2DUtils.moveByVelocity(body, data.p.getPosition(),
					Math.min(8, time * 15));

				if (dst < 0.5f) {
					consume();
				}

				return null;
			}
		});
	}

	protected void consume() {
		// Setting dead first ends the heat particles and lets isDead report the item for removal.
		dead = true;

		d.p.energize();

		// add a collect particle
		SL.get(ParticleManager.class).add("diamondCollect1",
			d.position.x, d.position.y);

		// sound
		SoundManager.playOmnipresentSound("cutscenes/coffee/consume", 0.5f);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		sm.update(dTime);

		if (h != null && h.isOnGround())
			h = null;

		// The world position is multiplied by 8 for the particle effect and lifted by 5, so the
		// heat stays on the cup as it moves.
		pe.setPosition(d.position.x * 8f,
			d.position.y * 8f + 5);
	}

	@Override
	protected Body createBody(Vector2 position) {
		// A kinematic body moves only by the velocities set in the states and is not pulled by
		// gravity.
		return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody, 0, true);
	}

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
	}

	@Override
	public boolean isDead() {
		return dead;
	}

	@Override
	public int getZ() {
		return 9999;
	}
}
