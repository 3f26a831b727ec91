/*
 * Builds an animated entity from its data, queues it with the entity manager and registers it as
 * scriptable; its destroy callback removes it from the script manager again.
 */
package entities.factories;

import entities.AnimatedEntity;
import entities.Entity;
import entities.EntityManager;

import script.ScriptManager;

import servicelocator.SL;

public class AnimatedEntityFactory {

	public AnimatedEntity create(AnimatedEntity.AnimatedEntityData d) {
		AnimatedEntity e = new AnimatedEntity(d, new Entity.IDestroyCallback<AnimatedEntity>() {
			@Override
			public void onDestroy(AnimatedEntity e) {
				SL.get(ScriptManager.class).removeScriptable(e);
			}
		});
		SL.get(EntityManager.class).addDeferred(e);
		SL.get(ScriptManager.class).addScriptable(e);
		return e;
	}
}
