/*
 * Routes input to the entity under control, while script objects can disable single buttons or
 * override them for a set time. Subclasses read their device in input and call the protected
 * setters, and each setter passes its result to the controlled IControllable. update must run
 * every frame to expire the player's scripted override and to drive scripted input on other
 * entities. setControl swaps the target, ending control of the old one before starting the new
 * one.
 */
package control;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.Entity;
import entities.EntityManager;

import java.util.LinkedList;
import java.util.List;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.ControlSO;
import script.objects.DisableControlsSO;
import script.objects.EnableControlsSO;

import servicelocator.SL;

import utils.IActionResolver;
import utils.Pair;

public abstract class Control implements IScriptable {
    
    /**
     * Scripted override for the player's own target; while it is non-null it replaces real input
     * in every setter.
     */
    private ScriptedControl sc = null;
    
    /**
     * Scripted inputs aimed at other entities by id, each paired with its target; update drives
     * these directly, not through the setters.
     */
    private List<Pair<ScriptedControl,IControllable>> scExt = new LinkedList<Pair<ScriptedControl,IControllable>>();

    public static interface IMinimapCallback {
        void onOpen();
    }
    
    public static interface IPauseMenuCallback {
        void onOpen();
    }
    
    private IMinimapCallback mcb;
    private IPauseMenuCallback pcb;
    
    private boolean actionAEnabled = true;
    private boolean actionBEnabled = true;
    private boolean leftEnabled = true;
    private boolean rightEnabled = true;
    private boolean minimapEnabled = true;

    public void setMapCallback(IMinimapCallback mcb, IPauseMenuCallback pcb) {
        this.mcb = mcb;
        this.pcb = pcb;
    }

    private IControllable c = null;

    public void setControl(IControllable c) {
        if(this.c != null) this.c.onControlEnd();
        this.c = c;
        if(c != null) {
            c.onControlStart();
        }
        // Blocks action B until a release is seen, so a button held across the switch does not
        // fire on the new target at once.
        pressLockActionB = true;
    }

    public abstract void input(IActionResolver ar);

    public void draw(SpriteBatch sb, Camera camera) {}

    /**
     * Precedence: a scripted override wins even over a disabled button; otherwise a disabled
     * button reads as released.
     */
    protected void setLeft(boolean on) {
    	boolean finalOn = on;
    	if(sc != null) {
    		finalOn = sc.isLeft();
    	} else if(!leftEnabled) {
    		finalOn = false;
    	}
        if(c != null) c.left(finalOn);
    }

    protected void setRight(boolean on) {
    	boolean finalOn = on;
    	if(sc != null) {
    		finalOn = sc.isRight();
    	} else if(!rightEnabled) {
    		finalOn = false;
    	}
        if(c != null) c.right(finalOn);
    }

    protected void setActionA(boolean on) {
    	boolean finalOn = on;
    	if(sc != null) {
    		finalOn = sc.isActionA();
    	} else if(!actionAEnabled) {
    		finalOn = false;
    	}
        if(c != null) c.actionA(finalOn);
    }

    /**
     * Set by setControl and cleared by the first setActionB(false) call.
     */
    private boolean pressLockActionB = false;

    protected void setActionB(boolean on) {
    	if(!on) pressLockActionB = false;
    	boolean finalOn = on;
    	if(sc != null) {
    		finalOn = sc.isActionB();
    	} else if(!actionBEnabled) {
    		finalOn = false;
    	} else if(pressLockActionB) {
    		finalOn = false;
    	}
        if(c != null) {
        	c.actionB(finalOn);
        }
    }

    protected void openMinimap() {
        if(mcb != null) mcb.onOpen();
    }

    protected void openPauseMenu() {
        if(pcb != null) pcb.onOpen();
    }

    public void update(float dTime) {
    	// A script without a timer never finishes, so this override stays until an
    	// EnableControlsSO clears it.
    	if(sc != null) {
    		boolean finished = sc.update(dTime);
    		if(finished) {
    			sc = null;
    		}
    	}
    	int s = scExt.size();
    	for(int i = 0; i < s; i++) {
    		Pair<ScriptedControl,IControllable> p = scExt.get(i);
    		boolean done = p.first.update(dTime);
    		if(done) {
    			// Removing by index shifts later entries down, so i and s are decremented to visit
    			// the next pair at the same index.
    			scExt.remove(i);
    			i--;
    			s--;
    			// Releases every button on the entity so it is not left holding input after its
    			// script ends.
    			p.second.left(false);
    			p.second.right(false);
    			p.second.actionA(false);
    			p.second.actionB(false);
    		} else {
    			p.second.left(p.first.isLeft());
        		p.second.right(p.first.isRight());
        		p.second.actionA(p.first.isActionA());
        		p.second.actionB(p.first.isActionB());
    		}
    	}
    }
    
    public IControllable getControlled() { return c; }

	@Override
	public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
		if(so instanceof DisableControlsSO) {
			DisableControlsSO dso = (DisableControlsSO)so;
			if(!dso.exceptLeft) leftEnabled = false; 
			if(!dso.exceptRight) rightEnabled = false; 
			if(!dso.exceptActionA) actionAEnabled = false; 
			if(!dso.exceptActionB) actionBEnabled = false; 
			if(!dso.exceptMinimap) minimapEnabled = false; 
		} else if(so instanceof EnableControlsSO) {
			EnableControlsSO eso = (EnableControlsSO)so;
			if(!eso.exceptLeft) leftEnabled = true; 
			if(!eso.exceptRight) rightEnabled = true; 
			if(!eso.exceptActionA) actionAEnabled = true; 
			if(!eso.exceptActionB) actionBEnabled = true; 
			if(!eso.exceptMinimap) minimapEnabled = true;
			// Enabling controls also cancels the player-side scripted override.
			if(sc != null) sc = null;
		} else if(so instanceof ControlSO) {
			ControlSO cso = (ControlSO)so;
			// An sid of 0 targets the player's current entity, but only when one is set; otherwise
			// the id is looked up in EntityManager and ignored unless it names an IControllable.
			if(c != null && cso.sid == 0) {
				sc = new ScriptedControl(cso);
			} else {
				Entity<?> e = SL.get(EntityManager.class).get(cso.sid);
				if(e != null && e instanceof IControllable) {
					IControllable c = (IControllable)e;
					if(c != null) {
						scExt.add(new Pair<ScriptedControl,IControllable>(new ScriptedControl(cso),c));
					}
				}
			}
		}
		// Returns null for every script object, so no pause hook is handed back.
		return null;
	}

	public boolean isActionAEnabled() {
		return actionAEnabled;
	}

	public boolean isActionBEnabled() {
		return actionBEnabled;
	}

	public boolean isLeftEnabled() {
		return leftEnabled;
	}

	public boolean isRightEnabled() {
		return rightEnabled;
	}

	public boolean isMinimapEnabled() {
		return minimapEnabled;
	}
}
