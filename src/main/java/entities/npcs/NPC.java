/*
 * Base class for stationary talkable characters built on the rail-capable walker. It zeroes
 * horizontal movement, keeps vertical velocity, and never leaves a rail once on one. The
 * constructor adds a solid walker fixture and two hero-only sensors to the body. A radius-1
 * sensor's handler, atch, carries an action token and the highlight state subclasses use for glow.
 * A radius-5 sensor's hero contacts turn the NPC toward the hero in update. initiateDialog hands
 * the data's script name to ScriptManager, and control inputs are accepted and ignored.
 */
package entities.npcs;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import control.IControllable;

import entities.IActor;
import entities.ISpeaker;
import entities.advancedWalker.AdvancedWalker;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import rail.RailCart;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;

public abstract class NPC<Data extends NPC.NPCData> extends AdvancedWalker<Data>
implements IControllable, ISpeaker, IScriptable {

	/**
	 * Package-visible; the big sensor handler's removeMe returns it, so once true that handler
	 * asks to be removed.
	 */
	boolean isDead = false;
	private int zOrder = 0;
	private final boolean isFacingHero;
	/**
	 * Package-visible so subclass representations can read highlight state for their glow.
	 */
	final SimpleActionTokenContactHandler atch;
	private final FixtureFixtureContactHandler<Hero> bigSensorCH;

	public NPC(Data data, Vector2 size, float cartOffset, float offsetY) {
		// Facing the hero is on by default.
		this(data, size, cartOffset, offsetY, true);
	}

	public NPC(Data data, Vector2 size, float cartOffset, float offsetY,
			boolean isFacingHero) {
		// No rail is given, the cart offset becomes a vertical-only vector, and reaching a rail
		// end drops the cart off.
		super(data, null, new Vector2(0, cartOffset),
				RailCart.EndBehaviour.DropOff, offsetY);
		this.isFacingHero = isFacingHero;
		// The body comes from createBody, run by the superclass constructor, so it exists by this
		// point.
		Box2DUtils.createWalkerFixture(body, size.x, size.y, 1, 0,
				FC.Neutral,
				new FC[] { FC.Solid }, false, this);
		Fixture sensor = Box2DUtils.createCircleFixture(body, 1, 1, 0,
				FC.Neutral,
				new FC[] { FC.Hero }, true, this);
		// The token names this NPC as its source and lets any actor act on it.
		IActor.IActionToken actionToken = new NPCActionToken(this);
		this.atch = SL
				.get(Simulator.class)
				.getContactListener()
				.addHandler(
						new SimpleActionTokenContactHandler(sensor,
								IActor.class, actionToken));
		Fixture bigSensor = Box2DUtils.createCircleFixture(body, 5, 1, 0,
				FC.Neutral,
				new FC[] { FC.Hero }, true, this);
		bigSensorCH = SL
				.get(Simulator.class)
				.getContactListener()
				.addHandler(
						new FixtureFixtureContactHandler<Hero>(bigSensor,
								Hero.class) {

							@Override
							public boolean removeMe() {
								return NPC.this.isDead;
							}
						});
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		// The action handler is advanced after the walker update with the same time step.
		this.atch.update(dTime);
		// Only the first hero hit counts. For example, a hero at x 12 and an NPC at x 10 give
		// facingRight true, while equal x gives false.
		if (bigSensorCH.isHitting() && isFacingHero)
			d.facingRight = bigSensorCH.getFirstHit().getPosition().x > d.position.x;
	}

	@Override
	public boolean isDead() {
		return isDead;
	}

	public void initiateDialog() {
		// A null or empty script means no dialog; the null check comes first so isEmpty is never
		// called on null.
		if (((NPCData) d).script == null)
			return;
		if (((NPCData) d).script.isEmpty())
			return;
		SL.get(ScriptManager.class).setScript(((NPCData) d).script);
	}

	@Override
	public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
		return super.actOn(so);
	}

	@Override
	protected float moveXInAir(float dTime, float oldVx) {
		// Horizontal velocity is zero in the air as well as on rail, so the NPC never moves
		// sideways on its own.
		return moveXOnRail();
	}

	@Override
	protected float moveXOnRail() {
		return 0;
	}

	@Override
	protected float moveY(float dTime, float oldVy) {
		// Vertical velocity is returned unchanged.
		return oldVy;
	}

	@Override
	protected boolean shouldLeaveRail() {
		return false;
	}

	@Override
	protected boolean canEnterRail() {
		return true;
	}

	@Override
	public void left(boolean on) {
	}

	@Override
	public void right(boolean on) {
	}

	@Override
	public void actionA(boolean on) {
	}

	@Override
	public void actionB(boolean on) {
	}

	@Override
	public void onControlStart() {
	}

	@Override
	public void onControlEnd() {
	}

	@Override
	public Vector2 getSpeechbubbleTip() {
		// The speech bubble tip sits 1.3 units above the position.
		return new Vector2(d.position.x, d.position.y + 1.3f);
	}

	@Override
	public boolean isFacingRight() {
		return d.facingRight;
	}

	public float getTalkPositionX() {
		final float x = d.position.x;
		// For example, at x 10 the talk spot is 12 when facing right and 8 when facing left.
		return d.facingRight ? x + 2 : x - 2;
	}

	public boolean getTalkFacingRight() {
		// The talker faces opposite to the NPC, which from the talk spot points back toward it.
		return !d.facingRight;
	}

	@Override
	public int getZ() {
		// zOrder is never changed here, so this stays 0.
		return zOrder;
	}

	public static class NPCData extends AdvancedWalker.AdvancedWalkerData {

		/**
		 * Not final, because update rewrites it to face the hero.
		 */
		@Attribute
		boolean facingRight;
		/**
		 * Optional in XML and may be null, which initiateDialog treats as no dialog.
		 */
		@Attribute(required = false)
		private final String script;

		public NPCData(@Element(name = "position") Vector2 position,
				@Attribute(name = "facingRight") boolean facingRight,
				@Attribute(name = "script", required = false) String script,
				@Attribute(name = "sid") long sid) {
			super(position, sid);
			this.facingRight = facingRight;
			this.script = script;
		}

	}

	public class NPCActionToken implements IActor.IActionToken {

		public final NPC<Data> source;

		public NPCActionToken(NPC<Data> source) {
			this.source = source;
		}

		@Override
		public boolean canBeActedOn(IActor actor) {
			return true;
		}
	}

}
