package utils;

/**
 * Visual area whose position is given by a callback and whose size can be
 * changed using setSize.
 */
public class DynamicVisualArea implements IVisualArea {

    private float w, h;

    private final IPositionCallback pcb;


    public interface IPositionCallback{
        float getX();
        float getY();
    }

    /**
     * Create a DynamicVisualArea with given position callback and initial size.
     *
     * @param pcb
     * @param w width
     * @param h height
     */
    public DynamicVisualArea(IPositionCallback pcb, float w, float h){
        // Size is stored here while position is always read live from the callback, so it follows
        // a moving owner.
        this.w = w;
        this.h = h;
        this.pcb = pcb;
    }



    /**
     * Get x coordinate in game coordinates.
     */
    @Override
    public float getX(){
        // Delegated on every call; nothing is cached, so the callback must be valid for the
        // lifetime of this area.
        return pcb.getX();
    }

    /**
     * Get y coordinate in game coordinates.
     */
    @Override
    public float getY(){
        return pcb.getY();
    }

    /**
     * Get width.
     */
    @Override
    public float getW(){
        return w;
    }

    /**
     * Get height.
     */
    @Override
    public float getH(){
        return h;
    }

    /**
     * Change the area to new width and height.
     */

    public void setSize(float w, float h){
        // Only the size changes; position stays governed by the callback.
        this.w = w;
        this.h = h;
    }

}
