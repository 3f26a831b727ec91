package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.deco.DecoRepo;
import entities.factories.EntityAssembler;

import map.Map;

import servicelocator.SL;

/**
 * Places one decoration entity; tiles are not changed. Keys 1 and 2 step the deco type, keys 3 and
 * 4 the texture index within it, both wrapping around.
 */
public class DecoMode extends DefaultPlacingMode {
    private int type = 0;
    private int index = 0;
    private final Map map;

    public DecoMode(final Map map) {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
        this.map = map;
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                // Adding getNumTypes() before subtracting 1 keeps the result non-negative, e.g.
                // with 5 types (0 + 5 - 1) % 5 = 4.
                type = (type + DecoRepo.getNumTypes() - 1) % DecoRepo.getNumTypes();
                // The index is reset because the new type may hold fewer textures.
                index = 0;
            }
        });
        addCommand(Keys.NUM_2, new Command() {
            @Override
            public void action() {
                type = (type + 1) % DecoRepo.getNumTypes();
                index = 0;
            }
        });
        addCommand(Keys.NUM_3, new Command() {
            @Override
            public void action() {
                // Same non-negative wrap as for the type, counted within the current type's
                // textures.
                index = (index + DecoRepo.getNum(type) - 1) % DecoRepo.getNum(type);
            }
        });
        addCommand(Keys.NUM_4, new Command() {
            @Override
            public void action() {
                index = (index + 1) % DecoRepo.getNum(type);
            }
        });
    }

    @Override
    protected void create() {
        // The map is only read by critters, to pick the slope they walk on.
        SL.get(EntityAssembler.class).assemble(DecoRepo.createData(type, index, curPos, map));
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Type", DecoRepo.getType(type));
        text(sb, "Index", index);
    }
}
