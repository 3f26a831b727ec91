/*
 * Builds Box2D bodies and fixtures and steers bodies toward a point. Bodies come from the
 * Simulator in SL, so it must be registered and SL hardened before any createBody call. Each
 * fixture builder takes one path: make a shape, fill a FixtureDef, turn the FC category and mask
 * list into filter bits through getCategory and getMask, create the fixture, dispose the shape and
 * attach the user data. The two move helpers are called repeatedly and report when the target is
 * reached.
 */
package utils;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import physics.Simulator;

import servicelocator.SL;

public class Box2DUtils
{
	/**
	 * Defaults to normal gravity (scale 1) and fixed rotation, with sleeping allowed.
	 */
	public static Body createBody(Vector2 position, BodyDef.BodyType type) {
		return createBody(position, type, 1.0f, true);
	}
	
	public static Body createBody(Vector2 position, BodyDef.BodyType type, float gravityScale, boolean fixedRotation) {
		Body body = null;
		
		BodyDef bodyDef = new BodyDef();
		
		bodyDef.type = type;
		bodyDef.position.set(position);
		bodyDef.gravityScale = gravityScale;
		bodyDef.allowSleep = true;
		
		// SL.get asserts that SL is hardened, so with assertions enabled this fails if called
		// during the registration phase.
		body = SL.get(Simulator.class).createBody(bodyDef);
		body.setFixedRotation(fixedRotation);
		return body;
	}
	
	/**
	 * Same as the four-argument version, but lets the caller stop the body from sleeping.
	 */
	public static Body createBody(Vector2 position, BodyDef.BodyType type, float gravityScale, boolean fixedRotation, boolean allowSleep) {
		Body body = null;
		
		BodyDef bodyDef = new BodyDef();
		
		bodyDef.type = type;
		bodyDef.position.set(position);
		bodyDef.gravityScale = gravityScale;
		bodyDef.allowSleep = allowSleep;
		
		body = SL.get(Simulator.class).createBody(bodyDef);
		body.setFixedRotation(fixedRotation);
		return body;
	}
	
	
	/**
	 * We use this to convert the FC category to the correct bit of a bitfield
	 * 
	 * @param category
	 * @return
	 */
	public static short getCategory(FC category) {
		// Each FC ordinal becomes one bit: ordinal 0 gives 1 and ordinal 3 gives 8. Only ordinals
		// 0 to 15 fit in the short, and 15 sets the sign bit.
		return (short)(1 << category.ordinal());
	}

	/**
	 * 
	 * @param body
	 * @param sx the size (horizontal, in meters), including the feet part
	 * @param sy the size (vertical, in meters)
	 * @return
	 */
	public static Fixture createWalkerFixture(Body body, float sx, float sy, float density, float friction, 
			FC category, FC[] mask, boolean isSensor, Object userData) {
		// Half-extents, since the vertices are centred on the body origin.
		final float sxInternal = sx/2f;
		final float syInternal = sy/2f;
		final float yFeet = 0.05f; // the vertical offset of the feet shape
		
		// A five-vertex outline with a flat top and a V-shaped bottom whose tip at (0, -sy/2) acts
		// as the feet. Example sx 1, sy 2: (-0.5,-0.45), (0,-1), (0.5,-0.45), (0.5,1), (-0.5,1).
		return Box2DUtils.createPolygonFixture(body,
				new Vector2[] {
				new Vector2(-sxInternal, -syInternal + sxInternal + yFeet),
				new Vector2(0, -syInternal),
				new Vector2(sxInternal, -syInternal + sxInternal + yFeet),
				new Vector2(sxInternal, syInternal),
				new Vector2(-sxInternal, syInternal) },
				density, friction, category, mask, isSensor, userData);
	}
	
	/**
	 * 
	 * @param mask
	 * @return A bitfield of masks, correspondly to the FC[]
	 * containing the concerned categories
	 */
	public static short getMask(FC... mask) {
		// ORs the category bits together: FCs with ordinals 0 and 2 give 1 | 4 = 5, and an empty
		// list gives 0, which collides with nothing.
		int res = 0; // will work as a bit field
		for (FC masked : mask) {
			res = res | getCategory(masked);
		}
		
		return (short)res;
	}
	
	public static Fixture createPolygonFixture(Body body, Vector2[] vertices, float density, float friction, 
			FC category, FC[] mask, boolean isSensor, Object userData) 
	{
		if(vertices.length <= 2)
			System.out.println(vertices);
		// Polygon
		PolygonShape pShape = new PolygonShape();
		pShape.set(vertices);
		FixtureDef fDef = new FixtureDef();
		fDef.shape = pShape;
		fDef.density= density;
		fDef.friction = friction;
		
		fDef.filter.categoryBits = getCategory(category);
		fDef.filter.maskBits = getMask(mask);

		fDef.isSensor = isSensor;
		
		Fixture fixture = body.createFixture(fDef);
		// The fixture keeps its own copy of the shape, so the native shape can be freed right
		// after createFixture.
		pShape.dispose();
		
		fixture.setUserData(userData);
		
		return fixture;
	}
	
	public static Fixture createPolygonFixture(Body body, Vector2 size, Vector2 position, float density, float friction, FC category, 
			FC[] mask, boolean isSensor, Object userData)
	{
		// Polygon
		PolygonShape pShape = new PolygonShape();
		// setAsBox takes half sizes, hence the division; the box is centred at position in body
		// coordinates and not rotated.
		pShape.setAsBox(size.x/2, size.y/2, position, 0);
		FixtureDef fDef = new FixtureDef();
		fDef.shape = pShape;
		fDef.density= density;
		fDef.friction = friction;
		
		fDef.filter.categoryBits = getCategory(category);
		fDef.filter.maskBits = getMask(mask);

		fDef.isSensor = isSensor;
		
		Fixture fixture = body.createFixture(fDef);
		pShape.dispose();
		
		fixture.setUserData(userData);
		
		return fixture;
	}
	
	public static Fixture createChainFixture(Body body, Vector2[] points, float density, float friction, FC category, 
			FC[] mask, boolean isSensor, Object userData) 
	{
		ChainShape chainShape = new ChainShape();
		// createChain makes an open run of edges, so the points need not close into a polygon.
		chainShape.createChain(points);
		FixtureDef fDef = new FixtureDef();
		fDef.shape = chainShape;
		fDef.density= density;
		fDef.friction = friction;
		
		fDef.filter.categoryBits = getCategory(category);
		fDef.filter.maskBits = getMask(mask);
		
		fDef.isSensor = isSensor;
		
		Fixture fixture = body.createFixture(fDef);
		fixture.setUserData(userData);
		chainShape.dispose();
		
		return fixture;
	}
	
	public static Fixture createCircleFixture(Body body, float radius, float density, float friction, FC category, FC[] mask, boolean isSensor, Object userData) 
	{
		CircleShape cShape = new CircleShape();
		cShape.setRadius(radius);
		FixtureDef fDef = new FixtureDef();
		fDef.shape = cShape;
		fDef.density= density;
		fDef.friction = friction;
	
		fDef.filter.categoryBits = getCategory(category);
		fDef.filter.maskBits = getMask(mask);
		
		fDef.isSensor = isSensor;
		
		Fixture fixture = body.createFixture(fDef);
		cShape.dispose();
		
		fixture.setUserData(userData);
				
		return fixture;
	}
	
	public static Fixture createCircleFixture(Body body, float radius, Vector2 position, float density, float friction, FC category, FC[] mask, boolean isSensor, Object userData) 
	{
		CircleShape cShape = new CircleShape();
		cShape.setRadius(radius);
		// position offsets the circle's centre from the body origin.
		cShape.setPosition(position);
		FixtureDef fDef = new FixtureDef();
		fDef.shape = cShape;
		fDef.density= density;
		fDef.friction = friction;
	
		fDef.filter.categoryBits = getCategory(category);
		fDef.filter.maskBits = getMask(mask);
		
		fDef.isSensor = isSensor;
		
		Fixture fixture = body.createFixture(fDef);
		cShape.dispose();
		
		fixture.setUserData(userData);
				
		return fixture;
	}
	
	
	/**
	 * Same as the Vector2-size overload, with the full width and height given as separate floats.
	 */
	public static Fixture createPolygonFixture(Body body, float sx, float sy, Vector2 position, float density, float friction, 
			FC category, FC[] mask, boolean isSensor, Object userData)
	{
		// Polygon
		PolygonShape pShape = new PolygonShape();
		pShape.setAsBox(sx/2, sy/2, position, 0);
		FixtureDef fDef = new FixtureDef();
		fDef.shape = pShape;
		fDef.density= density;
		fDef.friction = friction;
		
		fDef.filter.categoryBits = getCategory(category);
		fDef.filter.maskBits = getMask(mask);

		fDef.isSensor = isSensor;
		
		Fixture fixture = body.createFixture(fDef);
		pShape.dispose();
		
		fixture.setUserData(userData);
		
		return fixture;
	}
		
	public static boolean moveByVelocity(Body body, Vector2 targetPos, float velocity)
	{
		return moveByVelocity(body,targetPos.x, targetPos.y, velocity);
	}
	
	/**
	 * Sets the velocity directly on each call rather than applying a force. Returns true once the
	 * body is within velocity * 0.02 of the target, so the arrival radius grows with speed.
	 */
	public static boolean moveByVelocity(Body body, float targetX, float targetY, float velocity)
	{
		boolean moveCompleted = false;
		
		// check if we have arrived
		Vector2 currentPos = body.getPosition();
		float dis2 = currentPos.dst2(targetX,targetY);
		
		float angle = (float)Math.atan2(targetY-currentPos.y, targetX-currentPos.x);
		
		final float EPS = 0.02f;
		// Example: velocity 5 gives a radius of 0.1; a body 0.08 away gets speed 0.08 toward the
		// target, and the call returns true.
		if(dis2 <= velocity*velocity * EPS*EPS)		// already very close to target, stop (prevents oscillations between two points)
		{
			float dist = (float)Math.sqrt(dis2);
			// Speed equals the remaining distance, so the body slows down near the target instead
			// of overshooting it.
			body.setLinearVelocity((float)Math.cos(angle)*dist,(float)Math.sin(angle)*dist);
			
			moveCompleted = true;
		}
		else
		{
			// move towards the target
			body.setLinearVelocity((float)Math.cos(angle)*velocity,(float)Math.sin(angle)*velocity);
		}
		
		return moveCompleted;
	}
	
	public static boolean moveByForce(Body body, Vector2 targetPos, float force, float dTime, float eps2)
	{
		return moveByForce( body, targetPos.x, targetPos.y, force,  dTime, eps2);
	}
	
	/**
	 * Pushes the body toward the target with a constant force and wakes it. Returns true only when
	 * the squared distance is at most eps2, and then no force is applied; a stop radius of 0.1
	 * means passing 0.01.
	 */
	public static boolean moveByForce(Body body, float targetX, float targetY, float force, float dTime, float eps2)
	{
		boolean moveCompleted = true;
		
		// check if we have arrived
		Vector2 currentPos = body.getPosition();
		float dis2 = currentPos.dst2(targetX,targetY);
		
		float angle = (float)Math.atan2(targetY-currentPos.y, targetX-currentPos.x);
		// close enough: no force is applied
		if(dis2 <= eps2)
		{
		}
		else
		{
			// move towards the target
			body.applyForceToCenter((float)Math.cos(angle)*force, (float)Math.sin(angle)*force, true);
			moveCompleted = false;
		}
		
		return moveCompleted;
	}
}
