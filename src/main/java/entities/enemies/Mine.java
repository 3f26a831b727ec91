/*
 * Places a static mine with two circular sensor fixtures on one body. The small inner circle
 * explodes the mine when a hero, worm or boomerang touches it; anything implementing IHitCB is hit
 * first. The wide outer circle only speeds up a spinner while something is inside it. Exploding
 * sets dead, which both reports the entity dead and tells every contact handler to unregister, and
 * it spawns the explosion particles and sound.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.IHitCB;
import entities.hero.Boomerang;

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
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Mine extends Entity<Mine.MineData> {
	public static class MineData extends EntityData {
		public MineData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid) {
			super(position, sid);
		}
	}
	
	private boolean dead = false;
	
	/**
	 * The spinner starts at a random angle so mines placed together do not turn in step.
	 */
	private float spinnerRot = MathUtils.random(0.0f, MathUtils.PI2);
	
	private float spinnerVel = 0.0f;
	
	private final FixtureFixtureContactHandler<IHitCB> sensorCH;
	
	public Mine(MineData data) {
		super(data, null);
		
		setRepresentation(new MineRepresentation());
		
		Fixture main = Box2DUtils.createCircleFixture(body, 0.4f, 1.0f, 1.0f, FC.Enemy, new FC[] {FC.Hero, FC.Worm, FC.Boomerang}, true, this);
		// The hit gets a fresh copy of the spawn position and strength 10 before the mine
		// explodes, so the receiver cannot change the mine's stored position.
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(main, IHitCB.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, IHitCB e) {
				super.onBegin(c, a, b, e);
				
				e.hit(new Vector2(data.position), 10.0f);
				
				explode();
			}
			
			@Override
			public boolean removeMe() {
				return dead;
			}
		});
		// Boomerangs set the mine off without receiving a hit.
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Boomerang>(main, Boomerang.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, Boomerang e) {
				super.onBegin(c, a, b, e);
				
				explode();
			}
			
			@Override
			public boolean removeMe() {
				return dead;
			}
		});
		
		Fixture sensor = Box2DUtils.createCircleFixture(body, 3.4f, 1.0f, 1.0f, FC.Enemy, new FC[] {FC.Hero, FC.Worm}, true, this);
		// The handler is kept in a field because update asks it whether anything is still inside
		// the outer circle.
		sensorCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(sensor, IHitCB.class) {
			@Override
			public boolean removeMe() {
				return dead;
			}
		});
	}
	
	private void explode() {
		dead = true;
		
		SL.get(ParticleManager.class).add("mineExplode1", d.position.x, d.position.y);
		SoundManager.playSound("mine/explode", 0.5f, d.position);
	}
	
	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody, 0, true);
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		// First accel or deccel the spinner
		if(sensorCH.isHitting()) {
			// Spin speed rises by 20 per second while something is in range and falls by 9 per
			// second otherwise, then is held between 0.3 and 12; e.g. from 0.3, 0.5 seconds in
			// range gives 10.3 and 0.6 seconds would give 12.3, cut to 12.
			spinnerVel += 20f * dTime;	
		} else {
			spinnerVel -= 9f * dTime;
		}
		// Then clamp its range
		spinnerVel = Math.max(Math.min(12.0f, spinnerVel), 0.3f);
		
		// Then rotate the spinner
		spinnerRot += spinnerVel * dTime;
	}
	
	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
	}

	@Override
	public boolean isDead() {
		return dead;
	}
	
	private class MineRepresentation extends Representation {
		private final TextureRegion base;
		
		private final TextureRegion spinner;
		
		public MineRepresentation() {
			base = TextureLoader.loadPacked("entities", "mineBase");
			spinner = TextureLoader.loadPacked("entities", "mineSpinner");
			
			visualArea = new StaticVisualArea(d.position, 1.0f, 1.0f);
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			
			DrawUtils.draw(sb, spinner, getPP(d.position.x, 0.0f), getPP(d.position.y, 0.0f), spinnerRot);
			DrawUtils.draw(sb, base, getPP(d.position.x, -3.0f), getPP(d.position.y, -3.0f));
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			
			// The drawing code also turns the spinner by dTime each update, in addition to the
			// spin applied by the entity update.
			spinnerRot += dTime;
		}
	}
}
