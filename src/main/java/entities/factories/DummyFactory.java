/*
 * Builds a Dummy from its data, queues it with the entity manager and registers it as scriptable;
 * the destroy callback unregisters it from the script manager.
 */
package entities.factories;

import entities.Entity;
import entities.EntityManager;
import entities.dummies.Dummy;

import script.ScriptManager;

import servicelocator.SL;

public class DummyFactory {

	public Dummy create(Dummy.DummyData d) {
		Dummy e = new Dummy(d, new Entity.IDestroyCallback<Dummy>() {
			@Override
			public void onDestroy(Dummy e) {
				SL.get(ScriptManager.class).removeScriptable(e);
			}
		});
		SL.get(EntityManager.class).addDeferred(e);
		SL.get(ScriptManager.class).addScriptable(e);
		return e;
	}
}
