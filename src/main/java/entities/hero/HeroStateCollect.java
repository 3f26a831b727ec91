/*
 * A hero state that freezes the hero in place with no velocity and no gravity. It idles for 0.8 s,
 * plays the cheer animation for 1.7 s, and then reports completion. On every update it also tries
 * to attach the hero to a rail if not already attached, and it keeps a simple camera with no zoom
 * change.
 */
package entities.hero;

import camera.Camera;
import camera.ICenterOfAttention;

import entities.Entity;
import entities.advancedWalker.AdvancedWalkerState;

import utils.Animator;
import utils.DynamicVisualArea;
import utils.MySpriteBatch;
import utils.StateMachine;

public class HeroStateCollect extends AdvancedWalkerState<Hero> {
	private final StateMachine sm = new StateMachine();
	private final HeroRepresentation rep = new HeroRepresentation();

	public HeroStateCollect(Hero hero) {
		super(hero);
		// The states chain on timers: 0.8 s waiting plus 1.7 s cheering, so update returns true
		// about 2.5 s after construction.
		sm.addState("waiting", new StateMachine.TimedState(0.8f, "cheering"));
		sm.addState("cheering", new StateMachine.TimedState(1.7f, "finished"));
		sm.addState("finished", new StateMachine.BaseState());

		// The internal timeline starts when the object is constructed, not when the state is
		// entered.
		sm.setState("waiting");
	}

	@Override
	public void onEnter() {
		super.onEnter();
		getBody().setLinearVelocity(0, 0);
		getBody().setGravityScale(0);
	}

	@Override
	public void onLeave() {
		super.onLeave();
	}
	
	@Override
	public boolean update(float dTime) {
		sm.update(dTime);
		if (!getRailCart().isAttached()) {
			getRailCart().tryToEnterRail();
		}
		// Returns true once the timeline reaches "finished".
		return sm.isActive("finished");
	}

	@Override
	public Entity.Representation getRepresentation() {
		return rep;
	}

	private class HeroRepresentation extends Entity.Representation {
		private final Animator animator = new Animator();
		{
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return HeroStateCollect.this.getPosition().y;
				}

				@Override
				public float getX() {
					return HeroStateCollect.this.getPosition().x;
				}
			}, 0.98f, 1.8f);
		}

		@Override
		public void draw(MySpriteBatch batch, Camera camera) {
			super.draw(batch, camera);

		}

		@Override
		public void update(float dTime) {
			super.update(dTime);

			// The animation is picked every frame from the current timeline state, so the switch
			// to cheering needs no extra trigger.
			if (sm.isActive("cheering")) {
				animator.set("heroCheer");
			} else {
				animator.set("heroIdle");
			}

			animator.update(dTime);
		}
	}

	@Override
	public ICenterOfAttention.CameraStyle getCameraStyle() {
		return ICenterOfAttention.CameraStyle.Simple;
	}

	@Override
	public float getZoomOffset() {
		return 0;
	}

	@Override
	public float getPriority() {
		return 0;
	}

	@Override
	public float getZoomMultiplicator() {
		return 1f;
	}
}
