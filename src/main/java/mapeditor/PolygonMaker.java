/*
 * Builds a closed, grid-aligned polygon from clicked vertices and reports which map tiles it
 * covers. update snaps the mouse to the grid and constrains the pending point so the next edge
 * runs along an axis or, in eight-way mode, also a diagonal. add pushes that point onto the vertex
 * stack and remove pops the newest one. Once the last vertex lands back on the first, act tests
 * four sample points in each tile of the bounding box against the polygon, passes the results to a
 * callback, and then discards the vertices. draw renders the finished edges and the pending one.
 */
package mapeditor;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import java.util.Stack;

import map.Map;

import utils.CardinalDirection8;
import utils.CardinalDirection8Utils;
import utils.Direction4;
import utils.Direction4Utils;
import utils.MathUtils;

public class PolygonMaker {
    /**
     * Vertices in tile units, oldest first; add truncates every entry to whole-number coordinates.
     */
    private Stack<Vector2> positions = new Stack<>();

    private final ShapeRenderer sr = new ShapeRenderer();
    /**
     * Pending vertex that follows the mouse; add copies it, and draw ends the yellow preview edge
     * at it.
     */
    private final Vector2 curP = new Vector2();
    /**
     * When true, edges may also run diagonally; otherwise they are only horizontal or vertical.
     */
    private final boolean eightWay;

    public PolygonMaker(boolean eightWay) {
        this.eightWay = eightWay;
    }

    public void act(Map map, IPerTileCallback cb) {
        // Runs only on a closed outline: more than two entries, with the last equal to the first.
        // A triangle therefore needs four entries, because its first corner is repeated.
        if(positions.size() <= 2 || !(positions.peek().epsilonEquals(positions.get(0), 0.00001f))) {
            return;
        }

        // Bounding box in tiles. For vertices (2,3),(5,3),(5,6),(2,6),(2,3) it gives lx 2, rx 5,
        // by 3 and ty 6, so the loops below visit x 2 to 4 and y 3 to 5.
        int lx = Integer.MAX_VALUE;
        int rx = Integer.MIN_VALUE;
        int by = Integer.MAX_VALUE;
        int ty = Integer.MIN_VALUE;

        for(Vector2 p : positions) {
            if(p.x < lx) {
                lx = (int)p.x;
            }
            if(p.x > rx) {
                rx = (int)p.x;
            }
            if(p.y < by) {
                by = (int)p.y;
            }
            if(p.y > ty) {
                ty = (int)p.y;
            }
        }

        // A flat box or one reaching outside the map returns here and keeps the vertices. rx and
        // ty may equal the map size because the loops stop before them.
        if(lx >= rx || by >= ty || lx < 0 || rx > map.tiles.length || by < 0 || ty > map.tiles[0].length) {
            return;
        }

        for(int x = lx; x < rx; x++) {
            for(int y = by; y < ty; y++) {
                // Each tile is sampled at its four quarter points, so a tile cut by a diagonal
                // edge reports which of its corners lie inside.
                boolean bl = MathUtils.pointInPolygon((float)x + 0.25f, (float)y + 0.25f, positions);
                boolean br = MathUtils.pointInPolygon((float)x + 0.75f, (float)y + 0.25f, positions);
                boolean tr = MathUtils.pointInPolygon((float)x + 0.75f, (float)y + 0.75f, positions);
                boolean tl = MathUtils.pointInPolygon((float)x + 0.25f, (float)y + 0.75f, positions);
                // Tiles with no sample inside never reach the callback.
                if(bl || br || tr || tl) {
                    cb.act(bl, br, tr, tl, x, y);
                }
            }
        }

        // Clearing happens only after a completed pass, so a rejected polygon stays on screen for
        // further editing.
        positions.clear();
    }

    public void update(Camera c) {
        float exactPosX = c.getMouseLocationInWorldCoordsX(Camera.ConstraintSettings.ToGrid);
        float exactPosY = c.getMouseLocationInWorldCoordsY(Camera.ConstraintSettings.ToGrid);

        if(positions.isEmpty()) {
            curP.set(exactPosX, exactPosY);
        }
        else {
            // Offsets from the last vertex are truncated to whole tiles. len is the larger of the
            // two, so the edge keeps the length of the longer mouse movement along the chosen
            // direction.
            int dx = (int)(exactPosX - positions.peek().x);
            int dy = (int)(exactPosY - positions.peek().y);
            int len = Math.max(Math.abs(dx), Math.abs(dy));
            // The angle picks the direction. With the last vertex at (3,3) and the mouse at (7,5),
            // dx is 4, dy is 2 and len is 4, so East gives (7,3) and NorthEast gives (7,7).
            float d = (float)Math.atan2(dy, dx);

            int x = (int)positions.peek().x;
            int y = (int)positions.peek().y;

            if(eightWay) {
                CardinalDirection8 dir = CardinalDirection8Utils.discretizeDirection(d);
                switch (dir) {
                    case North:
                        y += len;
                        break;
                    case NorthEast:
                        y += len;
                        x += len;
                        break;
                    case East:
                        x += len;
                        break;
                    case SouthEast:
                        x += len;
                        y -= len;
                        break;
                    case South:
                        y -= len;
                        break;
                    case SouthWest:
                        x -= len;
                        y -= len;
                        break;
                    case West:
                        x -= len;
                        break;
                    case NorthWest:
                        y += len;
                        x -= len;
                        break;
                }
            }
            else{
                Direction4 dir = Direction4Utils.discretizeDirection(d);
                switch (dir) {
                    case Up:
                        y += len;
                        break;
                    case Right:
                        x += len;
                        break;
                    case Down:
                        y -= len;
                        break;
                    case Left:
                        x -= len;
                        break;
                }
            }

            curP.set(x, y);
        }
    }

    public void add() {
        if(!positions.isEmpty()) {
            // Clicking twice on the same point adds no duplicate vertex.
            if(positions.peek().epsilonEquals(curP, 0.00001f)) {
                return;
            }
        }

        // Coordinates are truncated so that even the first point, taken straight from the snapped
        // mouse position, is whole-numbered.
        positions.add(new Vector2((int)curP.x, (int)curP.y));
    }

    public void remove() {
        if(!positions.isEmpty()) {
            positions.pop();
        }
    }

    public void draw(final SpriteBatch sb, final Camera camera) {
        // Ends the batch while drawing lines and restarts it afterwards so sprite and shape output
        // keep their order and shaders.
        boolean wasDrawing = sb.isDrawing();
        if(wasDrawing) {
            sb.end();
        }

        sr.begin(ShapeRenderer.ShapeType.Line);
        sr.setProjectionMatrix(camera.getCombinedMatrix());

        sr.setColor(1.0f, 0.0f, 0.0f, 1.0f);

        Vector2 last = null;
        for(Vector2 p : positions) {
            if(last != null) {
                // Vertices are scaled by 8 before drawing with the camera's combined matrix.
                sr.line(last.x * 8.0f, last.y * 8.0f, p.x * 8.0f, p.y * 8.0f);
            }
            last = p;
        }

        if(last != null) {
            // The yellow edge previews the segment that the next add would create.
            sr.setColor(1.0f, 1.0f, 0.0f, 1.0f);
            sr.line(last.x * 8.0f, last.y * 8.0f, curP.x * 8.0f, curP.y * 8.0f);
        }

        sr.end();

        if(wasDrawing) {
            sb.begin();
        }
    }

    public Vector2[] getVertices() {
        // Returns the vertices in insertion order, in a new array.
        return positions.toArray(new Vector2[0]);
    }

    public void clear() {
        positions.clear();
    }

    /**
     * bl, br, tr and tl tell whether the samples at offsets (0.25,0.25), (0.75,0.25), (0.75,0.75)
     * and (0.25,0.75) from the tile's x and y lie inside.
     */
    public interface IPerTileCallback {
        void act(boolean bl, boolean br, boolean tr, boolean tl, int x, int y);
    }
}
