/*
 * Runs the world-map screen: a cursor moves over a scrolling map, the battle area under it is
 * found and named, and a confirm key starts the battle tier for that area or a quick menu takes
 * over the same key handling. All shared game state (cursor, scroll offset, location, menu state,
 * hero stats, flags) lives on the canvas held in s, so the screen mostly reads and writes that
 * object. nextFrame arms a flag that lets the next paint redraw the map, and paint in turn
 * re-enables key handling, so only one key press is acted on per repaint. The constructor
 * positions the cursor on the saved location and loads the images from packed resource files.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Mapping extends GameState {
    /**
     * Map coordinates of the 15 battle areas; index i is location i + 1, and BL_Y falls as the
     * index rises, so the last areas sit near the top of the map.
     */
    private static byte[] BL_X = {22, 69, 107, 85, 41, 26, 58, 101, 110, 75, 24, 52, 83, 114, 64};
    private static byte[] BL_Y = {117, 114, 106, 94, 91, 76, 71, 70, 53, 45, 31, 25, 24, 14, 10};

    /**
     * Set by paint and cleared by keyPressed, so a second press before the screen has been redrawn
     * returns NOPAINT and is ignored.
     */
    boolean isKeyEnabled;
    /**
     * 1 between nextFrame and the following paint; paint draws the map only while it is 1, then
     * resets it to 0.
     */
    int makeBalance;
    int extraY;
    /**
     * Frame of the rising bonus sprite, 0 when hidden and 1 to 7 while it plays.
     */
    int dumpling;
    private final byte state_MAP = 0;
    private final byte state_QMENU = 1;

    Image img_map, img_cursur, img_blue;
    Image img_bluef, img_dumpling;
    String outString;

    /**
     * Drops the map image references before a battle screen is returned, so they can be reclaimed.
     */
    public void mapping_close() {
        img_map = null;
        img_cursur = null;
        img_blue = null;
        img_bluef = null;
    }

    public int nextFrame() {
        // cnFrame only advances when the previous frame has been painted, so missed paints do not
        // speed up the count.
        if (makeBalance == 0)
            cnFrame++;
        makeBalance = 1;
        return JangbiCanvas.REPAINT;
    }

    public void paint(Graphics g) {
        this.g = g;
        dg = DirectUtils.getDirectGraphics(this.g);
        if (makeBalance == 1) {
            // Hit test against each area: the cursor must be within 7 px horizontally (exclusive)
            // and its Y between the area Y minus 2 and plus 15. For example the cursor at (22,
            // 117) matches area 1 because 15 < 22 < 29 and 102 < 117 < 119, giving location 1.
            for (int i = 0; i < 15; i++) {
                if (s.Cur_X - 7 < BL_X[i] && s.Cur_X + 7 > BL_X[i]) {
                    if (s.Cur_Y + 2 > BL_Y[i] && s.Cur_Y - 15 < BL_Y[i]) {
                        s.location = i + 1;
                        break;
                    }
                } else
                    s.location = -1;
            }
            // Images are offset by 16 minus Map_Y, so a larger Map_Y moves the map up by as many
            // pixels; the cursor and markers use the same offset to stay aligned.
            g.drawImage(img_map, s.scrCenterX, s.scrCenterY - s.Map_Y + 16, Graphics.HCENTER | Graphics.VCENTER);
            draw_MsgBox(s.scrCenterX - 64, s.scrCenterY - 64, 16);
            g.setColor(0x000000);
            // Black strip across the bottom 12 px holds the soft key labels.
            g.fillRect(s.scrCenterX - 64, s.scrCenterY + 52, s.swWidth, 12);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.setColor(0xffffff);
            if (s.location == -1) {
                g.drawString("No Battle area", s.scrCenterX, s.scrCenterY - 61, Graphics.HCENTER | Graphics.TOP);
            } else {
                // Area 15 stays locked until 189 battles have been counted; the same threshold is
                // checked again in keyPressed before its battle is started.
                if (s.location == 15 && s.Battle_counter < 189)
                    g.drawString("You can't yet", s.scrCenterX, s.scrCenterY - 61, Graphics.HCENTER | Graphics.TOP);
                else {
                    // Area 15 uses its own marker image, the others a second image drawn one pixel
                    // further left.
                    if (s.location != 15)
                        g.drawImage(img_bluef, BL_X[s.location - 1] - 1, BL_Y[s.location - 1] - s.Map_Y + 16 + extraY, Graphics.HCENTER | Graphics.VCENTER);
                    else
                        g.drawImage(img_blue, BL_X[s.location - 1], BL_Y[s.location - 1] - s.Map_Y + 16 + extraY, Graphics.HCENTER | Graphics.VCENTER);
                    outString = s.strAreaName[s.location - 1];
                    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    g.setColor(255, 255, 255);
                    g.drawString(outString, s.scrCenterX, s.scrCenterY - 61, Graphics.HCENTER | Graphics.TOP);
                    // The Select label is drawn only when an enterable area is under the cursor,
                    // while Menu is always shown.
                    g.drawString("Select", s.scrCenterX - 62, s.scrCenterY + 62, Graphics.LEFT | Graphics.BOTTOM);
                }
            }
            g.drawString("Menu", s.scrCenterX + 62, s.scrCenterY + 62, Graphics.RIGHT | Graphics.BOTTOM);
            draw_Cur();
            draw_dumpling();
        }
        // The quick menu is drawn over the map whenever the menu state is active, even on paints
        // where the map itself was skipped.
        if (s.Mstate == 1) {
            s.draw_quickMenu(g, s.Qstate, s.selection, 1);
        }
        isKeyEnabled = true;
        makeBalance = 0;
    }

    public void draw_dumpling() {
        if (dumpling > 0) {
            // The sprite rises 3 px per painted frame from just above the cursor; after frame 7 it
            // resets to 0, so it shows for seven paints.
            g.drawImage(img_dumpling, s.Cur_X, s.Cur_Y - s.Map_Y + 23 - dumpling * 3, Graphics.HCENTER | Graphics.BOTTOM);
            if (dumpling == 7)
                dumpling = 0;
            else
                dumpling++;
        }
    }

    public void draw_Cur() {
        // extraY adds 16 px on screens taller than 128 px, matching the marker positions drawn in
        // paint.
        g.drawImage(img_cursur, s.Cur_X, s.Cur_Y + extraY - s.Map_Y + 16, Graphics.HCENTER | Graphics.BOTTOM);
    }

    public void draw_MsgBox(int x, int y, int height) {
        g.setColor(0, 0, 0);
        // Fill and outline sizes make a 128-px-wide box starting at x, matching the 128-px layout
        // centred on scrCenterX.
        g.fillRect(x, y, 126, height);
        g.setColor(255, 192, 0);
        g.drawRect(x, y, 127, height - 1);
    }

    public int keyPressed(int keyCode, int modifier) {
        if (isKeyEnabled) {
            // Cleared before any branch, so even an ignored key blocks further presses until the
            // next paint.
            isKeyEnabled = false;
            if (s.Mstate == state_MAP) {
                // Negative codes are soft and arrow keys, and the keypad digits mirror the arrows.
                switch (keyCode) {
                    // Right soft key opens the quick menu on top of the map.
                    case -7:
                        s.select();
                        s.Mstate = state_QMENU;
                        return JangbiCanvas.REPAINT;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        // The game is saved before the area is checked, so it is saved even when
                        // no battle follows, such as with location -1 or a locked area 15.
                        s.gameSave();
                        // Locations 1 to 5 give the basic battle, 6 to 11 the normal one, 12 to 15
                        // the expert one; any other value falls through to NOPAINT.
                        switch (s.location) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                mapping_close();
                                return JangbiCanvas.BasicBattle;
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                                mapping_close();
                                return JangbiCanvas.NormalBattle;
                            case 12:
                            case 13:
                            case 14:
                                mapping_close();
                                return JangbiCanvas.ExpertBattle;
                            case 15:
                                if (s.Battle_counter >= 189) {
                                    mapping_close();
                                    return JangbiCanvas.ExpertBattle;
                                }
                                break;
                        }
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        key_right();
                        // Every cursor step rolls for the bonus sprite after the cursor has moved.
                        dumpling();
                        return JangbiCanvas.REPAINT;
                    case -3:
                    case Canvas.KEY_NUM4:
                        key_left();
                        dumpling();
                        return JangbiCanvas.REPAINT;
                    case -2:
                    case Canvas.KEY_NUM8:
                        key_down();
                        dumpling();
                        return JangbiCanvas.REPAINT;
                    case -1:
                    case Canvas.KEY_NUM2:
                        key_up();
                        dumpling();
                        return JangbiCanvas.REPAINT;
                }
            } else {
                // Qstate picks the submenu: 0 the main list, 1 light, sound and vibration toggles,
                // 2 a page cycled with the soft keys, 3 a page left only with the right soft key.
                switch (s.Qstate) {
                    case 0:
                        switch (keyCode) {
                            case -7:
                                s.exit();
                                break;
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                switch (s.selection) {
                                    // Main list entries by index: 0 returns to the map, 1 opens
                                    // the inventory, 2 to 4 open submenus, 5 exits.
                                    case 0:
                                        s.Mstate = state_MAP;
                                        return JangbiCanvas.REPAINT;
                                    case 1:
                                        s.select();
                                        return JangbiCanvas.Inventory;
                                    case 2:
                                        s.Qstate = 1;
                                        s.selection = 0;
                                        return JangbiCanvas.REPAINT;
                                    case 3:
                                        s.Qstate = 2;
                                        s.selection = 0;
                                        return JangbiCanvas.REPAINT;
                                    case 4:
                                        s.Qstate = 3;
                                        return JangbiCanvas.REPAINT;
                                    case 5:
                                        s.exit();
                                        break;
                                }
                                s.exit();
                                break;
                            case -2:
                            case Canvas.KEY_NUM8:
                                // Six entries wrap both ways; adding 5 modulo 6 steps back one, so
                                // from 0 up goes to 5.
                                s.selection = (s.selection + 1) % 6;
                                break;
                            case -1:
                            case Canvas.KEY_NUM2:
                                s.selection = (s.selection + 5) % 6;
                                break;
                        }
                        break;
                    case 1:
                        switch (keyCode) {
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                switch (s.selection) {
                                    case 0:
                                        if (s.light_flag == 1) {
                                            // DeviceControl.setLights from the Nokia UI API takes
                                            // light number 0 for the display backlight and a level
                                            // from 0 to 100, so this switches it off and the other
                                            // branch to full brightness.
                                            DeviceControl.setLights(0, 0);
                                            s.light_flag = 0;
                                        } else {
                                            DeviceControl.setLights(0, 100);
                                            s.light_flag = 1;
                                        }
                                        return JangbiCanvas.REPAINT;
                                    case 1:
                                        if (s.sound_flag == 1)
                                            s.sound_flag = 0;
                                        else
                                            s.sound_flag = 1;
                                        return JangbiCanvas.REPAINT;
                                    case 2:
                                        if (s.vibration_flag == 1)
                                            s.vibration_flag = 0;
                                        else
                                            s.vibration_flag = 1;
                                        return JangbiCanvas.REPAINT;
                                    case 3:
                                        s.Qstate = 0;
                                        s.selection = 0;
                                        return JangbiCanvas.REPAINT;
                                    default:
                                        s.Qstate = 0;
                                        s.selection = 0;
                                        return JangbiCanvas.REPAINT;
                                }
                            case -2:
                            case Canvas.KEY_NUM8:
                                // Unlike the main list, these four entries are clamped at 0 and 3
                                // instead of wrapping.
                                if (s.selection < 3)
                                    s.selection++;
                                break;
                            case -1:
                            case Canvas.KEY_NUM2:
                                if (s.selection > 0)
                                    s.selection--;
                                break;
                            case -7:
                                s.Qstate = 0;
                                s.selection = 0;
                                return JangbiCanvas.REPAINT;
                        }
                        break;
                    case 2:
                        switch (keyCode) {
                            case -7:
                                s.Qstate = 0;
                                s.selection = 0;
                                return JangbiCanvas.REPAINT;
                            case -6:
                            case -5:
                                // Soft keys cycle selection through 0, 1 and 2; any other key
                                // still returns REPAINT.
                                s.selection = (s.selection + 1) % 3;
                                return JangbiCanvas.REPAINT;
                        }
                        return JangbiCanvas.REPAINT;
                    case 3:
                        if (keyCode == -7) {
                            s.Qstate = 0;
                            return JangbiCanvas.REPAINT;
                        }
                }
            }
        }
        return JangbiCanvas.NOPAINT;
    }

    public int keyRepeated(int keyCode) {
        // Held direction keys keep moving the cursor without the isKeyEnabled gate, so movement
        // does not wait for a repaint.
        if (s.Mstate == state_MAP) {
            switch (keyCode) {
                case -4:
                case Canvas.KEY_NUM6:
                    key_right();
                    dumpling();
                    return JangbiCanvas.REPAINT;
                case -3:
                case Canvas.KEY_NUM4:
                    key_left();
                    dumpling();
                    return JangbiCanvas.REPAINT;
                case -2:
                case Canvas.KEY_NUM8:
                    key_down();
                    dumpling();
                    return JangbiCanvas.REPAINT;
                case -1:
                case Canvas.KEY_NUM2:
                    key_up();
                    dumpling();
                    return JangbiCanvas.REPAINT;
            }
        }
        return JangbiCanvas.NOPAINT;
    }

    private void key_up() {
        s.move();
        // Cursor Y moves in steps of 5 and is held within 15 and 125 when it reaches or passes
        // those edges.
        if (s.Cur_Y > 15) s.Cur_Y -= 5;
        else s.Cur_Y = 15;
        // Map_Y follows the cursor between 0 and 28: with Cur_Y 65 it becomes 15, at 50 or below
        // 0, at 79 or above 28, so the map scrolls only while the cursor is in the middle band.
        if (s.Cur_Y > 50 && s.Cur_Y < 79) s.Map_Y = s.Cur_Y - 50;
        else if (s.Cur_Y <= 50) s.Map_Y = 0;
        else s.Map_Y = 28;
    }

    private void key_down() {
        s.move();
        if (s.Cur_Y < 125) s.Cur_Y += 5;
        else s.Cur_Y = 125;
        if (s.Cur_Y > 50 && s.Cur_Y < 79) s.Map_Y = s.Cur_Y - 50;
        else if (s.Cur_Y <= 50) s.Map_Y = 0;
        else s.Map_Y = 28;
    }

    private void key_left() {
        s.move();
        // X is kept between 3 and 126 in the same way, and horizontal moves never scroll the map.
        if (s.Cur_X > 3) s.Cur_X -= 5;
        else s.Cur_X = 3;
    }

    private void key_right() {
        s.move();
        if (s.Cur_X < 126) s.Cur_X += 5;
        else s.Cur_X = 126;
    }

    public void dumpling() {
        // On a successful roll the sprite animation starts and hero power rises by 30, capped at
        // heroPower[6]; for example 95 with a cap of 110 becomes 110.
        if (s.RandRatio(3)) {
            dumpling = 1;
            s.heroPower[0] += 30;
            if (s.heroPower[0] > s.heroPower[6]) s.heroPower[0] = s.heroPower[6];
            s.select();
        }
    }

    public Mapping(JangbiCanvas canvas, int mapState) {
        s = canvas;
        s.Mstate = mapState;
        s.selection = 0;
        // Location 0 counts as unset and starts the cursor on area 1.
        if (s.location == 0) s.location = 1;
        cnFrame = 0;
        s.FrameRate = 50;
        dumpling = 0;
        makeBalance = 0;
        if (s.swHeight > 128) extraY = 16;
        else extraY = 0;
        // Derived stat from heroPower[5]; with 10 it is 10 * 3 * 110 / 2 = 1650.
        s.heroPower[10] = s.heroPower[5] * 3 * (s.heroPower[5] + 100) / 2;
        if (s.location > 0) {
            s.Cur_X = BL_X[s.location - 1];
            s.Cur_Y = BL_Y[s.location - 1];
            // Areas 9 to 15 lie high on the map, so the view starts scrolled fully up; the others
            // start at the bottom scroll of 28.
            if (s.location > 8) s.Map_Y = 0;
            else s.Map_Y = 28;
        }
        InputStream in = null;
        try {
            // map.dat holds the map, marker, cursor and highlight images back to back
            in = getClass().getResourceAsStream("/map.dat");
            // The buffer is the sum of the four image lengths, and each createImage call reads its
            // slice at the running offset: 0, 3042, 3336 and 3534.
            byte[] buf = new byte[3042 + 294 + 198 + 186];
            JangbiCanvas.readFully(in, buf);
            in.close();
            img_map = Image.createImage(buf, 0, 3042);
            img_blue = Image.createImage(buf, 3042, 294);
            img_cursur = Image.createImage(buf, 3336, 198);
            img_bluef = Image.createImage(buf, 3534, 186);
        } catch (Exception e) {
            // On a read or decode failure the images that were not yet created stay null.
            System.out.println(e);
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
        in = null;
        try {
            in = getClass().getResourceAsStream("/battle/img_tempuse.dat");
            // The bonus sprite has its own 212-byte file, and a failure here is silently ignored.
            byte[] buf = new byte[212];
            JangbiCanvas.readFully(in, buf);
            in.close();
            img_dumpling = Image.createImage(buf, 0, 212);
        } catch (Exception e) {
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
        // Sound setup runs last, after both resources have been read.
        canvas.soundinit();
    }
}
