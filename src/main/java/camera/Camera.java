/*
 * Drives a libGDX orthographic camera that follows a center of attention in world units (8 pixels
 * each) and converts between screen and world coordinates. Each update picks a target from a
 * scripted position or the followed object, bends it by attractors, pushers and a velocity lead
 * depending on the camera style, eases the camera toward it, applies the shared modifier list,
 * clamps it to the region and rebuilds the matrices. Zoom eases toward a rounded factor derived
 * from the base zoom set in resize and from scripted or per-object multipliers. Script objects set
 * or clear the scripted position and zoom, and add or clear shake and hit modifiers.
 */
package camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import music.MusicChoice;

import persistence.sectors.CameraContainer;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.CameraCalmSO;
import script.objects.CameraFreezeSO;
import script.objects.CameraHitSO;
import script.objects.CameraPositionSO;
import script.objects.CameraShakeSO;
import script.objects.CameraZoomSO;

import utils.DrawUtils;
import utils.MathUtils;
import utils.ShapeDrawer;

public class Camera
		implements
			IScriptable
{

	/**
	 * Rounding applied to mouse or screen positions converted to world units: none, whole units or
	 * half units.
	 */
	public enum ConstraintSettings
	{
		None,
		ToGrid,
		ToHalfGrid
	}

	/**
	 * Adds a setter so the camera can point its own fallback target at plain coordinates.
	 */
	private interface IDefaultCenterOfAttention
			extends
				ICenterOfAttention
	{
		void setCenterPosition( float x,
								float y );
	}

	/**
	 * Script-set target in world units; the vector is copied, and instant makes the camera jump
	 * there at the end of each update instead of easing.
	 */
	private class ScriptedPosition
	{
		private final Vector2 position = new Vector2( );
		private final boolean instant;

		public ScriptedPosition(Vector2 position, boolean instant) {
			this.position.set(position);
			this.instant = instant;
		}
	}

	/**
	 * Script-set zoom that takes precedence over the followed object's settings; when zoom is set
	 * the factor jumps instead of easing.
	 */
	private class ScriptedZoom
	{
		private final float offset;
		private final float multiplicator;
		private final boolean zoom;
		private final float speed;

		public ScriptedZoom(float offset, float multiplicator, boolean zoom, float speed) {
			this.offset = offset;
			this.multiplicator = multiplicator;
			this.zoom = zoom;
			this.speed = speed;
		}
	}

	/**
	 * Static, so every Camera instance shares and advances the same modifiers.
	 */
	private final static List<ICameraModifier> modifiers = new ArrayList<ICameraModifier>( );

	/**
	 * Region corners in world units; clamp expects topLeft to hold the smaller x and the larger y.
	 */
	private final Vector2 bottomRight = new Vector2( );

	private OrthographicCamera camera = new OrthographicCamera(
			Gdx.graphics.getWidth( ),
			Gdx.graphics.getHeight( ) );

	/**
	 * Screen-sized camera whose projection getDefaultProjectionMatrix returns; it is only reset in
	 * resize and is never zoomed or moved.
	 */
	private OrthographicCamera defaultCamera = new OrthographicCamera(
			Gdx.graphics.getWidth( ),
			Gdx.graphics.getHeight( ) );
	/**
	 * Combined matrix scaled by 8 so it maps world units directly; rebuilt at the end of each
	 * update that has a target.
	 */
	private final Matrix4 physicsCombinedMatrix = new Matrix4( );
	private final Vector2 topLeft = new Vector2( );
	/**
	 * Current magnification; camera.zoom is set to its inverse, so a factor of 4 shows each pixel
	 * as 4 screen pixels.
	 */
	private float zoomfactor = 1;
	/**
	 * Integer magnification chosen from the window width in resize.
	 */
	private int baseZoomfactor = 1;
	/**
	 * Visible area in world units, e.g. a 1280-wide window at zoom 4 gives 1280 / 8 / 4 = 40
	 * units.
	 */
	private final Vector2 sizeSI = new Vector2( );

	/**
	 * Followed object; update sets it to null once it reports dead, after which the camera stops
	 * moving.
	 */
	private ICenterOfAttention coa = null;

	/**
	 * Accumulated velocity for the Platformer style, clamped to ±3 in x and ±1 in y; reset
	 * whenever another style is active.
	 */
	private final Vector2 platformVel = new Vector2( );

	/**
	 * Velocity lead for the VelocityBased style, kept across frames.
	 */
	private final Vector2 vbVel = new Vector2( );

	private ScriptedPosition scriptedPosition = null;

	private ScriptedZoom scriptedZoom = null;

	/**
	 * Every attractor the update loops use, including the permanent ones.
	 */
	private Set<IAttractor> attractors = new HashSet<IAttractor>( );

	/**
	 * Attractors from load or registerPermanentAttractor; the only ones removeAttractorAt_ can
	 * remove.
	 */
	private Set<Attractor> permanentAttractors = new HashSet<>( );

	private Set<Pusher> pushers = new HashSet<>( );

	/**
	 * Fallback target used by the coordinate overloads of setCenter: Simple style, zero velocity,
	 * neutral zoom and never dead.
	 */
	private final IDefaultCenterOfAttention defaultCOA = new IDefaultCenterOfAttention( ) {
		private final Vector2 v = new Vector2( );
		private final Vector2 center = new Vector2( );

		@Override
		public Vector2 getCenterPosition( ) {
			return center;
		}

		@Override
		public void setCenterPosition(	float x,
										float y ) {
			center.set(x, y);
		}

		@Override
		public Vector2 getVelocity( ) {
			return v;
		}

		@Override
		public CameraStyle getCameraStyle( ) {
			return CameraStyle.Simple;
		}

		@Override
		public float getZoomOffset( ) {
			return 0;
		}

		@Override
		public float getZoomMultiplicator( ) {
			return 1;
		}

		@Override
		public boolean isDead( ) {
			return false;
		}

		@Override
		public MusicChoice getMusicChoice( ) {
			return null;
		}

		@Override
		public float getZoomSpeed( ) {
			return 1f;
		}
	};

	/**
	 * Draws each attractor's far and near radii as gray circles, scaling world units to pixels by
	 * 8.
	 */
	public void drawAttractors(SpriteBatch sb) {
		ShapeDrawer.begin(
				getCombinedMatrix( ),
				sb,
				ShapeRenderer.ShapeType.Line,
				Color.GRAY);
		for (IAttractor a : attractors) {
			ShapeDrawer.circle(
					a.getPosition( ).x * 8,
					a.getPosition( ).y * 8,
					a.getFar( ) * 8);
			ShapeDrawer.circle(
					a.getPosition( ).x * 8,
					a.getPosition( ).y * 8,
					a.getNear( ) * 8);
		}
		ShapeDrawer.end(sb);
	}

	/**
	 * Draws two pill outlines per pusher, one at its near and one at its far distance.
	 */
	public void drawPushers(SpriteBatch sb) {
		ShapeDrawer.begin(
				getCombinedMatrix( ),
				sb,
				ShapeRenderer.ShapeType.Line,
				Color.GRAY);
		for (Pusher p : pushers) {
			DrawUtils.drawPillForm(p.start, p.end, p.near);
			DrawUtils.drawPillForm(p.start, p.end, p.far);
		}
		ShapeDrawer.end(sb);
	}

	// keeps the visible area inside the region set by setRegion (world units are 8 pixels)
	private void clamp()
	{
		// Half the visible width and height in pixels at the current zoom; the extra 1 below keeps
		// the view one pixel inside each edge.
		float dx = Gdx.graphics.getWidth( ) / 2 / zoomfactor;
		float dy = Gdx.graphics.getHeight( ) / 2 / zoomfactor;
		this.camera.position.x = Math.min(this.bottomRight.x * 8 - dx - 1, Math.max(this.camera.position.x, this.topLeft.x * 8 + dx + 1));
		this.camera.position.y = Math.min(this.topLeft.y * 8 - dy - 1, Math.max(this.camera.position.y, this.bottomRight.y * 8 + dy + 1));
	}

	public Matrix4 getCombinedMatrix( ) {
		return this.camera.combined;
	}

	public Matrix4 getDefaultProjectionMatrix( ) {
		return this.defaultCamera.projection;
	}

	public Matrix4 getPhysicsCombinedMatrix( ) {
		return this.physicsCombinedMatrix;
	}

	public Vector3 getPosition( ) {
		return this.camera.position;
	}

	public float getZoomfactor( ) {
		return this.zoomfactor;
	}

	public int getBaseZoomfactor( ) {
		return this.baseZoomfactor;
	}

	/**
	 * Moves the fallback target by dx, dy from the followed object's center, or from the origin
	 * when there is none, and snaps there instantly.
	 */
	public void move_( float dx,
			float dy ) {
		float x = 0, y = 0;
		if (this.coa != null) {
			x = this.coa.getCenterPosition( ).x;
			y = this.coa.getCenterPosition( ).y;
		}
		x += dx;
		y += dy;
		this.setCenter(x, y, true);
	}

	public void resize(	int width,
						int height ) {
		// E.g. a 1280-pixel-wide window gives floor(4 + 1.4) = 5, a 640-wide one floor(2 + 1.4) =
		// 3.
		this.baseZoomfactor = (int) Math.floor(Gdx.graphics.getWidth( ) / 320f + 1.4f);
		// setToOrtho recenters the camera, so the old position is saved and restored.
		float oldX = this.getPosition( ).x;
		float oldY = this.getPosition( ).y;
		this.camera.setToOrtho(
				false,
				Gdx.graphics.getWidth( ),
				Gdx.graphics.getHeight( ));
		// Resets zoom to the base value, dropping any eased zoom; later updates ease it back to
		// the desired factor.
		this.zoomfactor = this.baseZoomfactor;
		this.camera.zoom = 1f / this.baseZoomfactor;
		this.camera.position.x = oldX;
		this.camera.position.y = oldY;
		this.clamp( );
		this.camera.update( );
		this.defaultCamera.setToOrtho(
				false,
				Gdx.graphics.getWidth( ),
				Gdx.graphics.getHeight( ));
		this.defaultCamera.update( );
		this.sizeSI.set(
				Gdx.graphics.getWidth( ) / 8f / this.zoomfactor,
				Gdx.graphics.getHeight( ) / 8f / this.zoomfactor);
	}

	/**
	 * Adds to both sets so the attractor is used in updates and can be removed by
	 * removeAttractorAt_.
	 */
	public void registerPermanentAttractor(Attractor a) {
		attractors.add(a);
		permanentAttractors.add(a);
	}

	public void registerAttractor(IAttractor a) {
		attractors.add(a);
	}

	public void registerPusher(Pusher p) {
		pushers.add(p);
	}

	/**
	 * Instantly copies the target position, scaled by 8, and the zoom; the zoom here is not
	 * rounded, so the next update eases it to the rounded value.
	 */
	public void setCenter(	ICenterOfAttention coa,
							boolean instantly ) {
		this.coa = coa;
		if (instantly) {
			this.camera.position.x = coa.getCenterPosition( ).x * 8;
			this.camera.position.y = coa.getCenterPosition( ).y * 8;
			zoomfactor = baseZoomfactor * coa.getZoomMultiplicator() + coa.getZoomOffset();
			camera.zoom = 1 / zoomfactor;
			camera.update();
		}
	}

	public void setCenter(	float x,
							float y,
							boolean instantly ) {
		defaultCOA.setCenterPosition(
				x,
				y);
		this.setCenter(
				defaultCOA,
				instantly);
	}

	/**
	 * Only copies the corners; the camera is clamped on the next resize or on an update with clamp
	 * set.
	 */
	public void setRegion(	Vector2 topLeft,
							Vector2 bottomRight ) {
		this.topLeft.set(topLeft);
		this.bottomRight.set(bottomRight);
	}

	public Vector2 getSizeSI( ) {
		return this.sizeSI;
	}

	public Collection<Attractor> getPermanentAttractors() {
		return permanentAttractors;
	}

	/**
	 * Runs once per frame; realDTime drives the velocity lead, while ingameDTime drives zoom
	 * easing, platform velocity and modifiers.
	 */
	public void update( float realDTime,
			float ingameDTime,
			boolean clamp ) {
		if (this.coa != null && this.coa.isDead( )) {
			this.coa = null;
		}

		float zoomMultiplicator = 1f;
		float zoomOffset = 0f;
		boolean instantZoomChange = false;
		float zoomSpeed = 1f;

		if (scriptedZoom != null) {
			zoomMultiplicator = scriptedZoom.multiplicator;
			zoomOffset = scriptedZoom.offset;
			instantZoomChange = scriptedZoom.zoom;
			zoomSpeed = scriptedZoom.speed;
		} else if (coa != null) {
			zoomMultiplicator = coa.getZoomMultiplicator();
			zoomSpeed = coa.getZoomSpeed();
			zoomOffset = coa.getZoomOffset();
		}

		// E.g. base 3, multiplier 1.5 and offset 0 give round(4.5) = 5.
		float desiredZoomfactor = Math.round(baseZoomfactor * zoomMultiplicator + zoomOffset);
		if (zoomfactor != desiredZoomfactor) {
			float diff = desiredZoomfactor - zoomfactor;
			if (Math.abs(diff) <= 0.05f || instantZoomChange) {
				zoomfactor = desiredZoomfactor;
			} else {
				// Steps at most 5 * zoomSpeed * ingameDTime per call, e.g. about 0.08 per frame at
				// speed 1 and 1/60 s, never past the target.
				zoomfactor += Math.signum(diff) * Math.min(Math.abs(diff), 5.0f * zoomSpeed * ingameDTime);
			}
		}

		// Recomputed each frame because the zoom may have changed.
		sizeSI.set(
				Gdx.graphics.getWidth( ) / 8f / zoomfactor,
				Gdx.graphics.getHeight( ) / 8f / zoomfactor);
		ICenterOfAttention.CameraStyle cs = ICenterOfAttention.CameraStyle.Simple;
		Vector2 coaPos;
		// A scripted position wins over the followed object and keeps the Simple style, so no
		// attractors, pushers or leads apply.
		if (scriptedPosition != null) {
			coaPos = scriptedPosition.position;
		} else {
			coaPos = coa == null ? null : coa.getCenterPosition();
			if (coa != null) {
				cs = coa.getCameraStyle();
			}
		}

		// With no target the rest is skipped: the camera, modifiers and matrices are left as they
		// were.
		if (coaPos != null) {
			float finalPosX = coaPos.x;
			float finalPosY = coaPos.y;

			if (cs == ICenterOfAttention.CameraStyle.Platformer) {
				platformVel.add(coa.getVelocity( ).x * ingameDTime, coa.getVelocity( ).y * ingameDTime);
				platformVel.x = Math.copySign(Math.min(3,
						Math.abs(platformVel.x)),
						platformVel.x);
				platformVel.y = Math.copySign(Math.min(1,
						Math.abs(platformVel.y)),
						platformVel.y);
				// Only the vertical part of the accumulated velocity shifts the target.
				finalPosY += platformVel.y;
				// attractors pull the target towards their center, fully inside "near"
				for (IAttractor a : attractors) {
					if (a.isActive()) {
						float dst = (float) Math.sqrt(Math.pow(finalPosX - a.getPosition( ).x, 2) + Math.pow(finalPosY - a.getPosition( ).y, 2));
						if (dst < a.getFar()) {
							if (dst < a.getNear()) {
								finalPosX = a.getPosition( ).x;
								finalPosY = a.getPosition( ).y;
							} else {
								// E.g. near 2, far 6 and distance 4 give ratio 0.5, placing the
								// target halfway to the attractor.
								float ratio = (dst - a.getNear()) / (a.getFar() - a.getNear());
								finalPosX = finalPosX * ratio + a.getPosition( ).x * (1 - ratio);
								finalPosY = finalPosY * ratio + a.getPosition( ).y * (1 - ratio);
							}
						}
					}
				}
				// Pushers shift the target along their direction angle in radians: full strength
				// within near, fading linearly to zero at far, so near 1, far 3 and distance 2
				// give half strength.
				for (Pusher p : pushers) {
					float dst = MathUtils.getDistanceToSegment(p.start, p.end, finalPosX, finalPosY);
					if (dst < p.far) {
						float ratio = 0;
						if (dst > p.near) {
							ratio = (dst - p.near) / (p.far - p.near);
						}
						finalPosX += (float) Math.cos(p.direction) * p.strength * (1 - ratio);
						finalPosY += (float) Math.sin(p.direction) * p.strength * (1 - ratio);
					}
				}
			} else {
				platformVel.set(0, 0);
			}
			if (cs == ICenterOfAttention.CameraStyle.VelocityBased) {
				Vector2 coaVel = coa.getVelocity();
				// Dividing by the zoom multiplier makes the lead build up more slowly when zoomed
				// in further.
				vbVel.add(coaVel.x * realDTime * 1.1f / coa.getZoomMultiplicator(), coaVel.y * realDTime * 1.1f / coa.getZoomMultiplicator());
				float len = vbVel.len();
				// The lead is capped at length 5 and then scaled by 0.55, so the shift is at most
				// 2.75 units and the stored lead shrinks each frame unless new velocity feeds it.
				if (len > 0) {
					vbVel.scl((1 / len));
					len = Math.min(5, len);
					vbVel.scl(len);
					vbVel.scl(0.55f);
					finalPosX += vbVel.x;
					finalPosY += vbVel.y;
					for (IAttractor a : attractors) {
						if (a.isActive()) {
							float dst = (float) Math.sqrt(Math.pow(finalPosX - a.getPosition( ).x, 2) + Math.pow(finalPosY - a.getPosition( ).y, 2));
							if (dst < a.getFar()) {
								if (dst < a.getNear()) {
									finalPosX = a.getPosition( ).x;
									finalPosY = a.getPosition( ).y;
								} else {
									float ratio = (dst - a.getNear()) / (a.getFar() - a.getNear());
									finalPosX = finalPosX * ratio + a.getPosition( ).x * (1 - ratio);
									finalPosY = finalPosY * ratio + a.getPosition( ).y * (1 - ratio);
								}
							}
						}
					}
				}
			}

			// Converts the target to pixels before comparing it with the camera position.
			finalPosX *= 8;
			finalPosY *= 8;

			// Platformer style leaves a 20-pixel dead zone on each axis; only the distance beyond
			// it is chased.
			float windowX = (cs == ICenterOfAttention.CameraStyle.Platformer ? 20 : 0);
			float windowY = (cs == ICenterOfAttention.CameraStyle.Platformer ? 20 : 0);

			float dx = Math.copySign(
					Math.max(0, Math.abs(finalPosX - camera.position.x) - windowX),
					finalPosX - camera.position.x);
			float dy = Math.copySign(
					Math.max(0, Math.abs(finalPosY - camera.position.y) - windowY),
					finalPosY - camera.position.y);
			// Platformer style moves 1/ratio of the remaining distance: speed up to 10 gives 1/10,
			// speed 50 gives 1/2, and speed 100 or more moves the full distance; other styles move
			// 1/20 per call.
			if (Math.abs(dx) > 0) {
				if (cs == ICenterOfAttention.CameraStyle.Platformer) {
					float len = Math.abs(coa.getVelocity( ).x);
					float ratio = 10f;
					if (len > 10) {
						ratio = 100f / len;
					}
					ratio = Math.max(1,
							ratio);
					dx = dx / ratio;
				} else {
					dx = dx / 20;
				}
				this.camera.position.x += dx;
			}

			if (Math.abs(dy) > 0) {
				if (cs == ICenterOfAttention.CameraStyle.Platformer) {
					float len = Math.abs(coa.getVelocity( ).y);
					float ratio = 10f;
					if (len > 10) {
						ratio = 100f / len;
					}
					ratio = Math.max(1, ratio);
					dy = dy / ratio;
				} else {
					dy = dy / 20;
				}
				this.camera.position.y += dy;
			}
			// Instant scripted positions override the easing but still get modifiers and clamping.
			if (scriptedPosition != null && scriptedPosition.instant) {
				camera.position.x = scriptedPosition.position.x * 8;
				camera.position.y = scriptedPosition.position.y * 8;
			}
			// Removing an entry steps i and s back so the next modifier is not skipped.
			int s = modifiers.size( );
			for (int i = 0; i < s; i++) {
				ICameraModifier cm = modifiers.get(i);
				cm.modify(
						this.camera,
						ingameDTime);
				if (cm.isFinished( )) {
					modifiers.remove(i);
					i--;
					s--;
				}
			}
			if (clamp) {
				this.clamp( );
			}
			// Rounds the position to hundredths of a pixel.
			this.camera.position.x = Math.round(this.camera.position.x * 100) / 100f;
			this.camera.position.y = Math.round(this.camera.position.y * 100) / 100f;
			this.camera.zoom = 1 / this.zoomfactor;
			this.camera.update( );
			// Copied after camera.update so it matches this frame's view, then scaled for world
			// units.
			this.physicsCombinedMatrix.set(this.camera.combined);
			this.physicsCombinedMatrix.scale(
					8, 8, 1);
		}
	}

	private float getLocationInWorldCoordsX( float sx,
			ConstraintSettings csX )
	{
		// Inverts getLocationInScreenCoordsX, e.g. screen x 800 in a 1280-wide window with camera
		// x 400 and zoom 4 gives (400 + 160 / 4) / 8 = 55.
		float x = (this.getPosition( ).x + (sx - Gdx.graphics.getWidth( ) / 2) / this.zoomfactor) / 8;
		if (csX == ConstraintSettings.ToGrid) {
			x = Math.round(x );
		} else if (csX == ConstraintSettings.ToHalfGrid) {
			// E.g. ToHalfGrid maps 55.3 to round(110.6) / 2 = 55.5.
			x = Math.round(x * 2) / 2f;
		}
		return x;
	}

	private float getLocationInWorldCoordsY( float sy,
			ConstraintSettings csY )
	{
		// Screen y grows downward, so it is flipped before the same conversion as for x.
		float my = Gdx.graphics.getHeight( ) - sy;
		float y = (this.getPosition( ).y + (my - Gdx.graphics.getHeight( ) / 2) / this.zoomfactor) / 8;
		if (csY == ConstraintSettings.ToGrid) {
			y = Math.round(y );
		} else if (csY == ConstraintSettings.ToHalfGrid) {
			y = Math.round(y * 2) / 2f;
		}
		return y;
	}

	public float getScreenLocationInWorldCoordsX( float sx )
	{
		return this.getLocationInWorldCoordsX(
				sx,
				ConstraintSettings.None);
	}

	public float getScreenLocationInWorldCoordsY( float sy )
	{
		return this.getLocationInWorldCoordsY(
				sy,
				ConstraintSettings.None);
	}

	public float getMouseLocationInWorldCoordsX( ConstraintSettings cs )
	{
		return this.getLocationInWorldCoordsX(
				Gdx.input.getX( ),
				cs);
	}

	public float getMouseLocationInWorldCoordsY( ConstraintSettings cs )
	{
		return this.getLocationInWorldCoordsY(
				Gdx.input.getY( ),
				cs);
	}

	public float getLocationInScreenCoordsX( float worldX )
	{
		return ((worldX * 8) - this.getPosition( ).x) * this.zoomfactor + (Gdx.graphics.getWidth( ) / 2);
	}

	public float getLocationInScreenCoordsY( float worldY )
	{
		return (Gdx.graphics.getHeight( ) / 2) - ((worldY * 8) - this.getPosition( ).y) * this.zoomfactor;
	}

	/**
	 * Container attractors become both active and permanent; nothing already registered is
	 * cleared.
	 */
	public void load( CameraContainer cc ) {
		this.attractors.addAll(cc.getAttractors( ));
		this.permanentAttractors.addAll(cc.getAttractors( ));
		this.pushers.addAll(cc.getPushers( ));
	}

	/**
	 * Removes the first permanent attractor within 1 unit of pos; the break stops iteration right
	 * after the sets change.
	 */
	public void removeAttractorAt_(Vector2 pos) {
		for (IAttractor a : this.permanentAttractors) {
			if (pos.dst(a.getPosition( )) < 1) {
				this.permanentAttractors.remove(a);
				this.attractors.remove(a);
				break;
			}
		}
	}

	@Override
	public ScriptManager.IPauseScriptHook actOn( ScriptObject so ) {
		if (so instanceof CameraPositionSO) {
			CameraPositionSO coaSO = (CameraPositionSO) so;
			if (coaSO.position != null) {
				scriptedPosition = new ScriptedPosition(coaSO.position, coaSO.instant);
			} else {
				scriptedPosition = null;
			}
		} else if (so instanceof CameraZoomSO) {
			CameraZoomSO czso = (CameraZoomSO) so;
			// A multiplier of 0 clears the scripted zoom and hands zoom control back to the
			// followed object.
			if (czso.multiplicator == 0) {
				scriptedZoom = null;
			} else {
				scriptedZoom = new ScriptedZoom(czso.offset, czso.multiplicator, czso.instant, czso.speed);
			}
		} else if (so instanceof CameraFreezeSO) {
			CameraFreezeSO cfso = (CameraFreezeSO) so;
			if (cfso.enable) {
				// Freezes by scripting the current camera position, converted back to world units,
				// as a non-instant target.
				Vector2 cp = new Vector2(camera.position.x / 8, camera.position.y / 8);
				scriptedPosition = new ScriptedPosition(cp, false);
			} else {
				scriptedPosition = null;
			}
		} else if (so instanceof CameraShakeSO) {
			CameraShakeSO csso = (CameraShakeSO) so;
			// A missing fall percentage defaults to 1, the full duration.
			float f = csso.fallPercentage != null ? csso.fallPercentage.floatValue( ) : 1;
			addModifier(new CameraModifierShake(csso.time, csso.intensity, csso.risePercentage, f));
		} else if (so instanceof CameraHitSO) {
			CameraHitSO chso = (CameraHitSO) so;
			addModifier(new CameraModifierHit( chso.intensity));
		} else if (so instanceof CameraCalmSO) {
			// Clears all shared modifiers, ending any shake or hit at once.
			removeModifiers();
		}
		return null;
	}

	/**
	 * Static, so a modifier added here affects every Camera instance.
	 */
	public static void addModifier(ICameraModifier cm) {
		modifiers.add(cm);
	}

	public static void removeModifiers() {
		modifiers.clear();
	}

	public Collection<Pusher> getPushers_() {
		return this.pushers;
	}

	/**
	 * Removes the first pusher whose segment lies within 1 unit of curPos.
	 */
	public void removePusherAt_(Vector2 curPos) {
		for (Pusher p : this.pushers) {
			if (MathUtils.getDistanceToSegment(p.start, p.end, curPos) < 1) {
				this.pushers.remove(p);
				break;
			}
		}
	}
}
