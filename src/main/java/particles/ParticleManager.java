/*
 * Spawns, pauses, culls and draws particle effects. Each effect file is loaded once into a map of
 * masters. Each add copies a master, as a ground-colliding Box2D effect when physics is on and the
 * first emitter is not behind, and stores it in a pooled container with optional remove and pause
 * checkers. draw walks the containers every frame and decides for each whether to draw it, update
 * it off screen or drop it. Scripts spawn effects through actOn.
 */
package particles;

import camera.Camera;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Pool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import physics.Simulator;
import physics.userdata.GroundUserData;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.SpawnParticleSO;

import servicelocator.SL;

import utils.FileUtils;
import utils.ParticleUtils;
import utils.TextureLoader;

public class ParticleManager implements IScriptable {
	public interface RemoveChecker {
		public boolean shouldRemove();
	}

	public interface PauseChecker {
		public boolean isPaused();
	}

	/**
	 * reset is empty, so init is what overwrites pe, rc and pc when a pooled container is reused.
	 */
	private class ParticleContainer implements Pool.Poolable {
		private PauseChecker pc;
		private ParticleEffect pe;
		private RemoveChecker rc;

		/**
		 * Holds the saved emission while the effect is paused; null means nothing is saved.
		 */
		private ParticleEmitter.ScaledNumericValue tmpEmission = null;

		public ParticleContainer() {
		}

		public void init(ParticleEffect pe, RemoveChecker rc, PauseChecker pc) {
			this.pe = pe;
			this.rc = rc;
			this.pc = pc;
		}

		@Override
		public void reset() {
		}
	}

	private final ArrayList<ParticleContainer> entities = new ArrayList<ParticleContainer>();
	private final Map<String, ParticleEffect> masters = new HashMap<String, ParticleEffect>();
	private final Pool<ParticleContainer> containerPool = new Pool<ParticleContainer>() {
		@Override
		protected ParticleContainer newObject() {
			return new ParticleContainer();
		}
	};
	/**
	 * Box2D particles bounce only off fixtures whose user data is GroundUserData.
	 */
	private final CollideWithCallback cwc = new CollideWithCallback() {
		@Override
		public boolean collide(Fixture f) {
			return f.getUserData() instanceof GroundUserData;
		}
	};

	private final boolean particlePhysics;

	public ParticleManager(boolean particlePhysics) {
		this.particlePhysics = particlePhysics;
	}

	/**
	 * The shorter overloads fill in defaults: no checkers, no fast-forward, no rotation and no
	 * colour.
	 */
	public ParticleEffect add(String particleFile, float x, float y, float rot) {
		return add(particleFile, x, y, null, null, false, rot, null);
	}

	public ParticleEffect add(String particleFile, float x, float y, RemoveChecker rc, Color color) {
		return add(particleFile, x, y, rc, null, false, 0, color);
	}

	public ParticleEffect add(String particleFile, float x, float y, Color color) {
		return add(particleFile, x, y, null, null, false, 0, color);
	}

	public ParticleEffect add(String particleFile, float x, float y) {
		return add(particleFile, x, y, null, null, false, 0, null);
	}

	public ParticleEffect add(String particleFile, float x, float y, boolean fastForwardBegin) {
		return add(particleFile, x, y, null, null, fastForwardBegin, 0, null);
	}

	public ParticleEffect add(String particleFile, float x, float y, RemoveChecker rc, PauseChecker pc) {
		return add(particleFile, x, y, rc, pc, false, 0, null);
	}

	public ParticleEffect add(String particleFile, float x, float y, RemoveChecker rc, PauseChecker pc,
			Color color) {
		return add(particleFile, x, y, rc, pc, false, 0, color);
	}

	public ParticleEffect add(String particleFile, float x, float y, RemoveChecker rc) {
		return add(particleFile, x, y, rc, null, false, 0, null);
	}

	public ParticleEffect add(String particleFile, float x, float y, RemoveChecker rc, PauseChecker pc,
			boolean fastForwardBegin, float rot, Color color) {
		// Each file name is loaded once from particles/<name>.particle with the entity atlas and
		// kept until unload.
		if (!masters.containsKey(particleFile)) {
			ParticleEffect master = new ParticleEffect();
			FileHandle f = FileUtils.internal("particles/" + particleFile + ".particle");
			master.load(f, TextureLoader.getEntityAtlas(), "");
			masters.put(particleFile, master);
		}

		ParticleEffect master = masters.get(particleFile);

		ParticleEffect effect;

		// Only the first emitter's behind flag is read: effects drawn in front collide with the
		// ground when particle physics is on.
		boolean collideWithGround = master.getEmitters().get(0).isBehind() == false;

		if (collideWithGround && particlePhysics) {
			effect = new MyParticleEffectBox2D(SL.get(Simulator.class).getWorld(), cwc, master);
		} else {
			effect = new ParticleEffect(master);
		}

		// Positions are scaled by 8, the same factor the Box2D emitter divides by and pointInAABB
		// applies to the camera size, so x=2.5 becomes 20.
		effect.setPosition(x * 8f, y * 8f);
		if (rot != 0) {
			ParticleUtils.rotate(effect, rot);
		}
		if (color != null) {
			ParticleUtils.color(effect, color);
		}

		effect.start(); // Set init values (like position)
		effect.update(0.001f); // Init (spawn) particles with that values

		// One hundred steps of 0.5 to 1 s simulate 50 to 100 s, so the effect starts as if it had
		// been running.
		if (fastForwardBegin) {
			for (int i = 0; i < 100; i++) {
				effect.update(MathUtils.random(0.5f, 1f));
			}
		}

		ParticleContainer tmpPC = containerPool.obtain();
		tmpPC.init(effect, rc, pc);

		// Non-additive effects go to the front and additive ones to the end, so draw, which walks
		// from index 0, renders all normal-blended effects before additive ones.
		boolean additive = tmpPC.pe.getEmitters().get(0).isAdditive();

		if (!additive) {
			entities.add(0, tmpPC);
		} else {
			entities.add(entities.size(), tmpPC);
		}

		return effect;
	}

	/**
	 * Containers are dropped here rather than freed back to the pool.
	 */
	public void unload() {
		masters.clear();
		entities.clear();
	}

	public void draw(SpriteBatch sb, Camera c, float dTime) {
		Vector3 cp = c.getPosition();
		Vector2 cs = c.getSizeSI();

		// l shrinks together with i on each removal, so the loop continues at the next element.
		// Removing index 3 of 5 sets i to 2 and l to 4, and the next pass reads the former index 4
		// at index 3.
		int l = entities.size();
		for (int i = 0; i < l; i++) {
			ParticleContainer e = entities.get(i);

			ParticleEmitter peFirst = e.pe.getEmitters().get(0);
			float x = peFirst.getX();
			float y = peFirst.getY();

			// Entering a pause saves the first emitter's emission and sets it to zero; leaving
			// restores it. The tmpEmission null check makes each step happen once per change, and
			// other emitters are untouched.
			if (e.pc != null) {
				if (e.pc.isPaused() && e.tmpEmission == null) {
					e.tmpEmission = new ParticleEmitter.ScaledNumericValue();
					e.tmpEmission.load(peFirst.getEmission());
					peFirst.getEmission().setHigh(0f);
					peFirst.getEmission().setLow(0f);
					peFirst.reset();
				} else if (!e.pc.isPaused() && e.tmpEmission != null) {
					peFirst.getEmission().load(e.tmpEmission);
					e.tmpEmission = null;
					peFirst.reset();
				}
			}

			// Visibility is tested on the first emitter's position with a 30-unit margin.
			if (pointInAABB(x, y, 30f, cp, cs)) {
				// Finished non-continuous effects are freed; continuous effects are never removed
				// here.
				if (e.pe.isComplete() && !peFirst.isContinuous()) {
					containerPool.free(entities.remove(i));
					i--;
					l--;
				} else {
					// Once the checker asks for removal, allowCompletion makes the emitters stop
					// spawning and lets their current particles finish.
					if (e.rc != null && e.rc.shouldRemove()) {
						e.pe.allowCompletion();
					}
					e.pe.draw(sb, dTime);
				}
			} else {
				// Off-screen non-continuous effects are dropped even if unfinished. Continuous
				// ones keep updating without being drawn, so they are current when they come back
				// into view.
				if (!peFirst.isContinuous()) {
					containerPool.free(entities.remove(i));
					i--;
					l--;
				} else {
					e.pe.update(dTime);
				}
			}
		}

		// Reset to normal
		sb.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * The box is the camera centre plus or minus half its size times 8, widened by threshold on
	 * every side. A camera at x=100 with width 20 spans 20 to 180, so with threshold 30 any x up
	 * to 210 counts as inside.
	 */
	private boolean pointInAABB(float x, float y, float threshold, Vector3 bp, Vector2 bs) {
		if (x - threshold > bp.x + bs.x * 8 / 2 || x + threshold < bp.x - bs.x * 8 / 2) {
			return false;
		}
		if (y - threshold > bp.y + bs.y * 8 / 2 || y + threshold < bp.y - bs.y * 8 / 2) {
			return false;
		}

		return true;
	}

	@Override
	public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
		// Only SpawnParticleSO is handled; it spawns at the script's position with its
		// fast-forward flag, and null is returned so the script is never paused.
		if (so instanceof SpawnParticleSO) {
			SpawnParticleSO spso = (SpawnParticleSO) so;

			add(spso.name, spso.position.x, spso.position.y, spso.fastForwardBegin);
		}

		return null;
	}
}
