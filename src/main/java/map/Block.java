/*
 * Holds one square chunk of a map layer as a pixmap that is drawn into during generation and then
 * turned into a texture. A block is named by its block coordinates and a layer name, and is either
 * loaded from a CIM file under blocks/ or created empty. The drawing, pixel and saving methods all
 * need the pixmap and throw once finish has run. finish uploads the pixmap as a texture, frees it
 * and adds a region, inset by 2 px on each side, to the sprite cache. dispose frees whichever
 * resource is still held.
 */
package map;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import debug.DSM;

import utils.DrawUtils;
import utils.FileUtils;
import utils.MathUtils;
import utils.MySpriteCache;

public class Block {

    /**
     * 504 pixels is 63 tiles of 8 px; rounding up to a power of two leaves spare border pixels,
     * which finish trims by 2 on each side.
     */
    public static final int SIZE_PIXEL = MathUtils.nextPow2(504);

    public static boolean blockExistsAsFile(int bx, int by, String layer) {
        FileHandle fh = FileUtils.internal("blocks/" + getBlockFilename(bx, by, layer, true));
        return fh.exists();
    }

    private static String getBlockFilename(int bx, int by, String layer, boolean withSuffix) {
        // For example, bx=3, by=12 and layer "back" with the suffix give "b003_012_back.cim".
        return "b" + String.format("%03d", bx) + "_" + String.format("%03d", by) + "_" + layer + (withSuffix ? ".cim" : "");
    }

    /**
     * Becomes false once the block is loaded from a file or drawn to.
     */
    private boolean isEmpty = true;
    private Texture texture = null;
    private Pixmap pixmap;
    private TextureRegion tr = null;
    private final int bx;
    private final int by;
    private final String layer;

    public Block(boolean fromFile, int bx, int by, String layer) {
        this.bx = bx;
        this.by = by;
        this.layer = layer;
        if (fromFile) {
            FileHandle fh = FileUtils.internal("blocks/" + getBlockFilename(bx, by, layer, true));
            pixmap = PixmapIO.readCIM(fh);
            isEmpty = false;
        } else {
            pixmap = new Pixmap(SIZE_PIXEL, SIZE_PIXEL, Pixmap.Format.RGBA8888);
        }
    }

    public void drawTo(final Pixmap src, final int x, final int y) {
        drawTo(src, x, y, Color.WHITE, false, false);
    }

    /**
     * Copies pixel by pixel into a new pixmap of the same size and format, which the caller must
     * dispose; the draw colour is reset to white afterwards.
     */
    private Pixmap createFlippedXPixmap(final Pixmap src) {
        final Pixmap dest = new Pixmap(src.getWidth(), src.getHeight(), src.getFormat());
        for (int i = 0; i < src.getWidth(); i++)
            for (int j = 0; j < src.getHeight(); j++) {
                final int srcC = src.getPixel(i, j);
                dest.setColor(srcC);
                dest.drawPixel(src.getWidth() - 1 - i, j);
            }
        dest.setColor(Color.WHITE);
        return dest;
    }

    private Pixmap createFlippedYPixmap(final Pixmap src) {
        final Pixmap dest = new Pixmap(src.getWidth(), src.getHeight(), src.getFormat());
        for (int i = 0; i < src.getWidth(); i++)
            for (int j = 0; j < src.getHeight(); j++) {
                final int srcC = src.getPixel(i, j);
                dest.setColor(srcC);
                dest.drawPixel(i, src.getHeight() - 1 - j);
            }
        dest.setColor(Color.WHITE);
        return dest;
    }

    /**
     * Compares by reference, so only the Color.WHITE instance itself skips tinting and returns src
     * unchanged; any other tint multiplies each channel, so a red of 0.8 under a tint red of 0.5
     * becomes 0.4.
     */
    private Pixmap createTintedPixmap(final Pixmap src, final Color tint) {
        if (tint != Color.WHITE) {
            final Pixmap pixmap = new Pixmap(src.getWidth(), src.getHeight(), src.getFormat());
            for (int i = 0; i < src.getWidth(); i++)
                for (int j = 0; j < src.getHeight(); j++) {
                    final int srcC = src.getPixel(i, j);
                    final Color srcColor = new Color();
                    Color.rgba8888ToColor(srcColor, srcC);
                    final float r = srcColor.r * tint.r;
                    final float g = srcColor.g * tint.g;
                    final float b = srcColor.b * tint.b;
                    final float alpha = srcColor.a * tint.a;
                    pixmap.setColor(r, g, b, alpha);
                    pixmap.drawPixel(i, j);
                    pixmap.setColor(Color.WHITE);
                }
            return pixmap;
        } else {
            return src;
        }
    }

    public void drawTo(Pixmap src, final int x, final int y, Color tint, boolean flipX, boolean flipY) {
        if (texture != null)
            throw new RuntimeException();
        Pixmap tmp = src;
        if (tint != Color.WHITE)
            tmp = createTintedPixmap(src, tint);
        if (flipX)
            tmp = createFlippedXPixmap(tmp);
        if (flipY)
            tmp = createFlippedYPixmap(tmp);
        // Every draw into the pixmap shifts the target by +2 in x and -2 in y.
        pixmap.drawPixmap(tmp, x + 2, y - 2);
        if (tint != Color.WHITE || flipX || flipY)
            tmp.dispose();
        isEmpty = false;
    }

    public void drawTo(final Pixmap src, final int x, final int y, int srcX, int srcY, int srcWidth, int srcHeight) {
        if (texture != null)
            throw new RuntimeException();
        pixmap.drawPixmap(src, x + 2, y - 2, srcX, srcY, srcWidth, srcHeight);
        isEmpty = false;
    }

    /**
     * x and y are block coordinates placed 63*8 = 504 px apart in the cache, so x=2 lands at 1008;
     * after this call the pixmap is null and any further drawing throws.
     */
    public void finish(final MySpriteCache spriteCache, final int x, final int y) {
        if (texture != null)
            throw new RuntimeException();
        texture = new Texture(pixmap);
        tr = new TextureRegion(texture, 2, 2, SIZE_PIXEL - 4, SIZE_PIXEL - 4);
        pixmap.dispose();
        pixmap = null;
        spriteCache.add(tr, x * 63 * 8, y * 63 * 8);
    }

    /**
     * Works whether or not finish has run, and leaves all three resource fields null.
     */
    public void dispose() {
        if (texture != null)
            texture.dispose();
        texture = null;
        if (pixmap != null)
            pixmap.dispose();
        pixmap = null;
        tr = null;
    }

    public int getPixel(final int x, final int y) {
        if (texture != null)
            throw new RuntimeException();
        return pixmap.getPixel(x, y);
    }

    public void drawPixel(final int x, final int y, final int pixel) {
        if (texture != null)
            throw new RuntimeException();
        pixmap.drawPixel(x, y, pixel);
    }

    public void save_() {
        if (texture != null)
            throw new RuntimeException();
        // Writes under the absolute blocks path, using the filename without the .cim suffix.
        DrawUtils.saveCIM(pixmap, DSM.getAbsoluteBlocksPath() + getBlockFilename(bx, by, layer, false), true);
    }

    public boolean existsAsFile() {
        return blockExistsAsFile(bx, by, layer);
    }

}
