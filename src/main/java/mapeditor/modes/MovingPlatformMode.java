/*
 * Collects key points through the inherited chain maker with AllWay movement and, on Space,
 * assembles a moving platform from them. Size, style, active, tilted and speed are mode fields
 * that persist between platforms. The number keys adjust them and the overlay lists them. The
 * world-space draw previews the platform outline at every key point placed so far.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import entities.MovingPlatform;
import entities.factories.EntityAssembler;

import mapeditor.ChainMaker;

import servicelocator.SL;

import utils.ShapeDrawer;

/**
 * The platform starts at the first key point and moves back and forth through them. Keys 1-4 set
 * its width and height, 5 the style, 6 active, 7 tilted and 8/9 the speed.
 */
public class MovingPlatformMode extends ChainPlacingMode {
    /**
     * Width and height start at 4 by 1. Keys 1-4 change each in steps of 0.5 and never let it drop
     * below 0.5.
     */
    private final Vector2 size = new Vector2(4, 1);
    private MovingPlatform.MovingPlatformData.Style style = MovingPlatform.MovingPlatformData.Style.Plain;
    private boolean active = true;
    private boolean tilted = false;
    private float speed = MovingPlatform.DEFAULT_SPEED;

    public MovingPlatformMode() {
        super(ChainMaker.Movement.AllWay);
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                // Example: 1.0 goes to 0.5, and a further press stays at 0.5 because of the max.
                size.x = Math.max(0.5f, size.x - 0.5f);
            }
        });
        addCommand(Keys.NUM_2, new Command() {
            @Override
            public void action() {
                size.x += 0.5f;
            }
        });
        addCommand(Keys.NUM_3, new Command() {
            @Override
            public void action() {
                size.y = Math.max(0.5f, size.y - 0.5f);
            }
        });
        addCommand(Keys.NUM_4, new Command() {
            @Override
            public void action() {
                size.y += 0.5f;
            }
        });
        addCommand(Keys.NUM_5, new Command() {
            @Override
            public void action() {
                style = MovingPlatform.MovingPlatformData.Style.values()[(style.ordinal() + 1) % MovingPlatform.MovingPlatformData.Style.values().length];
            }
        });
        addCommand(Keys.NUM_6, new Command() {
            @Override
            public void action() {
                active = !active;
            }
        });
        addCommand(Keys.NUM_7, new Command() {
            @Override
            public void action() {
                tilted = !tilted;
            }
        });
        addCommand(Keys.NUM_8, new Command() {
            @Override
            public void action() {
                // Speed has the same 0.5 step and floor as the size, and increases have no upper
                // bound.
                speed = Math.max(0.5f, speed - 0.5f);
            }
        });
        addCommand(Keys.NUM_9, new Command() {
            @Override
            public void action() {
                speed += 0.5f;
            }
        });
    }

    @Override
    protected void create(Vector2[] points) {
        // Start and size are passed as new Vector2 copies, so later presses of keys 1-4 do not
        // change the size already handed over. The points array itself is passed as is.
        SL.get(EntityAssembler.class).assemble(new MovingPlatform.MovingPlatformData(new Vector2(points[0]), new Vector2(size), points, active, speed, style, tilted, 0L));
    }

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        super.drawWorldSpace(sb, camera);
        // The platform is centred on each key point.
        ShapeDrawer.begin(camera.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.GRAY);
        for (Vector2 p : cm.getVertices())
            ShapeDrawer.rect((p.x - size.x / 2) * 8, (p.y - size.y / 2) * 8, size.x * 8, size.y * 8);
        ShapeDrawer.end(sb);
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Size", size);
        text(sb, "Style", style);
        text(sb, "Active", active);
        text(sb, "Tilted", tilted);
        text(sb, "Speed", speed);
    }
}
