/*
 * Abstract base for game objects that pairs serializable data with a Box2D body and an optional
 * representation used for drawing. The constructor builds the body through the subclass's
 * createBody. For non-static bodies, update copies the body's position back into the data, and
 * destroy releases the body and notifies an optional callback. EntityData carries the position and
 * the id that EntityManager uses for lookup, while Representation supplies empty drawing hooks
 * plus units-to-pixels helpers.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.HashMap;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.Simulator;

import servicelocator.SL;

import utils.IVisualArea;
import utils.MathUtils;
import utils.MySpriteBatch;

public abstract class Entity<Data extends Entity.EntityData>
{
	private boolean isDestroyed;
	private Representation representation = null;
	private boolean requestResortZ = false;
	protected final Data d;
	private final IDestroyCallback destroyCallback;
	protected Body body;
	private final boolean requiresPositionUpdate;
	
	public Entity(Data data, IDestroyCallback destroyCallback)
	{
		this.d = data;
		this.destroyCallback = destroyCallback;
		
		// createBody runs from the base constructor, before the subclass's own field initializers,
		// so an override may use only the position passed in.
		body = createBody(data.position);
		
		// Static bodies do not move by themselves, so update never copies their position back.
		if (body.getType() == BodyDef.BodyType.StaticBody)
			requiresPositionUpdate = false;
		else
			requiresPositionUpdate = true;
	}
	
	public Representation getRepresentation()
	{
		return representation;
	}
	
	public void setRepresentation(Representation r)
	{
		representation = r;
	}
	
	public Data getData()
	{
		return d;
	}
	
	public final void onResume()
	{
		if (representation != null)
			representation.recreate();
	}

	protected boolean isDestroyed()
	{
		return isDestroyed;
	}
	
	public void destroy(boolean silent)
	{
		SL.get(Simulator.class).destroyBody(body, silent);
		// The body is null from here on, so move_, and update for non-static bodies, must not be
		// called after destroy.
		body = null;
		if (destroyCallback != null)
			destroyCallback.onDestroy(this);
		isDestroyed = true;
	}
	
	public Vector2 getPosition()
	{
		return d.position;
	}
	
	public void move_(float dx, float dy)
	{
		body.setTransform(body.getPosition().x + dx, body.getPosition().y + dy, body.getAngle());
		// Keeps the data position equal to the body, so the persisted data reflects the move.
		d.position.set(body.getPosition());
	}
	
	/**
	 * Z order, used to sort the entities.
	 *
	 * @return the z
	 */
	public int getZ()
	{
		return 0;
	}
	
	protected void requestResortZ()
	{
		requestResortZ = true;
	}
	
	public boolean isRequestingResortZ()
	{
		// Reading the flag clears it, so each request causes at most one resort.
		boolean tmp = requestResortZ;
		requestResortZ = false;
		return tmp;
	}
	
	public void update(float dTime)
	{
		if (requiresPositionUpdate)
			d.position.set(body.getPosition());
	}
	
	protected abstract Body createBody(Vector2 position);
	
	public long getSID()
	{
		return d.sid;
	}
	
	/**
	 * Checks if is dead.
	 *
	 * @return <code>true</code>, if is dead, otherwise it isn't
	 */
	public abstract boolean isDead();
	
	
	public static abstract class Representation
	{
		protected IVisualArea visualArea;
		
		public void draw(MySpriteBatch sb, Camera c)
		{
			
		}
		
		public void drawFront(MySpriteBatch sb, Camera c)
		{
			
		}
		
		public void update(float dTime)
		{
			
		}
		
		public void recreate()
		{
			
		}
		
		public IVisualArea getVisualArea()
		{
			return visualArea;
		}
		
		protected float getPP(float s, float d)
		{
			// Converts world units to pixels at 8 per unit and adds a pixel offset d; s = 2.5 and
			// d = 0 give 20, and getPPR rounds the same value to the nearest integer.
			return 8f * s + d;
		}
		
		protected float getPPR(float s, float d)
		{
			return Math.round(8f * s + d);
		}
	}

	public interface IDestroyCallback<E extends Entity<? extends EntityData>>
	{
		public void onDestroy(E e);
	}
	
	public static abstract class EntityData
	{
		@Element
		public final Vector2 position = new Vector2();
		@Attribute
		public final long sid;
	
		public EntityData(Vector2 position, long sid)
		{
			// Copies the components of the given vector instead of keeping it, so later changes to
			// the argument do not move the entity.
			this.position.set(position);
			// A sid of 0 means none was assigned, so a new id is generated; any other value, such
			// as one read from XML, is kept.
			if (sid == 0)
				this.sid = MathUtils.createID();
			else
				this.sid = sid;
		}
		
		/**
		 * Empty hooks that subclasses can override to resolve references to other entities through
		 * the data-to-entity map.
		 */
		public void fullLink(HashMap<EntityData, Entity<?>> linkData)
		{
			
		}
		
		public void incrementalLink(HashMap<EntityData, Entity<?>> linkData)
		{
			
		}
		
		public int getPersistencePriority()
		{
			return 0;
		}
	}
}
