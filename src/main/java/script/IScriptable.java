package script;

/**
 * Receives every script step; returns a hook to pause the script, or null.
 */
public interface IScriptable {
    /**
     * Called for every step, including types this implementation does not handle.
     */
    ScriptManager.IPauseScriptHook actOn(ScriptObject so);
}
