/*
 * Menu screen listing four save slots, each labelled new game or continue depending on whether the
 * slot is empty, with a delete button beside occupied slots and a back button below. Clicks only
 * assign the inherited screen field, which the base update returns, so navigation happens on the
 * next update. Choosing a slot first prepares SaveManager for it, then builds a LoadingScreen
 * whose callback creates the IngameScreen at the saved spawnpoint or at a default sector.
 */
package menu;

import I18n.I18nManager;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import ingame.IngameScreen;

import persistence.player.SaveManager;

import screens.LoadingScreen;

import utils.IActionResolver;
import utils.MySpriteCache;
import utils.Screen;

import world.World;

public class SlotSelectScreen extends UIScreen {
    public SlotSelectScreen(IActionResolver ar, Background bg) {
        super(ar, bg);

        // The UIScreen constructor already dispatches to the overriding reload before this body
        // runs; this call lays the window out again.
        reload();
    }

    private String getSlotButtonText(int slot) {
        return (SaveManager.slotEmpty(slot, ar) ? I18nManager.getMenu("newGame") : I18nManager.getMenu("continue"));
    }

    private void selectSlot(int slot) {
        // Must run before createGameScreen, which reads the selected slot's spawnpoint state from
        // SaveManager.
        SaveManager.setup(slot, ar);
        screen = (createGameScreen());
    }

    @Override
    protected void reload() {
        super.reload();

        Label title = new Label(I18nManager.getMenu("selectSlot"), skin, "header1");
        Button back = new TextButton(I18nManager.getMenu("back"), skin);

        back.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                screen = (new MainmenuScreen(ar, bg));
            }
        });


        int vPad = getPercentageHeight(0.015f);

        Table innerC = new Table();

        // Slots are indexed 0 to 3; each row holds one slot button and, when the slot is occupied,
        // its delete button.
        for (int i = 0; i < 4; ++i) {
            addSlotRow(innerC, i, vPad);
        }

        window.clear();
        window.add(title).pad(15, 0, 0, 0);
        window.align(Align.top);
        Table container = new Table();
        container.setWidth(getPercentageWidth(0.9f));
        // colspan(2) lets the slot table span both the back button's column and the empty
        // right-hand cell added below it.
        container.add(innerC).width(getPercentageWidth(0.9f)).top().colspan(2);
        container.row();
        container.add(back).width(getPercentageWidth(0.3f)).pad(vPad * 4, 0, 0, 0).height(getPercentageHeight(0.1f)).align(Align.left);
        container.add().width(getPercentageWidth(0.3f)).pad(vPad * 4, 0, 0, 0).height(getPercentageHeight(0.1f)).align(Align.right);
        window.row();
        window.add(container).expand().fill().align(Align.center);
    }

    private void addSlotRow(Table innerC, int slot, float vPad) {
        Button slotButton = new TextButton(getSlotButtonText(slot), skin);
        slotButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectSlot(slot);
            }
        });
        innerC.add(slotButton).width(getPercentageWidth(0.5f)).pad(0, 0, vPad, 0).height(getPercentageHeight(0.14f));
        if (!SaveManager.slotEmpty(slot, ar)) {
            Button deleteButton = new TextButton("X", skin);
            deleteButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Rebuilding the whole layout switches this slot's label to the new-game text
                    // and drops the delete button.
                    SaveManager.deleteSlot(slot, ar);
                    reload();
                }
            });
            innerC.add(deleteButton).pad(0, vPad, vPad, 0).height(getPercentageHeight(0.14f));
        }
        innerC.row();
    }

    @Override
    protected Screen onBackPressed() {
        return new MainmenuScreen(ar, bg);
    }


    private LoadingScreen createGameScreen() {
        // Fallback start sector (1, 30), used when the slot has no spawnpoint.
        int sx = 1;
        int sy = 30;


        if (SaveManager.hasSpawnpoint()) {
            sx = SaveManager.getSpawnSX();
            sy = SaveManager.getSpawnSY();
        }
        // The sector is resolved now, while the loading screen is built; only the IngameScreen
        // creation is deferred to the callback, which checks the spawnpoint again to pick respawn
        // or default spawn data.
        final World.SectorData sd = World.getSectorData(sx, sy);
        return new LoadingScreen(this,
                new LoadingScreen.LoadCallback() {
                    @Override
                    public Screen load(SpriteBatch sb, MySpriteCache sc) {

                        return SaveManager.hasSpawnpoint() ?
                                new IngameScreen(ar, sd, new IngameScreen.RespawnData(SaveManager.getSpawnpoint()), sb, sc, true, false)
                                :
                                new IngameScreen(ar, sd, new IngameScreen.DefaultSpawnData(), sb, sc, true, false);
                    }
                },
                ar);
    }
}
