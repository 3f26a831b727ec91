/*
 * Base for every editor mode. It holds key-to-command bindings, fires each binding on key release
 * in handleKeys, and draws the mode name plus a column of key/value lines in screen space.
 * Subclasses override the update, click and draw hooks. Each hook does nothing by default, and the
 * click hooks return a null Screen.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

import java.util.HashMap;
import java.util.Map;

import utils.DrawUtils;
import utils.FontLoader;
import utils.InputUtils;
import utils.Screen;

public abstract class MapeditorMode {
  /**
   * Vertical offset of the next text line. drawScreenSpace resets it each frame, so subclasses
   * call super first and then text.
   */
  private float textY = 0f;
  private float textX = 0f;

  protected final BitmapFont font = FontLoader.load("04b03.ttf", 16);
  private final Map<Integer, Command> commands = new HashMap<Integer, Command>();

  /**
   * Binding a key twice replaces its earlier command.
   */
  protected void addCommand(int key, Command c) { commands.put(key, c); }

  public void update(float dTime, Camera camera) { }
  public void onEnter() { }
  public void onLeave() { }
  public final String getName() { return this.getClass().getSimpleName(); }
  public String getKey() { return getName(); }

  public void drawScreenSpace(SpriteBatch sb, Camera camera) {
    // Screen-space coordinates are centered, so subtracting half the width moves the text to the
    // left edge.
    DrawUtils.drawText(
        sb, font, getName(),
        - Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 45,
        Align.left
    );
    textY = 40;
  }
  public void drawWorldSpace(SpriteBatch sb, Camera camera) {
  }

  protected void text(SpriteBatch sb, String key, String value) {
    font.draw(sb, key + ": " + value,
        - Gdx.graphics.getWidth() / 2 + 10 + textX, Gdx.graphics.getHeight() / 2 - 25 - textY);
    textY += 20;
  }
  protected void text(SpriteBatch sb, String key, int value) { text(sb, key, String.valueOf(value)); }
  protected void text(SpriteBatch sb, String key, Object value) { text(sb, key, String.valueOf(value)); }

  public static interface Command { public void action(); }

  public void handleKeys(Camera camera) {
    // Several released keys each fire their command. Because the commands sit in a HashMap, the
    // order between keys is not fixed.
    for (Map.Entry<Integer, Command> c : commands.entrySet()) {
      if (InputUtils.isKeyReleased(c.getKey())) {
        c.getValue().action();
      }
    }
  }

  public Screen handleClick(Camera camera) { return null; }
  public Screen handleRightClick(Camera camera) { return null; }
  public void handlePress(Camera camera) {}
}
