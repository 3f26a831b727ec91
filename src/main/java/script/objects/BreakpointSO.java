package script.objects;

import script.ScriptObject;

/**
 * Ends a fast forward started by FFToBreakpointSO.
 */
public class BreakpointSO extends ScriptObject {
}
