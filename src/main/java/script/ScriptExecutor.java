/*
 * Runs one Script step by step across frames: each update call walks the script's objects in order
 * until something makes it wait. It waits on a sleep timer, a pause hook that a scriptable
 * returned, an Undecided condition, or a nested executor running an if or else block. Objects
 * other than conditionals and sleeps are handed to every registered scriptable. When the last
 * object is passed, a top-level script can be marked finished and the game saved.
 */
package script;

import java.util.List;

import persistence.player.SaveManager;

import script.objects.ConditionSO;
import script.objects.ConditionalSO;
import script.objects.SleepSO;

import utils.Timer;

public class ScriptExecutor {

    private final Script active;
    private final String activeName;
    private final boolean isChild;

    /**
     * Index of the next object to run; it only grows, so each object runs once.
     */
    private int curSO = 0;
    private Timer sleepTimer = null;
    private ScriptExecutor child = null; // used for executing ifBlock / elseBlock

    public ScriptExecutor(Script active, String activeName, boolean isChild) {
        this.active = active;
        this.activeName = activeName;
        this.isChild = isChild;

        active.setup();
    }

    private void flush(List<IScriptable> scriptables, List<IScriptable> toAdd) {
        scriptables.addAll(toAdd);
        toAdd.clear();
    }

    /**
     * Returns true if the script is finished and should be removed
     * @param dTime time step delta
     * @return true if the script is finished, false otherwise
     */
    public boolean update(float dTime, List<ScriptManager.IPauseScriptHook> pauseHooks, List<IScriptable> scriptables, List<IScriptable> toAdd) {
        // update the child if present
        if (child != null) {
            // While a child runs, the parent does nothing else and returns false even in the frame
            // the child ends, so the next object starts one frame later.
            boolean childFinished = child.update(dTime, pauseHooks, scriptables, toAdd);
            if (childFinished) {
                child = null;
            }
            return false;
        }

        // Moves scriptables queued through the manager into the live list before any object is
        // dispatched.
        flush(scriptables, toAdd);

        // A timer that finishes here lets the loop below continue within the same frame.
        if (sleepTimer != null) {
            sleepTimer.update(dTime);
            if (sleepTimer.isFinished()) { // sleeping finished!
                sleepTimer = null;
            }
        }

        // check if we are finished
        if (curSO >= active.list.size()) {
            if (!isChild) { // don't update persistence if this is a child script
                // onlyOnce and saveAtEnd are nullable; null counts as false.
                if (active.onlyOnce != null && active.onlyOnce) {
                    SaveManager.addFinishedScript(activeName);
                }
                if (active.saveAtEnd != null && active.saveAtEnd) {
                    SaveManager.save();
                }
            }
            return true;
        }

        // Keeps running objects within one frame until one sets a timer, adds a pause hook or
        // starts a child.
        while (active != null && sleepTimer == null && !active.list.isEmpty() && pauseHooks.isEmpty() && child == null) {
            ScriptObject scriptObject = active.list.get(curSO);

            if (scriptObject instanceof ConditionalSO) {
                ConditionalSO cso = (ConditionalSO) scriptObject;
                ConditionSO.Condition condition = cso.condition.check();
                if (condition == ConditionSO.Condition.True) {
                    if (cso.ifBlock != null) {
                        child = new ScriptExecutor(cso.ifBlock, "child", true);
                        // The index moves past the conditional before the child starts, so the
                        // branch runs once; a True condition with no ifBlock falls through and
                        // just skips ahead.
                        curSO++;
                        return false;
                    }
                } else if (condition == ConditionSO.Condition.False) {
                    if (cso.elseBlock != null) {
                        child = new ScriptExecutor(cso.elseBlock, "child", true);
                        curSO++;
                        return false;
                    }
                } else {
                    // Undecided returns without advancing, so the same condition is checked again
                    // next frame.
                    return false;
                }
            } else if (scriptObject instanceof SleepSO) {
                SleepSO sleepSO = (SleepSO) scriptObject;
                sleepTimer = new Timer(sleepSO.time);
            } else { // let every scriptable act on the script object
                for (IScriptable s : scriptables) {
                    ScriptManager.IPauseScriptHook hook = s.actOn(scriptObject);
                    if (hook != null) {
                        pauseHooks.add(hook);
                    }
                }
                // Flushes again so scriptables added while acting join the list before the next
                // object.
                flush(scriptables, toAdd);
            }

            curSO++;

            // Finishing here, in the same frame as the last object, lets the caller drop the
            // executor without an extra update.
            if (curSO >= active.list.size()) {
                if (!isChild) { // don't update persistence if this is a child script
                    if (active.onlyOnce != null && active.onlyOnce) {
                        SaveManager.addFinishedScript(activeName);
                    }
                    if (active.saveAtEnd != null && active.saveAtEnd) {
                        SaveManager.save();
                    }
                }
                return true;
            }
        }
        return false;
    }
}
