/*
 * A static enemy fixed facing one of eight directions hides in a hole until a hero or wisp inside
 * its large sensor stands in a cone in front of it, then emerges and fires PoisonSpiderBall
 * projectiles at that target. update advances the state machine first and then refreshes prey from
 * the two sensor contact handlers, so states act on the prey captured in the previous frame. The
 * states run hiding, appear, shooting and decideAgain, which loops back to shooting or returns
 * through hidingAgain to hiding. A worm or boomerang hit while not hiding switches to dead, and
 * the representation picks its animation from whichever state is active.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.Wisp;
import entities.factories.EntityAssembler;
import entities.hero.Boomerang;
import entities.hero.Hero;
import entities.hero.IBoomerangTarget;
import entities.worm.IWormTarget;
import entities.worm.Worm;

import music.SoundManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.Direction8;
import utils.Direction8Utils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.StaticVisualArea;
import utils.TextureLoader;
import utils.Timer;

	public class PoisonSpider extends Entity<PoisonSpider.PoisonSpiderData>{
		public static class PoisonSpiderData extends EntityData{
			@Attribute(required=false) public final Direction8 dir;
			public PoisonSpiderData(
					@Element(name="position") Vector2 position,
					@Attribute(name="dir", required=false) Direction8 dir,
					@Attribute(name="sid") long sid){
				super(position, sid);
				// A missing dir attribute falls back to Down, so every rotation lookup on dir
				// below has a value.
				this.dir = dir == null ? Direction8.Down : dir;
			}
		}
		
		private class PoisonSpiderRepresentation extends Representation{
			private final Animator animator = new Animator();
			private final TextureRegion hole = TextureLoader.loadPacked("entities", "poisonSpiderHole");
			
			public PoisonSpiderRepresentation() {
				// The spider never moves, so a fixed 2x2 area around its spawn position is enough.
				this.visualArea = new StaticVisualArea(PoisonSpider.this.d.position, 2, 2);
			}
			
			@Override
			public void draw(MySpriteBatch sb, Camera camera) {
				super.draw(sb, camera);
			}
			
			@Override
			public void drawFront(MySpriteBatch sb, Camera camera) {
				super.drawFront(sb, camera);
				// The hole sits 1.25 units behind the facing direction, because the cos/sin
				// offsets are negated, and is rotated by the facing angle plus a quarter turn, the
				// same rotation given to the body.
				float dir = Direction8Utils.getRotationFromDirection(PoisonSpider.this.d.dir);
				DrawUtils.draw(sb, this.hole, 
						this.getPPR(PoisonSpider.this.d.position.x, (float)Math.cos(dir)*-1.25f),
						this.getPPR(PoisonSpider.this.d.position.y, (float)Math.sin(dir)*-1.25f),
						dir+1.5707964f);
				
				// The spider sprite appears only while emerged, shifted 4 along the facing
				// direction plus half the frame size; the hole is drawn in every state.
				if(!PoisonSpider.this.sm.isActive("hiding") && !PoisonSpider.this.sm.isActive("dead")){
					this.animator.draw(sb, 
						this.getPP(PoisonSpider.this.d.position.x, this.animator.getWidth()/2f+(float)Math.cos(dir)*4),
						this.getPP(PoisonSpider.this.d.position.y, this.animator.getHeight()/2f+(float)Math.sin(dir)*4),
						dir+1.5707964f);
				}
			}
			
			@Override
			public void update(float dTime) {
				super.update(dTime);
				
				// Any state without its own animation, such as decideAgain, shows the idle loop;
				// hiding and dead use it too but are not drawn.
				if(PoisonSpider.this.sm.isActive("appear")){
					this.animator.set("poisonSpiderAppear");
				}else if(PoisonSpider.this.sm.isActive("hidingAgain")){
					this.animator.set("poisonSpiderHide");
				}else if(PoisonSpider.this.sm.isActive("shooting")){
					this.animator.set("poisonSpiderShoot");
				}else{
					this.animator.set("poisonSpiderIdle");
				}
				this.animator.update(dTime);
			}
		}
		
		private final StateMachine sm = new StateMachine();
		private final FixtureFixtureContactHandler<Hero> sensorHeroCH;
		private final FixtureFixtureContactHandler<Wisp> sensorWispCH;
		/**
		 * The hero or wisp currently inside the big sensor, or null when none is, rewritten on
		 * every update.
		 */
		protected Entity<?> prey;
		
		public PoisonSpider(PoisonSpiderData data) {
			super(data, null);
			
			this.setRepresentation(new PoisonSpiderRepresentation());
			
			Box2DUtils.createPolygonFixture(this.body, 2, 1, new Vector2(0,-0.5f), 1, 1, FC.Enemy, new FC[]{FC.Hero}, true, this);
			// The rotation is the facing angle plus a quarter turn, matching the hole drawing so
			// the fixtures line up with the sprite.
			this.body.setTransform(this.body.getPosition().x, this.body.getPosition().y, Direction8Utils.getRotationFromDirection(data.dir)+1.5707964f);
			
			// This 10.4-radius circle is the detection range, and both contact handlers below
			// share it.
			final Fixture sensor = Box2DUtils.createCircleFixture(this.body, 10.4f, 1, 1, FC.Enemy, new FC[]{FC.Hero, FC.Wisp}, true, this);
			
			this.sensorHeroCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(sensor, Hero.class){
				// Both handlers unregister themselves once the spider enters dead.
				@Override public boolean removeMe(){ return PoisonSpider.this.sm.isActive("dead"); }
			});
			this.sensorWispCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Wisp>(sensor, Wisp.class){
				@Override public boolean removeMe(){ return PoisonSpider.this.sm.isActive("dead"); }
			});
			
			Box2DUtils.createCircleFixture(this.body, 0.7f, new Vector2(0,-0.5f), 0, 0, FC.Enemy, new FC[]{FC.Worm}, true, new IWormTarget(){
				// A worm can kill the spider only while it is out of its hole.
				@Override public void hurt(Worm worm) { if(!PoisonSpider.this.sm.isActive("hiding")){ sm.setState("dead"); } }
			});
			
			Box2DUtils.createCircleFixture(this.body, 0.5f, new Vector2(0,-0.5f), 1, 1, FC.Enemy, new FC[]{FC.Boomerang, FC.Hero}, true, new IBoomerangTarget(){
				private final Vector2 targetPos = new Vector2();
				
				@Override public Vector2 getPosition() {
					// The aim point is 0.5 in front of the spawn position along the facing
					// direction; targetPos is reused and overwritten on each call.
					targetPos.set(data.position.x, data.position.y);
					targetPos.x += (float)Math.cos(Direction8Utils.getRotationFromDirection(data.dir)) * 0.5f;
					targetPos.y += (float)Math.sin(Direction8Utils.getRotationFromDirection(data.dir)) * 0.5f;
					return this.targetPos;
				}
				
				@Override
				public void hit(Boomerang boomerang) {
					if(!PoisonSpider.this.sm.isActive("hiding")){
						sm.setState("dead");
					}
				}
				
				@Override
				public boolean isAimableAt(Vector2 fromPosition) {
					// Boomerangs may aim at the spider only while it is shooting or deciding, not
					// while appearing or hiding.
					return PoisonSpider.this.sm.isActive("shooting") || PoisonSpider.this.sm.isActive("decideAgain");
				}
			});
			
			// This is the initial state. Returning null keeps the current state, while returning a
			// name switches to it once prey sits inside the firing cone.
			this.sm.addState("hiding", new StateMachine.BaseState() {
				@Override public String update(float dTime) {
					if(PoisonSpider.this.prey != null){
						final Vector2 hp = PoisonSpider.this.prey.getPosition();
						if(PoisonSpider.this.goodShootingAngle(hp)){
							return "appear";
						}
					}
					return null;
				}
			}, true);
			
			// After 0.8 s of the appear animation the spider switches to shooting.
			this.sm.addState("appear", new StateMachine.TimedState(0.8f, "shooting") {
				@Override
				public void onEnter(Object payload) {
					SoundManager.playSound("poisonSpider/appear", 0.5f, data.position);
				}
			});
			
			this.sm.addState("hidingAgain", new StateMachine.TimedState(0.8f, "hiding"));
			
			this.sm.addState("shooting", new StateMachine.TimedState(1.5f, "decideAgain") {
				private boolean shot = false;
				
				@Override
				public void onEnter(Object payload) {
					SoundManager.playSound("poisonSpider/shoot", 0.5f, data.position);
					// The flag is reset on each entry, so each 1.5 s shooting cycle fires exactly
					// one ball.
					this.shot = false;
				}
				
				@Override
				public String onUpdate(float dTime) {
					// If the prey has left the sensor, the spider skips the rest of the cycle and
					// decides at once.
					if(PoisonSpider.this.prey == null){
						return "decideAgain";
					}else{
						// The ball is released once 40% of the state has passed, 0.6 of its 1.5 s.
						if(!this.shot && this.percentageFinished() > 0.4f){
							this.shot = true;
							final Vector2 hp = PoisonSpider.this.prey.getPosition();
							float offsetDir = Direction8Utils.getRotationFromDirection(data.dir);
							// The muzzle is 1 unit ahead of the spawn position along the facing
							// direction, the same point goodShootingAngle measures from, and the
							// ball is aimed from there at the prey's current position.
							final Vector2 shootPos = new Vector2(data.position.x + (float)Math.cos(offsetDir)*1, data.position.y + (float)Math.sin(offsetDir)*1);
							float dir = (float)Math.atan2(hp.y - shootPos.y, hp.x - shootPos.x);
							SL.get(EntityAssembler.class).assemble(new PoisonSpiderBall.PoisonSpiderBallData(shootPos, dir));
							SL.get(ParticleManager.class).add("poisonSpiderShoot1", data.position.x + (float)Math.cos(offsetDir)*1, data.position.y + (float)Math.sin(offsetDir)*1, offsetDir);
						}
						return null;
					}

				}
			});
			
			this.sm.addState("decideAgain", new StateMachine.BaseState(){
				// decideAgain waits 0.1 s before rechecking; with prey still in the cone it fires
				// again, otherwise it retracts through hidingAgain.
				private final Timer timer = new Timer(0.1f);
				
				@Override
				public void onEnter(Object payload) {
					this.timer.reset();
				}
				
				@Override
				public String update(float dTime) {
					this.timer.update(dTime);
					if(this.timer.isFinished()){
						if(PoisonSpider.this.prey != null){
							final Vector2 hp = PoisonSpider.this.prey.getPosition();
							if(PoisonSpider.this.goodShootingAngle(hp)){
								return "shooting";
							}
						}
						return "hidingAgain";
					}else{
						return null;
					}
				}
			});
			
			// dead has no exit, so a killed spider stays in that state for good.
			this.sm.addState("dead", new StateMachine.BaseState() {
				@Override
				public void onEnter(Object payload) {
					SoundManager.playSound("poisonSpider/die", 0.5f, data.position);
				}
			});
		}
		
		/**
		 * The reference angle is the facing angle plus 4.712389 plus 1.5707964, a full turn past
		 * the facing angle, so the test passes when the muzzle-to-target direction is within 1.1
		 * radians of the facing direction. For example, a target straight ahead gives distance 0
		 * and passes, while one at a right angle gives about 1.57 and fails.
		 */
		private boolean goodShootingAngle(final Vector2 hp){
			final float offsetDir = Direction8Utils.getRotationFromDirection(this.d.dir);
			final float posX = this.d.position.x + (float)Math.cos(offsetDir)*1;
			final float posY = this.d.position.y + (float)Math.sin(offsetDir)*1;
			final Vector2 pos = new Vector2(posX, posY);
			final float dir = (float)Math.atan2(hp.y - pos.y, hp.x - pos.x);
			return Math.abs(MathUtils.getSignedAngleDist(dir, Direction8Utils.getRotationFromDirection(this.d.dir)+4.712389f+1.5707964f)) < 1.1f;
		}

		@Override
		protected Body createBody(Vector2 position) {
			// A static body keeps the spider fixed at its spawn point.
			return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody, 0, false);
		}
		
		@Override
		public void update(final float dTime) {
			super.update(dTime);
			
			this.sm.update(dTime);
			
			// When both a hero and a wisp are in range, the hero is chosen.
			if(this.sensorHeroCH.isHitting() || this.sensorWispCH.isHitting()){
				this.prey = this.sensorHeroCH.isHitting() ? this.sensorHeroCH.getFirstHit() : this.sensorWispCH.getFirstHit();
			}else{
				this.prey = null;
			}
		}
		
		@Override
		public boolean isDead() {
			return false;
		}
		
		@Override
		public void destroy(boolean silent) {
			super.destroy(silent);
		}
		
	}
