/*
 * Declares an empty interface; implementing it requires no methods and adds no behaviour.
 */
package physics.userdata;

public interface GroundUserData {
}
