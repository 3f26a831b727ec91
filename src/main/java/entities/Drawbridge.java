/*
 * A triggerable bridge deck that swings a quarter turn about data.position between a hanging
 * "closed" pose and a level "opened" pose, driven by a four-state machine that update advances.
 * Trigger signals only start a swing from one of the two rest states. The timed states ease the
 * kinematic body's angle over three seconds and spin two decorative gears while it moves. A
 * separate static body carries the rail candidate from createRC, which reports itself active only
 * while the bridge is opened, and the inner representation draws the gears and a row of tiles that
 * follow the body's current angle.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.deco.Gear;
import entities.trigger.ITrigger;
import entities.trigger.ITriggerable;
import entities.trigger.ITriggerableData;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.Simulator;

import rail.Rail;
import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.EasingUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.StaticVisualArea;
import utils.TextureLoader;

public class Drawbridge extends Entity<Drawbridge.DrawbridgeData> implements ITriggerable
{
	/** The state machine. */
	private final StateMachine stateMachine = new StateMachine();
		
	/** The rc body. */
	private final Body rcBody;
		
	/** The gears. */
	private final Gear gear1, gear2;
	
	/**
	 * Instantiates a new drawbridge.
	 *
	 * @param data the data
	 */
	public Drawbridge(DrawbridgeData data)
	{
		// Passing null means no destroy callback runs; the base constructor also calls createBody,
		// so the kinematic deck body exists before the fixture below is attached to it.
		super(data, null);
		
		setRepresentation(new DrawBridgeRepresentation());
		// Links the data back to this entity so code holding only the data can reach this entity's
		// trigger method.
		data.setTriggerable(this);
		
		// The gear offsets are mirrored in x by facingRight, placing the gears on the side
		// opposite the direction the deck swings out to.
		gear1 = new Gear(MathUtils.offsetVector2(data.position, data.facingRight ? -1.5f : 1.5f, -3.125f), Gear.Type.Big);
		gear2 = new Gear(MathUtils.offsetVector2(data.position, data.facingRight ? -.3f : .3f, -.125f), Gear.Type.Medium);
		
		// The rail body is static and never rotated in this class, unlike the deck body, so the
		// rail stays level at data.position whatever the deck's angle.
		rcBody = Box2DUtils.createBody(data.position, BodyDef.BodyType.StaticBody);
		
		// The fixture is offset half the width below the body origin, so at angle 0 the deck hangs
		// straight down from data.position, and a turn of ±π/2 lays it level; with facingRight the
		// offset (0, -w/2) becomes (w/2, 0) at π/2, matching the rail points in createRC.
		Box2DUtils.createPolygonFixture(body, 0.1f, data.width, new Vector2(0f, -data.width/2f), 0, 0, FC.Solid, new FC[] {FC.Hero, FC.Wisp, FC.Enemy, FC.Boomerang}, false, this);
		
		stateMachine.addState("closed", new StateMachine.BaseState()
		{
			@Override
			public void onEnter(Object payload)
			{
				// Both rest states stop the gears; entering closed leaves the angle where
				// closing's final update put it.
				moveGears(0);
			}
		});
		
		// After three seconds the timed state switches to "opened" by name, whose onEnter snaps
		// the angle to exactly ±π/2.
		stateMachine.addState("opening", new StateMachine.TimedState(3, "opened")
		{
			@Override
			public String onUpdate(float dTime)
			{
				float f = percentageFinished();
				// Smoothstep eases the linear progress so the swing starts and stops gently; at f
				// = 0.5 it gives 0.5, so the angle is π/4, or -π/4 when facing left.
				float ff = EasingUtils.smoothstep(0,1,f);
				float dir = ff * (data.facingRight ? (float) Math.PI/2 : (float) -Math.PI/2);
				body.setTransform(data.position.x, data.position.y, dir);
				
				// Gear speed is set on every frame of the swing; closing uses the opposite sign,
				// so the gears run backwards while the deck comes down.
				moveGears(!data.facingRight ? (float) -Math.PI/2 : (float) Math.PI/2);
				
				return null;
			}
		});
		
		stateMachine.addState("opened", new StateMachine.BaseState()
		{
			@Override
			public void onEnter(Object payload)
			{
				float f = data.facingRight ? (float) Math.PI/2 : (float) -Math.PI/2;
				body.setTransform(data.position.x, data.position.y, f);
				moveGears(0);
			}
		});
		
		stateMachine.addState("closing", new StateMachine.TimedState(3, "closed")
		{
			@Override
			public String onUpdate(float dTime)
			{
				float f = percentageFinished();
				float ff = EasingUtils.smoothstep(0,1,f);
				// (1 - ff) runs the same eased curve in reverse, from ±π/2 back to 0.
				float dir = (1-ff) * (data.facingRight ? (float) Math.PI/2 : (float) -Math.PI/2);
				body.setTransform(data.position.x, data.position.y, dir);
				
				moveGears(!data.facingRight ? (float) Math.PI/2 : (float) -Math.PI/2);
				
				return null;
			}
		});
		
		// A freshly built drawbridge starts closed, hanging down with its gears stopped.
		stateMachine.setState("closed");
	}
	
	private void moveGears(float speed)
	{
		gear2.setTurnSpeed(speed);
		// The big gear turns the opposite way at 7/9 of the medium gear's speed; a speed of π/2
		// gives the big gear -7π/18, about -1.22.
		gear1.setTurnSpeed(-speed * 7f/9f);
	}
	
	@Override
	protected Body createBody(Vector2 position)
	{
		return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody, 0f, false);
	}

	@Override
	public void update(float dTime)
	{
		// The base update copies the kinematic body's position into the data before the state
		// machine changes the body's angle.
		super.update(dTime);
		stateMachine.update(dTime);
		
		gear1.update(dTime);	
		gear2.update(dTime);
	}

	@Override
	public void destroy(boolean silent)
	{
		super.destroy(silent);
		
		// The base class destroys only the deck body, so the rail body is removed here, always
		// with silent set to true.
		SL.get(Simulator.class).destroyBody(rcBody, true);
	}
	
	@Override
	public boolean isDead()
	{
		// Never dead, so EntityManager removes a drawbridge only when it is queued with destroy_
		// or destroyed explicitly.
		return false;
	}
	
	@Override
	public void trigger(ITrigger.TriggerState ts)
	{
		// Switch toggles only from a rest state, so any signal that arrives mid-swing is ignored;
		// On and Off act only when the bridge is in the opposite rest state.
		if (ts == ITrigger.TriggerState.Switch)
		{
			if (stateMachine.isActive("closed"))
				stateMachine.setState("opening");
			else if (stateMachine.isActive("opened"))
				stateMachine.setState("closing");
		}
		else if (ts == ITrigger.TriggerState.On)
			{
			if (stateMachine.isActive("closed"))
				stateMachine.setState("opening");
			}
			else if (ts == ITrigger.TriggerState.Off)
			{
				if (stateMachine.isActive("opened"))
					stateMachine.setState("closing");
			}
	}
	
	public RailManager.RailCandidate createRC()
	{
		List<Vector2> l = new LinkedList<Vector2>();
		
		// The rail segment runs width units from the hinge in the facing direction, matching the
		// opened deck; position (10, 5), width 4, facing left gives the points (6, 5) and (10, 5).
		if (d.facingRight)
		{
			l.add(new Vector2(d.position.x, d.position.y));
			l.add(new Vector2(d.position.x + d.width, d.position.y));
		}
		else
		{
			l.add(new Vector2(d.position.x - d.width, d.position.y));
			l.add(new Vector2(d.position.x, d.position.y));
		}
		
		// The candidate is bound to the static rail body, and its callback reports it active only
		// in the fully opened state, not while the deck swings or hangs closed.
		return SL.get(RailManager.class).new RailCandidate(l, rcBody, d.position, true, true, Rail.Surface.Grass, null, new RailManager.IActiveCallback()
		{
			@Override
			public boolean isActive()
			{
				return stateMachine.isActive("opened");
			}	
		});
	}
	
	private class DrawBridgeRepresentation extends Entity.Representation
	{
		private final TextureRegion tile, end;
		
		public DrawBridgeRepresentation()
		{
			tile = TextureLoader.loadPacked("entities", "drawbridgeTile");
			end = TextureLoader.loadPacked("entities", "drawbridgeEnd");
			// The culling area is a fixed square of side 2·width + 4 and never moves, whatever the
			// deck's angle.
			visualArea = new StaticVisualArea(d.position, d.width * 2f + 4f, d.width * 2f + 4f);
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c)
		{
			super.draw(sb, c);
			
			gear1.draw(sb);
			gear2.draw(sb);
			
			float rot = body.getAngle();
			// Draws one tile per whole unit of width and then an end piece: width 3 gives tiles at
			// i = 0, 1, 2 and the end at i = 3.
			for (int i = 0; i < d.width + 1f; i++)
			{
				float dy;
				if (d.facingRight)
					dy = -0.325f;
				else
					dy = 0.325f;
				float dx;
				if (d.facingRight)
					dx = -0.3f;
				else
					dx = .3f;
				// Each piece steps 0.9999 units along the deck away from the hinge, so
				// neighbouring tiles overlap slightly; at rot 0 each step goes straight down, dy
				// shifts the piece across the deck, and dx is a fixed horizontal offset.
				float x = d.position.x + dx - (float) Math.cos(rot + Math.PI/2) * (.9999f*i+0.5f) + (float) Math.cos(rot) * dy;
				float y = d.position.y - (float) Math.sin(rot + Math.PI/2) * (.9999f*i+0.5f) + (float) Math.sin(rot) * dy;
				boolean flipY = d.facingRight;
				// Positions are worked out in world units and turned into pixels by getPP, which
				// multiplies by 8.
				if (i < d.width)
					DrawUtils.draw(sb, tile, getPP(x, 0), getPP(y, 0), rot + (float) Math.PI/2, false, flipY);
				else
					DrawUtils.draw(sb, end, getPP(x, 0), getPP(y, 0), rot + (float) Math.PI/2, false, flipY);
			}
		} 
		
		@Override
		public void update(float dTime)
		{
			super.update(dTime);
		}
	}
	
	@Override
	public int getZ()
	{
		// A z of 10 sorts the drawbridge after entities with the default 0, so it is drawn over
		// them.
		return 10;
	}
	
	/**
	 * Serialized with Simple XML: width and facingRight are attributes, and the annotated
	 * constructor parameters let the deserializer build the object with its final fields.
	 */
	public static class DrawbridgeData extends Entity.EntityData implements ITriggerableData
	{
		@Attribute
		private final float width;
		@Attribute
		private final boolean facingRight;
		/**
		 * Not serialized; stays null until a Drawbridge is constructed from this data.
		 */
		private ITriggerable triggerable;
		
		public DrawbridgeData(@Element(name="position") Vector2 position,
							  @Attribute(name="sid") long sid,
							  @Attribute(name="width") float width,
							  @Attribute(name="facingRight") boolean facingRight)
		{
			super(position, sid);
			this.width = width;
			this.facingRight = facingRight;
		}
		
		@Override
		public ITriggerable getTriggerable()
		{
			return triggerable;
		}

		private void setTriggerable(ITriggerable triggerable)
		{
			this.triggerable = triggerable;
		}
	}
}
