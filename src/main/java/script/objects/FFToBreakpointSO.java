package script.objects;

import script.ScriptObject;

/**
 * Fast forwards the game until the next BreakpointSO.
 */
public class FFToBreakpointSO extends ScriptObject {
}
