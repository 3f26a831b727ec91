/*
 * Platform that switches between active and inactive every time seconds, with its phase within the
 * 2*time cycle set by offset. A timer flips the active flag, and the rail candidate built by
 * createRC exposes that flag through its active callback. The representation reads the same flag
 * and changeTimer to shake the door and play a damped squash when it changes state.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import rail.Rail;
import rail.RailManager;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.MySpriteBatch;
import utils.StaticVisualArea;
import utils.Timer;

public class TrapDoor extends Entity<TrapDoor.TrapDoorData> {
	public static class TrapDoorData extends EntityData {
        @Attribute
        private final float width, offset, time;
		
		public TrapDoorData(
				@Element(name="position") Vector2 position,
				@Attribute(name="width")  float width,
				@Attribute(name="time") float time,
				@Attribute(name="offset") float offset,
				@Attribute(name="sid") long sid) {
			super(position, sid);
			
			this.width = width;
			
			// wrap the offset into [0, 2 * time)
			while (offset >= time*2) offset -= time*2;
			while (offset < 0      ) offset += time*2;
			
			this.offset = offset;
			this.time = time;
		}
	}
	
	private class TrapDoorRepresentation extends Representation {
		private final Animator animator = new Animator();
		private final Timer downWiggleTimer = new Timer(0.5f);
		
		public TrapDoorRepresentation() {
			super();
			
			this.visualArea = new StaticVisualArea(d.position, 2.5f, 4);
			
			// Reads active, which the TrapDoor constructor has already adjusted for offset before
			// it calls setRepresentation.
			if (active) {
				this.animator.set("trapDoorActive");
				animator._setFrame(3);
			}
			else {
				this.animator.set("trapDoorInactive");
				animator._setFrame(1);
			}
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			
			if (downWiggleTimer.hasStartedButNotFinished()) {
				// Damped wobble with p as percentageFinished: at p=0, sy = 1 - 0.1 = 0.9, and the
				// swing shrinks to nothing as p reaches 1; y is raised by height*(1-sy) to match
				// the squash.
				float sy = 1 - (float)Math.cos(downWiggleTimer.percentageFinished() * 20)/10 * (1 - downWiggleTimer.percentageFinished());
				animator.drawStretched(sb, 
						getPP(d.position.x,	0), 
						getPP(d.position.y, -6) + animator.getHeight() * (1 - sy) ,
						1, sy);				
			}
			else {
				// While active and changeTimer.time is below 0.8, x jitters randomly by up to half
				// a unit each frame.
				if (active && changeTimer.time < 0.8f)
					animator.draw(sb, 
							getPP(d.position.x, MathUtils.random(-0.5f, 0.5f)), 
							getPP(d.position.y, -6));
				else
					animator.draw(sb, 
							getPP(d.position.x, 0), 
							getPP(d.position.y, -6));
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			
			animator.update(dTime);
			
			// The wiggle runs only while inactive with changeTimer.time at least 0.45; otherwise
			// it is reset so it can replay from the start.
			if (!active && !(changeTimer.time < 0.45f)) {
				animator.set("trapDoorInactive");
				downWiggleTimer.update(dTime);
			}
			else {
				animator.set("trapDoorActive");				
				downWiggleTimer.reset();
			}
		}
	}

	public TrapDoor(final TrapDoorData d) {
		super(d, null);
		
		// An offset in the second half of the cycle starts the door inactive: with time 2, offset
		// 3 sets active false and changeTimer.time to 2 - 1 = 1, while offset 0.5 stays active
		// with 1.5.
		if (d.offset >= d.time) {
			active = !active;
			changeTimer.time = d.time - (d.offset - d.time);
		}
		else {
			changeTimer.time = d.time - d.offset;
		}
		
		setRepresentation(new TrapDoorRepresentation());
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}
	
	private boolean active = true;
	
	/**
	 * This initializer runs after super(d, null) and before the constructor body, which then
	 * overwrites time to set the phase.
	 */
	private final Timer changeTimer = new Timer(d.time, new Timer.Delegate() {
		@Override
		public void fire(Timer t) {
			// Each fire flips the state and restarts the timer, so one full active-inactive cycle
			// takes 2*time.
			active = !active;
			t.reset();
		}
	});

	@Override
	public void update(float dTime) {
		super.update(dTime); 
		
		changeTimer.update(dTime);
	}

	@Override
	public boolean isDead() {
		return false;
	}
	
	public RailManager.RailCandidate createRC() {
		List<Vector2> l = new LinkedList<Vector2>();
		// The rail has two points spanning width and centred on the position, e.g. x 10 with width
		// 4 runs from 8 to 12 at the same y.
		l.add(new Vector2(d.position.x - d.width/2, d.position.y));
		l.add(new Vector2(d.position.x + d.width/2, d.position.y));
		return SL.get(RailManager.class).new RailCandidate(
				l,
				body,
				d.position,
				true,
				true,
				Rail.Surface.Grass,
				null, new RailManager.IActiveCallback() {
					@Override
					public boolean isActive() {
						return active;
					}
				});
	}
	
	@Override
	public int getZ() {
		return -10;
	}
}
