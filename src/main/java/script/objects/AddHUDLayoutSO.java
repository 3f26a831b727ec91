/*
 * A script step with no attributes; its effect depends entirely on whatever handles it.
 */
package script.objects;

import script.ScriptObject;

public class AddHUDLayoutSO extends ScriptObject {
}
