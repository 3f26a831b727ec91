/*
 * Walks the hero to an NPC's talk position and starts its dialog. A two-state machine built in the
 * constructor begins in "walking", which steers the hero toward source.getTalkPositionX().
 * Reaching that position switches to "talking", whose entry turns the hero as the NPC specifies
 * and calls initiateDialog. update advances the machine, tries to attach the rail cart when it is
 * detached, and returns true once talking is active.
 */
package entities.hero;

import camera.Camera;
import camera.ICenterOfAttention;

import entities.Entity;
import entities.advancedWalker.AdvancedWalkerState;
import entities.npcs.NPC;

import utils.Animator;
import utils.DynamicVisualArea;
import utils.MySpriteBatch;
import utils.StateMachine;

public class HeroStateStartTalkingNPC extends AdvancedWalkerState<Hero> {
	private final StateMachine sm = new StateMachine();
	private final HeroRepresentation rep;
	
	public HeroStateStartTalkingNPC(Hero h, final NPC<?> source) {
		super(h);
		rep = new HeroRepresentation();
		
		sm.addState("walking", new StateMachine.BaseState() {
			@Override
			public String update(float dTime) {
				float diff = source.getTalkPositionX() - getPosition().x;
				if (diff > 0.1f) {
					// A speed of diff/dTime would cover the gap in one step, capped at 4. Example:
					// diff 0.12 with dTime 0.05 gives 2.4, arriving next step; diff 2.0 gives 40,
					// which is clamped to 4.
					getBody().setLinearVelocity(Math.min(diff / dTime, 4), 0);
					e.getData().facingRight = true;
				} else if (diff < -0.1f) {
					getBody().setLinearVelocity(Math.max(diff / dTime, -4), 0);
					e.getData().facingRight = false;
				} else {
					getBody().setLinearVelocity(0, 0);
					return "talking";
				}
				return null;
			}
		});
		
		sm.addState("talking", new StateMachine.BaseState() {
			@Override
			public void onEnter(Object payload) {
				e.getData().facingRight = source.getTalkFacingRight();
				source.initiateDialog();
			}
		});
		
		sm.setState("walking");
	}

	@Override
	public void onEnter() {
		super.onEnter();
	}

	@Override
	public void onLeave() {
		super.onLeave();
	}

	@Override
	public boolean update(float dTime) {
		sm.update(dTime);
		if (!getRailCart().isAttached())
			getRailCart().tryToEnterRail();
		// Called every frame, so the rail cart keeps trying to attach during the whole approach.
		return sm.isActive("talking");
	}
	
	@Override
	public Entity.Representation getRepresentation() {
		return rep;
	}
	
	@Override
	public float getPriority() {
		return 0;
	}
	
	/**
	 * The camera stays plain during the approach: no zoom offset, a zoom factor of 1 and the
	 * simple style.
	 */
	@Override
	public float getZoomOffset() {
		return 0;
	}
	
	@Override
	public float getZoomMultiplicator() {
		return 1;
	}
	
	@Override
	public ICenterOfAttention.CameraStyle getCameraStyle() {
		return ICenterOfAttention.CameraStyle.Simple;
	}
	
	private class HeroRepresentation extends Entity.Representation {
		private final Animator heroAnimator = new Animator();
		
		public HeroRepresentation() {
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return getPosition().y;
				}
				
				@Override
				public float getX() {
					return getPosition().x;
				}
			}, 0.98f, 1.8f);
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			heroAnimator.draw(sb, getPP(getPosition().x, 0), getPP(getPosition().y, 8.6f), !e.getData().facingRight);
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			// The walk animation is chosen by machine state, not by body speed as in the elevator
			// states.
			if (sm.isActive("walking"))
				heroAnimator.set("heroWalk");
			else
				heroAnimator.set("heroIdle");
			heroAnimator.update(dTime);
		}
	}
}
