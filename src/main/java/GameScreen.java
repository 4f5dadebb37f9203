/*
 * Runs the game's frame loop and draws its screens on a 240 by 320 full-screen canvas. The
 * constructor builds a GameEngine and starts a thread. That thread's run loop calls the engine's
 * update, then repaint and serviceRepaints, and sleeps so each frame lasts at least 78 ms. paint
 * stores the Graphics it receives in the static graphics field and calls the engine's render,
 * which calls back into the draw methods here; they draw through that field, so they use whatever
 * Graphics the latest paint supplied. Sprites come from image, frame, animation and action tables
 * passed in by the engine, and world y runs upward and is flipped against the 320-pixel height.
 * Fields such as animTick, pageBlink, scrollX and the transition values carry blink and animation
 * state from one frame to the next.
 */
import com.nokia.mid.ui.FullCanvas;

import fk.Actor;
import fk.ActorGroup;
import fk.Enemy;
import fk.GameConstants;
import fk.GraphicsUtil;
import fk.SoundSettings;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so that run becomes the body of the frame thread, which startThread launches
 * at the end of the constructor.
 */
public class GameScreen extends FullCanvas implements GameConstants, Runnable {
    /**
     * Engine holding the game state. run advances it, paint renders it, and several draw methods
     * read its counters, tradeState and sprite-part helpers.
     */
    public GameEngine gameState;

    /**
     * Owner told to shut down through destroyApp once the frame loop has ended.
     */
    public GameMIDlet midlet;

    /**
     * Minimum length of one frame in milliseconds. run sleeps off the part that update and
     * painting leave unused, which caps the loop at about 12.8 frames per second.
     */
    public final int frameDelay = 78;

    /**
     * Set by stopLoop or shutdown. run checks it once per pass, so the frame already in progress
     * still finishes.
     */
    public boolean stopped;

    /**
     * Graphics from the most recent paint call, shared by the draw helpers instead of being passed
     * to each. It stays null until the first paint.
     */
    static Graphics graphics;
    /**
     * Starts as 20 zeros and is replaced as a whole, never copied into, by setPendingValues.
     */
    int[] pendingValues = new int[20];
    // Level ids paired with the sprite id of the enemy whose health bar is shown on that level
    int[][] bossLevels = new int[][]{{7, 10}, {15, 11}, {23, 12}, {30, 13}, {37, 14}};
    /**
     * Counter for the page indicator in drawPagedList. It cycles through eight values so the
     * arrows switch between narrow and wide spacing every four calls.
     */
    int pageBlink;
    int[] flags;
    /**
     * Horizontal offset of the main-menu background. drawMainMenu advances it one pixel per call
     * and wraps it at the image width.
     */
    int scrollX;
    /**
     * Transition picked by initTransition, 0 to 20. updateTransition sets it to -1 once the effect
     * has covered its target area; any value outside 0 to 20 makes updateTransition draw nothing.
     */
    int transitionType;
    /**
     * Target width of a transition: the full or half screen width, or the width of one column or
     * cell in the grid and column effects.
     */
    int targetWidth;
    /**
     * Cells per row and per column for transitions 0 to 2; it is 16 for the stripe effects and 8
     * for the grid.
     */
    int gridCount;
    /**
     * Width covered so far, grown by widthStep on each updateTransition call and reset to 0 by
     * initTransition.
     */
    int currentWidth;
    int targetHeight;
    int currentHeight;
    /**
     * Growth per call of currentWidth (and heightStep of currentHeight). Both are incremented
     * after every use, so each effect speeds up by one pixel per call.
     */
    int widthStep;
    int heightStep;
    /**
     * Number of horizontal stripes in transition 19, filled alternately from the left and right
     * edges.
     */
    int stripeCount;
    /**
     * Number of vertical columns in transition 20, filled alternately from the top and bottom
     * edges.
     */
    int columnCount;
    /**
     * The four clip values hold the rectangle of the last black fill made by updateTransition.
     * Each fill overwrites them, so after a step they describe only the final rectangle drawn.
     */
    int clipX;
    int clipY;
    int clipWidth;
    int clipHeight;
    /**
     * Screen size, fixed at 240 by 320 by the constructor. The halves give the centre that the
     * centred transitions grow from.
     */
    int screenWidth;
    int halfWidth;
    int screenHeight;
    int halfHeight;
    /**
     * Animation ids indexed by weapon (three rows) and weapon level (eight columns). drawUnitStats
     * uses them for the current-weapon icon.
     */
    byte[][] frameIndexTable;
    /**
     * Maps an index 0 to 14 to an overlay animation id. A value of -1 tells drawWeaponOverlay to
     * draw no overlay for that index.
     */
    byte[] weaponIndexTable;
    /**
     * Blink and animation counter shared by many draw methods. Depending on the method, it is
     * reset to 0 once it passes 3, 4, 5, 7 or 50, so its value on entry depends on which screen
     * drew last.
     */
    byte animTick;
    /**
     * Layouts for drawUpgradeScreen. Row r - 1 serves rank r and holds (animation id, x, y)
     * triples; there are ten rows, so ranks 1 to 10 are valid.
     */
    short[][] spriteLayoutTable;
    /**
     * Item ids listed by drawWeaponMenu in mode 0. They index that method's counts, names, prices
     * and descriptions arrays.
     */
    int[] soldierIndexes;
    /**
     * Layouts for drawStageInfo. Row n - 1 holds (animation id, x) pairs, all drawn at y 50; there
     * are ten rows.
     */
    short[][] itemLayoutTable;
    /**
     * Icon animation ids indexed by mission goal id, used in drawMissionLine.
     */
    byte[] goalIconIds;
    /**
     * Fixed notice text. setHelpText wraps it into helpLines, and several paged message screens
     * append those lines after their own.
     */
    String helpText;
    /**
     * Number of wrapped help lines. wrapText sizes its result from this field, so it must be set
     * before wrapText runs.
     */
    int helpLineCount;
    String[] helpLines;
    /**
     * Page total recomputed by each paged message screen from its own line count and lines per
     * page.
     */
    int pageCount;
    /**
     * Page shown by the paged message screens. In this class it is only set to 0 by the
     * constructor; the draw methods read it to choose which lines to show.
     */
    int pageIndex;

    /**
     * Fills the lookup tables, creates the engine, wraps the help text and starts the frame thread
     * last. The thread can begin calling update and repaint before the constructor has returned.
     */
    public GameScreen(GameMIDlet parent) {
        super();
        this.pageBlink = 0;
        this.flags = new int[]{0, 1, 0, 1, 0, 0, 1, 0, 0, 1, 1};
        this.scrollX = 0;
        this.screenWidth = 240;
        this.halfWidth = 120;
        this.screenHeight = 320;
        this.halfHeight = 160;
        this.frameIndexTable = new byte[][]{{51, 51, 52, 52, 53, 53, 53, 54}, {47, 47, 48, 48, 49, 49, 49, 50}, {55, 55, 56, 56, 57, 57, 57, 58}};
        this.weaponIndexTable = new byte[]{-1, 3, 4, 5, 6, 7, 7, 8, 9, 10, 11, 14, 13, 12, 15};
        this.animTick = 0;
        this.spriteLayoutTable = new short[][]{{20, 111, 50, 21, 111, 148}, {21, 111, 50, 21, 111, 148, 20, 127, 148}, {21, 111, 50, 20, 127, 50, 21, 111, 148, 21, 127, 148}, {21, 111, 50, 21, 127, 50, 21, 111, 148, 21, 127, 148, 20, 143, 148}, {21, 111, 50, 21, 127, 50, 20, 143, 50, 21, 111, 148, 21, 127, 148, 21, 143, 148}, {21, 111, 50, 21, 127, 50, 21, 143, 50, 21, 111, 148, 21, 127, 148, 21, 143, 148, 20, 159, 148}, {21, 111, 50, 21, 127, 50, 21, 143, 50, 20, 159, 50, 21, 111, 148, 21, 127, 148, 21, 143, 148, 21, 159, 148}, {21, 111, 50, 21, 127, 50, 21, 143, 50, 21, 159, 50, 21, 111, 148, 21, 127, 148, 21, 143, 148, 21, 159, 148, 20, 175, 148}, {21, 111, 50, 21, 127, 50, 21, 143, 50, 21, 159, 50, 20, 175, 50, 21, 111, 148, 21, 127, 148, 21, 143, 148, 21, 159, 148, 21, 175, 148}, {21, 111, 50, 21, 127, 50, 21, 143, 50, 21, 159, 50, 21, 175, 50, 21, 111, 148, 21, 127, 148, 21, 143, 148, 21, 159, 148, 21, 175, 148}};
        this.soldierIndexes = new int[]{13, 14, 15, 16};
        this.itemLayoutTable = new short[][]{{20, 111}, {21, 111}, {21, 111, 20, 127}, {21, 111, 21, 127}, {21, 111, 21, 127, 20, 143}, {21, 111, 21, 127, 21, 143}, {21, 111, 21, 127, 21, 143, 20, 159}, {21, 111, 21, 127, 21, 143, 21, 159}, {21, 111, 21, 127, 21, 143, 21, 159, 20, 175}, {21, 111, 21, 127, 21, 143, 21, 159, 21, 175}};
        this.goalIconIds = new byte[]{29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46};
        this.helpText = "";
        this.helpLineCount = 0;
        this.pageCount = 0;
        this.pageIndex = 0;
        this.midlet = parent;
        // The engine is created before the thread starts, so run never sees a null gameState.
        this.gameState = new GameEngine(this);
        // Wraps the help text at 200 pixels now, because the paged message screens read
        // helpLineCount and helpLines on every draw.
        this.setHelpText(200);
        // Started after every field above is assigned, so the first frame already sees complete
        // tables and help lines.
        this.startThread();
    }

    /**
     * Loops until stopped is set or an exception escapes. Either way, destroyApp is called once
     * the loop ends.
     */
    public void run() {
        try {
            while (!this.stopped) {
                final long startTime = this.currentTimeMillis();
                // While the engine is paused the loop still repaints, so pause and menu screens
                // keep animating but the game state does not advance.
                if (!this.gameState.paused) {
                    this.gameState.update();
                }
                this.repaint();
                // Blocks until the queued paint has finished, so the time measured next covers
                // both updating and drawing.
                this.serviceRepaints();
                final long endTime = this.currentTimeMillis();
                // Example: if update and painting took 30 ms, the thread sleeps 48 ms. If they
                // took 90 ms it does not sleep, and the next frame starts at once.
                if (endTime - startTime < frameDelay) {
                    Thread.sleep(frameDelay - (endTime - startTime));
                }
            }
        } catch (final Exception e) {
            // Any exception ends the loop, including an interrupted sleep or one thrown from
            // update or render; the stack trace is printed and shutdown continues below.
            e.printStackTrace();
        }
        // Reached after the loop ends for any reason, handing shutdown to the MIDlet.
        this.midlet.destroyApp(true);
    }

    /**
     * Asks the loop to end; the pass in progress completes first.
     */
    public void stopLoop() {
        this.stopped = true;
    }

    /**
     * Stores g before rendering, because render reaches the draw methods here and they read the
     * static field rather than taking a Graphics parameter.
     */
    public void paint(final Graphics g) {
        GameScreen.graphics = g;
        if (GameScreen.graphics != null) {
            this.gameState.render();
        }
    }

    /**
     * Sets the clip to a width-by-height rectangle at the origin, then fills the rectangle at x, y
     * in the given colour.
     */
    public void fillColorRect(final int x, final int y, final int width, final int height, final int color) {
        GameScreen.graphics.setClip(0, 0, width, height);
        GameScreen.graphics.setColor(color);
        GameScreen.graphics.fillRect(x, y, width, height);
    }

    /**
     * Draws one action frame of a sprite set in world coordinates. Slot 1 of
     * actions[set][state][frameIndex] names the animation. Each part of that animation gets its
     * position, size and transform from the engine's helpers and its source region from the frame
     * table, whose rows are (image index, source x, source y, width, height). Parts are mirrored
     * only when flip is set and direction is 1.
     */
    public void drawSpriteFrame(final int set, final int state, final int frameIndex, final int direction, final int x, final int y, final Image[] images, final short[][][] frames, final short[][][][] animations, final short[][][][] actions, final int cameraX, final int cameraY, final boolean flip) {
        final int screenX = x - cameraX;
        // World y grows upward. Example: y 100 with cameraY 20 gives screen y 320 - 80 = 240.
        final int screenY = 320 - (y - cameraY);
        final short anim = actions[set][state][frameIndex][1];
        for (int k = 0; k < animations[set][anim].length; k++) {
            final short frameId = animations[set][anim][k][0];
            final int[] offset = this.gameState.getPartOffset(frames, animations, set, anim, k);
            final int[] size = this.gameState.getPartSize(frames, animations, set, anim, k);
            final int[][] matrix = this.gameState.getPartMatrix(animations, set, anim, k);
            final int transform = this.gameState.toTransform(matrix);
            // Mirrors the part around the sprite origin. An offset of 4 with size 10 covers 4 to
            // 14; after mirroring it becomes -14, covering -14 to -4.
            if (flip && direction == 1) {
                offset[0] = -(offset[0] + size[0]);
            }
            // The clip is reset to the whole screen and then narrowed to this part, so each part's
            // drawing stays inside its own rectangle.
            GameScreen.graphics.setClip(0, 0, 240, 320);
            GameScreen.graphics.clipRect(screenX + offset[0], screenY + offset[1], size[0], size[1]);
            final Image currentImg = images[frames[set][frameId][0]];
            final int drawX = screenX + offset[0];
            final int drawY = screenY + offset[1];
            final short srcX = frames[set][frameId][1];
            final short srcY = frames[set][frameId][2];
            final short width = frames[set][frameId][3];
            final short height = frames[set][frameId][4];
            GraphicsUtil.drawPart(currentImg, drawX, drawY, srcX, srcY, width, height, direction, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, transform, flip);
        }
    }

    /**
     * Actor version of drawSpriteFrame. The action comes from unit.actions[0] and unit.frame, the
     * animation set from unit.spriteId and the image row from unit.imageSet. Mirroring follows
     * unit.direction alone, and the clip starts from the given view rectangle rather than the full
     * screen.
     */
    public void drawPlayerSprite(final Actor unit, final Image[][] images, final short[][][] frames, final short[][][][] animations, final short[][][][] actions, final short[][][] boxTable, final short[][][] hitTable, final int cameraX, final int cameraY, final int viewX, final int viewY, final int viewWidth, final int viewHeight) {
        final byte frame = unit.frame;
        final int x = unit.x - cameraX;
        // Same upward world y as drawSpriteFrame, measured against the 320-pixel screen height
        // rather than the view height.
        final int y = 320 - (unit.y - cameraY);
        final byte action = unit.actions[0];
        final short anim = actions[unit.spriteId][action][frame][1];
        for (int k = 0; k < animations[unit.spriteId][anim].length; k++) {
            final short frameId = animations[unit.spriteId][anim][k][0];
            final int[] offset = this.gameState.getPartOffset(frames, animations, unit.spriteId, anim, k);
            final int[] size = this.gameState.getPartSize(frames, animations, unit.spriteId, anim, k);
            final int[][] matrix = this.gameState.getPartMatrix(animations, unit.spriteId, anim, k);
            if (unit.direction == 1) {
                offset[0] = -(offset[0] + size[0]);
            }
            final int transform = this.gameState.toTransform(matrix);
            // Starting from the view rectangle cuts off parts that fall outside the view, even
            // when they are still on screen.
            GameScreen.graphics.setClip(viewX, viewY, viewWidth, viewHeight);
            GameScreen.graphics.clipRect(x + offset[0], y + offset[1], size[0], size[1]);
            final Image img = images[unit.imageSet][frames[unit.spriteId][frameId][0]];
            final int drawX = x + offset[0];
            final int drawY = y + offset[1];
            final short srcX = frames[unit.spriteId][frameId][1];
            final short srcY = frames[unit.spriteId][frameId][2];
            final short width = frames[unit.spriteId][frameId][3];
            final short height = frames[unit.spriteId][frameId][4];
            GraphicsUtil.drawPart(img, drawX, drawY, srcX, srcY, width, height, unit.direction, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, transform, true);
        }
    }

    /**
     * Draws every part of animation anim in the set at screen position x, y, with no camera offset
     * and no y flip. Most screens call it at 0, 0 for full backgrounds and with offsets for icons,
     * highlights and glyphs. direction 1 mirrors the parts horizontally.
     */
    public void drawSpriteGroup(final Image[] images, final short[][][][] animations, final short[][][] frames, final int x, final int y, final int set, final int anim, final int direction) {
        for (int k = 0; k < animations[set][anim].length; k++) {
            final short frameId = animations[set][anim][k][0];
            final int[] offset = this.gameState.getPartOffset(frames, animations, set, anim, k);
            final int[] size = this.gameState.getPartSize(frames, animations, set, anim, k);
            final int[][] matrix = this.gameState.getPartMatrix(animations, set, anim, k);
            if (direction == 1) {
                offset[0] = -(offset[0] + size[0]);
            }
            final int transform = this.gameState.toTransform(matrix);
            GameScreen.graphics.setClip(0, 0, 240, 320);
            GameScreen.graphics.clipRect(x + offset[0], y + offset[1], size[0], size[1]);
            final Image currentImg = images[frames[set][frameId][0]];
            final int drawX = x + offset[0];
            final int drawY = y + offset[1];
            final short srcX = frames[set][frameId][1];
            final short srcY = frames[set][frameId][2];
            final short width = frames[set][frameId][3];
            final short height = frames[set][frameId][4];
            GraphicsUtil.drawPart(currentImg, drawX, drawY, srcX, srcY, width, height, direction, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, transform, true);
        }
        // Restores the full-screen clip. Without this, text or fills drawn next would be cut to
        // the last part's rectangle.
        GameScreen.graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Draws map objects stored as triples in tiles: column, row, and a packed value. The packed
     * value's high bits (value >> 3) select the frame, and its low three bits are the transform
     * passed to drawRegion. Objects sit on a 20-pixel grid with rows counted upward from the
     * bottom of the view.
     */
    public void drawTileObjects(final short[] tiles, final Image[] images, final int cameraX, final int cameraY, final short[][] frames, final int viewWidth, final int viewHeight) {
        GameScreen.graphics.setClip(0, 0, viewWidth, viewHeight);
        for (int k = 0; k < tiles.length; k += 3) {
            // A negative packed value marks an empty slot, which is skipped.
            if (tiles[k + 2] >= 0) {
                final int frameId = tiles[k + 2] >> 3;
                // Camera position in whole tiles; for example, cameraX 45 gives column 2.
                final int cameraCol = cameraX / 20;
                final int cameraRow = cameraY / 20;
                short tileWidth;
                short tileHeight;
                // Odd rotations swap width and height
                if ((tiles[k + 2] & 0x3) % 2 == 1) {
                    tileWidth = frames[frameId][4];
                    tileHeight = frames[frameId][3];
                } else {
                    tileWidth = frames[frameId][3];
                    tileHeight = frames[frameId][4];
                }
                // Culls in tile units. With cameraCol 2 and a 240-pixel view, an object is kept if
                // it starts at column 14 or less and its start plus its width in tiles reaches
                // column 2. Rows allow one extra row at the top.
                if (tiles[k] + tileWidth / 20 >= cameraCol && tiles[k] <= cameraCol + viewWidth / 20 && tiles[k + 1] + tileHeight / 20 >= cameraRow && tiles[k + 1] <= cameraRow + viewHeight / 20 + 1) {
                    final Image currentImg = images[frames[frameId][0]];
                    final short srcX = frames[frameId][1];
                    final short srcY = frames[frameId][2];
                    final short width = frames[frameId][3];
                    final short height = frames[frameId][4];
                    // Example: column 3 with cameraX 45 puts the object's left edge at x 15.
                    final int drawX = tiles[k] * 20 - cameraX;
                    // Anchored at the bottom-left: row 3 with cameraY 0 in a 320-pixel view puts
                    // the object's bottom edge at y 260.
                    final int drawY = viewHeight - (tiles[k + 1] * 20 - cameraY);
                    GraphicsUtil.drawRegion(currentImg, srcX, srcY, width, height, drawX, drawY, Graphics.LEFT | Graphics.BOTTOM, tiles[k + 2] & 0x7, GameScreen.graphics);
                }
            }
        }
    }

    /**
     * On the levels listed in bossLevels, draws the boss bar frame (set 37, animation 16). It then
     * draws a red fill for each enemy whose sprite id matches that level's entry. enemies may be
     * null, in which case only the frame is drawn.
     */
    public void drawLevelProgress(final int levelId, final Enemy[] enemies, final Image[][] images, final short[][][] frames, final short[][][][] animations) {
        for (int i = 0; i < this.bossLevels.length; i++) {
            if (levelId == this.bossLevels[i][0]) {
                this.drawSpriteGroup(images[37], animations, frames, 0, 0, 37, 16, 2);
                if (enemies != null) {
                    for (int j = 0; j < enemies.length; j++) {
                        if (enemies[j].spriteId == this.bossLevels[i][1]) {
                            // Scales remaining health to 176 pixels; 50 of 200 hp gives 44. hp[1]
                            // must not be zero, or the division throws.
                            final int width = 176 * enemies[j].hp[0] / enemies[j].hp[1];
                            GameScreen.graphics.setClip(0, 0, 240, 320);
                            GameScreen.graphics.setColor(255, 0, 0);
                            GameScreen.graphics.fillRect(31, 274, width, 3);
                        }
                    }
                }
            }
        }
    }

    /**
     * Lets the engine act on the press first, then records the key as held.
     */
    public void keyPressed(final int keycode) {
        this.gameState.handleKeyPress(keycode);
        this.gameState.setKeyState(keycode, 1);
    }

    /**
     * Only clears the held state; releases are not passed to handleKeyPress.
     */
    public void keyReleased(final int keycode) {
        this.gameState.setKeyState(keycode, 0);
    }

    /**
     * Clears to black and centres images[0]. Example: a 200 by 100 image lands at (20, 110).
     * Returns without drawing before the first paint has set graphics.
     */
    public void drawCenteredImage(final Image[] images, final int length) {
        if (null == GameScreen.graphics) {
            return;
        }
        this.clearScreen();
        final int width = images[0].getWidth();
        final int height = images[0].getHeight();
        // Shift binds looser than minus, so this is (240 - width) / 2.
        final int drawX = 240 - width >> 1;
        final int drawY = 320 - height >> 1;
        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.drawImage(images[0], drawX, drawY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Clears to black and draws the dialog frame (set 41, animation 0) and the speaker's first
     * part at the given frame. It then centres each line of pages[page] in white, 20 pixels apart
     * starting at y 78.
     */
    public void drawDialog(final Actor unit, final Image[][] images, final short[][][] frames, final short[][][][] animations, final int frame, final Font font, final int page, final String[][] pages) {
        GameScreen.graphics.setColor(0);
        GameScreen.graphics.fillRect(0, 0, 240, 320);
        this.drawSpriteGroup(images[41], animations, frames, 0, 0, 41, 0, 2);
        this.gameState.drawActor(unit.parts[0], frame, 0, 0, 0, 0, true);
        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.setColor(0xFFFFFF);
        GameScreen.graphics.setFont(font);
        for (int j = 0; j < pages[page].length; j++) {
            GameScreen.graphics.drawString(pages[page][j], 120, 78 + j * 20, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Lists up to ten items per page on the menu background, 22 pixels apart, starting at (30,
     * 50). Example: pageIndex 1 with 25 items draws items 10 to 19, with item 10 at y 50. When
     * there is more than one page, a blinking page counter is drawn at the bottom centre.
     */
    public void drawPagedList(final int pageIndex, final int pageCount, final String[] items, final Image[][] images, final short[][][] frames, final short[][][][] animations, final Font font) {
        GameScreen.graphics.setFont(font);
        this.drawSpriteGroup(images[38], animations, frames, 0, 0, 38, 2, 2);
        GameScreen.graphics.setClip(0, 0, 240, 320);
        final int startX = 30;
        final int startY = 50;
        final int itemHeight = 22;
        final int itemsPerPage = 10;
        // The second bound ends the last page early: page 2 of 25 items draws only items 20 to 24.
        for (int j = pageIndex * itemsPerPage; j < (pageIndex + 1) * itemsPerPage && j < items.length; ++j) {
            this.drawOutlinedText(items[j], startX, startY + (j - pageIndex * itemsPerPage) * itemHeight, 0, GameScreen.graphics, 12434071, 0, 4);
        }
        if (pageCount > 1) {
            final int flickerInterval = 4;
            ++this.pageBlink;
            // pageBlink runs 1, 2, ..., 7, 0 and repeats. The narrow arrows therefore show for the
            // four calls 0 to 3 and the wide ones for the four calls 4 to 7.
            this.pageBlink = ((this.pageBlink < flickerInterval * 2) ? this.pageBlink : 0);
            String displayText;
            if (this.pageBlink < flickerInterval) {
                displayText = "<<  " + (pageIndex + 1) + "/" + pageCount + "  >>";
            } else {
                displayText = "<<    " + (pageIndex + 1) + "/" + pageCount + "    >>";
            }
            // Drawn with an outline in the first colour and fill in white, so the counter stands
            // apart from the list entries.
            this.drawOutlinedText(displayText, 120, 300, Graphics.HCENTER | Graphics.TOP, GameScreen.graphics, 4529410, 0xFFFFFF, 4);
        }
    }

    /**
     * Black screen with one centred line at mid-height and two soft-key labels at the bottom. The
     * left label is anchored at x 35 and the right one at x 205.
     */
    public void drawSoundOptions(final Font font) {
        GameScreen.graphics.setColor(0);
        GameScreen.graphics.fillRect(0, 0, 240, 320);
        GameScreen.graphics.setFont(font);
        GameScreen.graphics.setColor(16773806);
        GameScreen.graphics.drawString("B\u1eadt \u00c2m Thanh", 120, 160, Graphics.HCENTER | Graphics.TOP);
        GameScreen.graphics.drawString("C\u00f3", 35, 285, Graphics.LEFT | Graphics.BOTTOM);
        GameScreen.graphics.drawString("Kh\u00f4ng", 205, 285, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Settings screen: the menu background, a centred title, one label at x 60 and a five-bar
     * level graph. The graph shows the level that SoundSettings.getLevel returns for 1.
     */
    public void drawCustomizeMenu(final Font font, final SoundSettings gameConfig, final Image[][] images, final short[][][] frames, final short[][][][] animations) {
        this.drawSpriteGroup(images[38], animations, frames, 0, 0, 38, 2, 2);
        GameScreen.graphics.setFont(font);
        GameScreen.graphics.setClip(0, 0, 240, 320);
        final int x = 60;
        this.drawOutlinedText("T\u00f9y Ch\u1ecdn", 120, 60, Graphics.HCENTER | Graphics.TOP, GameScreen.graphics, 12434071, 0, 4);
        this.drawOutlinedText("Nh\u1ea1c N\u1ec1n:", x, 100, Graphics.LEFT | Graphics.TOP, GameScreen.graphics, 12434071, 0, 4);
        // The graph starts where the label ends, measured with the same font, and sits 5 pixels
        // higher than the label text.
        this.drawBarGraph(x + font.stringWidth("Nh\u1ea1c N\u1ec1n:"), 95, 16770443, 0, SoundSettings.getLevel((byte) 1), 5);
    }

    /**
     * Centres four credit lines from y 60, each one font height plus 2 pixels below the previous.
     */
    public void drawCreditsScreen(final Font font, final Image[][] images, final short[][][] frames, final short[][][][] animations) {
        this.drawSpriteGroup(images[38], animations, frames, 0, 0, 38, 2, 2);
        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.setFont(font);
        final String[] credits = new String[]{"V\u00f5 L\u00e2m K\u1ef3 Hi\u1ec7p", "Website :", "http://portal.example", "S\u1ea3n Ph\u1ea9m: Example Studio"};
        for (int i = 0; i < credits.length; i++) {
            // The step uses the font just set on graphics, so a taller font spreads the lines
            // further apart.
            final int y = 60 + i * (GameScreen.graphics.getFont().getHeight() + 2);
            this.drawOutlinedText(credits[i], 120, y, Graphics.HCENTER | Graphics.TOP, GameScreen.graphics, 12434071, 0, 4);
        }
    }

    /**
     * Draws a bar graph with specified parameters.
     * 
     * @param x X-coordinate of the top-left corner of the graph.
     * @param y Y-coordinate of the top-left corner of the graph.
     * @param fillColor Color of the filled portion of the bars.
     * @param outlineColor Color of the outline of the bars.
     * @param value Number of bars to fill.
     * @param numBars Number of bars in the graph.
     */
    private void drawBarGraph(final int x, final int y, final int fillColor, final int outlineColor, final int value, final int numBars) {
        // Worked example with numBars 5: bar i is 5 wide at x + 8i, with its top at y + 3(5 - i)
        // and height 3i + 3. Bar 1 is 6 tall, bar 4 is 15 tall, and every bar ends at y + 18.
        final int barWidth = 5;
        final int barHeightRatio = 3;
        // Draw outline
        GameScreen.graphics.setColor(outlineColor);
        // Outlines start at i = 1, so numBars - 1 outlines are drawn, for bars 1 to numBars - 1.
        for (int i = 1; i < numBars; i++) {
            GameScreen.graphics.drawRect(x + i * (barWidth + 3), y + (numBars - i) * barHeightRatio, barWidth, i * barHeightRatio + barHeightRatio);
        }
        // Fill bars
        GameScreen.graphics.setColor(fillColor);
        // Fills bars 1 to value with the same geometry. A value of 0 leaves only the outlines.
        for (int i = 1; i <= value; i++) {
            GameScreen.graphics.fillRect(x + i * (barWidth + 3), y + (numBars - i) * barHeightRatio, barWidth, i * barHeightRatio + barHeightRatio);
        }
    }

    /**
     * Draws the image from y 269 down, then a centred black line at y 275 and two soft-key labels
     * in the bottom corners.
     */
    public void drawEndingText(final Image image, final Font font) {
        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.drawImage(image, 0, 269, 0);
        GameScreen.graphics.setColor(0);
        GameScreen.graphics.setFont(font);
        GameScreen.graphics.drawString("Tr\u00f2 ch\u01a1i m\u1edbi s\u1ebd ph\u1ea3i ch\u01a1i l\u1ea1i t\u1eeb \u0111\u1ea7u", 120, 275, Graphics.HCENTER | Graphics.TOP);
        GameScreen.graphics.drawString("C\u00f3", 8, 318, Graphics.LEFT | Graphics.BOTTOM);
        GameScreen.graphics.drawString("Kh\u00f4ng", 232, 318, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Clears to black and draws the continue hint at the bottom centre.
     */
    public void drawContinuePrompt(final int step, final Image[][] images, final short[][][] frames, final short[][][][] animations, final Font font) {
        GameScreen.graphics.setFont(font);
        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.setColor(0);
        GameScreen.graphics.fillRect(0, 0, 240, 320);
        // drawOutlinedText restores the colour it finds, so 16762702 is still the current colour
        // when this method returns.
        GameScreen.graphics.setColor(16762702);
        this.drawOutlinedText("B\u1ea5m ph\u00edm 0 \u0111\u1ec3 ti\u1ebfp t\u1ee5c", 120, 320, Graphics.HCENTER | Graphics.BOTTOM, GameScreen.graphics, 5837316, 16762702, 4);
    }

    /**
     * Blacks out 38-pixel bands at the top and bottom, leaving rows 38 to 281 visible.
     */
    public void clearBorders() {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 38);
        graphics.fillRect(0, 282, 240, 38);
    }

    /**
     * Draws the continue hint over whatever is already on screen, without clearing anything.
     */
    public void drawPressZeroHint() {
        GameScreen.graphics.setClip(0, 0, 240, 320);
        this.drawOutlinedText("B\u1ea5m ph\u00edm 0 \u0111\u1ec3 ti\u1ebfp t\u1ee5c", 120, 320, Graphics.HCENTER | Graphics.BOTTOM, GameScreen.graphics, 5837316, 16762702, 4);
    }

    /**
     * Clears to black, then draws each buffer line with drawRichText, from y start in 20-pixel
     * steps. The text is clipped to rows 17 to 298, so lines outside that band are cut off. The
     * skip hint goes in the bottom 38-pixel band.
     */
    public void drawSkipList(final Image[][] images, final short[][][] frames, final short[][][][] animations, final StringBuffer[] buffer, final int start, final Font font) {
        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.setColor(0);
        GameScreen.graphics.fillRect(0, 0, 240, 320);
        GameScreen.graphics.setClip(0, 17, 240, 282);
        GameScreen.graphics.setFont(font);
        for (int j = 0; j < buffer.length; j++) {
            // The returned style is dropped, so every line starts again at style 0 and only '#'
            // codes inside a line change it.
            this.drawRichText(buffer[j].toString(), 10, start + j * 20, 0, 0, 0);
        }
        // The narrow clip confines the hint to the bottom band, even where the text region above
        // overlaps it.
        GameScreen.graphics.setClip(0, 282, 240, 38);
        GameScreen.graphics.setColor(0xFFFFFF);
        GameScreen.graphics.drawString("B\u1ea5m ph\u00edm 0 \u0111\u1ec3 b\u1ecf qua", 120, 320, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /**
     * Same layout as drawSkipList: clear, rich-text lines clipped to rows 17 to 298 from y start,
     * and the skip hint in the bottom band.
     */
    public void drawSkipListPage(final Image[][] images, final short[][][] frames, final short[][][][] animations, final StringBuffer[] buffer, final int start, final Font font) {
        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.setColor(0);
        GameScreen.graphics.fillRect(0, 0, 240, 320);
        GameScreen.graphics.setClip(0, 17, 240, 282);
        GameScreen.graphics.setFont(font);
        for (int j = 0; j < buffer.length; j++) {
            this.drawRichText(buffer[j].toString(), 10, start + j * 20, 0, 0, 0);
        }
        GameScreen.graphics.setClip(0, 282, 240, 38);
        GameScreen.graphics.setColor(0xFFFFFF);
        GameScreen.graphics.drawString("B\u1ea5m ph\u00edm 0 \u0111\u1ec3 b\u1ecf qua", 120, 320, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /**
     * Draws the scrolling title background and the menu actor. When screenState is 1, it also
     * draws the label of the selected entry, centred near the bottom; selectedIndex must then be 0
     * to 7.
     */
    public void drawMainMenu(final Image img, final Actor unit, final Font font, final int selectedIndex, final short screenState) {
        // Scrolling background
        this.scrollX++;
        // Wraps at the image width so the offset stays between 0 and width - 1.
        if (this.scrollX >= img.getWidth()) {
            this.scrollX = 0;
        }
        GameScreen.graphics.setClip(0, 0, 240, 320);
        // Two copies side by side cover the gap the scroll opens. With a 300-pixel image and
        // scrollX 100, the copies sit at x 100 and x -200.
        GameScreen.graphics.drawImage(img, this.scrollX, 0, 0);
        GameScreen.graphics.drawImage(img, this.scrollX - img.getWidth(), 0, 0);
        this.gameState.drawActor(unit.parts[0], 0, 0, 0, 0, 0, true);

        if (screenState == 1) {
            // Draw menu items
            graphics.setFont(font);
            graphics.setColor(16777215);

            graphics.setClip(0, 0, 240, 320);
            final String[] menuItems = new String[]{"Tr\u00f2 Ch\u01a1i M\u1edbi", "Ti\u1ebfp t\u1ee5c tr\u00f2 ch\u01a1i", "C\u00e0i \u0111\u1eb7t", "Tr\u1ee3 Gi\u00fap", "Th\u00f4ng Tin", "Tho\u00e1t Tr\u00f2 Ch\u01a1i", "C\u00e1c \u0111i\u1ec3m li\u00ean h\u1ec7", "Trung t\u00e2m tr\u00f2 ch\u01a1i QQ"};
            graphics.drawString(menuItems[selectedIndex], 123, 308, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    /**
     * Menu background plus one centred outlined line whose bottom edge sits at the screen middle.
     */
    public void drawPauseScreen(final Image[][] images, final short[][][] frames, final short[][][][] animations, final Font font) {
        this.drawSpriteGroup(images[38], animations, frames, 0, 0, 38, 2, 2);
        GameScreen.graphics.setFont(font);
        GameScreen.graphics.setClip(0, 0, 240, 320);
        this.drawOutlinedText("T\u1ea1m D\u1eebng", 120, 160, Graphics.BOTTOM | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
    }

    /**
     * Six entries, 30 pixels apart from y 60. The selected entry gets the highlight sprite
     * (animation 1) 2 pixels above its text and a bright outline. Entry 0 has a red outline when
     * not selected, and the rest use the default outline. mode 0 replaces the label of entry 0.
     */
    public void drawGameMenu(final Image[][] images, final int selectedIndex, final short[][][] frames, final short[][][][] animations, final Font font, final byte mode) {
        this.drawSpriteGroup(images[38], animations, frames, 0, 0, 38, 0, 2);
        GameScreen.graphics.setFont(font);
        GameScreen.graphics.setClip(0, 0, 240, 320);
        final String[] menuItems = new String[]{"C\u1eeda H\u00e0ng Tr\u1ef1c Tuy\u1ebfn", "Tr\u1edf l\u1ea1i tr\u00f2 ch\u01a1i", "V\u1ec1 l\u00e0ng", "Thi\u1ebft l\u1eadp", "Tr\u1ee3 Gi\u00fap", "V\u1ec1 Menu Ch\u00ednh"};
        if (mode == 0) {
            menuItems[0] = "H\u01b0\u1edbng d\u1eabn";
        } else {
            menuItems[0] = "C\u1eeda H\u00e0ng Tr\u1ef1c Tuy\u1ebfn";
        }
        for (int j = 0; j < menuItems.length; j++) {
            if (j == selectedIndex) {
                // The highlight is drawn before the text so the label sits on top of it.
                this.drawSpriteGroup(images[38], animations, frames, 0, 58 + j * 30, 38, 1, 2);
                GameScreen.graphics.setClip(0, 0, 240, 320);
                this.drawOutlinedText(menuItems[j], 120, 60 + j * 30, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 16770443, 0, 4);
            } else if (j == 0) {
                this.drawOutlinedText(menuItems[j], 120, 60 + j * 30, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 16711680, 0, 4);
            } else {
                this.drawOutlinedText(menuItems[j], 120, 60 + j * 30, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
            }
        }
    }

    /**
     * Draws the image from the screen middle down and two centred lines on it, at y 168 and 189.
     */
    public void drawDefeatNotice(final Font font, final Image image) {
        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.drawImage(image, 0, 160, 0);
        GameScreen.graphics.setFont(font);
        final String[] str = new String[]{"Tr\u1ecdng Th\u01b0\u01a1ng", "Quay v\u1ec1 l\u00e0ng"};
        for (int i = 0; i < str.length; i++) {
            this.drawOutlinedText(str[i], 120, 160 + i * 21 + 8, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 5111848, 16773833, 4);
        }
    }

    /**
     * Same layout and colours as drawDefeatNotice, with a different pair of lines.
     */
    public void drawReturnToVillage(final Font font, final Image image) {
        final String[] str = new String[]{"\u0110\u00e3 tr\u1edf v\u1ec1 l\u00e0ng!", "Nh\u1edd th\u1ea7n d\u01b0\u1ee3c b\u1ea1n \u0111\u00e3 h\u1ed3i sinh"};
        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.drawImage(image, 0, 160, 0);
        GameScreen.graphics.setFont(font);
        for (int i = 0; i < str.length; i++) {
            this.drawOutlinedText(str[i], 120, 160 + i * 21 + 8, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 5111848, 16773833, 4);
        }
    }

    /**
     * Draws black bars on top and bottom of the screen.
     * 
     * @param barHeight Height of the bars to be drawn.
     */
    public void drawLetterbox(final int barHeight) {
        // Example: barHeight 38 gives the same bands as clearBorders, and barHeight 160 or more
        // blacks out the whole screen.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, barHeight);
        graphics.fillRect(0, 320 - barHeight, 240, barHeight);
    }

    // Picks a random screen transition and sets up its sizes and speeds
    public void initTransition() {
        // A non-negative random result maps onto cases 0 to 20; any other value falls to the
        // default case, which changes nothing.
        this.transitionType = GraphicsUtil.random(42) % 21;
        switch (this.transitionType) {
            case 0: {
                // 240 >> 4 is 15, giving sixteen 15-pixel columns, each filled from its left edge.
                this.targetWidth = this.screenWidth >> 4;
                this.gridCount = 16;
                this.currentWidth = 0;
                this.targetHeight = 0;
                this.currentHeight = 0;
                // screenWidth is 240 from the constructor, so in each case the assignments after
                // the 176 and 128 checks are the ones used.
                if (this.screenWidth == 176) {
                    this.widthStep = 2;
                    break;
                }
                if (this.screenWidth == 128) {
                    this.widthStep = 2;
                    break;
                }
                // With step 3 the covered width goes 3, 7, 12, 18. Four steps fill each 15-pixel
                // column, and the fifth call ends the effect.
                this.widthStep = 3;
                break;
            }
            case 1: {
                // 320 >> 4 is 20, giving sixteen 20-pixel rows. With step 3 the height goes 3, 7,
                // 12, 18, 25, so five steps fill them.
                this.targetHeight = this.screenHeight >> 4;
                this.gridCount = 16;
                this.currentHeight = 0;
                this.currentWidth = 0;
                this.targetWidth = 0;
                if (this.screenWidth == 176) {
                    this.heightStep = 2;
                    break;
                }
                if (this.screenWidth == 128) {
                    this.heightStep = 2;
                    break;
                }
                this.heightStep = 3;
                break;
            }
            case 2: {
                // An 8 by 8 grid of 30 by 40 cells. The end test uses height only: with step 9 the
                // height goes 9, 19, 30, 42 (four steps), and by then the width has reached 38,
                // covering each 30-pixel cell.
                this.targetWidth = this.screenWidth >> 3;
                this.targetHeight = this.screenHeight >> 3;
                this.currentWidth = 0;
                this.currentHeight = 0;
                this.gridCount = 8;
                if (this.screenWidth == 176) {
                    this.widthStep = 2;
                    this.heightStep = 2;
                    break;
                }
                if (this.screenWidth == 128) {
                    this.widthStep = 4;
                    this.heightStep = 4;
                    break;
                }
                this.widthStep = 8;
                this.heightStep = 9;
                break;
            }
            case 3:
            case 4: {
                // Half-screen targets, 120 and 160. Case 3 grows a centred box and case 4 closes a
                // frame in from the edges. Both stop on height, which with step 11 takes eleven
                // steps (11, 23, 36, ..., 176).
                this.targetWidth = this.screenWidth >> 1;
                this.targetHeight = this.screenHeight >> 1;
                this.currentWidth = 0;
                this.currentHeight = 0;
                if (this.screenWidth == 176) {
                    this.widthStep = 9;
                    this.heightStep = 11;
                    break;
                }
                if (this.screenWidth == 128) {
                    this.widthStep = 4;
                    this.heightStep = 4;
                    break;
                }
                this.widthStep = 9;
                this.heightStep = 11;
                break;
            }
            case 5:
            case 6: {
                this.currentWidth = 0;
                // Full-width wipe, from the left in case 5 and from the right in case 6. With step
                // 16 the width goes 16, 33, 51, ... and passes 240 after twelve steps, at 258.
                this.targetWidth = this.screenWidth;
                if (this.screenWidth == 176) {
                    this.widthStep = 16;
                    break;
                }
                if (this.screenWidth == 128) {
                    this.widthStep = 16;
                    break;
                }
                this.widthStep = 16;
                break;
            }
            case 7:
            case 8: {
                this.currentHeight = 0;
                // Full-height wipe, from the top in case 7 and from the bottom in case 8. With a
                // starting step of 16 it passes 320 after fifteen steps.
                this.targetHeight = this.screenHeight;
                this.heightStep = 16;
                break;
            }
            case 9:
            case 10: {
                this.currentHeight = 0;
                // Targets half the height because each step covers currentHeight from both the top
                // and the bottom (case 9), or twice it around the middle (case 10). With step 8
                // that takes twelve steps, ending at 162.
                this.targetHeight = this.halfHeight;
                this.heightStep = 8;
                break;
            }
            case 11:
            case 12: {
                this.currentWidth = 0;
                // Horizontal counterpart of cases 9 and 10: bars from both sides, or a band
                // widening from the centre column, up to half the width. With step 8 that takes
                // ten steps, ending at 125.
                this.targetWidth = this.halfWidth;
                this.widthStep = 8;
                break;
            }
            case 13:
            case 14: {
                this.currentWidth = 0;
                this.currentHeight = 0;
                // Half-screen targets for the cross (case 13) and the four corner boxes (case 14).
                // With steps 11 and 13, case 13 ends on height after ten steps (13, 27, ..., 175),
                // and case 14 ends on width after nine steps (11, 23, ..., 135).
                this.targetWidth = this.halfWidth;
                this.targetHeight = this.halfHeight;
                if (this.screenWidth == 176) {
                    this.widthStep = 4;
                    this.heightStep = 6;
                    break;
                }
                if (this.screenWidth == 128) {
                    this.heightStep = 8;
                    this.widthStep = 8;
                    break;
                }
                this.widthStep = 11;
                this.heightStep = 13;
                break;
            }
            case 15:
            case 16:
            case 17:
            case 18: {
                this.currentWidth = 0;
                this.currentHeight = 0;
                // Full-screen targets for a box growing from one corner: bottom-left,
                // bottom-right, top-left or top-right for cases 15 to 18. The height test ends it
                // after sixteen steps (13, 27, ..., 328), by which time the width has passed 240.
                this.targetWidth = this.screenWidth;
                this.targetHeight = this.screenHeight;
                if (this.screenWidth == 176) {
                    this.widthStep = 8;
                    this.heightStep = 10;
                    break;
                }
                if (this.screenWidth == 128) {
                    this.heightStep = 8;
                    this.widthStep = 8;
                    break;
                }
                this.widthStep = 11;
                this.heightStep = 13;
                break;
            }
            case 19: {
                this.currentWidth = 0;
                this.targetWidth = this.screenWidth;
                // Sixteen 20-pixel stripes; even ones grow from the left and odd ones from the
                // right. With step 8 they reach 240 after sixteen steps, at 248.
                this.targetHeight = this.screenHeight >> 4;
                this.stripeCount = 16;
                if (this.screenWidth == 176) {
                    this.widthStep = 22;
                    break;
                }
                if (this.screenWidth == 128) {
                    this.widthStep = 8;
                    break;
                }
                this.widthStep = 8;
                break;
            }
            case 20: {
                this.currentHeight = 0;
                this.targetHeight = this.screenHeight;
                // Sixteen 15-pixel columns; even ones grow down from the top and odd ones up from
                // the bottom. With step 8 they reach 320 after nineteen steps, at 323.
                this.targetWidth = this.screenWidth >> 4;
                this.columnCount = 16;
                if (this.screenWidth == 176) {
                    this.heightStep = 22;
                    break;
                }
                if (this.screenWidth == 128) {
                    this.heightStep = 8;
                    break;
                }
                this.heightStep = 8;
                break;
            }
            default:
                break;
        }
    }

    // Advances the current transition by one step; the type becomes -1 when done
    public void updateTransition() {
        // Every case paints black over the current frame. Each call fills the whole area covered
        // so far, not just the newly added strip.
        GameScreen.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        GameScreen.graphics.setColor(0);
        switch (this.transitionType) {
            case 0: {
                if (this.currentWidth < this.targetWidth) {
                    // widthStep++ adds the current step and then raises it, so the growth quickens
                    // by one pixel each call.
                    this.currentWidth += this.widthStep++;
                    // The loop runs from the last column down, so the clip fields end up holding
                    // column 0's rectangle.
                    for (int j = this.gridCount - 1; j >= 0; j--) {
                        GameScreen.graphics.fillRect(j * this.targetWidth, 0, this.currentWidth, this.screenHeight);
                        this.clipX = j * this.targetWidth;
                        this.clipY = 0;
                        this.clipWidth = this.currentWidth;
                        this.clipHeight = this.screenHeight;
                    }
                    break;
                }
                // The call that finds the target reached draws nothing and only marks the
                // transition finished.
                this.transitionType = -1;
                break;
            }
            case 1: {
                if (this.currentHeight < this.targetHeight) {
                    // Same accelerating growth as case 0, applied to the rows' height.
                    this.currentHeight += this.heightStep++;
                    for (int j = this.gridCount - 1; j >= 0; j--) {
                        GameScreen.graphics.fillRect(0, j * this.targetHeight, this.screenWidth, this.currentHeight);
                        this.clipX = 0;
                        this.clipY = j * this.targetHeight;
                        this.clipWidth = this.screenWidth;
                        this.clipHeight = this.currentHeight;
                    }
                    break;
                }
                this.transitionType = -1;
                break;
            }
            case 2: {
                if (this.currentHeight < this.targetHeight) {
                    // Both sizes grow, but only the height is compared with its target.
                    this.currentHeight += this.heightStep++;
                    this.currentWidth += this.widthStep++;
                    for (int j = this.gridCount - 1; j >= 0; j--) {
                        for (int l = this.gridCount - 1; l >= 0; l--) {
                            GameScreen.graphics.fillRect(l * this.targetWidth, j * this.targetHeight, this.currentWidth, this.currentHeight);
                            this.clipX = l * this.targetWidth;
                            this.clipY = j * this.targetHeight;
                            this.clipWidth = this.currentWidth;
                            this.clipHeight = this.currentHeight;
                        }
                    }
                    break;
                }
                this.transitionType = -1;
                break;
            }
            case 3: {
                if (this.currentHeight < this.targetHeight) {
                    this.currentHeight += this.heightStep++;
                    this.currentWidth += this.widthStep++;
                    // First step example: width 9 and height 11 give an 18 by 22 box at (111,
                    // 149), centred on (120, 160).
                    GameScreen.graphics.fillRect(this.halfWidth - this.currentWidth, this.halfHeight - this.currentHeight, this.currentWidth << 1, this.currentHeight << 1);
                    this.clipX = this.halfWidth - this.currentWidth;
                    this.clipY = this.halfHeight - this.currentHeight;
                    this.clipWidth = this.currentWidth << 1;
                    this.clipHeight = this.currentHeight << 1;
                    break;
                }
                this.transitionType = -1;
                break;
            }
            case 4: {
                if (this.currentHeight < this.targetHeight) {
                    this.currentHeight += this.heightStep++;
                    this.currentWidth += this.widthStep++;
                    GameScreen.graphics.fillRect(0, 0, this.screenWidth, this.currentHeight);
                    this.clipX = 0;
                    this.clipY = 0;
                    this.clipWidth = this.screenWidth;
                    this.clipHeight = this.currentHeight;
                    GameScreen.graphics.fillRect(0, this.screenHeight - this.currentHeight, this.screenWidth, this.currentHeight);
                    this.clipX = 0;
                    this.clipY = this.screenHeight - this.currentHeight;
                    this.clipWidth = this.screenWidth;
                    this.clipHeight = this.currentHeight;
                    // Shift binds looser than minus, so the side bars are (halfHeight -
                    // currentHeight) * 2 tall. With height 11 that is 298, exactly the gap between
                    // the top and bottom bars.
                    GameScreen.graphics.fillRect(0, this.currentHeight, this.currentWidth, this.halfHeight - this.currentHeight << 1);
                    this.clipX = 0;
                    this.clipY = this.currentHeight;
                    this.clipWidth = this.currentWidth;
                    this.clipHeight = this.halfHeight - this.currentHeight << 1;
                    GameScreen.graphics.fillRect(this.screenWidth - this.currentWidth, this.currentHeight, this.currentWidth, this.halfHeight - this.currentHeight << 1);
                    this.clipX = this.screenWidth - this.currentWidth;
                    this.clipY = this.currentHeight;
                    this.clipWidth = this.currentWidth;
                    this.clipHeight = this.halfHeight - this.currentHeight << 1;
                    break;
                }
                this.transitionType = -1;
                break;
            }
            case 5: {
                if (this.currentWidth < this.targetWidth) {
                    this.currentWidth += this.widthStep++;
                    GameScreen.graphics.fillRect(0, 0, this.currentWidth, this.screenHeight);
                    this.clipX = 0;
                    this.clipY = 0;
                    this.clipWidth = this.currentWidth;
                    this.clipHeight = this.screenHeight;
                    break;
                }
                this.transitionType = -1;
                break;
            }
            case 6: {
                if (this.currentWidth < this.targetWidth) {
                    this.currentWidth += this.widthStep++;
                    GameScreen.graphics.fillRect(this.screenWidth - this.currentWidth, 0, this.currentWidth, this.screenHeight);
                    this.clipX = this.screenWidth - this.currentWidth;
                    this.clipY = 0;
                    this.clipWidth = this.currentWidth;
                    this.clipHeight = this.screenHeight;
                    break;
                }
                this.transitionType = -1;
                break;
            }
            case 7: {
                if (this.currentHeight < this.targetHeight) {
                    this.currentHeight += this.heightStep++;
                    GameScreen.graphics.fillRect(0, 0, this.screenWidth, this.currentHeight);
                    this.clipX = 0;
                    this.clipY = 0;
                    this.clipWidth = this.screenWidth;
                    this.clipHeight = this.currentHeight;
                    break;
                }
                this.transitionType = -1;
                break;
            }
            case 8: {
                if (this.currentHeight < this.targetHeight) {
                    this.currentHeight += this.heightStep++;
                    GameScreen.graphics.fillRect(0, this.screenHeight - this.currentHeight, this.screenWidth, this.currentHeight);
                    this.clipX = 0;
                    this.clipY = this.screenHeight - this.currentHeight;
                    this.clipWidth = this.screenWidth;
                    this.clipHeight = this.currentHeight;
                    break;
                }
                this.transitionType = -1;
                break;
            }
            case 9: {
                if (this.currentHeight < this.targetHeight) {
                    this.currentHeight += this.heightStep++;
                    // Bars grow toward the middle from both edges and meet once currentHeight
                    // reaches 160.
                    GameScreen.graphics.fillRect(0, 0, this.screenWidth, this.currentHeight);
                    this.clipX = 0;
                    this.clipY = 0;
                    this.clipWidth = this.screenWidth;
                    this.clipHeight = this.currentHeight;
                    GameScreen.graphics.fillRect(0, this.screenHeight - this.currentHeight, this.screenWidth, this.currentHeight);
                    this.clipX = 0;
                    this.clipY = this.screenHeight - this.currentHeight;
                    this.clipWidth = this.screenWidth;
                    this.clipHeight = this.currentHeight;
                    break;
                }
                this.transitionType = -1;
                break;
            }
            case 10: {
                if (this.currentHeight < this.targetHeight) {
                    this.currentHeight += this.heightStep++;
                    // targetHeight equals halfHeight here, so the band is centred on y 160 and is
                    // twice currentHeight tall.
                    GameScreen.graphics.fillRect(0, this.targetHeight - this.currentHeight, this.screenWidth, this.currentHeight << 1);
                    this.clipX = 0;
                    this.clipY = this.targetHeight - this.currentHeight;
                    this.clipWidth = this.screenWidth;
                    this.clipHeight = this.currentHeight << 1;
                    break;
                }
                this.transitionType = -1;
                break;
            }
            case 11: {
                if (this.currentWidth < this.targetWidth) {
                    this.currentWidth += this.widthStep++;
                    GameScreen.graphics.fillRect(0, 0, this.currentWidth, this.screenHeight);
                    this.clipX = 0;
                    this.clipY = 0;
                    this.clipWidth = this.currentWidth;
                    this.clipHeight = this.screenHeight;
                    GameScreen.graphics.fillRect(this.screenWidth - this.currentWidth, 0, this.currentWidth, this.screenHeight);
                    this.clipX = this.screenWidth - this.currentWidth;
                    this.clipY = 0;
                    this.clipWidth = this.currentWidth;
                    this.clipHeight = this.screenHeight;
                    break;
                }
                this.transitionType = -1;
                break;
            }
            case 12: {
                if (this.currentWidth < this.targetWidth) {
                    this.currentWidth += this.widthStep++;
                    // targetWidth equals halfWidth here, so the band is centred on x 120 and is
                    // twice currentWidth wide.
                    GameScreen.graphics.fillRect(this.targetWidth - this.currentWidth, 0, this.currentWidth << 1, this.screenHeight);
                    this.clipX = this.targetWidth - this.currentWidth;
                    this.clipY = 0;
                    this.clipWidth = this.currentWidth << 1;
                    this.clipHeight = this.screenHeight;
                    break;
                }
                this.transitionType = -1;
                break;
            }
            case 13: {
                if (this.currentHeight < this.targetHeight) {
                    this.currentHeight += this.heightStep++;
                    this.currentWidth += this.widthStep++;
                    // Draws a plus shape: a full-width horizontal band around y 160, plus a
                    // vertical band around x 120 above and below it. Both widen each step.
                    GameScreen.graphics.fillRect(0, this.targetHeight - this.currentHeight, this.screenWidth, this.currentHeight << 1);
                    this.clipX = 0;
                    this.clipY = this.targetHeight - this.currentHeight;
                    this.clipWidth = this.screenWidth;
                    this.clipHeight = this.currentHeight << 1;
                    GameScreen.graphics.fillRect(this.targetWidth - this.currentWidth, 0, this.currentWidth << 1, this.targetHeight - this.currentHeight);
                    this.clipX = this.targetWidth - this.currentWidth;
                    this.clipY = 0;
                    this.clipWidth = this.currentWidth << 1;
                    this.clipHeight = this.targetHeight - this.currentHeight;
                    GameScreen.graphics.fillRect(this.targetWidth - this.currentWidth, this.targetHeight + this.currentHeight, this.currentWidth << 1, this.targetHeight - this.currentHeight);
                    this.clipX = this.targetWidth - this.currentWidth;
                    this.clipY = this.targetHeight + this.currentHeight;
                    this.clipWidth = this.currentWidth << 1;
                    this.clipHeight = this.targetHeight - this.currentHeight;
                    break;
                }
                this.transitionType = -1;
                break;
            }
            case 14: {
                // This case stops on width rather than height. The four boxes share one size and
                // sit in the four corners.
                if (this.currentWidth < this.targetWidth) {
                    this.currentHeight += this.heightStep++;
                    this.currentWidth += this.widthStep++;
                    final int width = this.currentWidth;
                    final int height = this.currentHeight;
                    GameScreen.graphics.fillRect(0, 0, width, height);
                    this.clipX = 0;
                    this.clipY = 0;
                    this.clipWidth = width;
                    this.clipHeight = height;
                    GameScreen.graphics.fillRect(0, this.screenHeight - this.currentHeight, width, height);
                    this.clipX = 0;
                    this.clipY = this.screenHeight - this.currentHeight;
                    this.clipWidth = width;
                    this.clipHeight = height;
                    GameScreen.graphics.fillRect(this.screenWidth - this.currentWidth, 0, width, height);
                    this.clipX = this.screenWidth - this.currentWidth;
                    this.clipY = 0;
                    this.clipWidth = width;
                    this.clipHeight = height;
                    GameScreen.graphics.fillRect(this.screenWidth - this.currentWidth, this.screenHeight - this.currentHeight, width, height);
                    this.clipX = this.screenWidth - this.currentWidth;
                    this.clipY = this.screenHeight - this.currentHeight;
                    this.clipWidth = width;
                    this.clipHeight = height;
                    break;
                }
                this.transitionType = -1;
                break;
            }
            case 15: {
                if (this.currentHeight < this.targetHeight) {
                    this.currentHeight += this.heightStep++;
                    this.currentWidth += this.widthStep++;
                    // In cases 15 to 18 the clip fields are set before the fill, but both describe
                    // the same rectangle.
                    this.clipX = 0;
                    this.clipY = this.screenHeight - this.currentHeight;
                    this.clipWidth = this.currentWidth;
                    this.clipHeight = this.currentHeight;
                    GameScreen.graphics.fillRect(0, this.screenHeight - this.currentHeight, this.currentWidth, this.currentHeight);
                    break;
                }
                this.transitionType = -1;
                break;
            }
            case 16: {
                if (this.currentHeight < this.targetHeight) {
                    this.currentHeight += this.heightStep++;
                    this.currentWidth += this.widthStep++;
                    // targetWidth and targetHeight equal the screen size here, so this box hugs
                    // the bottom-right corner.
                    this.clipX = this.targetWidth - this.currentWidth;
                    this.clipY = this.targetHeight - this.currentHeight;
                    this.clipWidth = this.currentWidth;
                    this.clipHeight = this.currentHeight;
                    GameScreen.graphics.fillRect(this.targetWidth - this.currentWidth, this.targetHeight - this.currentHeight, this.currentWidth, this.currentHeight);
                    break;
                }
                this.transitionType = -1;
                break;
            }
            case 17: {
                if (this.currentHeight < this.targetHeight) {
                    this.currentHeight += this.heightStep++;
                    this.currentWidth += this.widthStep++;
                    this.clipX = 0;
                    this.clipY = 0;
                    this.clipWidth = this.currentWidth;
                    this.clipHeight = this.currentHeight;
                    GameScreen.graphics.fillRect(0, 0, this.currentWidth, this.currentHeight);
                    break;
                }
                this.transitionType = -1;
                break;
            }
            case 18: {
                if (this.currentHeight < this.targetHeight) {
                    this.currentHeight += this.heightStep++;
                    this.currentWidth += this.widthStep++;
                    this.clipX = this.screenWidth - this.currentWidth;
                    this.clipY = 0;
                    this.clipWidth = this.currentWidth;
                    this.clipHeight = this.currentHeight;
                    GameScreen.graphics.fillRect(this.screenWidth - this.currentWidth, 0, this.currentWidth, this.currentHeight);
                    break;
                }
                this.transitionType = -1;
                break;
            }
            case 19: {
                if (this.currentWidth < this.targetWidth) {
                    this.currentWidth += this.widthStep++;
                    for (int j = this.stripeCount - 1; j >= 0; j--) {
                        // Even stripes grow from the left edge and odd ones from the right, giving
                        // an interleaved wipe.
                        if ((j & 0x1) == 0x0) {
                            GameScreen.graphics.fillRect(0, j * this.targetHeight, this.currentWidth, this.targetHeight);
                            this.clipX = 0;
                            this.clipY = j * this.targetHeight;
                            this.clipWidth = this.currentWidth;
                            this.clipHeight = this.targetHeight;
                        } else {
                            GameScreen.graphics.fillRect(this.screenWidth - this.currentWidth, j * this.targetHeight, this.currentWidth, this.targetHeight);
                            this.clipX = this.screenWidth - this.currentWidth;
                            this.clipY = j * this.targetHeight;
                            this.clipWidth = this.currentWidth;
                            this.clipHeight = this.targetHeight;
                        }
                    }
                    break;
                }
                this.transitionType = -1;
                break;
            }
            case 20: {
                if (this.currentHeight < this.targetHeight) {
                    this.currentHeight += this.heightStep++;
                    for (int j = this.columnCount - 1; j >= 0; j--) {
                        if ((j & 0x1) == 0x0) {
                            GameScreen.graphics.fillRect(j * this.targetWidth, 0, this.targetWidth, this.currentHeight);
                            this.clipX = j * this.targetWidth;
                            this.clipY = 0;
                            this.clipWidth = this.targetWidth;
                            this.clipHeight = this.currentHeight;
                        } else {
                            // targetHeight is the full 320 here, so odd columns grow upward from
                            // the bottom edge.
                            GameScreen.graphics.fillRect(j * this.targetWidth, this.targetHeight - this.currentHeight, this.targetWidth, this.currentHeight);
                            this.clipX = j * this.targetWidth;
                            this.clipY = this.targetHeight - this.currentHeight;
                            this.clipWidth = this.targetWidth;
                            this.clipHeight = this.currentHeight;
                        }
                    }
                    break;
                }
                this.transitionType = -1;
                break;
            }
            default:
                break;
        }
        if (this.transitionType == -1) {}
    }

    /**
     * Draws the shop: background animation, silver and price lines, the selected item's title and
     * the group's actors. It then draws a highlight (animation 38) at positions[selected] with
     * that item's overlay animations on top, and a message box when dialogState is 1. selected
     * indexes positions, titles and overlays alike.
     */
    public void drawStoreScreen(final Image[][] images, final short[][][] frames, final short[][][][] animations, final int background, final int[][] positions, final int selected, final int silver, final int level, final int dialogState, final Font font, final ActorGroup group, final String[] titles, final byte[][] overlays, final int current, final short[] limits, final int limitIndex) {
        this.drawSpriteGroup(images[39], animations, frames, 0, 0, 39, background, 2);
        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.setFont(font);
        final String silverText = new StringBuffer().append("B\u1ea1c:").append(silver).toString();
        this.drawOutlinedText(silverText, 120, 275, Graphics.BOTTOM | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
        int price;
        if (level == 0) {
            // Every term has level as a factor, so level 0 always gives a price of 0.
            price = level * 40 + level / 2 * 10 + level / 3 * 20;
        } else if (current == limits[limitIndex]) {
            price = 0;
        } else {
            // Integer division makes the price rise in steps. Level 6 gives 5*40 + 3*10 + 2*20 =
            // 270, level 3 gives 80 + 10 + 20 = 110, and level 1 gives 0.
            price = (level - 1) * 40 + level / 2 * 10 + level / 3 * 20;
        }
        final String priceText = new StringBuffer().append("S\u1ed1 \u0111i\u1ec7n tho\u1ea1i:").append(price).toString();
        this.drawOutlinedText(priceText, 120, 305, Graphics.BOTTOM | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
        this.drawOutlinedText(titles[selected], 120, 15, Graphics.HCENTER | Graphics.TOP, GameScreen.graphics, 16770443, 0, 4);
        for (int i = 0; i < group.parts.length; i++) {
            this.gameState.drawActor(group.parts[i], 0, 0, 0, 0, 0, true);
        }
        this.drawSpriteGroup(images[39], animations, frames, positions[selected][0], positions[selected][1], 39, 38, 2);
        for (int i = 0; i < overlays[selected].length; i++) {
            // Overlay ids are stored 3 lower than the animation ids they stand for.
            this.drawSpriteGroup(images[39], animations, frames, positions[selected][0], positions[selected][1], 39, overlays[selected][i] + 3, 2);
        }
        if (dialogState == 1) {
            GameScreen.graphics.setClip(0, 0, 240, 320);
            GameScreen.graphics.setFont(font);
            this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, 104, 2);
            GameScreen.graphics.setClip(0, 0, 240, 320);
            // Message index 0 at y 141, inside the box drawn just above.
            this.drawErrorMessage(0, 141);
        }
    }

    /**
     * choice 0 or 1 picks box frame 63 or 64, with one centred line at y 130. Any other choice
     * throws.
     */
    public void drawVillageQuestion(final Image[][] images, final short[][][] frames, final short[][][][] animations, final int choice, final Font font) {
        GameScreen.graphics.setFont(font);
        final byte[] choiceFrames = {63, 64};
        this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, choiceFrames[choice], 2);
        GameScreen.graphics.setClip(0, 0, 240, 320);
        this.drawOutlinedText("V\u1ec1 l\u00e0ng?", 120, 130, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
    }

    /**
     * Draws the in-game status panel from sprite set set: background (animation 2), an ammo icon,
     * the score, two ammo counts, the weapon icon, and the health and energy bars. It reads ammo
     * slots 13, 14 and 15. weapon must be 0 to 2, and weaponLevels[weapon] must be 0 to 7.
     */
    public void drawUnitStats(final Image[][] images, final short[][][] frames, final short[][][][] animations, final int set, final int[] ammo, final int[] hp, final int[] energy, final int weapon, final int[] weaponLevels, final Font font, final int score) {
        this.drawSpriteGroup(images[set], animations, frames, 0, 0, set, 2, 2);
        // Icon 0 is shown when slot 13 has ammo or both slots 13 and 14 are empty; icon 1
        // otherwise.
        if ((ammo[13] == 0 && ammo[14] == 0) || ammo[13] > 0) {
            this.drawSpriteGroup(images[set], animations, frames, 0, 0, set, 0, 2);
        } else {
            this.drawSpriteGroup(images[set], animations, frames, 0, 0, set, 1, 2);
        }
        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.setFont(font);
        final String s = String.valueOf(score);
        this.drawOutlinedText(s, 235, 40, Graphics.TOP | Graphics.RIGHT, GameScreen.graphics, 5111848, 16773833, 4);
        // Shows slot 13 while it is positive, otherwise slot 14 while it is positive, otherwise
        // slot 13's own value. Digits run right to left, so the last digit ends at x 75.
        if (ammo[13] > 0) {
            this.drawGlyphText(String.valueOf(ammo[13]), 75, 310, 1, 6, images, frames, animations, set, 17);
        } else if (ammo[14] > 0) {
            this.drawGlyphText(String.valueOf(ammo[14]), 75, 310, 1, 6, images, frames, animations, set, 17);
        } else {
            this.drawGlyphText(String.valueOf(ammo[13]), 75, 310, 1, 6, images, frames, animations, set, 17);
        }

        this.drawGlyphText(String.valueOf(ammo[15]), 144, 310, 1, 6, images, frames, animations, set, 17);
        this.drawSpriteGroup(images[set], animations, frames, 0, 0, set, this.frameIndexTable[weapon][weaponLevels[weapon]], 2);
        // Example: 30 of 120 hp gives a 24-pixel red bar out of 98. hp[1] must not be zero.
        final int width = 98 * hp[0] / hp[1];
        // The trailing bar shrinks one pixel per frame until it reaches the current value
        GameScreen.graphics.setColor(14912881);
        // The clip uses the value before the decrement, so the trailing bar is drawn at last
        // frame's length and counters[55] drops by one afterwards.
        GameScreen.graphics.setClip(51, 9, this.gameState.counters[55]--, 3);
        // If health rose, or the trailing bar has caught up, it jumps straight to the current
        // width.
        if (this.gameState.counters[55] < width) {
            this.gameState.counters[55] = (short) width;
        }
        // Filling the whole 98 pixels is safe because the clip above limits it to the trailing
        // length.
        GameScreen.graphics.fillRect(51, 9, 98, 3);
        GameScreen.graphics.setColor(16718080);
        GameScreen.graphics.setClip(51, 9, width, 3);
        // The red bar is skipped once hp[0] is 0 or less.
        if (hp[0] > 0) {
            GameScreen.graphics.fillRect(51, 9, width, 3);
        }
        GameScreen.graphics.setClip(51, 18, 98, 3);
        // Same 98-pixel scaling for energy, drawn in the band 9 pixels below the health bar.
        final int width2 = 98 * energy[0] / energy[1];
        if (energy[0] > 0) {
            GameScreen.graphics.setColor(232957);
            GameScreen.graphics.fillRect(51, 18, width2, 3);
        }
        // At full energy the bar turns white while animTick is 3 or 4, which is two frames in
        // every five.
        if (energy[0] >= energy[1]) {
            if (this.animTick > 2) {
                GameScreen.graphics.setColor(0xFFFFFF);
                GameScreen.graphics.fillRect(51, 18, width2, 3);
            }
            ++this.animTick;
            if (this.animTick > 4) {
                this.animTick = 0;
            }
        }
    }

    /**
     * Blinks the markers for currentLevel. Each markers row holds (animation id, column, row)
     * triples, or has -1 first when the level has none. Markers are placed on the 20-pixel tile
     * grid with the same upward y as the map.
     */
    public void drawTargetMarkers(final int currentLevel, final int[][] markers, final Image[][] images, final short[][][] frames, final short[][][][] animations, final int cameraX, final int cameraY) {
        ++this.animTick;
        if (this.animTick > 4) {
            this.animTick = 0;
        }
        if (markers[currentLevel][0] != -1) {
            // animTick runs 1, 2, 3, 4, 0, so the base animation shows on two calls in five and
            // the next animation id on the other three.
            if (this.animTick < 2) {
                for (int j = 0; j < markers[currentLevel].length; j += 3) {
                    // Example: column 5, row 3 with camera (40, 0) puts the marker at (60, 260).
                    this.drawSpriteGroup(images[43], animations, frames, markers[currentLevel][j + 1] * 20 - cameraX, 320 - markers[currentLevel][j + 2] * 20 + cameraY, 43, markers[currentLevel][j], 2);
                }
            } else {
                for (int j = 0; j < markers[currentLevel].length; j += 3) {
                    this.drawSpriteGroup(images[43], animations, frames, markers[currentLevel][j + 1] * 20 - cameraX, 320 - markers[currentLevel][j + 2] * 20 + cameraY, 43, markers[currentLevel][j] + 1, 2);
                }
            }
        }
    }

    /**
     * Draws the overlay that weaponIndexTable gives for innerIndex, unless it is -1, from set
     * outerIndex. Animation 28 goes on top when conditionFlag is set. innerIndex must be 0 to 14.
     */
    public void drawWeaponOverlay(final Image[][] images, final short[][][] frames, final short[][][][] animations, final int outerIndex, final int innerIndex, final boolean conditionFlag) {
        if (this.weaponIndexTable[innerIndex] != -1) {
            this.drawSpriteGroup(images[outerIndex], animations, frames, 0, 0, outerIndex, this.weaponIndexTable[innerIndex], 2);
        }
        if (conditionFlag) {
            this.drawSpriteGroup(images[outerIndex], animations, frames, 0, 0, outerIndex, 28, 2);
        }
    }

    /**
     * Draws the message background anchored to the bottom, then displayCount lines, 20 px apart.
     * The first line is page * linesPerPage, and the start y comes from counters[12].
     */
    public void drawMessageLines(final int page, final int displayCount, final int linesPerPage, final Font font, final StringBuffer[] message, final Image[] src) {
        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.drawImage(src[0], 0, 320, Graphics.BOTTOM | Graphics.LEFT);
        GameScreen.graphics.setFont(font);
        GameScreen.graphics.setColor(4529410);
        // message must hold at least page * linesPerPage + displayCount entries. Example: page 2,
        // linesPerPage 3 and displayCount 2 draw entries 6 and 7, at counters[12] and 20 pixels
        // below it.
        for (int i = page * linesPerPage; i < page * linesPerPage + displayCount; i++) {
            this.drawRichText(message[i].toString(), 10, this.gameState.counters[12] + (i - page * linesPerPage) * 20, 0, 0, 0);
        }
    }

    /**
     * Centres each buffer line at x 120, 18 pixels apart from y start, beginning each line with
     * style. It then draws the continue hint in white at the bottom.
     */
    public void drawPressKeyList(final StringBuffer[] buffer, final int style, final Font font, final int start) {
        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.setFont(font);
        for (int j = 0; j < buffer.length; j++) {
            this.drawRichText(buffer[j].toString(), 120, start + j * 18, style, 0, Graphics.TOP | Graphics.HCENTER);
        }
        GameScreen.graphics.setColor(0xFFFFFF);
        GameScreen.graphics.drawString("B\u1ea5m ph\u00edm 0 \u0111\u1ec3 ti\u1ebfp t\u1ee5c", 120, 318, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Reads one entry of the four-level table. -1 draws nothing; 1 draws images[1] with its
     * bottom-left at (0, 260); any other value draws that image with its bottom-right at (240,
     * 260). The entry is both the image index and the side choice.
     */
    public void drawOptionalImage(final Image[] images, final byte[][][][] table, final int outerIndex, final int innerIndex, final int innerIndex2, final int innerIndex3) {
        GameScreen.graphics.setClip(0, 0, 240, 320);
        if (table[outerIndex][innerIndex][innerIndex2][innerIndex3] != -1) {
            if (table[outerIndex][innerIndex][innerIndex2][innerIndex3] == 1) {
                GameScreen.graphics.drawImage(images[table[outerIndex][innerIndex][innerIndex2][innerIndex3]], 0, 260, Graphics.LEFT | Graphics.BOTTOM);
            } else {
                GameScreen.graphics.drawImage(images[table[outerIndex][innerIndex][innerIndex2][innerIndex3]], 240, 260, Graphics.RIGHT | Graphics.BOTTOM);
            }
        }
    }

    /**
     * Same rule as drawOptionalImage, applied to one entry of a flat table.
     */
    public void drawOptionalIcon(final Image[] images, final byte[] table, final int index) {
        GameScreen.graphics.setClip(0, 0, 240, 320);
        if (table[index] != -1) {
            if (table[index] == 1) {
                GameScreen.graphics.drawImage(images[table[index]], 0, 260, Graphics.LEFT | Graphics.BOTTOM);
            } else {
                GameScreen.graphics.drawImage(images[table[index]], 240, 260, Graphics.RIGHT | Graphics.BOTTOM);
            }
        }
    }

    /**
     * Fills the screen red on even frame numbers and white on odd ones, so successive frames
     * alternate colours.
     */
    public void drawFlashScreen(final int frame) {
        graphics.setClip(0, 0, 240, 320);
        if (frame % 2 == 0) {
            graphics.setColor(0xFF0000);
        } else {
            graphics.setColor(0xFFFFFF);
        }
        graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * Keeps the caller's array itself, so later changes the caller makes to it show through here.
     */
    public void setPendingValues(final int[] array) {
        this.pendingValues = array;
    }

    /**
     * Fills black without touching the clip, so only the area inside the current clip is cleared.
     */
    public void clearScreen() {
        GameScreen.graphics.setColor(0);
        GameScreen.graphics.fillRect(0, 0, 240, 320);
    }

    /**
     * Starts a new thread running run; each call starts another frame loop on the same engine.
     */
    public void startThread() {
        new Thread(this).start();
    }

    /**
     * Called by the platform when the canvas becomes visible again; resumes the engine.
     */
    public void showNotify() {
        this.gameState.resumeGame();
    }

    /**
     * Pauses the engine and forces an immediate paint, so the paused state is drawn at once
     * instead of on the next loop pass.
     */
    public void hideNotify() {
        this.gameState.pauseGame();
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Same effect as stopLoop: the loop ends after its current pass.
     */
    public void shutdown() {
        this.stopped = true;
    }

    /**
     * Clock used by run to time frames. Being protected, it can be overridden to supply another
     * time source.
     */
    protected long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    // Upgrade screen

    public void drawUpgradeScreen(final Image[][] images, final short[][][] frames, final short[][][][] animations, final int silver, final int[] rank, final int[] pointExpInfo, final int state, final int choice, final int message, final Font font) {
        final String[] menuItems = new String[]{"Chi Ph\u00ed:", "B\u1ea1c:"};
        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.setFont(font);

        if (rank[0] < rank[4]) {
            // Cost grows quadratically; rank 3 costs 1000 * 3 * 4 = 12000.
            final int cost = 1000 * rank[0] * (rank[0] + 1);
            final String s = String.valueOf(cost);
            // Placed right after the width of the first label, which is drawn at x 50 further
            // down.
            this.drawOutlinedText(s, 50 + this.measureText(menuItems[0]), 220, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);

            // Each triple is (animation id, x, y) from this rank's layout.
            for (int i = 0; i < this.spriteLayoutTable[rank[0] - 1].length; i += 3) {
                this.drawSpriteGroup(images[42], animations, frames, this.spriteLayoutTable[rank[0] - 1][i + 1], this.spriteLayoutTable[rank[0] - 1][i + 2], 42, this.spriteLayoutTable[rank[0] - 1][i], 2);
            }
            // The pair reads across the gap between x 136 and 156. The current value is
            // right-aligned before it, and the total is left-aligned after it.
            this.drawGlyphText(String.valueOf(pointExpInfo[1]), 156, 70, 0, 8, images, frames, animations, 42, 40);
            this.drawGlyphText(String.valueOf(pointExpInfo[0]), 136, 70, 1, 8, images, frames, animations, 42, 40);
            // Example: rank 3 with rank[2] at 50 gives 200, shown on both sides of the lower gap.
            final int nextValue = (rank[0] + 1) * rank[2];
            this.drawGlyphText(String.valueOf(nextValue), 156, 168, 0, 8, images, frames, animations, 42, 40);
            this.drawGlyphText(String.valueOf(nextValue), 136, 168, 1, 8, images, frames, animations, 42, 40);

            /* Draw progress bar */
            GameScreen.graphics.setClip(0, 0, 240, 320);
            // Example: 40 of 160 points gives a 25-pixel bar out of 100. pointExpInfo[1] must not
            // be zero.
            final int width = 100 * pointExpInfo[0] / pointExpInfo[1];
            GameScreen.graphics.setColor(16718080);
            if (pointExpInfo[0] > 0) {
                GameScreen.graphics.fillRect(100, 85, width, 3);
            }
            // In this branch the lower bar is drawn at its full 100 pixels.
            GameScreen.graphics.fillRect(100, 183, 100, 3);
        } else {
            this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, 102, 2);

            for (int i = 0; i < this.spriteLayoutTable[rank[0] - 1].length; i += 3) {
                // Same rank sprites as above, but all placed at y 94 whatever the table's y says.
                this.drawSpriteGroup(images[42], animations, frames, this.spriteLayoutTable[rank[0] - 1][i + 1], 94, 42, this.spriteLayoutTable[rank[0] - 1][i], 2);
            }
            this.drawGlyphText("1000", 156, 113, 0, 8, images, frames, animations, 42, 40);
            this.drawGlyphText("1000", 136, 113, 1, 8, images, frames, animations, 42, 40);

            GameScreen.graphics.setClip(0, 0, 240, 320);
            GameScreen.graphics.setColor(16718080);
            GameScreen.graphics.fillRect(100, 129, 100, 3);
            this.drawOutlinedText("\u0110\u00e3 \u0111\u1ea1t c\u1ea5p cao nh\u1ea5t!", 120, 180, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
            // A dash placeholder stands where the cost would otherwise be.
            this.drawOutlinedText("------", 50 + this.measureText(menuItems[0]), 220, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
        }
        GameScreen.graphics.setClip(0, 0, 240, 320);

        /* Draw menu items */
        for (int i = 0; i < menuItems.length; i++) {
            this.drawOutlinedText(menuItems[i], 50, 220 + i * 25, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
        }
        final String silverText = String.valueOf(silver);
        // Aligned with the cost by measuring the first label, so both numbers share one column.
        this.drawOutlinedText(silverText, 50 + this.measureText(menuItems[0]), 245, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
        if (state == 1) {
            final byte[] choiceFrames = {63, 64};
            this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, choiceFrames[choice], 2);
        } else if (state == 2) {
            this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, 80, 2);
            GameScreen.graphics.setClip(0, 0, 240, 320);
            this.drawErrorMessage(message, 130);
        }
    }

    /**
     * Weapon screen for weapon 0 to 2. Mode 0 shows the current and next attack, critical chance
     * and description, or a max-level layout once the level in weaponStats[weapon][0] reaches
     * weaponStats[weapon][3]. Other modes show the upgrade view with experience, cost and silver;
     * modes 2 to 4 add a confirm box, a message box, or a success box comparing oldAttack with the
     * new attack.
     */
    public void drawEquipMenu(final Image[][] images, final short[][][] frames, final short[][][][] animations, final int weapon, final int[] levels, final int silver, final int[][] weaponStats, final int[][] critStats, final int[] experience, final int mode, final int choice, final int message, final Font font, final int oldAttack) {
        // Descriptions indexed by weapon and by level 0 to 7.
        final String[][] weaponDesc = new String[][]{{"Xuy\u00ean Qua:2", "Xuy\u00ean Qua:2", "Xuy\u00ean Qua:4", "Xuy\u00ean Qua:4", "Xuy\u00ean Qua:6", "Xuy\u00ean Qua:6", "Xuy\u00ean Qua:6", "Xuy\u00ean Qua:8"}, {"Khu\u1ebfch t\u00e1n:3", "Khu\u1ebfch t\u00e1n:3", "Khu\u1ebfch t\u00e1n:5", "Khu\u1ebfch t\u00e1n:5", "Khu\u1ebfch t\u00e1n:7", "Khu\u1ebfch t\u00e1n:7", "Khu\u1ebfch t\u00e1n:7", "Khu\u1ebfch t\u00e1n:9"}, {"Thu\u1ed1c n\u1ed5: Nh\u1ecf", "Thu\u1ed1c n\u1ed5: Nh\u1ecf", "Thu\u1ed1c n\u1ed5: V\u1eeba", "Thu\u1ed1c n\u1ed5: V\u1eeba", "Thu\u1ed1c n\u1ed5: L\u1edbn", "Thu\u1ed1c n\u1ed5: L\u1edbn", "Thu\u1ed1c n\u1ed5: L\u1edbn", "Thu\u1ed1c N\u1ed5: R\u1ea5t L\u1edbn"}};
        // Animation ids indexed by weapon and level. The two sprite sets are drawn side by side,
        // one at x 88 and the other at x 40.
        final byte[][] weaponSoldiersAttackAnim = new byte[][]{{55, 55, 56, 56, 57, 57, 57, 58}, {51, 51, 52, 52, 53, 53, 53, 54}, {59, 59, 60, 60, 61, 61, 61, 62}};
        final byte[][] weaponSoldiersAnim = new byte[][]{{69, 69, 70, 70, 71, 71, 71, 72}, {65, 65, 66, 66, 67, 67, 67, 68}, {73, 73, 74, 74, 75, 75, 75, 76}};
        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.setFont(font);
        // Attack at the next level: base [4] plus (level + 1) times the per-level gain [6]. Base
        // 100, level 2 and gain 20 give 160.
        final int nextAttack = weaponStats[weapon][4] + (weaponStats[weapon][0] + 1) * weaponStats[weapon][6];
        if (mode == 0) {
            final String[] statNames = {"T\u1ea5n C\u00f4ng:", "x2 TC:"};
            // Critical chance grows linearly with level. With c0 10 and c1 5 at level 2, it is 25
            // now and 30 at the next level.
            final int crit = critStats[weapon][0] + critStats[weapon][1] * (weaponStats[weapon][0] + 1);
            final int nextCrit = critStats[weapon][0] + critStats[weapon][1] * (weaponStats[weapon][0] + 2);
            if (weaponStats[weapon][0] < weaponStats[weapon][3]) {
                for (int i = 0; i < statNames.length; i++) {
                    this.drawOutlinedText(statNames[i], 92, 80 + i * 20, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
                    // Each label is drawn twice: once for the current block at y 80 and once for
                    // the next-level block at y 175.
                    this.drawOutlinedText(statNames[i], 92, 175 + i * 20, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
                }
                final String attackText = String.valueOf(weaponStats[weapon][5]);
                this.drawOutlinedText(attackText, 92 + this.measureText(statNames[0]), 80, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
                final String nextAttackText = String.valueOf(nextAttack);
                this.drawOutlinedText(nextAttackText, 92 + this.measureText(statNames[0]), 175, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
                final String critText = new StringBuffer().append(crit).append("%").toString();
                this.drawOutlinedText(critText, 92 + this.measureText(statNames[0]), 100, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
                final String nextCritText = new StringBuffer().append(nextCrit).append("%").toString();
                this.drawOutlinedText(nextCritText, 92 + this.measureText(statNames[0]), 195, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
                this.drawOutlinedText(weaponDesc[weapon][weaponStats[weapon][0]], 92, 120, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
                if (weaponStats[weapon][0] + 1 >= 8) {
                    weaponStats[weapon][0] = 7;
                }
                this.drawOutlinedText(weaponDesc[weapon][weaponStats[weapon][0] + 1], 92, 215, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
                this.drawSpriteGroup(images[42], animations, frames, 88, 52, 42, weaponSoldiersAttackAnim[weapon][levels[weapon]], 2);
                this.drawSpriteGroup(images[42], animations, frames, 40, 48, 42, weaponSoldiersAnim[weapon][levels[weapon]], 2);
                // Stores 6 in the caller's levels array when level + 1 would reach 7, so the
                // next-level index below stays within 0 to 7.
                if (levels[weapon] + 1 >= 7) {
                    levels[weapon] = 6;
                }
                this.drawSpriteGroup(images[42], animations, frames, 88, 147, 42, weaponSoldiersAttackAnim[weapon][levels[weapon] + 1], 2);
                this.drawSpriteGroup(images[42], animations, frames, 40, 142, 42, weaponSoldiersAnim[weapon][levels[weapon] + 1], 2);
            } else {
                // Max-level layout: panel animation 101, with soldier sprites chosen by the
                // weapon's stored level rather than by levels[weapon].
                this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, 101, 2);
                this.drawSpriteGroup(images[42], animations, frames, 96, 80, 42, weaponSoldiersAttackAnim[weapon][weaponStats[weapon][0]], 2);
                this.drawSpriteGroup(images[42], animations, frames, 52, 76, 42, weaponSoldiersAnim[weapon][weaponStats[weapon][0]], 2);
                GameScreen.graphics.setClip(0, 0, 240, 320);
                for (int i = 0; i < statNames.length; i++) {
                    this.drawOutlinedText(statNames[i], 80, 120 + i * 22, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
                }
                final String attackText = String.valueOf(weaponStats[weapon][5]);
                this.drawOutlinedText(attackText, 80 + this.measureText(statNames[0]), 120, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
                final String critText = String.valueOf(crit);
                this.drawOutlinedText(critText, 80 + this.measureText(statNames[0]), 142, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
                this.drawOutlinedText(weaponDesc[weapon][weaponStats[weapon][0]], 80, 164, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
                this.drawOutlinedText("\u0110\u1ea1t \u0111\u1ebfn c\u1ea5p \u0111\u1ed9 cao nh\u1ea5t", 120, 220, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
            }
            GameScreen.graphics.setColor(15855584);
            GameScreen.graphics.setClip(0, 0, 240, 320);
            GameScreen.graphics.drawString("B\u1ea5m ph\u00edm 0 \u0111\u1ec3 chuy\u1ec3n v\u0169 kh\u00ed", 120, 260, Graphics.TOP | Graphics.HCENTER);
        } else {
            final String[] optionItems = {"Kinh Nghi\u1ec7m:", "Chi Ph\u00ed:", "B\u1ea1c:"};
            // Experience needed for the next level: [9] per level, plus another [9] per four
            // levels, plus [10] per nine. With [9] at 100, [10] at 500 and level 3, that is 400 +
            // 100 + 0 = 500.
            final int requiredExp = weaponStats[weapon][9] * (weaponStats[weapon][0] + 1) + weaponStats[weapon][9] * ((weaponStats[weapon][0] + 1) / 4) + weaponStats[weapon][10] * ((weaponStats[weapon][0] + 1) / 9);
            GameScreen.graphics.setColor(15855584);
            GameScreen.graphics.setClip(0, 0, 240, 320);
            GameScreen.graphics.drawString("B\u1ea5m ph\u00edm 0 \u0111\u1ec3 chuy\u1ec3n v\u0169 kh\u00ed", 120, 260, Graphics.TOP | Graphics.HCENTER);
            for (int i = 0; i < optionItems.length; i++) {
                this.drawOutlinedText(optionItems[i], 60, 170 + i * 22, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
            }
            final String expText = new StringBuffer().append(experience[weapon]).append(" / ").append(requiredExp).toString();
            this.drawOutlinedText(expText, 60 + this.measureText(optionItems[0]), 170, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
            // Upgrade cost: next attack times [1], plus (level + 2) squared times [2]. Next attack
            // 160, [1] 2, level 3 and [2] 10 give 320 + 250 = 570.
            final int cost = nextAttack * weaponStats[weapon][1] + (weaponStats[weapon][0] + 2) * (weaponStats[weapon][0] + 2) * weaponStats[weapon][2];
            final String costText = String.valueOf(cost);
            this.drawOutlinedText(costText, 60 + this.measureText(optionItems[1]), 192, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
            final String silverText = String.valueOf(silver);
            // Silver is placed using the cost label's width, so the two numbers line up in one
            // column.
            this.drawOutlinedText(silverText, 60 + this.measureText(optionItems[1]), 214, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
            this.drawSpriteGroup(images[42], animations, frames, 88, 52, 42, weaponSoldiersAttackAnim[weapon][levels[weapon]], 2);
            this.drawSpriteGroup(images[42], animations, frames, 40, 48, 42, weaponSoldiersAnim[weapon][levels[weapon]], 2);
            if (levels[weapon] + 1 >= 7) {
                levels[weapon] = 6;
            }
            this.drawSpriteGroup(images[42], animations, frames, 88, 118, 42, weaponSoldiersAttackAnim[weapon][levels[weapon] + 1], 2);
            this.drawSpriteGroup(images[42], animations, frames, 40, 115, 42, weaponSoldiersAnim[weapon][levels[weapon] + 1], 2);
            if (mode == 2) {
                final byte[] choiceFrames = {63, 64};
                this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, choiceFrames[choice], 2);
            } else if (mode == 3) {
                this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, 80, 2);
                GameScreen.graphics.setClip(0, 0, 240, 320);
                this.drawErrorMessage(message, 130);
            } else if (mode == 4) {
                this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, 104, 2);
                GameScreen.graphics.setClip(0, 0, 240, 320);
                this.drawOutlinedText("N\u00e2ng c\u1ea5p th\u00e0nh c\u00f4ng v\u0169 kh\u00ed", 120, 125, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
                final String attackChange = new StringBuffer().append("T\u1ea5n C\u00f4ng:").append(oldAttack).append(" --> ").append(weaponStats[weapon][5]).toString();
                this.drawOutlinedText(attackChange, 120, 147, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
            }
        }
    }

    /**
     * state 0 shows the confirm box for choice together with the cost; state 1 shows the message
     * box for message. Any other state only sets the font.
     */
    public void drawCostMessage(final Image[][] images, final short[][][] frames, final short[][][][] animations, final int choice, final int state, final int message, final Font font, final int cost) {
        GameScreen.graphics.setFont(font);
        if (state == 0) {
            final byte[] choiceFrames = {63, 64};
            this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, choiceFrames[choice], 2);
            GameScreen.graphics.setClip(0, 0, 240, 320);
            final String s = new StringBuffer().append("Chi Ph\u00ed:").append(cost).toString();
            this.drawOutlinedText(s, 120, 130, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
        } else if (state == 1) {
            this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, 80, 2);
            GameScreen.graphics.setClip(0, 0, 240, 320);
            this.drawErrorMessage(message, 130);
        }
    }

    /**
     * Same two states as drawCostMessage, with the cost worked out from amounts[0] at 80 each; 5
     * gives 400.
     */
    public void drawWeaponCost(final Image[][] images, final short[][][] frames, final short[][][][] animations, final int choice, final int[] amounts, final int state, final int message, final Font font) {
        GameScreen.graphics.setFont(font);
        if (state == 0) {
            final byte[] choiceFrames = {63, 64};
            this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, choiceFrames[choice], 2);
            GameScreen.graphics.setClip(0, 0, 240, 320);
            final int cost = amounts[0] * 80;
            GameScreen.graphics.setFont(font);
            final String s = new StringBuffer().append("Chi Ph\u00ed:").append(cost).toString();
            this.drawOutlinedText(s, 120, 130, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
        } else if (state == 1) {
            this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, 80, 2);
            GameScreen.graphics.setClip(0, 0, 240, 320);
            this.drawErrorMessage(message, 130);
        }
    }

    /**
     * index must be 0 to 5. The line is centred at x 120 with its top at y.
     */
    public void drawErrorMessage(final int index, final int y) {
        final String[] messages = new String[]{"Thi\u1ebfu ng\u00e2n l\u01b0\u1ee3ng", "N\u00e2ng c\u1ea5p th\u00e0nh c\u00f4ng!", "Kh\u00f4ng \u0111\u1ee7 \u0111i\u1ec3m kinh nghi\u1ec7m", "Kh\u00f4ng c\u00f3 v\u0169 kh\u00ed n\u00e0y", "\u0110\u1ea1n V\u00f4 H\u1ea1n", "M\u00e1u c\u1ee7a b\u1ea1n \u0111\u00e3 \u0111\u1ea7y"};
        GameScreen.graphics.setClip(0, 0, 240, 320);
        this.drawOutlinedText(messages[index], 120, y, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
    }

    /**
     * Item list with a blinking cursor. cursor[0] is the selected entry, cursor[1] the highlighted
     * row on screen, and cursor[2] the first entry shown; rows are 30 pixels apart from y 70. Mode
     * 0 lists soldierIndexes, and mode 1 lists the item ids in column 0 of owned.
     */
    public void drawWeaponMenu(final int mode, final int[] counts, final int silver, final int visibleCount, final Image[][] images, final short[][][] frames, final short[][][][] animations, final int[] cursor, final int[][] owned, final String[][] descriptions, final String[] names, final int[] prices, final Font font) {
        this.animTick++;
        // animTick runs 1 to 5, then 0 here. The cursor uses animation 19 while animTick % 5 is
        // below 3, and 18 otherwise.
        if (this.animTick > 5) {
            this.animTick = 0;
        }
        GameScreen.graphics.setFont(font);
        // Icon animation ids by item id; ids 0 to 2 have none (-1).
        final byte[] itemIcons = new byte[]{-1, -1, -1, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39};
        final String[] itemNames = new String[]{"C\u00f3:", "B\u1ea1c:"};

        switch (mode) {
            case 0: {
                GameScreen.graphics.setClip(0, 0, 240, 320);
                final String s = descriptions[this.soldierIndexes[cursor[0]]][0];
                this.drawOutlinedText(s, 120, 190, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
                for (int j = 0; j < itemNames.length; j++) {
                    this.drawOutlinedText(itemNames[j], 50, 230 + j * 22, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
                }
                final String silverText = String.valueOf(silver);
                this.drawOutlinedText(silverText, 50 + this.measureText(itemNames[0]), 252, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);

                for (int l = 0; l < visibleCount; l++) {
                    if (this.animTick % 5 < 3) {
                        this.drawSpriteGroup(images[42], animations, frames, 45, 70 + cursor[1] * 30, 42, 19, 2);
                    } else {
                        this.drawSpriteGroup(images[42], animations, frames, 45, 70 + cursor[1] * 30, 42, 18, 2);
                    }
                    // The list wraps around past its end
                    final int index = (l + cursor[2] >= this.soldierIndexes.length) ? (l + cursor[2] - this.soldierIndexes.length) : (l + cursor[2]);
                    // Example: with four entries and cursor[2] at 3, row 2 shows entry 5 - 4 = 1.
                    // The single subtraction handles the wrap only while cursor[2] is below the
                    // list length.
                    this.drawSpriteGroup(images[42], animations, frames, 75, 63 + l * 30, 42, itemIcons[this.soldierIndexes[index]], 2);
                    GameScreen.graphics.setClip(0, 0, 240, 320);
                    this.drawOutlinedText(names[this.soldierIndexes[index]], 115, 70 + l * 30, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
                    final String countText = String.valueOf(counts[this.soldierIndexes[index]]);
                    this.drawOutlinedText(countText, 210, 70 + l * 30, Graphics.TOP | Graphics.RIGHT, GameScreen.graphics, 12434071, 0, 4);
                    final String priceText = String.valueOf(prices[this.soldierIndexes[cursor[0]]]);
                    this.drawOutlinedText(priceText, 50 + this.measureText(itemNames[0]), 230, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
                }
                break;
            }
            case 1: {
                GameScreen.graphics.setClip(0, 0, 240, 320);
                for (int l = 0; l < itemNames.length; l++) {
                    this.drawOutlinedText(itemNames[l], 50, 230 + l * 22, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
                }
                final String silverText = String.valueOf(silver);
                this.drawOutlinedText(silverText, 50 + this.measureText(itemNames[0]), 252, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
                // With nothing owned, only the labels and the silver are drawn.
                if (owned.length > 0) {
                    final String descText = descriptions[owned[cursor[0]][0]][0];
                    this.drawOutlinedText(descText, 120, 190, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
                    final String priceText = String.valueOf(prices[owned[cursor[0]][0]]);
                    this.drawOutlinedText(priceText, 50 + this.measureText(itemNames[0]), 230, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
                    // Never shows more rows than entries, so the wrapped indexes below never
                    // repeat an entry.
                    int shownCount = visibleCount;
                    if (owned.length < shownCount) {
                        shownCount = owned.length;
                    }
                    for (int m = 0; m < shownCount; m++) {
                        final int index = (m + cursor[2] >= owned.length) ? (m + cursor[2] - owned.length) : (m + cursor[2]);
                        this.drawSpriteGroup(images[42], animations, frames, 75, 63 + m * 30, 42, itemIcons[owned[index][0]], 2);
                        GameScreen.graphics.setClip(0, 0, 240, 320);
                        this.drawOutlinedText(names[owned[index][0]], 115, 70 + m * 30, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
                        final String countText = String.valueOf(counts[owned[index][0]]);
                        this.drawOutlinedText(countText, 200, 70 + m * 30, Graphics.TOP | Graphics.RIGHT, GameScreen.graphics, 12434071, 0, 4);
                    }
                    if (this.animTick % 5 < 3) {
                        this.drawSpriteGroup(images[42], animations, frames, 45, 70 + cursor[1] * 30, 42, 19, 2);
                        // Leaves the switch after drawing the bright cursor frame, skipping the
                        // dim one below.
                        break;
                    }
                    this.drawSpriteGroup(images[42], animations, frames, 45, 70 + cursor[1] * 30, 42, 18, 2);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Does not advance animTick, only resets it. Any value above 3 becomes 0, which keeps the
     * index into the four blink frames in range even after screens that let it climb to 50.
     */
    public void drawSoldierCount(final Image[][] images, final short[][][] frames, final short[][][][] animations, final Font font, final int count) {
        if (this.animTick > 3) {
            this.animTick = 0;
        }
        final byte[] blinkFrames = {78, 78, 79, 79};
        this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, blinkFrames[this.animTick], 2);
        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.setFont(font);
        this.drawOutlinedText("S\u1ed1 l\u01b0\u1ee3ng:", 130, 148, Graphics.TOP | Graphics.RIGHT, GameScreen.graphics, 12434071, 0, 4);
        final String s = String.valueOf(count);
        this.drawOutlinedText(s, 174, 148, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
    }

    /**
     * For tab 0: state 3 shows message, state 4 a success box naming the item and quantity, and
     * any other state the confirm box for choice. For tab 1: state 4 shows a box with reward, and
     * any other state the confirm box. Other tabs draw nothing.
     */
    public void drawNoticeBox(final Image[][] images, final short[][][] frames, final short[][][][] animations, final int choice, final int tab, final int message, final int state, final Font font, final int reward, final int itemIndex, final int quantity, final String[] itemNames) {
        if (tab == 0) {
            if (state == 3) {
                this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, 80, 2);
                GameScreen.graphics.setClip(0, 0, 240, 320);
                this.drawErrorMessage(message, 130);
            } else if (state == 4) {
                this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, 104, 2);
                GameScreen.graphics.setClip(0, 0, 240, 320);
                GameScreen.graphics.setFont(font);
                this.drawOutlinedText("Giao d\u1ecbch th\u00e0nh c\u00f4ng", 120, 125, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
                final String s = new StringBuffer().append("\u0110\u00e3 \u0111\u1ea1t \u0111\u01b0\u1ee3c:").append(itemNames[itemIndex]).append(" X ").append(quantity).toString();
                this.drawOutlinedText(s, 120, 147, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
            } else {
                final byte[] choiceFrames = {63, 64};
                this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, choiceFrames[choice], 2);
            }
        } else if (tab == 1) {
            if (state == 4) {
                this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, 104, 2);
                GameScreen.graphics.setClip(0, 0, 240, 320);
                GameScreen.graphics.setFont(font);
                this.drawOutlinedText("Ho\u00e0n th\u00e0nh m\u1ed9t n\u1eeda!", 120, 125, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
                final String s = new StringBuffer().append("\u0110\u00e3 thu \u0111\u01b0\u1ee3c: Ng\u00e2n L\u01b0\u1ee3ng").append(reward).toString();
                this.drawOutlinedText(s, 120, 147, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
            } else {
                final byte[] choiceFrames = {63, 64};
                this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, choiceFrames[choice], 2);
            }
        }
    }

    /**
     * Character status screen. It shows rank sprites for stageInfo[0] (1 to 10), the weapon's
     * soldier sprites, point and experience bars, alternating hints, and labelled weapon, mission
     * and silver values. It also draws the point numbers and the ammo strip at the bottom.
     */
    public void drawStageInfo(final int[] pointInfo, final int weapon, final int[] levels, final Image[][] images, final short[][][] frames, final short[][][][] animations, final int[] counts, final Font font, final int[] pointExpInfo, final int[] stageInfo, final int silver, final String[][][][] missionNames, final int chapter, final int mission, final int hasMission, final int[][][][] missionGoals) {
        // Pairs of (animation id, x) from itemLayoutTable for this rank, all drawn at y 50.
        for (int i = 0; i < this.itemLayoutTable[stageInfo[0] - 1].length; i += 2) {
            this.drawSpriteGroup(images[42], animations, frames, this.itemLayoutTable[stageInfo[0] - 1][i + 1], 50, 42, this.itemLayoutTable[stageInfo[0] - 1][i], 2);
        }
        final byte[][] weaponSoldiersAnim = {{69, 69, 70, 70, 71, 71, 71, 72}, {65, 65, 66, 66, 67, 67, 67, 68}, {73, 73, 74, 74, 75, 75, 75, 76}};
        this.drawSpriteGroup(images[42], animations, frames, 78, 133, 42, weaponSoldiersAnim[weapon][levels[weapon]], 2);
        final byte[][] weaponSoldiersAttackAnim = {{55, 55, 56, 56, 57, 57, 57, 58}, {51, 51, 52, 52, 53, 53, 53, 54}, {59, 59, 60, 60, 61, 61, 61, 62}};
        this.drawSpriteGroup(images[42], animations, frames, 120, 136, 42, weaponSoldiersAttackAnim[weapon][levels[weapon]], 2);
        GameScreen.graphics.setClip(0, 0, 240, 320);

        /* Draw progress bars */
        final int width = 99 * pointInfo[0] / pointInfo[1];
        // Bars are 99 pixels at full: 33 of 99 points gives 33. Points go at y 85 in the first
        // colour and experience at y 113 in the second; pointInfo[1] and pointExpInfo[1] must not
        // be zero.
        GameScreen.graphics.setColor(16718080);
        if (pointInfo[0] > 0) {
            GameScreen.graphics.fillRect(100, 85, width, 3);
        }
        GameScreen.graphics.setColor(232957);
        final int width2 = 99 * pointExpInfo[0] / pointExpInfo[1];
        if (pointExpInfo[0] > 0) {
            GameScreen.graphics.fillRect(100, 113, width2, 3);
        }
        this.animTick++;
        // animTick runs 1 to 50, then 0. The first hint shows while it is below 25 and the second
        // otherwise, so they swap about every 25 frames.
        if (this.animTick > 50) {
            this.animTick = 0;
        }
        GameScreen.graphics.setFont(font);
        final String[] hints = {"B\u1ea5m ph\u00edm 7 \u0111\u1ec3 h\u1ed3i m\u00e1u", "B\u1ea5m ph\u00edm 9 \u0111\u1ec3 h\u1ed3i n\u1ed9 kh\u00ed"};
        GameScreen.graphics.setColor(15855584);
        if (this.animTick < 25) {
            GameScreen.graphics.drawString(hints[0], 120, 260, Graphics.TOP | Graphics.HCENTER);
        } else {
            GameScreen.graphics.drawString(hints[1], 120, 260, Graphics.TOP | Graphics.HCENTER);
        }
        final String[] criteriaNames = {"V\u0169 kh\u00ed:", "N.V\u1ee5:", "B\u1ea1c:"};
        for (int j = 0; j < criteriaNames.length; j++) {
            this.drawOutlinedText(criteriaNames[j], 70, 140 + j * 35, Graphics.TOP | Graphics.RIGHT, GameScreen.graphics, 12434071, 0, 4);
        }
        // With a mission active, its name is shown. When the goal has a counter (goal[0] not -1),
        // the count so far over the target follows just after the name.
        if (hasMission == 1) {
            final String missionText = missionNames[chapter][mission][0][1];
            this.drawOutlinedText(missionText, 78, 175, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
            if (missionGoals[chapter][mission][0][0] != -1) {
                final String progress = new StringBuffer().append(" ").append(counts[missionGoals[chapter][mission][0][0]]).append(" / ").append(missionGoals[chapter][mission][0][1]).toString();
                this.drawOutlinedText(progress, 81 + this.measureText(missionNames[chapter][mission][0][1]), 175, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
            }
        }
        final String silverText = String.valueOf(silver);
        this.drawOutlinedText(silverText, 78, 210, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
        this.drawGlyphText(String.valueOf(pointInfo[0]), 135, 70, 1, 8, images, frames, animations, 42, 40);
        this.drawGlyphText(String.valueOf(pointInfo[1]), 156, 70, 0, 8, images, frames, animations, 42, 40);
        this.drawGlyphText(String.valueOf(pointExpInfo[0]), 135, 98, 1, 8, images, frames, animations, 42, 40);
        this.drawGlyphText(String.valueOf(pointExpInfo[1]), 156, 98, 0, 8, images, frames, animations, 42, 40);

        // Same icon rule as drawUnitStats: animation 35 when slot 13 has ammo or both slots 13 and
        // 14 are empty, otherwise 36.
        if ((counts[13] == 0 && counts[14] == 0) || counts[13] > 0) {
            this.drawSpriteGroup(images[42], animations, frames, 54, 291, 42, 35, 2);
        } else {
            this.drawSpriteGroup(images[42], animations, frames, 54, 291, 42, 36, 2);
        }
        this.drawSpriteGroup(images[42], animations, frames, 120, 291, 42, 37, 2);
        this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, 77, 2);
        // Count from slot 13 if positive, else from slot 14 if positive, else slot 13 as it is.
        if (counts[13] > 0) {
            this.drawGlyphText(String.valueOf(counts[13]), 80, 310, 1, 7, images, frames, animations, 42, 40);
        } else if (counts[14] > 0) {
            this.drawGlyphText(String.valueOf(counts[14]), 80, 310, 1, 7, images, frames, animations, 42, 40);
        } else {
            this.drawGlyphText(String.valueOf(counts[13]), 80, 310, 1, 7, images, frames, animations, 42, 40);
        }
        this.drawGlyphText(String.valueOf(counts[15]), 147, 310, 1, 7, images, frames, animations, 42, 40);
    }

    /**
     * Shows one weapon's details: soldier sprites for its level, experience against the next
     * requirement, level, attack, ammo count (or the unlimited label when ammo is -1), critical
     * percent and the description lines. weaponXLevel rows use the same slots as weaponStats in
     * drawEquipMenu: 0 for level, 5 for attack, and 9 and 10 for the experience factors.
     */
    public void drawWeaponInfo(final int[] itemQuantity, final Image[][] images, final short[][][] frames, final short[][][][] animations, final int[] unusedLevels, final int itemIndex, final int[][] weaponXLevel, final int[][] origParams, final Font font, final StringBuffer[] lines, final int[] ammo) {
        final byte[][] weaponSoldiersAnim = {{69, 69, 70, 70, 71, 71, 71, 72}, {65, 65, 66, 66, 67, 67, 67, 68}, {73, 73, 74, 74, 75, 75, 75, 76}};
        this.drawSpriteGroup(images[42], animations, frames, 57, 50, 42, weaponSoldiersAnim[itemIndex][weaponXLevel[itemIndex][0]], 2);
        final byte[][] weaponSoldiersAttackAnim = {{55, 55, 56, 56, 57, 57, 57, 58}, {51, 51, 52, 52, 53, 53, 53, 54}, {59, 59, 60, 60, 61, 61, 61, 62}};
        this.drawSpriteGroup(images[42], animations, frames, 100, 55, 42, weaponSoldiersAttackAnim[itemIndex][weaponXLevel[itemIndex][0]], 2);

        GameScreen.graphics.setClip(0, 0, 240, 320);
        final String[][] menuItems = new String[][]{{"Kinh Nghi\u1ec7m:", "C\u1ea5p \u0110\u1ed9:", "T\u1ea5n c\u00f4ng:"}, {"S\u1ed1 l\u01b0\u1ee3ng", "x2:"}};
        GameScreen.graphics.setFont(font);
        for (int k = 0; k < menuItems[0].length; k++) {
            this.drawOutlinedText(menuItems[0][k], 25, 100 + k * 25, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
        }
        for (int k = 0; k < menuItems[1].length; k++) {
            this.drawOutlinedText(menuItems[1][k], 125, 125 + k * 25, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
        }
        // Same requirement formula as drawEquipMenu: [9] per level, another [9] per four levels,
        // and [10] per nine levels.
        final int requiredExp = weaponXLevel[itemIndex][9] * (weaponXLevel[itemIndex][0] + 1) + weaponXLevel[itemIndex][9] * ((weaponXLevel[itemIndex][0] + 1) / 4) + weaponXLevel[itemIndex][10] * ((weaponXLevel[itemIndex][0] + 1) / 9);
        final String expText = new StringBuffer().append(itemQuantity[itemIndex]).append(" / ").append(requiredExp).toString();
        this.drawOutlinedText(expText, 25 + this.measureText(menuItems[0][0]), 100, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
        final String levelText = String.valueOf(weaponXLevel[itemIndex][0]);
        this.drawOutlinedText(levelText, 25 + this.measureText(menuItems[0][1]), 125, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
        final String attackText = String.valueOf(weaponXLevel[itemIndex][5]);
        this.drawOutlinedText(attackText, 25 + this.measureText(menuItems[0][2]), 150, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
        if (ammo[itemIndex] != -1) {
            final String ammoText = String.valueOf(ammo[itemIndex]);
            this.drawOutlinedText(ammoText, 125 + this.measureText(menuItems[1][0]), 125, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
        } else {
            this.drawOutlinedText("V\u00f4 H\u1ea1n", 125 + this.measureText(menuItems[1][0]), 125, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
        }
        // Critical percent at the current level; for example 10 + 5 * (2 + 1) = 25 at level 2.
        final int crit = origParams[itemIndex][0] + origParams[itemIndex][1] * (weaponXLevel[itemIndex][0] + 1);
        final String critText = new StringBuffer().append(crit).append("%").toString();
        this.drawOutlinedText(critText, 125 + this.measureText(menuItems[1][0]), 150, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
        GameScreen.graphics.setColor(15855584);
        GameScreen.graphics.drawString("B\u1ea5m ph\u00edm 0 \u0111\u1ec3 chuy\u1ec3n v\u0169 kh\u00ed", 120, 260, Graphics.TOP | Graphics.HCENTER);
        for (int l = 0; l < lines.length; l++) {
            // Style -1 falls through to the default colours in drawTextWithStyle, drawn with a
            // four-way outline.
            this.drawRichText(lines[l].toString(), 120, 190 + l * 25, -1, 4, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Shop list. It draws the ammo strip, alternating hints, price and silver labels, and rows
     * from items, where column 0 is the item id and column 2 the price. Each row shows the item's
     * icon, name and count; cursor works as in drawWeaponMenu.
     */
    public void drawPriceList(final Image[][] images, final short[][][] frames, final short[][][][] animations, final int silver, final int visibleCount, final int[] cursor, final int[][] items, final Font font, final String[] names, final int[] counts) {
        final String[] str = new String[]{"Gi\u00e1:", "B\u1ea1c:"};
        GameScreen.graphics.setFont(font);
        // Same ammo icon rule as drawUnitStats and drawStageInfo.
        if ((counts[13] == 0 && counts[14] == 0) || counts[13] > 0) {
            this.drawSpriteGroup(images[42], animations, frames, 54, 291, 42, 35, 2);
        } else {
            this.drawSpriteGroup(images[42], animations, frames, 54, 291, 42, 36, 2);
        }
        this.drawSpriteGroup(images[42], animations, frames, 120, 291, 42, 37, 2);
        this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, 77, 2);
        GameScreen.graphics.setClip(0, 0, 240, 320);
        // Icons by item id. Ids 0 to 2 hold empty arrays, so only ids 3 to 17 may appear in items.
        final byte[][] itemIcons = {new byte[0], new byte[0], new byte[0], {25}, {26}, {27}, {28}, {29}, {30}, {31}, {32}, {33}, {34}, {35}, {36}, {37}, {38}, {39}};
        // animTick runs 1 to 50, then 0, which drives both the hint swap and the cursor blink
        // below.
        this.animTick++;
        if (this.animTick > 50) {
            this.animTick = 0;
        }
        final String[] hints = {"B\u1ea5m ph\u00edm 7 \u0111\u1ec3 h\u1ed3i m\u00e1u", "B\u1ea5m ph\u00edm 9 \u0111\u1ec3 h\u1ed3i n\u1ed9 kh\u00ed"};
        GameScreen.graphics.setColor(15855584);
        if (this.animTick < 25) {
            GameScreen.graphics.drawString(hints[0], 120, 260, Graphics.TOP | Graphics.HCENTER);
        } else {
            GameScreen.graphics.drawString(hints[1], 120, 260, Graphics.TOP | Graphics.HCENTER);
        }
        for (int i = 0; i < str.length; i++) {
            this.drawOutlinedText(str[i], 50, 200 + i * 30, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
        }
        if (items.length > 0) {
            int shownCount = visibleCount;
            if (items.length < shownCount) {
                shownCount = items.length;
            }
            for (int j = 0; j < shownCount; j++) {
                // The cursor uses animation 19 while animTick % 5 is below 3, and 18 otherwise.
                if (this.animTick % 5 < 3) {
                    this.drawSpriteGroup(images[42], animations, frames, 30, 74 + cursor[1] * 30, 42, 19, 2);
                } else {
                    this.drawSpriteGroup(images[42], animations, frames, 30, 74 + cursor[1] * 30, 42, 18, 2);
                }
                // Same single-step wrap as drawWeaponMenu; cursor[2] must be below items.length.
                final int index = (j + cursor[2] >= items.length) ? (j + cursor[2] - items.length) : (j + cursor[2]);
                this.drawSpriteGroup(images[42], animations, frames, 50, 64 + j * 30, 42, itemIcons[items[index][0]][0], 2);
                GameScreen.graphics.setClip(0, 0, 240, 320);
                this.drawOutlinedText(names[items[index][0]], 90, 70 + j * 30, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
                final String countText = new StringBuffer().append("X  ").append(counts[items[index][0]]).toString();
                this.drawOutlinedText(countText, 160, 70 + j * 30, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
            }
            GameScreen.graphics.setClip(0, 0, 240, 320);
            // Price of the selected entry cursor[0], placed after the price label.
            final String priceText = String.valueOf(items[cursor[0]][2]);
            this.drawOutlinedText(priceText, 50 + this.measureText(str[0]), 200, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
        }
        final String silverText = String.valueOf(silver);
        this.drawOutlinedText(silverText, 50 + this.measureText(str[0]), 230, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);

        if (counts[13] > 0) {
            this.drawGlyphText(String.valueOf(counts[13]), 80, 310, 1, 7, images, frames, animations, 42, 40);
        } else if (counts[14] > 0) {
            this.drawGlyphText(String.valueOf(counts[14]), 80, 310, 1, 7, images, frames, animations, 42, 40);
        } else {
            this.drawGlyphText(String.valueOf(counts[13]), 80, 310, 1, 7, images, frames, animations, 42, 40);
        }
        this.drawGlyphText(String.valueOf(counts[15]), 147, 310, 1, 6, images, frames, animations, 42, 40);
    }

    /**
     * Mission panel for chapter and mission: four labels from y 110, 25 apart. When show is 1 it
     * adds the requirement, reward lines, quantity, target with progress and icon, and the chapter
     * banner. goals[chapter][mission][0] holds (counter index or -1, target, reward base).
     */
    public void drawMissionDetail(final Font font, final Image[][] images, final short[][][] frames, final short[][][][] animations, final String[][][][] targets, final int chapter, final int mission, final StringBuffer[] rewardLines, final int show, final int[][][][] goals, final int[] counts, final String[][][][] quantities) {
        GameScreen.graphics.setClip(0, 0, 240, 320);
        final String[] menuItems = new String[]{"Y\u00eau C\u1ea7u:", "S\u1ed1 l\u01b0\u1ee3ng", "M\u1ee5c Ti\u00eau:", "Th\u01b0\u1edfng:"};
        GameScreen.graphics.setFont(font);
        for (int i = 0; i < menuItems.length; i++) {
            this.drawOutlinedText(menuItems[i], 40, 110 + i * 25, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
        }
        if (show == 1) {
            final byte[] chapterFrames = {93, 94, 95, 96, 97, 98, 99, 100};
            if (goals[chapter][mission][0][2] > 0) {
                // Shown doubled: a base of 150 displays 300. Nothing is shown when the base is 0
                // or less.
                final String rewardText = String.valueOf(goals[chapter][mission][0][2] * 2);
                this.drawOutlinedText(rewardText, 40 + this.measureText(menuItems[0]), 185, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
            }
            for (int j = 0; j < rewardLines.length; j++) {
                this.drawRichText(rewardLines[j].toString(), 40, 220 + j * 25, -1, 4, 0);
            }
            final String quantityText = quantities[chapter][mission][0][1];
            this.drawOutlinedText(quantityText, 40 + this.measureText(menuItems[0]), 160, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
            // -1 means the goal has no counter, so only the target text is shown, closer to the
            // label.
            if (goals[chapter][mission][0][0] == -1) {
                final String targetText = targets[chapter][mission][0][1];
                this.drawOutlinedText(targetText, 40 + this.measureText(menuItems[0]), 110, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
            } else {
                final String targetText = targets[chapter][mission][0][1];
                this.drawOutlinedText(targetText, 80 + this.measureText(menuItems[0]), 110, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
                final String progress = new StringBuffer().append(counts[goals[chapter][mission][0][0]]).append(" / ").append(goals[chapter][mission][0][1]).toString();
                this.drawOutlinedText(progress, 40 + this.measureText(menuItems[1]), 135, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
                // Marks the goal done once the counter reaches the target.
                if (counts[goals[chapter][mission][0][0]] >= goals[chapter][mission][0][1]) {
                    this.drawOutlinedText("(H.Th\u00e0nh)", 220, 135, Graphics.TOP | Graphics.RIGHT, GameScreen.graphics, 12434071, 0, 4);
                }
                final byte[] targetIcons = {22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39};
                // Icon chosen by counter index and placed in the 40-pixel space left before the
                // target text.
                this.drawSpriteGroup(images[42], animations, frames, 40 + this.measureText(menuItems[0]), 104, 42, targetIcons[goals[chapter][mission][0][0]], 2);
            }
            // Banner by chapter; chapter must be 0 to 7.
            this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, chapterFrames[chapter], 2);
        }
    }

    /**
     * In-game mission line at y 40, drawn when show is 1. The name goes at x 3. For counted goals,
     * an icon from goalIconIds goes 3 pixels past the name, and the count 18 pixels past the icon.
     */
    public void drawMissionLine(final int show, final int chapter, final int mission, final int[] counts, final Font font, final Image[][] images, final short[][][] frames, final short[][][][] animations, final String[][][][] names, final int[][][][] goals) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(font);
        if (show == 1) {
            this.drawOutlinedText(names[chapter][mission][0][1], 3, 40, 0, graphics, 5111848, 16773833, 4);
            if (goals[chapter][mission][0][0] != -1) {
                this.drawOutlinedText(new StringBuffer().append(counts[goals[chapter][mission][0][0]]).append(" / ").append(goals[chapter][mission][0][1]).toString(), 6 + this.measureText(names[chapter][mission][0][1]) + 18, 40, 0, graphics, 5111848, 16773833, 4);
                this.drawSpriteGroup(images[37], animations, frames, 6 + this.measureText(names[chapter][mission][0][1]), 40, 37, this.goalIconIds[goals[chapter][mission][0][0]], 2);
            }
        }
    }

    /**
     * Success box for a finished mission. The silver shown is twice goals[chapter][mission][0][1].
     */
    public void drawMissionComplete(final int chapter, final int mission, final int[][][][] goals, final Font font, final Image[][] images, final short[][][] frames, final short[][][][] animations) {
        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.setFont(font);
        this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, 104, 2);
        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.setFont(font);
        this.drawOutlinedText("Ho\u00e0n th\u00e0nh nhi\u1ec7m v\u1ee5!", 120, 125, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
        final String s = new StringBuffer().append("\u0110\u00e3 thu \u0111\u01b0\u1ee3c: Ng\u00e2n L\u01b0\u1ee3ng").append(goals[chapter][mission][0][1] * 2).toString();
        this.drawOutlinedText(s, 120, 147, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
    }

    /**
     * Draws array[index] right-aligned at x 235, with its top at y 270.
     */
    public void drawStringItem(final int index, final String[] array, final Font font) {
        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.setFont(font);
        this.drawOutlinedText(array[index], 235, 270, Graphics.RIGHT | Graphics.TOP, GameScreen.graphics, 5111848, 16773833, 4);
    }

    /**
     * Centres each entry at x 120, 20 pixels apart starting at y 30.
     */
    public void drawMenuList(final String[] array, final Font font) {
        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.setFont(font);
        for (int i = 0; i < array.length; ++i) {
            this.drawOutlinedText(array[i], 120, 30 + i * 20, Graphics.HCENTER | Graphics.TOP, GameScreen.graphics, 12434071, 0, 4);
        }
    }

    // Draws the text shifted by one pixel in up to four directions, then the text itself on top
    public void drawOutlinedText(final String text, final int x, final int y, final int anchor, final Graphics graphics, final int outlineColor, final int originalColor, final int depth) {
        // The caller's colour is saved here and restored at the end, so drawing outlined text
        // leaves the Graphics colour unchanged.
        final int initColor = graphics.getColor();
        final int[][] outlineOffsets = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};

        graphics.setColor(outlineColor);
        // depth 0 to 4 picks how many offsets are used, in the order up, down, left, right. 0
        // draws no outline, and a larger value throws.
        for (int i = 0; i < depth; ++i) {
            graphics.drawString(text, x + outlineOffsets[i][0], y + outlineOffsets[i][1], anchor);
        }

        graphics.setColor(originalColor);
        graphics.drawString(text, x, y, anchor);

        graphics.setColor(initColor);
    }

    /**
     * Always measures with FONTS[2], whatever font graphics currently has. Positions computed from
     * it therefore match text drawn in that font.
     */
    public int measureText(final String text) {
        return GameConstants.FONTS[2].stringWidth(text);
    }

    // A '#' followed by a digit switches the colour style for the rest of the text
    public byte drawRichText(final String text, final int x, final int y, int style, final int depth, final int anchor) {
        // Example: "ab#1cd" with style 0 draws "ab" in style 0, moves right by its width, switches
        // to style 1 and draws "cd" after it. The method returns 1, so a caller can carry the
        // style into the next line.
        byte start = 0;
        short width = 0;
        byte marker;
        do {
            marker = (byte) text.indexOf("#", start);
            if (marker != -1) {
                final String str = text.substring(start, marker);
                this.drawTextWithStyle(str, x + width, y, anchor, style, depth);
                width += this.measureText(str);
                // Only the single character after '#' is read, and a non-digit there makes
                // parseInt throw.
                style = (byte) Integer.parseInt(text.substring(marker + 1, marker + 2));
                // Moves past the '#' and its digit.
                start = (byte) (marker + 2);
            } else {
                // Draws the last segment, or the whole text when there is no '#'. An empty tail
                // still goes through drawTextWithStyle.
                this.drawTextWithStyle(text.substring(start, text.length()), x + width, y, anchor, style, depth);
            }
        } while (marker != -1);
        return (byte) style;
    }

    public void drawTextWithStyle(final String text, final int x, final int y, final int anchor, final int type, final int depth) {
        // Styles 0 to 2 set their own outline and fill colours. Any other type keeps this default
        // outline with black text.
        int outlineColor = 12434071;
        int textColor = 0;
        switch (type) {
            case 0: {
                outlineColor = 0;
                textColor = 5073830;
                break;
            }
            case 1: {
                outlineColor = 4522353;
                textColor = 14161975;
                break;
            }
            case 2: {
                outlineColor = 141824;
                textColor = 16777215;
                break;
            }
            default:
                break;
        }
        // drawOutlinedText restores the colour found on entry, so the outline colour set here is
        // the one that remains current afterwards.
        GameScreen.graphics.setColor(outlineColor);
        this.drawOutlinedText(text, x, y, anchor, GameScreen.graphics, outlineColor, textColor, depth);
    }

    // Draws digits and '/' as sprites, other characters as text; direction 0 goes left to right, otherwise right to left
    public void drawGlyphText(final String str, final int x, final int y, final int direction, final int spacing, final Image[][] images, final short[][][] frames, final short[][][][] animations, final int set, final int baseFrame) {
        // An empty string returns at once, since charAt(0) would throw.
        if (str.length() == 0) {
            return;
        }
        // Right-to-left drawing starts from the last character. "12/30" with direction 1, spacing
        // 8 and x 136 puts 0 at 136, 3 at 128, '/' at 120, 2 at 112 and 1 at 104.
        byte position = (byte) (direction == 0 ? 0 : str.length() - 1);
        short offset = 0;
        do {
            final byte step = (byte) spacing;
            byte glyph = -1;
            final char ch = str.charAt(position);
            if (ch >= '0' && ch <= '9') {
                // Digit glyphs are consecutive animations starting at baseFrame; '/' always uses
                // animation 73, whatever the base.
                glyph = (byte) (ch - '0' + baseFrame);
            } else if (ch == '/') {
                glyph = 73;
            }
            if (glyph != -1) {
                if (direction == 0) {
                    this.drawSpriteGroup(images[set], animations, frames, x + offset, y, set, glyph, 2);
                } else {
                    this.drawSpriteGroup(images[set], animations, frames, x - offset, y, set, glyph, 2);
                }
                offset += step;
            } else if (direction == 0) {
                final String s = String.valueOf(ch);
                // Any other character is drawn as plain text 5 pixels lower, anchored on the side
                // that faces the drawing direction.
                this.drawTextWithStyle(s, x + offset, y + 5, Graphics.LEFT | Graphics.BOTTOM, -1, 0);
            } else {
                final String s = String.valueOf(ch);
                this.drawTextWithStyle(s, x - offset, y + 5, Graphics.RIGHT | Graphics.BOTTOM, -1, 0);
            }
            if (direction == 0) {
                position++;
            } else {
                position--;
            }
        } while (direction == 0 ? position < str.length() : position > -1);
    }

    public void setHelpText(final int width) {
        this.helpText = "B\u1eb1ng c\u00e1ch \u1ea5n n\u00fat \"OK\" \u0111\u1ec3 g\u1eedi tin nh\u1eafn v\u1ec1 t\u1ed5ng \u0111\u00e0i k\u00edch ho\u1ea1t th\u00f4ng tin ~ Tin nh\u1eafn s\u1ebd tr\u1eeb 1000 \u0111\u1ed3ng trong t\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n";
        // Line count is the text width divided by width, rounded up: 1250 pixels at width 200
        // gives 7 lines, and 1200 gives exactly 6.
        if (GameConstants.FONTS[2].stringWidth(this.helpText) % width == 0) {
            this.helpLineCount = GameConstants.FONTS[2].stringWidth(this.helpText) / width;
        } else {
            this.helpLineCount = GameConstants.FONTS[2].stringWidth(this.helpText) / width + 1;
        }
        this.helpLines = new String[this.helpLineCount];
        // wrapText reads helpLineCount, so the count above has to be set first.
        this.helpLines = this.wrapText(this.helpText, width);
    }

    /**
     * Greedy wrap into helpLineCount lines. Each line grows one character at a time until its
     * width in FONTS[2] reaches width, and the character that reaches it stays on that line. Slots
     * left after the text runs out stay null, and the paged screens skip them.
     */
    public String[] wrapText(final String text, final int width) {
        final int length = text.length();
        int startIndex = 0;
        int endIndex = 1;
        final String[] lines = new String[this.helpLineCount];
        for (int i = 0; i < lines.length; ++i) {
            // Once the text is used up, startIndex equals length and the remaining slots are left
            // null.
            if (startIndex < length && endIndex <= length) {
                // Starts from an empty substring, because endIndex was reset to startIndex after
                // the previous line.
                for (; endIndex < length && GameConstants.FONTS[2].stringWidth(text.substring(startIndex, endIndex)) < width; ++endIndex) {}
                if (endIndex > length) {
                    endIndex = length;
                }
                lines[i] = text.substring(startIndex, endIndex);
                startIndex = endIndex;
                endIndex = startIndex;
            }
        }
        return lines;
    }

    /**
     * Paged notice screen: six fixed lines followed by the wrapped help lines, ten per page, 22
     * pixels apart from y 55, under a title at y 13. pageIndex chooses the page, and pageCount is
     * recomputed on every call.
     */
    public void drawSystemMenu(final Image[][] images, final short[][][] frames, final short[][][][] animations, final Font font, final int[][] smsCounts, final int index) {
        // Draw sprite and system menu background
        this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, 103, 2);
        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.setFont(font);
        GameScreen.graphics.setColor(15855584);

        // Combine menu cues with help text lines, as they will be displayed as a single list
        final String[] menuCues = {"Ti\u1ec3u th\u01b0 nhuoc thuy tien,", "\u0111\u00e3 \u0111i l\u1ea1c v\u00e0o trong r\u1eebng ng\u00e0y h\u00f4m qua", "B\u1ea1n h\u00e3y v\u00e0o s\u00e2u trong r\u1eebng \u0111\u1ec3 t\u00ecm c\u00f4 b\u00e9", "_______________________", "M\u1edf t\u1ea5t c\u1ea3 c\u00e1c \u0111i\u1ec3m c\u1ee7a tr\u00f2 ch\u01a1i!", "Nh\u1eadn \u0111\u01b0\u1ee3c 5000 Ng\u00e2n l\u01b0\u1ee3ng!"};
        final String[] newMenuCues = new String[menuCues.length + this.helpLineCount];
        for (int i = 0; i < newMenuCues.length; ++i) {
            newMenuCues[i] = ((i < menuCues.length) ? menuCues[i] : this.helpLines[i - menuCues.length]);
        }

        // Menu cues are displayed on multiple pages, in case they are too many
        final int maxVisibleLines = 10;
        // Pages are rounded up: six lines plus seven help lines make 13, so two pages.
        this.pageCount = ((newMenuCues.length % maxVisibleLines == 0) ? (newMenuCues.length / maxVisibleLines) : (newMenuCues.length / maxVisibleLines + 1));

        // Menu title
        GameScreen.graphics.drawString("H\u1ec7 Th\u1ed1ng", 120, 13, Graphics.TOP | Graphics.HCENTER);

        // When smsCounts[index][0] is above 0 but below [1], entry 8 (the third help line) is
        // replaced by a line carrying their difference. This needs at least three help lines.
        if (smsCounts[index][0] < smsCounts[index][1] && smsCounts[index][0] != 0) {
            newMenuCues[8] = "(B\u1ea1n c\u1ea7n ph\u1ea3i g\u1eedi l\u1ea1i" + (smsCounts[index][1] - smsCounts[index][0]) + "SMS)";
        }
        for (int i = 0; i < newMenuCues.length; ++i) {
            // Null entries, left by wrapText when the text is short, are skipped.
            if (newMenuCues[i] != null && i >= this.pageIndex * maxVisibleLines && i < (this.pageIndex + 1) * maxVisibleLines) {
                final int y = 55 + (i - this.pageIndex * maxVisibleLines) * 22;
                this.drawOutlinedText(newMenuCues[i], 120, y, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
            }
        }
    }

    /**
     * Same paged layout as drawSystemMenu, with four fixed lines before the help lines and its own
     * title.
     */
    public void drawNoWeaponMessage(final Image[][] images, final short[][][] frames, final short[][][][] animations, final Font font) {
        final String[] msgs = new String[]{"V\u0169 kh\u00ed c\u1ee7a b\u1ea1n \u0111\u00e3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng h\u1ebft", "\u0110\u1ec3 ngay l\u1eadp t\u1ee9c c\u00f3 \u0111\u01b0\u1ee3c v\u0169 kh\u00ed", "v\u1edbi s\u1ed1 l\u01b0\u1ee3ng kh\u00f4ng gi\u1edbi h\u1ea1n,", "B\u1ea1n c\u1ea7n ph\u1ea3i mua th\u00eam."};
        final int cnt = msgs.length + this.helpLineCount;
        final String[] message = new String[cnt];

        for (int i = 0; i < message.length; i++) {
            message[i] = (i < msgs.length) ? msgs[i] : this.helpLines[i - msgs.length];
        }

        final int linePerPage = 10;
        // Rounded-up page count: 4 + 7 = 11 lines gives two pages of ten.
        this.pageCount = (cnt % linePerPage == 0) ? cnt / linePerPage : cnt / linePerPage + 1;
        // Draw dialog background
        this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, 103, 2);

        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.setFont(font);
        GameScreen.graphics.setColor(15855584);

        // Draw title
        GameScreen.graphics.drawString("V\u0169 kh\u00ed v\u00f4 h\u1ea1n", 120, 13, Graphics.TOP | Graphics.HCENTER);

        for (int i = 0; i < message.length; i++) {
            if (message[i] != null && i >= this.pageIndex * linePerPage && i < (this.pageIndex + 1) * linePerPage) {
                final int y = 55 + (i - this.pageIndex * linePerPage) * 22;
                this.drawOutlinedText(message[i], 120, y, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
            }
        }
    }

    /**
     * Same paged layout as drawNoWeaponMessage, with its own four lines and title.
     */
    public void drawBattleMessage(final Image[][] images, final short[][][] frames, final short[][][][] animations, final Font font) {
        final String[] msgs = new String[]{"Kh\u00f4ng th\u1ec3 ti\u1ebfp t\u1ee5c cu\u1ed9c phi\u00eau l\u01b0u!", "B\u1ea1n \u0111\u00e3 b\u1ecb tr\u1ecdng th\u01b0\u01a1ng!", "B\u1ea1n c\u1ea7n ph\u1ea3i \u0111\u01b0\u1ee3c ch\u1eefa tr\u1ecb!", "\u0110\u1ec3 ti\u1ebfp t\u1ee5c cu\u1ed9c phi\u00eau l\u01b0u,"};
        final int cnt = msgs.length + this.helpLineCount;
        final String[] message = new String[cnt];

        for (int i = 0; i < message.length; i++) {
            message[i] = (i < msgs.length) ? msgs[i] : this.helpLines[i - msgs.length];
        }

        final int linePerPage = 10;
        // Same rounded-up count, ten lines per page.
        this.pageCount = (cnt % linePerPage == 0) ? cnt / linePerPage : cnt / linePerPage + 1;
        // Draw dialog background
        this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, 103, 2);

        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.setFont(font);
        GameScreen.graphics.setColor(15855584);

        // Draw title
        GameScreen.graphics.drawString("Tr\u1ecdng Th\u01b0\u01a1ng", 120, 13, Graphics.TOP | Graphics.HCENTER);

        for (int i = 0; i < message.length; i++) {
            if (message[i] != null && i >= this.pageIndex * linePerPage && i < (this.pageIndex + 1) * linePerPage) {
                final int y = 55 + (i - this.pageIndex * linePerPage) * 22;
                this.drawOutlinedText(message[i], 120, y, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
            }
        }
    }

    /**
     * Shows weapon weapon (0 to 2): its name at y 60 between blinking arrows and three description
     * lines from y 88. Below them is a list of one fixed line plus the help lines, four per page
     * from y 175, 25 pixels apart.
     */
    public void drawWeaponTypes(final Image[][] images, final short[][][] frames, final short[][][][] animations, final Font font, final int weapon, final int currentIndex, final int[][] smsCounts, final int smsIndex) {
        final String[] msg = new String[]{"3 v\u0169 kh\u00ed cu\u1ed1i c\u00f9ng \u0111\u00e3 thu\u1ed9c v\u1ec1 b\u1ea1n!"};

        final String[] wpnName = new String[]{"V\u0169 Kh\u00ed 1: \u00c1m kh\u00ed v\u00f4 h\u00ecnh", "V\u0169 Kh\u00ed 2: \u0110\u1ea1n Gi\u00f3", "V\u0169 kh\u00ed 3: Thu\u1ed1c N\u1ed5"};

        final String[][] wpnDesc = new String[][]{{"\u00c1m kh\u00ed v\u00f4 h\u00ecnh, v\u00f4 song tr\u00ean th\u1ebf gi\u1edbi!", "C\u00f3 th\u1ec3 xuy\u00ean qua 8 m\u1ee5c ti\u00eau c\u00f9ng l\u00fac!", "T\u1ea5n c\u00f4ng: 240 \n x2: 40%"}, {"\u0110\u00e2m nh\u1eb9, v\u00f4 h\u00ecnh m\u00e0 kh\u00f4ng d\u1ea5u v\u1ebft!", "C\u00f3 th\u1ec3 t\u1ea5n c\u00f4ng 9 m\u1ee5c ti\u00eau", "T\u1ea5n c\u00f4ng : 250  \n x2: 20%"}, {"N\u1ed5 tung xung quanh v\u00e0 rung chuy\u1ec3n m\u1ecdi th\u1ee9!", "T\u1ea5n c\u00f4ng tr\u00ean di\u1ec7n r\u1ed9ng", "T\u1ea5n c\u00f4ng: 310 \n x2: 60%"}};

        // Combine the message with the help text, as they will be displayed in a list
        final int cnt = msg.length + this.helpLineCount;
        final String[] optionList = new String[cnt];
        for (int i = 0; i < optionList.length; ++i) {
            optionList[i] = (i < msg.length) ? msg[i] : this.helpLines[i - msg.length];
        }

        final int maxVisibleItems = 4;
        // Four lines per page here: 1 + 7 = 8 lines gives exactly 2 pages.
        this.pageCount = ((cnt % maxVisibleItems == 0) ? (cnt / maxVisibleItems) : (cnt / maxVisibleItems + 1));

        // Entry 3 (the third help line) takes the remaining-count line, under the same condition
        // as in drawSystemMenu.
        if (smsCounts[smsIndex][0] < smsCounts[smsIndex][1] && smsCounts[smsIndex][0] != 0) {
            optionList[3] = "(B\u1ea1n c\u1ea7n ph\u1ea3i g\u1eedi l\u1ea1i" + (smsCounts[smsIndex][1] - smsCounts[smsIndex][0]) + "SMS)";
        }

        // Draw dialog background
        this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, 103, 2);

        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.setFont(font);
        GameScreen.graphics.setColor(15855584);

        // Draw title
        GameScreen.graphics.drawString("Nh\u1eefng v\u0169 kh\u00ed m\u1ea1nh nh\u1ea5t", 120, 13, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < optionList.length; ++i) {
            if (optionList[i] != null && i >= this.pageIndex * maxVisibleItems && i < (this.pageIndex + 1) * maxVisibleItems) {
                final int y = 175 + (i - this.pageIndex * maxVisibleItems) * 25;
                this.drawOutlinedText(optionList[i], 120, y, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
            }
        }
        for (int i = 0; i < wpnDesc[weapon].length; ++i) {
            this.drawOutlinedText(wpnDesc[weapon][i], 120, 88 + i * 25, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
        }
        this.drawOutlinedText(wpnName[weapon], 120, 60, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
        final String[][] flip = {{"<< ", " >>"}, {"<<   ", "   >>"}};
        // Blinking arrows around the weapon name
        ++this.animTick;
        if (this.animTick < 4) {
            // The arrow positions come from the width of the first name, for every weapon.
            this.drawOutlinedText(flip[0][0], 120 - this.measureText(wpnName[0]) / 2, 60, Graphics.TOP | Graphics.RIGHT, GameScreen.graphics, 12434071, 0, 4);
            this.drawOutlinedText(flip[0][1], 120 + this.measureText(wpnName[0]) / 2, 60, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
        } else {
            this.drawOutlinedText(flip[1][0], 120 - this.measureText(wpnName[0]) / 2, 60, Graphics.TOP | Graphics.RIGHT, GameScreen.graphics, 12434071, 0, 4);
            this.drawOutlinedText(flip[1][1], 120 + this.measureText(wpnName[0]) / 2, 60, Graphics.TOP | Graphics.LEFT, GameScreen.graphics, 12434071, 0, 4);
        }
        if (this.animTick > 7) {
            this.animTick = 0;
        }
    }

    /**
     * Same paged layout as drawSystemMenu, with four fixed lines and its own title.
     */
    public void drawWalletMessage(final Image[][] images, final short[][][] frames, final short[][][][] animations, final Font font) {
        this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, 103, 2);
        GameScreen.graphics.setFont(font);
        final String[] msgs = new String[]{"T\u00fai ti\u1ec1n qu\u00e1 nh\u1ecf,", "Kh\u00f4ng \u0111\u1ee7 ti\u1ec1n, l\u00e0m th\u1ebf n\u00e0o?", "Kh\u00f4ng gi\u1edbi h\u1ea1n s\u1ee9c ch\u1ee9a c\u1ee7a t\u00fai ti\u1ec1n", "Bao nhi\u00eau ti\u1ec1n kh\u00f4ng th\u00e0nh v\u1ea5n \u0111\u1ec1!"};
        final int cnt = msgs.length + this.helpLineCount;
        final String[] optionList = new String[cnt];

        for (int i = 0; i < optionList.length; i++) {
            optionList[i] = (i < msgs.length) ? msgs[i] : this.helpLines[i - msgs.length];
        }

        final int maxVisibleItems = 10;
        // Rounded-up page count with ten lines per page.
        this.pageCount = (cnt % maxVisibleItems == 0) ? cnt / maxVisibleItems : cnt / maxVisibleItems + 1;

        // Draw dialog background
        this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, 103, 2);
        GameScreen.graphics.setClip(0, 0, 240, 320);

        // The colour set here applies to the title; the outlined lines set their own colours.
        GameScreen.graphics.setColor(15855584);

        // Draw title
        GameScreen.graphics.drawString("T\u00fai ti\u1ec1n kh\u00f4ng gi\u1edbi h\u1ea1n", 120, 13, Graphics.TOP | Graphics.HCENTER);

        for (int i = 0; i < optionList.length; i++) {
            if (optionList[i] != null && i >= this.pageIndex * maxVisibleItems && i < (this.pageIndex + 1) * maxVisibleItems) {
                final int y = 55 + (i - this.pageIndex * maxVisibleItems) * 22;
                this.drawOutlinedText(optionList[i], 120, y, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
            }
        }
    }

    /**
     * A tradeState of 2 in the engine overrides state and shows the in-progress line. Otherwise
     * state 1 shows success, and state 2 shows failure with a retry question. state 3 shows the
     * sent and remaining counts from smsCounts[index] with the retry question; any other value
     * shows only the background.
     */
    public void drawTradeResult(final Image[][] images, final short[][][] frames, final short[][][][] animations, final Font font, final byte state, final int[][] smsCounts, final int index) {
        this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, 103, 2);
        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.setFont(font);
        if (this.gameState.tradeState == 2) {
            // Display transaction ongoing message
            this.drawOutlinedText("\u0110ang giao d\u1ecbch...", 120, 80, Graphics.HCENTER | Graphics.TOP, GameScreen.graphics, 12434071, 0, 4);
        } else if (state == 1) {
            // Display trading successful message
            this.drawOutlinedText("Giao d\u1ecbch th\u00e0nh c\u00f4ng", 120, 80, Graphics.HCENTER | Graphics.TOP, GameScreen.graphics, 12434071, 0, 4);
        } else if (state == 2) {
            // Display failed trading message
            this.drawOutlinedText("Giao d\u1ecbch kh\u00f4ng th\u00e0nh c\u00f4ng", 120, 80, Graphics.HCENTER | Graphics.TOP, GameScreen.graphics, 12434071, 0, 4);
            this.drawOutlinedText("G\u1eedi l\u1ea1i?", 120, 110, Graphics.HCENTER | Graphics.TOP, GameScreen.graphics, 12434071, 0, 4);
        } else if (state == 3) {
            // Display the number of SMS already sent
            final String sentText = new StringBuffer().append("\u0110\u00e3 \u0111\u01b0\u1ee3c g\u1eedi").append(smsCounts[index][0]).append("SMS").toString();
            this.drawOutlinedText(sentText, 120, 80, Graphics.HCENTER | Graphics.TOP, GameScreen.graphics, 12434071, 0, 4);
            // Display the number of SMS still needed
            final String neededText = new StringBuffer().append("C\u1ea7n g\u1eedi").append(smsCounts[index][1] - smsCounts[index][0]).append("SMS").toString();
            this.drawOutlinedText(neededText, 120, 110, Graphics.HCENTER | Graphics.TOP, GameScreen.graphics, 12434071, 0, 4);
            // Ask to resend
            this.drawOutlinedText("G\u1eedi l\u1ea1i?", 120, 140, Graphics.HCENTER | Graphics.TOP, GameScreen.graphics, 12434071, 0, 4);
        }
    }

    /**
     * choice 0 picks box frame 64 and choice 1 picks 63, the reverse of the order used by the
     * other confirmation boxes here.
     */
    public void drawReturnMenu(final Image[][] images, final short[][][] frames, final short[][][][] animations, final int choice, final Font font) {
        GameScreen.graphics.setClip(0, 0, 240, 320);
        final byte[] frameArray = {64, 63};
        this.drawSpriteGroup(images[42], animations, frames, 0, 0, 42, frameArray[choice], 2);

        GameScreen.graphics.setClip(0, 0, 240, 320);
        GameScreen.graphics.setFont(font);

        this.drawOutlinedText("Quay l\u1ea1i Menu ch\u00ednh", 120, 130, Graphics.HCENTER | Graphics.TOP, GameScreen.graphics, 12434071, 0, 4);
    }

    /**
     * Three shop entries, 30 pixels apart from y 62. purchased[i + 1] marks entry i as bought, so
     * purchased[0] is not read here. Bought entries use their own colours, and when the cursor is
     * on one a label is added at y 260 along with the highlight.
     */
    public void drawWeaponShop(final Image[][] images, final int index, final short[][][] frames, final short[][][][] animations, final Font font, final byte[] purchased) {
        final String[] menuItems = new String[]{"V\u0169 kh\u00ed v\u00f4 h\u1ea1n", "V\u0169 kh\u00ed cu\u1ed1i c\u00f9ng", "T\u00fai ti\u1ec1n kh\u00f4ng gi\u1edbi h\u1ea1n"};

        this.drawSpriteGroup(images[38], animations, frames, 0, 0, 38, 0, 2);
        GameScreen.graphics.setFont(font);
        GameScreen.graphics.setClip(0, 0, 240, 320);
        for (int i = 0; i < menuItems.length; i++) {
            if (purchased[i + 1] == 1) {
                if (i == index) {
                    this.drawOutlinedText("\u0110\u00e3 Mua", 120, 260, Graphics.BOTTOM | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
                    this.drawSpriteGroup(images[38], animations, frames, 0, 60 + i * 30, 38, 1, 2);
                }
                // Resets the clip after the highlight sprite so the entry text is not cut to the
                // sprite's last part.
                GameScreen.graphics.setClip(0, 0, 240, 320);
                this.drawOutlinedText(menuItems[i], 120, 62 + i * 30, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 6776679, 14277081, 4);
            } else if (i == index) {
                this.drawSpriteGroup(images[38], animations, frames, 0, 60 + i * 30, 38, 1, 2);
                GameScreen.graphics.setClip(0, 0, 240, 320);
                this.drawOutlinedText(menuItems[i], 120, 62 + i * 30, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 16770443, 0, 4);
            } else {
                this.drawOutlinedText(menuItems[i], 120, 62 + i * 30, Graphics.TOP | Graphics.HCENTER, GameScreen.graphics, 12434071, 0, 4);
            }
        }
    }
}
