/*
 * Builds a particle effect that copies each emitter of a given effect as a Box2D emitter, sharing
 * one physics world and one collision callback. The copies then replace the base class's private
 * emitter array by reflection, so the inherited start, update and draw all run on them. A
 * reflection failure is only printed.
 */
package particles;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Field;

public class MyParticleEffectBox2D extends ParticleEffect {
	private final World world;
	private final CollideWithCallback cwc;

	public MyParticleEffectBox2D(World world, CollideWithCallback cwc, ParticleEffect effect) {
		this.world = world;
		this.cwc = cwc;

		// The array is ordered and keeps the source order; ParticleManager reads emitter 0 of the
		// result.
		Array<ParticleEmitter> emitters = new Array<ParticleEmitter>(true, effect.getEmitters().size);

		for (int i = 0, n = effect.getEmitters().size; i < n; i++) {
			emitters.add(new MyParticleEmitterBox2D(world, effect.getEmitters().get(i), cwc));
		}

		// Replace the private emitter list of the base class with the Box2D emitters
		try {
			Field privateFieldEmitters = ParticleEffect.class.getDeclaredField("emitters");
			privateFieldEmitters.setAccessible(true);
			// If this fails, the effect keeps the list its base constructor created, without the
			// copied emitters.
			privateFieldEmitters.set(this, emitters);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
