/*
 * Draws textures, regions and text onto a Batch, and captures or saves the framebuffer as image
 * files. Region methods that take flip flags set a TextureRegion's flip state for one draw and
 * then restore it. The rotated variants pivot on the region's centre and turn radians into the
 * degrees Batch expects. getScreenshot reads GL pixels into a Pixmap, which saveScreenshot passes
 * to savePNG.
 */
package utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class DrawUtils {


    public static void draw(Batch sb, Texture t, float px, float py) {
        sb.draw(t, px, py);
    }

    public static void draw(Batch sb, TextureRegion t, float px, float py) {
        sb.draw(t, px, py);
    }

    /**
     * flip swaps u and u2, so u2 > u means the region is currently unflipped. The region is
     * flipped only when its state differs from flipH, and the same flip is repeated after the
     * draw, so the shared region is left as the caller found it.
     */
    public static void draw(Batch sb, TextureRegion t, float px, float py, boolean flipH) {
        boolean flippedH = false;

        if (flipH && t.getU2() > t.getU()) {
            t.flip(true, false);
            flippedH = true;
        } else if (!flipH && t.getU() > t.getU2()) {
            t.flip(true, false);
            flippedH = true;
        }
        sb.draw(t, px, py);
        t.flip(flippedH, false);
    }

    /**
     * Uses the same toggle-and-restore as the horizontal case, done separately for each axis with
     * v and v2; flip(flippedH, flippedV) then undoes only the axes that were changed.
     */
    public static void draw(Batch sb, TextureRegion t, float px, float py, boolean flipH, boolean flipV) {
        boolean flippedH = false;
        boolean flippedV = false;
        if (flipH && t.getU2() > t.getU()) {
            t.flip(true, false);
            flippedH = true;
        } else if (!flipH && t.getU() > t.getU2()) {
            t.flip(true, false);
            flippedH = true;
        }

        if (flipV && t.getV2() > t.getV()) {
            t.flip(false, true);
            flippedV = true;
        } else if (!flipV && t.getV() > t.getV2()) {
            t.flip(false, true);
            flippedV = true;
        }



        sb.draw(t, px, py);
        t.flip(flippedH, flippedV);
    }


    /**
     * Centres the region on px,py and rotates it around its centre, converting radians to degrees,
     * so π/2 gives 90. Region sizes are ints, so halving truncates: a 33-pixel-wide region is
     * shifted left by 16.
     */
    public static void draw(Batch sb, TextureRegion t, float px, float py, float rotation, boolean flipH, boolean flipV) {
        boolean flippedH = false;
        boolean flippedV = false;
        if (flipH && t.getU2() > t.getU()) {
            t.flip(true, false);
            flippedH = true;
        } else if (!flipH && t.getU() > t.getU2()) {
            t.flip(true, false);
            flippedH = true;
        }

        if (flipV && t.getV2() > t.getV()) {
            t.flip(false, true);
            flippedV = true;
        } else if (!flipV && t.getV() > t.getV2()) {
            t.flip(false, true);
            flippedV = true;
        }


        // fixme: we should resolve for rotate origin, but center is often ok for drawing game sprites
        sb.draw(t, px - t.getRegionWidth() / 2, py - t.getRegionHeight() / 2, t.getRegionWidth() / 2, t.getRegionHeight() / 2, t.getRegionWidth(), t.getRegionHeight(), 1, 1, 180 * rotation / (float) Math.PI);
        t.flip(flippedH, flippedV);
    }


    public static void drawStretched(Batch sb, TextureRegion t, float px, float py, float width, float height) {
        sb.draw(t, px, py, width, height);
    }

    public static void drawStretched(Batch sb, TextureRegion t, float x, float y, float width, float height, float direction, boolean flipH, boolean flipV){

        boolean flippedH = false;
        boolean flippedV = false;
        if (flipH && t.getU2() > t.getU()) {
            t.flip(true, false);
            flippedH = true;
        } else if (!flipH && t.getU() > t.getU2()) {
            t.flip(true, false);
            flippedH = true;
        }

        if (flipV && t.getV2() > t.getV()) {
            t.flip(false, true);
            flippedV = true;
        } else if (!flipV && t.getV() > t.getV2()) {
            t.flip(false, true);
            flippedV = true;
        }

        // FIXME: this is not precise, as the centroid of sprite is not in the center of texture (spritecenter) (and also textures are often not square)
        float ox = -(float) Math.cos(direction) * (width - t.getRegionWidth()) / 2;
        float oy = -(float) Math.sin(direction) * (width - t.getRegionWidth()) / 2;

        // ox and oy move the draw point against direction by half of the width added beyond the
        // region. Example: a 32-pixel region, width 64 and direction 0 give ox = -16, so the quad
        // spans x - 32 to x + 32, centred on x.
        sb.draw(t, x - t.getRegionWidth() / 2 + ox, y - t.getRegionHeight() / 2 + oy, t.getRegionWidth() / 2, t.getRegionHeight() / 2,
                width, height, 1, 1, 180 * direction / (float) Math.PI);
        t.flip(flippedH, flippedV);
    }

    /**
     * Keeps the quad at region size and stretches it with scale factors around the region's
     * centre, so it stays centred on x,y; width 64 on a 32-pixel region gives scaleX 2.
     */
    public static void drawStretched(Batch sb, TextureRegion t, float x, float y, float width, float height, float direction){

        // FIXME: this is not precise.....
        sb.draw(t, x - t.getRegionWidth() / 2, y - t.getRegionHeight() / 2, t.getRegionWidth() / 2, t.getRegionHeight() / 2,
                t.getRegionWidth(), t.getRegionHeight(), width / t.getRegionWidth(), height / t.getRegionHeight(), 180 * direction / (float) Math.PI);

    }

    public static void drawStretched(Batch sb, TextureRegion t, float px, float py, float size) {
        sb.draw(t, px, py, size, size);
    }


    /**
     * Textures rotated around center - that is the pivot
     *
     * @param x center x
     * @param y center y
     */
    public static void draw(Batch sb, TextureRegion t, float x, float y, float direction){
        // scale 1 and rotation around texture center
        sb.draw(t, x - t.getRegionWidth() / 2f, y - t.getRegionHeight() / 2f, t.getRegionWidth() / 2f, t.getRegionHeight() / 2f, t.getRegionWidth(), t.getRegionHeight(), 1, 1, 180 * direction / (float) Math.PI);
    }

    /**
     * @param x center x where the texture is positioned
     * @param y center y where the texture is positioned
     * @param pivotX pivot x
     * @param pivotY pivot y
     */
    public static void draw(Batch sb, TextureRegion t, float x, float y, float pivotX, float pivotY, float direction){
        // scale 1 and custom pivot
        sb.draw(t, x - t.getRegionWidth() / 2, y - t.getRegionHeight() / 2, pivotX, pivotY, t.getRegionWidth(), t.getRegionHeight(), 1, 1, 180 * direction / (float) Math.PI);
    }


    /**
     * Display multiline text. Drop down alignment, e g multiline text seems to grow upwards
     */
    public static void drawText(Batch sb, BitmapFont f, String s, float x, float y, int align) {
        // Raising y by one line height moves the whole text block up one line; a target width of 0
        // with wrap off leaves lines unwrapped.
        f.draw(sb, s, x, y + f.getLineHeight(), 0, align, false);
    }

    public static void drawTextWrapped(Batch sb, BitmapFont f, String s, float x, float y, float width, int align) {
        // Uses the same one-line offset, but lines wrap within width and align applies across that
        // width.
        f.draw(sb, s, x, y + f.getLineHeight(), width, align, true);
    }


    public static void saveScreenshot(String name) {
        // Captures the whole back buffer from its lower-left corner, flipped so that row 0 is the
        // top, then writes it under external storage.
        Pixmap pixmap = getScreenshot(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        savePNG(pixmap, name, false);
    }


    /**
     * The extension is appended to name, so pass it without one; absolute picks an absolute path,
     * otherwise the path is relative to external storage.
     */
    public static void savePNG(Pixmap pixmap, String name, boolean absolute) {
        FileHandle file;
        if (absolute)
            file = Gdx.files.absolute(name + ".png");
        else
            file = Gdx.files.external(name + ".png");

        PixmapIO.writePNG(file, pixmap);
    }

    /**
     * Follows the same path rules as savePNG, but writes PixmapIO's CIM format, which
     * PixmapIO.readCIM reads back.
     */
    public static void saveCIM(Pixmap pixmap, String name, boolean absolute) {
        FileHandle file;
        if (absolute)
            file = Gdx.files.absolute(name + ".cim");
        else
            file = Gdx.files.external(name + ".cim");

        PixmapIO.writeCIM(file, pixmap);
    }



    public static Pixmap getScreenshot(int x, int y, int w, int h, boolean flipY) {
        // Pack alignment 1 keeps rows free of padding, so each buffer row is exactly w * 4 bytes,
        // as the copy below assumes.
        Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);

        Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
        ByteBuffer pixels = pixmap.getPixels();
        // glReadPixels fills rows bottom-up from x,y, while Pixmap row 0 is the top, which is why
        // the optional flip follows.
        Gdx.gl.glReadPixels(x, y, w, h, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);
        final byte[] lines = new byte[w * h * 4];

        if (flipY) {
            final int numBytesPerLine = w * 4;
            // Copies buffer row h - i - 1 into row i of lines; with h = 3, rows 2, 1 and 0 become
            // rows 0, 1 and 2.
            for (int i = 0; i < h; i++) {
                ((Buffer) pixels).position((h - i - 1) * numBytesPerLine);
                pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
            }
            ((Buffer) pixels).clear();
            pixels.put(lines);
        } else {
            ((Buffer) pixels).clear();
            pixels.get(lines);
        }


        // convert alpha to 1
        for (int i = 0; i < w;i++){
            // Rewrites every pixel with alpha 1 so the image is opaque even where the framebuffer
            // held lower alpha; one Color object is created per pixel.
            for (int j = 0; j < h; j++){
                int p = pixmap.getPixel(i,j);
                Color tmp = new Color(p);
                pixmap.drawPixel(i,j,Color.rgba8888(tmp.r,tmp.g,tmp.b,1f));
            }

        }

        return pixmap;
    }

    /**
     * Draw a pill, with stadium-like caps, round ends along line. Useful for drawing paths.
     *
     * @param start the start point of the pill
     * @param end the end point of the pill
     * @param n radius of pill
     */
    public static void drawPillForm(Vector2 start, Vector2 end, float n){

        // Positions and radius are multiplied by 8 before drawing; the caps are circles of radius
        // n at both ends.
        ShapeDrawer.circle(start.x * 8f,start.y * 8f,n  * 8f);
        ShapeDrawer.circle(end.x  * 8f,end.y  * 8f,n  * 8f);
        float dir = (float) Math.atan2(end.y - start.y,end.x - start.x);

        // Each side point is an endpoint moved n along the segment direction turned by ±π/2; for a
        // segment along +x, rStart is n above start and lStart is n below.
        Vector2 rStart = new Vector2(start.x + (float)Math.cos(dir + (Math.PI / 2) ) * n, start.y + (float)Math.sin(dir + (Math.PI / 2)  )* n);
        Vector2 lStart = new Vector2(start.x + (float)Math.cos(dir - (Math.PI / 2) ) * n, start.y + (float)Math.sin(dir - (Math.PI / 2) )* n);
        Vector2 rEnd = new Vector2(end.x + (float)Math.cos(dir + (Math.PI / 2)  )* n, end.y + (float)Math.sin(dir + (Math.PI / 2)  )* n);
        Vector2 lEnd = new Vector2(end.x + (float)Math.cos(dir - (Math.PI / 2)  )* n, end.y + (float)Math.sin(dir - (Math.PI / 2)  )* n);
        // The two side lines join these points and touch both caps, which outlines the stadium
        // shape.
        ShapeDrawer.line(rStart.x  * 8f,rStart.y  * 8f,rEnd.x  * 8f,rEnd.y  * 8f);
        ShapeDrawer.line(lStart.x  * 8f,lStart.y  * 8f,lEnd.x  * 8f,lEnd.y  * 8f);


    }

    /**
     * Draw a dot at given coordinate, using the debug dot texture.
     */
    private static Texture dot = null;
    public static void drawDot(Batch sb, float x, float y){
        // The dot texture is loaded on first use and reused by later calls; it is drawn with its
        // lower-left corner at x,y.
        if (dot == null){
            dot = TextureLoader.load("debug/dot.png");
        }
        DrawUtils.draw(sb, dot, x, y);
    }


}
