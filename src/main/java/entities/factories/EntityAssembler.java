/*
 * Turns any entity data object into a live entity: assemble strips Data from the data class's
 * simple name, then calls create on a matching factory in entities.factories or, lacking one,
 * calls the entity's data constructor by reflection. Factories are cached by simple class name,
 * either created lazily or supplied up front through injectFactory. On the reflection path the
 * entity is queued with the entity manager and registered with the spawnpoint, script, camera and
 * rail managers according to what it implements.
 */
package entities.factories;

import camera.Camera;
import camera.IAttractingEntity;
import camera.IAttractor;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import entities.Entity;
import entities.EntityManager;
import entities.spawn.ISpawnpoint;
import entities.spawn.SpawnpointManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rail.RailManager;

import script.IScriptable;
import script.ScriptManager;

import servicelocator.SL;

/**
 * when given {@link Entity.EntityData} of any kind, returns corresponding entity with
 * appropriate factory. EntityData class `XYData` is mapped to `XYFactory` if such
 * factory exists. Else, `XY` entity is created from `XYData` by reflection.
 * Therefore, the simplest entities do not need a factory.
 *
 */

public class EntityAssembler {

	/**
	 * Factory instances keyed by simple class name, such as DiamondFactory; the key must match the
	 * name assemble derives.
	 */
	private final Map<String, Object> factories;

	public EntityAssembler() {
		factories = new HashMap<String, Object>();
	}

	/**
	 * A prebuilt factory is used instead of a lazily created one; injecting a second factory of
	 * the same class replaces the first.
	 */
	public void injectFactory(Object factory) {
		String key = extractClassName(factory);
		factories.put(key, factory);
	}

	/**
	 * Keeps what follows the last dot and then the last dollar, so entities.Diamond$DiamondData
	 * gives DiamondData.
	 */
	private String extractClassName(Object o) {
		String[] parts = o.getClass().getName().split("\\.");
		parts = parts[parts.length - 1].split("\\$");
		return parts[parts.length - 1];
	}

	public Entity<?> assemble(Entity.EntityData ed) {
		Class<?> dataClass = ed.getClass();
		String dataClassName = extractClassName(ed);

		// The name must contain Data: DiamondData gives Diamond, while without it lastIndexOf
		// returns -1 and substring throws.
		String className = dataClassName.substring(0, dataClassName.lastIndexOf("Data"));
		try {
			String factoryClassName = className + "Factory";
			Class<?> factoryClass = null;
			try {
				factoryClass = Class.forName("entities.factories." + factoryClassName);
			}
			catch (ClassNotFoundException e) {
				// no dedicated factory for this entity
			}
			if (factoryClass != null) {
				// Lazy creation needs a public no-argument constructor, so factories taking
				// arguments must be injected beforehand.
				if (!factories.containsKey(factoryClassName)) {
					Constructor<?> ctor = factoryClass.getConstructor();
					Object factoryInstance = ctor.newInstance();
					factories.put(factoryClassName, factoryInstance);
				}
				Object factory = factories.get(factoryClassName);
				// The factory needs a public create method whose single parameter is exactly the
				// data's runtime class.
				Method createMethod = factoryClass.getMethod("create", dataClass);
				Object created = createMethod.invoke(factory, ed);
				return (Entity<?>) created;
			}
			// no factory -- instantiate entity by reflection
			Class<?> entityClass = createEntityClassObject(className);
			Constructor<?> ctor = entityClass.getConstructor(dataClass);
			Object entity = ctor.newInstance(ed);

			SL.get(EntityManager.class).addDeferred((Entity<?>) entity);
			if (entity instanceof ISpawnpoint) {
				SL.get(SpawnpointManager.class).addSpawnpoint((ISpawnpoint) entity);
			}
			if (entity instanceof IScriptable) {
				SL.get(ScriptManager.class).addScriptable((IScriptable) entity);
			}
			if (entity instanceof IAttractingEntity) {
				for (IAttractor a : ((IAttractingEntity) entity).getAttractors()) {
					SL.get(Camera.class).registerAttractor(a);
				}
			}
			// Once the rail manager is hardened, no rail candidates are collected here.
			if (!SL.get(RailManager.class).isHardened()) {
				try {
					// createRC is tried first, and createRCs only when createRC is absent; a
					// return of any other type is ignored.
					Method createRCMethod = entityClass.getMethod("createRC");
					Object ret = createRCMethod.invoke(entity);
					if (ret instanceof RailManager.RailCandidate) {
						SL.get(RailManager.class).addCandidate((RailManager.RailCandidate) ret);
					}
				}
				catch (NoSuchMethodException e) {
					try {
						Method createRCMethod = entityClass.getMethod("createRCs");
						Object ret = createRCMethod.invoke(entity);
						if (ret instanceof List<?>) {
							List<?> rcs = (List<?>) ret;
							for (Object rc : rcs) {
								SL.get(RailManager.class).addCandidate((RailManager.RailCandidate) rc);
							}
						}
					}
					catch (NoSuchMethodException ee) {
						// entity provides no rail candidates
					}
				}
			}

			return (Entity<?>) entity;
		}
		catch (SecurityException e) {
			// Each caught failure is printed and assemble returns null; an exception thrown inside
			// create or createRC arrives as InvocationTargetException, possibly after the entity
			// was already queued.
			e.printStackTrace();
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch (InstantiationException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}

	private Class<?> createEntityClassObject(String className) {
		// iterate all packages to find the desired class
		// this allows dummy entities (and other specific ones) to be enclosed in the 'dummies' package
		Class<?> found = null;
		Package[] packages = Package.getPackages();
		String[] packageNames = new String[packages.length];
		for (int i = 0; i < packages.length; i++) {
			packageNames[i] = packages[i].getName();
		}
		// Desktop searches the packages the runtime reports; other backends search this fixed
		// list.
		if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
			// other backends search a fixed list of entity packages
			packageNames = new String[] {"entities", "entities.deco", "entities.chunks", "entities.boss.heli",
					"entities.boss.dummyShield", "entities.advancedWalker", "entities.dummies", "entities.enemies",
					"entities.factories", "entities.fluids", "entities.hero", "entities.minigame", "entities.spawn",
					"entities.trigger", "entities.wind", "entities.worm", "entities.npcs", "entities.riddles"};
		}
		for (String p : packageNames) {
			// Only packages starting with entities are tried, and the first one containing the
			// class wins.
			if (p.startsWith("entities")) {
				try {
					found = Class.forName(p + "." + className);
					break;
				}
				catch (ClassNotFoundException e) {
					// try the next package
				}
			}
		}
		// This unchecked exception is not caught in assemble, so it reaches the caller.
		if (found == null) {
			throw new RuntimeException("Class " + className + " not found!");
		}
		return found;
	}
}
