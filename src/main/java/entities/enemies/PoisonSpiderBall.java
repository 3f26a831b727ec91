/*
 * A poison projectile flies in a fixed direction at constant speed and explodes when it touches
 * solid ground or a hero or wisp that can be hit. Its state machine runs flying, then exploding,
 * which spawns an explosion particle effect, then dead through a zero-length timed state. Reaching
 * dead makes isDead true, which lets both contact handlers and the trailing particle effect remove
 * themselves. Each update moves the trail effect to the body's position.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.IHitCB;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;

	public class PoisonSpiderBall extends Entity<PoisonSpiderBall.PoisonSpiderBallData>{
		public static class PoisonSpiderBallData extends EntityData{
			private final float dir;
			public PoisonSpiderBallData(Vector2 position, float dir){
				// Projectiles are assembled at runtime and are all given sid 0.
				super(position, 0);
				this.dir = dir;
			}
		}
		
		private class PoisonSpiderBallRepresentation extends Representation{
			private final TextureRegion base = TextureLoader.loadPacked("entities", "poisonSpiderBall");
			
			public PoisonSpiderBallRepresentation() {
				// The callback reads the live position, so the 1x1 visual area follows the flying
				// ball.
				this.visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback(){
					@Override public float getY() { return PoisonSpiderBall.this.d.position.y; }
					@Override public float getX() { return PoisonSpiderBall.this.d.position.x; }
				}, 1,1);
			}

			@Override
			public void draw(MySpriteBatch sb, Camera camera) {
				super.draw(sb, camera);
				
				// A dead ball is drawn fully transparent, and the batch colour is reset to white
				// afterwards so later draws are not tinted.
				final float alpha = PoisonSpiderBall.this.sm.isActive("dead") ? 0 : 1;
				if(alpha < 1){
					sb.setColor(1,1,1,alpha);
				}
				DrawUtils.draw(sb, this.base, 
										this.getPP(PoisonSpiderBall.this.d.position.x, 0), 
										this.getPP(PoisonSpiderBall.this.d.position.y, 0), 
										PoisonSpiderBall.this.d.dir);
				if(alpha < 1){
					sb.setColor(Color.WHITE);
				}
			}
			
			@Override
			public void update(float dTime) {
				super.update(dTime);
			}
		}
		
		/**
		 * Units per second along dir, applied once as the body's launch velocity.
		 */
		private final float SPEED = 7;
		private final StateMachine sm = new StateMachine();
		private final ParticleEffect moveEffect;
		
		public PoisonSpiderBall(PoisonSpiderBallData data) {
			super(data, null);
			
			this.setRepresentation(new PoisonSpiderBallRepresentation());
			
			// The trail removes itself once isDead turns true and is never paused.
			this.moveEffect = SL.get(ParticleManager.class).add("poisonSpiderBallMove1", data.position.x, data.position.y, new ParticleManager.RemoveChecker(){
				@Override public boolean shouldRemove() { return PoisonSpiderBall.this.isDead(); }
			}, new ParticleManager.PauseChecker(){
				@Override public boolean isPaused() { return false; }
			});
			
			this.sm.addState("flying", new StateMachine.BaseState(), true);
			this.sm.addState("dead", new StateMachine.BaseState());
			// The zero duration means exploding lasts only until the timer expires, so the
			// explosion effect spawns once and the ball then becomes dead.
			this.sm.addState("exploding", new StateMachine.TimedState(0, "dead"){
				@Override public void onEnter(Object payload) {
					SL.get(ParticleManager.class).add("poisonSpiderBallExplode1", data.position.x, data.position.y, data.dir);
				}
			});
			
			// A 0.1-radius sensor at the centre collides only with solid geometry.
			final Fixture groundSensor = Box2DUtils.createCircleFixture(this.body, .1f, new Vector2(0,0), 0, 0, FC.Enemy, new FC[]{FC.Solid}, true, this);
			
			SL.get(Simulator.class).getContactListener().addHandler(new FixtureGroundContactHandler(groundSensor){
				@Override
				public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB) {
					super.onBegin(contact, fixtureA, fixtureB);
					// The flying check keeps a second contact from restarting the explosion.
					if(PoisonSpiderBall.this.sm.isActive("flying")){
						PoisonSpiderBall.this.sm.setState("exploding");
					}
				}
				
				@Override public boolean removeMe() { return PoisonSpiderBall.this.sm.isActive("dead"); }
			});

			final Fixture heroSensor = Box2DUtils.createCircleFixture(this.body, .1f, new Vector2(0,0), 0, 0, FC.Enemy, new FC[]{FC.Hero, FC.Wisp}, true, this);
			
			SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(heroSensor, IHitCB.class){
				@Override
				public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, IHitCB target) {
					super.onBegin(contact, fixtureA, fixtureB, target);
					// Only targets reporting canBeHit are damaged, and only one hit lands because
					// the state leaves flying at once; the target receives a copy of the ball's
					// position, not the live vector.
					if(target.canBeHit() && PoisonSpiderBall.this.sm.isActive("flying")){
						PoisonSpiderBall.this.sm.setState("exploding");
						target.hit(new Vector2(data.position), 2);
					}
				}
				
				@Override public boolean removeMe() { return PoisonSpiderBall.this.sm.isActive("dead"); }
			});
			
			// The velocity is set once here; nothing later in this class changes it.
			this.body.setLinearVelocity(
					(float)Math.cos(data.dir) * this.SPEED, 
					(float)Math.sin(data.dir) * this.SPEED);
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			
			this.sm.update(dTime);
			
			// Repositioning the trail each frame keeps it attached to the moving ball.
			this.moveEffect.setPosition(this.d.position.x * 8f, this.d.position.y * 8f);
		}
		
		@Override
		protected Body createBody(Vector2 position) {
			return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0, true);
		}

		@Override
		public boolean isDead() {
			return this.sm.isActive("dead");
		}

	}
