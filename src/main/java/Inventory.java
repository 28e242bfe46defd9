/*
 * Draws the hero's status and equipment screen and moves a cursor over six equipment slots,
 * reading item codes and hero stats from the shared canvas object s. The canvas is expected to
 * call nextFrame before each paint: nextFrame arms a draw and advances the animation counter, and
 * paint draws only when armed and then re-arms key input. keyPressed moves selectedSlot or
 * switches State, and drawStatus hands the detail box to drawInventory when State is INVENTORY.
 * Item codes live in s.temp at indices 64 to 69, one per slot, and the value 99 is treated as an
 * empty slot.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Status and equipment screen. State switches between the stat page (STATUS) and a detail box for
 * the selected slot (INVENTORY), selectedSlot, 0 to 5.
 */
public class Inventory extends GameState {

    /**
     * Flag values for the int field isKeyEnabled; keyPressed only tests for equality with TRUE.
     */
    private final static byte FALSE = 0;
    private final static byte TRUE = 1;

    /**
     * Values of the inherited State field; the arrow keys move the cursor, and the cursor blinks,
     * only in STATUS, while INVENTORY handles key -7 alone.
     */
    private static final byte STATUS = 0;
    private static final byte INVENTORY = 1;

    /**
     * Two hero frames, chosen by cnFrame parity so the figure alternates on each counted frame;
     * both are filled by img_sheroloader.
     */
    Image img_shero[] = new Image[2];
    /**
     * One icon per slot, indexed like itemName and the ItemPlate tables.
     */
    Image img_items[] = new Image[6];
    /**
     * Label shown in the small box under the hero, indexed by selectedSlot.
     */
    String[] itemName = new String[]{
        "Amulet", "Helmet", "Spear", "Glove", "Armor", "Boots"
    };
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /**
     * isKeyEnabled gates keyPressed; makeBalance is 1 from nextFrame until the following paint;
     * Item_showF counts paints of the EMPTY box.
     */
    int isKeyEnabled, makeBalance, Item_showF;
    /**
     * Slot offsets from the screen centre, paired by index: slots 0 to 2 form the top row at y
     * -31, slots 3 and 4 the middle row at x -58 and -14, and slot 5 sits alone at x -58, y 25.
     * The key handler's moves follow this grid, so slot 1 has no up or down neighbour.
     */
    static int[] ItemPlatex = new int[]{-58, -36, -14, -58, -14, -58}, ItemPlatey = new int[]{-31, -31, -31, -3, -3, 25};
    /**
     * Index 0 to 5 into every per-slot array; keyPressed only assigns values in that range.
     */
    int selectedSlot;

    /**
     * Advances cnFrame only if the previous armed frame has already been painted (makeBalance back
     * to 0), so the animation cannot run ahead of drawing when paints are delayed.
     */
    public int nextFrame() {
        if (makeBalance == 0) {
            cnFrame++;
        }
        makeBalance = 1;
        return JangbiCanvas.REPAINT;
    }

    public void paint(Graphics g) {

        this.g = g;

        // A paint not preceded by nextFrame draws nothing, but it still re-arms keys and clears
        // the flag.
        if (makeBalance == 1) {
            drawStatus();
        }

        // Re-arming input here means at most one handled key is accepted per paint.
        isKeyEnabled = TRUE;
        makeBalance = 0;
    }

    /**
     * Builds the screen in layers: background, title, slot plates, icons, cursor, hero, stat
     * labels and values, slot-name box and footer; the detail box comes last so it covers the stat
     * page.
     */
    public void drawStatus() {

        s.draw_menuBg(g);

        g.setFont(font);

        // Texts are drawn twice, first in black shifted by a pixel or two, then in colour, giving
        // a drop shadow; the shadow must be drawn first or it would cover the text.
        g.setColor(0x0);
        g.drawString("STATUS", JangbiCanvas.scrCenterX + 2, JangbiCanvas.scrCenterY - 46, Graphics.HCENTER | Graphics.BOTTOM);

        g.setColor(0xffff00);
        g.drawString("STATUS", JangbiCanvas.scrCenterX, JangbiCanvas.scrCenterY - 48, Graphics.HCENTER | Graphics.BOTTOM);


        // Each slot gets its plate, then a green well for an item or a dark red well for code 99.
        // The red bar under an item is 2 * (code % 5 + 1) pixels wide, so code 7 gives 7 % 5 + 1 =
        // 3 and a 6 pixel bar, matching the +3 shown in the detail box.
        for (int i = 0; i < 6; i++) {
            g.setColor(0xaa00aa);
            g.fillRect(JangbiCanvas.scrCenterX + ItemPlatex[i], JangbiCanvas.scrCenterY + ItemPlatey[i] - 2, 14, 17);
            g.setColor(0x000000);
            g.fillRect(JangbiCanvas.scrCenterX + ItemPlatex[i] + 1, JangbiCanvas.scrCenterY + ItemPlatey[i] + 12, 12, 2);

            if (s.temp[64 + i] != 99) {
                g.setColor(0x00ff00);
                g.fillRect(JangbiCanvas.scrCenterX + ItemPlatex[i] + 1, JangbiCanvas.scrCenterY + ItemPlatey[i] - 1, 12, 12);

                g.setColor(0xff0000);
                g.fillRect(JangbiCanvas.scrCenterX + ItemPlatex[i] + 1, JangbiCanvas.scrCenterY + ItemPlatey[i] + 12, 2 * (s.temp[64 + i] % 5 + 1), 2);

            } else {
                g.setColor(0x700000);
                g.fillRect(JangbiCanvas.scrCenterX + ItemPlatex[i] + 1, JangbiCanvas.scrCenterY + ItemPlatey[i] - 1, 12, 12);
            }
        }

        // Icons are drawn for all six slots, empty ones included, on top of the wells.
        for (int i = 0; i < 6; i++) {
            g.drawImage(img_items[i], JangbiCanvas.scrCenterX + ItemPlatex[i] + 1, JangbiCanvas.scrCenterY + ItemPlatey[i] - 1, Graphics.LEFT | Graphics.TOP);
        }

        // The cursor blinks: it is drawn only on even cnFrame values and only on the stat page.
        if (State == STATUS && cnFrame % 2 == 0) {
            g.setColor(0xffff00);
            g.drawRect(JangbiCanvas.scrCenterX + ItemPlatex[selectedSlot], JangbiCanvas.scrCenterY + ItemPlatey[selectedSlot] - 2, 13, 13);
        }

        // Both the hero frame and its x position follow cnFrame parity, so odd frames draw the
        // second image 3 pixels further right.
        g.drawImage(img_shero[cnFrame % 2], JangbiCanvas.scrCenterX - 40 + 3 * (cnFrame % 2), JangbiCanvas.scrCenterY - 10, Graphics.LEFT | Graphics.TOP);

        g.setColor(0x000000);
        g.drawString("LV", JangbiCanvas.scrCenterX + 6, JangbiCanvas.scrCenterY - 32, Graphics.LEFT | Graphics.TOP);
        g.drawString("HP", JangbiCanvas.scrCenterX + 6, JangbiCanvas.scrCenterY - 21, Graphics.LEFT | Graphics.TOP);
        g.drawString("EXP", JangbiCanvas.scrCenterX + 6, JangbiCanvas.scrCenterY + 1, Graphics.LEFT | Graphics.TOP);
        g.drawString("ATT", JangbiCanvas.scrCenterX + 6, JangbiCanvas.scrCenterY + 23, Graphics.LEFT | Graphics.TOP);
        g.drawString("DEF", JangbiCanvas.scrCenterX + 6, JangbiCanvas.scrCenterY + 34, Graphics.LEFT | Graphics.TOP);

        g.setColor(0xffffff);
        g.drawString("LV", JangbiCanvas.scrCenterX + 5, JangbiCanvas.scrCenterY - 33, Graphics.LEFT | Graphics.TOP);
        g.drawString("HP", JangbiCanvas.scrCenterX + 5, JangbiCanvas.scrCenterY - 22, Graphics.LEFT | Graphics.TOP);
        g.drawString("EXP", JangbiCanvas.scrCenterX + 5, JangbiCanvas.scrCenterY, Graphics.LEFT | Graphics.TOP);
        g.drawString("ATT", JangbiCanvas.scrCenterX + 5, JangbiCanvas.scrCenterY + 22, Graphics.LEFT | Graphics.TOP);
        g.drawString("DEF", JangbiCanvas.scrCenterX + 5, JangbiCanvas.scrCenterY + 33, Graphics.LEFT | Graphics.TOP);

        g.setColor(0x000000);
        // Values are right-aligned; LV shows heroPower[5], HP shows heroPower[0] over
        // heroPower[6], and EXP is shown as a percentage.
        g.drawString(new Integer(s.heroPower[5]).toString(), JangbiCanvas.scrCenterX + 58, JangbiCanvas.scrCenterY - 34, Graphics.RIGHT | Graphics.TOP);
        g.drawString(new Integer(s.heroPower[0]).toString(), JangbiCanvas.scrCenterX + 59, JangbiCanvas.scrCenterY - 23, Graphics.RIGHT | Graphics.TOP);
        g.drawString("/ " + new Integer(s.heroPower[6]).toString(), JangbiCanvas.scrCenterX + 59, JangbiCanvas.scrCenterY - 12, Graphics.RIGHT | Graphics.TOP);
        // Integer percentage of heroPower[9] out of heroPower[10]; for example 45 and 120 give
        // 4500 / 120 = 37. heroPower[10] must be nonzero or the division throws
        // ArithmeticException.
        g.drawString(new Integer(s.heroPower[9] * 100 / s.heroPower[10]).toString(), JangbiCanvas.scrCenterX + 59, JangbiCanvas.scrCenterY + 1, Graphics.RIGHT | Graphics.TOP);
        g.drawString("/ 100", JangbiCanvas.scrCenterX + 59, JangbiCanvas.scrCenterY + 12, Graphics.RIGHT | Graphics.TOP);

        // CalAttackPower is called before heroPower[3] and heroPower[4] are read; ATT then adds
        // s.temp[72] and DEF adds s.temp[73].
        s.CalAttackPower();
        int heroAtt = s.heroPower[3] + s.temp[72];
        g.drawString(new Integer(heroAtt).toString(), JangbiCanvas.scrCenterX + 59, JangbiCanvas.scrCenterY + 23, Graphics.RIGHT | Graphics.TOP);
        int heroDef = s.heroPower[4] + s.temp[73];
        g.drawString(new Integer(heroDef).toString(), JangbiCanvas.scrCenterX + 59, JangbiCanvas.scrCenterY + 34, Graphics.RIGHT | Graphics.TOP);

        g.setColor(0xffff00);
        g.drawString(new Integer(s.heroPower[5]).toString(), JangbiCanvas.scrCenterX + 58, JangbiCanvas.scrCenterY - 33, Graphics.RIGHT | Graphics.TOP);
        g.drawString(new Integer(s.heroPower[0]).toString(), JangbiCanvas.scrCenterX + 58, JangbiCanvas.scrCenterY - 22, Graphics.RIGHT | Graphics.TOP);
        g.drawString("/ " + new Integer(s.heroPower[6]).toString(), JangbiCanvas.scrCenterX + 58, JangbiCanvas.scrCenterY - 11, Graphics.RIGHT | Graphics.TOP);
        g.drawString(new Integer(s.heroPower[9] * 100 / s.heroPower[10]).toString(), JangbiCanvas.scrCenterX + 58, JangbiCanvas.scrCenterY, Graphics.RIGHT | Graphics.TOP);
        g.drawString("/ 100", JangbiCanvas.scrCenterX + 58, JangbiCanvas.scrCenterY + 11, Graphics.RIGHT | Graphics.TOP);

        // The shadow and front layers both draw heroAtt and heroDef, so they always show the same
        // numbers.
        s.CalAttackPower();
        g.drawString(new Integer(heroAtt).toString(), JangbiCanvas.scrCenterX + 58, JangbiCanvas.scrCenterY + 22, Graphics.RIGHT | Graphics.TOP);
        g.drawString(new Integer(heroDef).toString(), JangbiCanvas.scrCenterX + 58, JangbiCanvas.scrCenterY + 33, Graphics.RIGHT | Graphics.TOP);


        // Framed box under the hero holding the itemName entry for the selected slot.
        g.setColor(0x000000);
        g.drawRect(JangbiCanvas.scrCenterX - 40, JangbiCanvas.scrCenterY + 23, 39, 17);
        g.setColor(0x800080);
        g.drawRect(JangbiCanvas.scrCenterX - 40, JangbiCanvas.scrCenterY + 24, 39, 15);
        g.setColor(0xff80ff);
        g.fillRect(JangbiCanvas.scrCenterX - 40, JangbiCanvas.scrCenterY + 25, 40, 14);
        g.setColor(0x000000);
        g.drawString(itemName[selectedSlot], JangbiCanvas.scrCenterX - 20, JangbiCanvas.scrCenterY + 28, Graphics.HCENTER | Graphics.TOP);

        g.setColor(0x000000);
        // Black footer band for the soft-key labels: Item and Back on the stat page, while
        // drawInventory writes its own label.
        g.fillRect(JangbiCanvas.scrCenterX - 64, JangbiCanvas.scrCenterY + 50, JangbiCanvas.swWidth, 15);


        // In INVENTORY the detail box is drawn over the finished stat page.
        if (State == INVENTORY) {
            drawInventory();
        } else {
            g.setColor(0xffffff);
            g.drawString("Item", JangbiCanvas.scrCenterX - 62, JangbiCanvas.scrCenterY + 60, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("Back", JangbiCanvas.scrCenterX + 62, JangbiCanvas.scrCenterY + 60, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    /**
     * Shows the detail box for selectedSlot: the item's name and bonus, or an EMPTY notice when
     * its code is 99.
     */
    public void drawInventory() {
        if (this.s.temp[64 + selectedSlot] != 99) {

            g.setColor(0xffcc00);
            g.drawRect(JangbiCanvas.scrCenterX - 59, JangbiCanvas.scrCenterY - 59, 118, 35);

            g.setColor(0x700000);
            g.fillRect(JangbiCanvas.scrCenterX - 58, JangbiCanvas.scrCenterY - 58, 117, 34);

            // tempName is read right after showItemName is called with the slot's item code, so
            // the call has to come first.
            this.s.showItemName(this.s.temp[64 + selectedSlot]);

            g.setColor(0xffcc00);
            g.drawString(this.s.tempName, JangbiCanvas.scrCenterX - 50, JangbiCanvas.scrCenterY - 44, Graphics.LEFT | Graphics.BOTTOM);

            // Same bonus as the red bar, code % 5 + 1, so a non-negative code gives 1 to 5.
            String bonus = new Integer((this.s.temp[64 + selectedSlot] % 5) + 1).toString();

            // Slots 0, 2 and 3 (Amulet, Spear and Glove in itemName) report an ATT bonus; every
            // other slot reports DEF.
            switch (selectedSlot) {
                case 0:
                case 3:
                case 2: {
                    g.setColor(0xffcc00);
                    g.drawString("ATT  + " + bonus, JangbiCanvas.scrCenterX + 14, JangbiCanvas.scrCenterY - 31, Graphics.LEFT | Graphics.BOTTOM);
                    g.setColor(0xffff00);
                    g.drawString("ATT  + " + bonus, JangbiCanvas.scrCenterX + 13, JangbiCanvas.scrCenterY - 32, Graphics.LEFT | Graphics.BOTTOM);
                    break;
                }
                default: {
                    g.setColor(0xffcc00);
                    g.drawString("DEF  + " + bonus, JangbiCanvas.scrCenterX + 14, JangbiCanvas.scrCenterY - 31, Graphics.LEFT | Graphics.BOTTOM);
                    g.setColor(0xffff00);
                    g.drawString("DEF  + " + bonus, JangbiCanvas.scrCenterX + 13, JangbiCanvas.scrCenterY - 32, Graphics.LEFT | Graphics.BOTTOM);
                    break;
                }
            }

            g.setFont(font);
            g.setColor(0xffff00);
            // Key -7 is the only key handled in INVENTORY, matching this label.
            g.drawString("Back", JangbiCanvas.scrCenterX + 62, JangbiCanvas.scrCenterY + 62, Graphics.RIGHT | Graphics.BOTTOM);
        } else {
            g.setColor(0xffcc00);
            g.drawRect(JangbiCanvas.scrCenterX - 22, JangbiCanvas.scrCenterY - 8, 44, 20);
            g.setColor(0x700000);
            g.fillRect(JangbiCanvas.scrCenterX - 21, JangbiCanvas.scrCenterY - 7, 43, 19);
            g.setColor(0x000000);
            g.drawString("EMPTY", JangbiCanvas.scrCenterX - 15, JangbiCanvas.scrCenterY - 1, Graphics.LEFT | Graphics.TOP);
            g.setColor(0xffffff);
            g.drawString("EMPTY", JangbiCanvas.scrCenterX - 16, JangbiCanvas.scrCenterY - 2, Graphics.LEFT | Graphics.TOP);

            // An empty slot's box closes by itself: Item_showF counts the paints that draw it, and
            // on the third the state returns to STATUS and the count resets.
            Item_showF++;
            if (Item_showF == 3) {
                State = STATUS;
                Item_showF = 0;
            }
        }
    }

    /**
     * Takes one key while input is armed. A handled key returns REPAINT and leaves input disarmed
     * until the next paint. A key with no action, or any key while disarmed, re-arms input and
     * returns NOPAINT. Key -7 on the stat page returns MAPMENU after releasing the images.
     */
    public int keyPressed(int keyCode, int modifiers) {
        if (isKeyEnabled == TRUE) {
            // Cleared before the switch, so a handled key, which returns early, leaves input off
            // until paint turns it back on.
            isKeyEnabled = FALSE;
            switch (State) {
                case STATUS:
                    // Each action pairs a negative device code with a keypad digit code.
                    switch (keyCode) {
                        case -6:
                        case -5:
                        // Selecting opens the detail box even for an empty slot; drawInventory
                        // then closes it after three paints.
                        case Canvas.KEY_NUM5: {
                            s.select();
                            State = INVENTORY;
                            return JangbiCanvas.REPAINT;
                        }
                        case -4:
                        case Canvas.KEY_NUM6: {
                            // Right moves only within a row: 0 to 1, 1 to 2, 3 to 4. From 2, 4 or
                            // 5 nothing moves, yet a repaint is still requested and keys stay off
                            // until it is painted.
                            switch (selectedSlot) {
                                case 0:
                                case 1:
                                case 3: {
                                    s.move();
                                    selectedSlot++;
                                    break;
                                }
                            }
                            return JangbiCanvas.REPAINT;
                        }
                        case -3:
                        case Canvas.KEY_NUM4: {
                            // Left mirrors right: 1 to 0, 2 to 1, 4 to 3.
                            switch (selectedSlot) {
                                case 2:
                                case 1:
                                case 4: {
                                    selectedSlot--;
                                    s.move();
                                    break;
                                }
                            }
                            return JangbiCanvas.REPAINT;
                        }
                        case -2:
                        case Canvas.KEY_NUM8: {
                            // Down follows the plate grid: 0 to 3, 2 to 4, and 3 or 4 to 5; slots
                            // 1 and 5 stay put.
                            switch (selectedSlot) {
                                case 0: {
                                    selectedSlot = 3;
                                    s.move();
                                    break;
                                }
                                case 2: {
                                    selectedSlot = 4;
                                    s.move();
                                    break;
                                }
                                case 3:
                                case 4: {
                                    selectedSlot = 5;
                                    s.move();
                                    break;
                                }
                            }
                            return JangbiCanvas.REPAINT;
                        }
                        case -1:
                        case Canvas.KEY_NUM2: {
                            // Up reverses down, except that 5 returns to 3, the left column.
                            switch (selectedSlot) {
                                case 3: {
                                    selectedSlot = 0;
                                    s.move();
                                    break;
                                }
                                case 4: {
                                    selectedSlot = 2;
                                    s.move();
                                    break;
                                }
                                case 5: {
                                    selectedSlot = 3;
                                    s.move();
                                    break;
                                }
                            }
                            return JangbiCanvas.REPAINT;
                        }
                        case -7: {
                            // leaving the screen: release the images before returning
                            s.select();
                            for (int index = 0; index < 2; index++) {
                                img_shero[index] = null;
                            }
                            for (int index = 0; index < 6; index++) {
                                img_items[index] = null;
                            }
                            // Asks the VM to collect the dropped images before the map menu takes
                            // over.
                            System.gc();
                            return JangbiCanvas.MAPMENU;
                        }
                    }
                    // Any other key falls through to the re-arm at the end and returns NOPAINT.
                    break;
                case INVENTORY:
                    switch (keyCode) {
                        case -7: {
                            s.select();
                            State = STATUS;
                            // Resetting the counter keeps a later EMPTY box from closing before
                            // its third paint.
                            Item_showF = 0;
                            return JangbiCanvas.REPAINT;
                        }
                    }
                    break;
            }
        }
        // Reached for disarmed input and for unhandled keys; both leave input armed.
        isKeyEnabled = TRUE;
        return JangbiCanvas.NOPAINT;
    }

    public void img_sheroloader() {
        InputStream is = null;
        try {
            is = getClass().getResourceAsStream("/battle/img_shero.dat");
            // Two images are decoded from consecutive ranges of the 2225-byte buffer: 1419 + 399 =
            // 1818, where the second starts, and 1818 + 407 = 2225, the buffer's end. Bytes before
            // 1419 are not used here.
            byte[] b = new byte[2225];
            JangbiCanvas.readFully(is, b);
            is.close();
            this.img_shero[0] = Image.createImage(b, 1419, 399);
            this.img_shero[1] = Image.createImage(b, 1818, 407);
            b = null;
        } catch (Exception ex) {
        } finally {
            // The finally block closes the stream on every path, including when reading or
            // decoding throws; exceptions are swallowed, so any image not yet created stays null.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Starts at slot 0 and frame 0, sets the canvas frame rate, loads the six item icons and both
     * hero frames, and initialises sound.
     */
    public Inventory(JangbiCanvas aGame) {
        this.s = aGame;
        cnFrame = 0;
        selectedSlot = 0;
        Item_showF = 0;

        this.s.FrameRate = 100;
        this.s.load(img_items, "/img_items.dat", 9);

        img_sheroloader();

        this.s.soundinit();

    }
}
