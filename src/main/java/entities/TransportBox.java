/*
 * Pushable crate that the hero's boomerang can knock around and wisps can grab at any of four
 * corners. The constructor builds one dynamic body with several fixtures and registers four
 * contact handlers, one per corner connector, each with a token that points back to this box.
 * update must tick those handlers, and draw reads their highlight state to fade in a glow. While
 * the box is grabbed, the main fixture's density drops so the box is light to carry, and it is
 * restored on release.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Boomerang;
import entities.hero.IBoomerangTarget;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.DynamicVisualArea;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;

public class TransportBox extends Entity<TransportBox.TransportBoxData> implements Wisp.IGrabbable {
	public static class TransportBoxData extends EntityData {
		public TransportBoxData(@Element(name="position") Vector2 position,
					@Attribute(name="sid") long sid,
					@Attribute(name="style") Style style) {
			super(position, sid);
			this.style = style;
		}

		public static enum Style {
			Plain,
			Wooden,
			Steel,
		}

		@Attribute
		private Style style;
	}

	private class TransportBoxRep extends Representation {
		private final TextureRegion
			glow = TextureLoader.loadPacked("entities", "transportBoxGlow"),
			trPlain = TextureLoader.loadPacked("entities", "transportBox"),
			trWooden = TextureLoader.loadPacked("entities", "transportBoxWood"),
			trSteel = TextureLoader.loadPacked("entities", "transportBoxSteel");


		public TransportBoxRep() {
			visualArea = new DynamicVisualArea(new DynamicVisualArea.IPositionCallback() {
				@Override
				public float getX() {
					return d.position.x;
				}
				@Override
				public float getY() {
					return d.position.y;
				}
			}, 1.2f, 1.2f);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);

			float px = getPP(d.position.x, 0);
			float py = getPP(d.position.y, -0.3f);

			if (atch[0].isHighlighted() ||
					atch[1].isHighlighted() ||
					atch[2].isHighlighted() ||
					atch[3].isHighlighted()) {
				// Glow alpha is the largest highlight percentage of the four handlers, e.g. 0.2,
				// 0.7, 0 and 0 give 0.7; the batch colour is set back to white afterwards so later
				// draws are not tinted.
				sb.setColor(1, 1, 1,
						Math.max(atch[0].getHighlightPercentage(),
								Math.max(atch[1].getHighlightPercentage(),
										Math.max(atch[2].getHighlightPercentage(),
												atch[3].getHighlightPercentage()))));

				DrawUtils.draw(sb, glow, px, py, body.getAngle());
				sb.setColor(Color.WHITE);
			}

			switch (d.style) {
			case Plain:
				DrawUtils.draw(sb, trPlain, px, py, body.getAngle());
				break;
			case Wooden:
				DrawUtils.draw(sb, trWooden, px, py, body.getAngle());
				break;
			case Steel:
				DrawUtils.draw(sb, trSteel, px, py, body.getAngle());
				break;
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
	}

	public TransportBox(final TransportBoxData d) {
		super(d, null);
		setRepresentation(new TransportBoxRep());
		// Steel boxes skip this fixture, so boomerangs cannot push them; other styles get a 0.4
		// sensor that, when hit, applies the boomerang's velocity as an impulse at the boomerang's
		// position.
		if (d.style != TransportBoxData.Style.Steel)
			Box2DUtils.createCircleFixture(body, 0.4f, new Vector2(0, 0), 1, 1, FC.Enemy, new FC[] { FC.Boomerang, FC.Hero }, true, new IBoomerangTarget() {
				@Override
				public Vector2 getPosition() {
					return d.position;
				}

				@Override
				public void hit(Boomerang b) {
					Vector2 vel = b.getVelocity();
					body.applyLinearImpulse(vel, b.getPosition(), true);
				}

				@Override
				public boolean isAimableAt(Vector2 fromPosition) {
					return true;
				}
			});
		main = Box2DUtils.createPolygonFixture(
				body,
				0.9f, 0.9f, new Vector2(),
				3,
				0.8f,
				FC.Neutral, new FC[] { FC.Solid, FC.Neutral, FC.Boomerang }, false, this);
		Box2DUtils.createCircleFixture(
				body,
				0.5f, 0.0001f, 0,
				FC.Enemy,
				new FC[] { FC.Hero },
				false,
				null);

		body.setAngularDamping(1.6f);
		body.setLinearDamping(1);

		for (int i = 0; i < 4; i++) {
			// Corner offsets follow from i: 0 gives (-0.4,-0.4), 1 gives (-0.4,0.4), 2 gives
			// (0.4,-0.4) and 3 gives (0.4,0.4); they are final so each token captures and reports
			// its own corner.
			final float ox = i / 2 >= 1 ? 0.4f : -0.4f;
			final float oy = i%2 == 1 ? 0.4f : -0.4f;

			Fixture connector = Box2DUtils.createCircleFixture(
					body,
					0.5f, new Vector2(ox, oy), 0, 0,
					FC.WispGrab,
					new FC[] { FC.Wisp },
					true,
					this);

			Wisp.IGrabToken grabToken = new Wisp.IGrabToken() {
				@Override
				public Body getBody() {
					return body;
				}

				@Override
				public float getOffsetX() {
					return ox;
				}

				@Override
				public float getOffsetY() {
					return oy;
				}

				@Override
				public Wisp.IGrabbable getGrabbable() {
					return TransportBox.this;
				}

				@Override
				public boolean canBeActedOn(IActor actor) {
					return true;
				}

				@Override
				public boolean forceRelease() {
					return false;
				}
			};

			// The handler is stored at the same index as its corner, which keeps atch and the
			// offsets aligned.
			atch[i] = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(
					connector,
					IActor.class,
					grabToken));
		}
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		// Every corner handler has to advance each frame, because their highlight values drive the
		// glow in draw.
		for (int i = 0; i < 4; i++)
			atch[i].update(dTime);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 2, false);
	}

	@Override
	public boolean isDead() {
		return false;
	}
	
	private final SimpleActionTokenContactHandler[] atch = new SimpleActionTokenContactHandler[4]; 

	/**
	 * Must equal the density literal 3 passed for main in the constructor, since stopBeingGrabbed
	 * uses it to restore the original mass.
	 */
	private static final float MAIN_DENSITY = 3;
	
	private final Fixture main;

	@Override
	public void startBeingGrabbed() {
		// Box2D does not recompute body mass when a fixture's density changes, so resetMassData is
		// required after each change.
		main.setDensity(0.1f);
		body.resetMassData();
	}

	@Override
	public void stopBeingGrabbed() {
		main.setDensity(MAIN_DENSITY);
		body.resetMassData();
	}
}
