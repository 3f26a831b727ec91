package script;

/**
 * Base of every script step. Carries no data; subclasses are told apart with instanceof.
 */
public abstract class ScriptObject {
}
