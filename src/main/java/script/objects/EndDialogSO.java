package script.objects;

import script.ScriptObject;

/**
 * Closes the current dialog.
 */
public class EndDialogSO extends ScriptObject {
}
