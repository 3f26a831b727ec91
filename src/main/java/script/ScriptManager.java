/*
 * Owns the running ScriptExecutor and feeds it the registered scriptables, the queue of new ones
 * and the shared pause hooks. Each update first drops hooks whose canContinue is true, then
 * advances the executor, which stays paused while any hook remains. A script already recorded as
 * finished in the save data is not started.
 */
package script;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import persistence.player.SaveManager;

public class ScriptManager {

    /**
     * Static, so every manager shares one repository that loads its files only on the first setup.
     */
    private static final ScriptRepository scriptRepository = new ScriptRepository();

    private ScriptExecutor executor = null;

    private final List<IScriptable> scriptables = new LinkedList<>();
    /**
     * New scriptables wait here until the executor flushes them, which only happens while a script
     * is running.
     */
    private final List<IScriptable> toAdd = new LinkedList<>();
    private final List<IPauseScriptHook> pauseHooks = new LinkedList<>();

    public ScriptManager() {
        scriptRepository.setup();
    }

    public void setScript(String name) {
        if (!SaveManager.isScriptFinished(name)) {
            Script active = scriptRepository.get(name);
            executor = new ScriptExecutor(active, name, false);
        }
    }

    public void addScriptable(IScriptable scriptable) {
        toAdd.add(scriptable);
    }

    public void update(float dTime) {
        // resolve pause hooks
        Iterator<IPauseScriptHook> it = pauseHooks.iterator();
        while (it.hasNext()) {
            IPauseScriptHook hook = it.next();
            if (hook.canContinue()) {
                it.remove();
            }
        }

        if (executor != null) {
            boolean finished = executor.update(dTime, pauseHooks, scriptables, toAdd);
            if (finished) {
                // Hooks left over from a finished script are cleared so they cannot pause the next
                // one.
                pauseHooks.clear();
                executor = null;
            }
        }
    }

    public void removeScriptable(IScriptable scriptable) {
        scriptables.remove(scriptable);
        toAdd.remove(scriptable);
    }

    /**
     * Reloads the script repository
     */
    public void reload() {
        scriptRepository.reload();
    }

    public interface IPauseScriptHook {
        boolean canContinue();
    }
}
