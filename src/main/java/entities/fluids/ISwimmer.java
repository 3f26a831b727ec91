/*
 * Callback a fluid uses to report entry, or null on exit.
 */
package entities.fluids;

public interface ISwimmer {
    void setFluid(Fluid<?> fluid);
}
