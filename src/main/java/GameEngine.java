/*
 * Runs a side-scrolling fighting game for a phone, as one state machine whose current screen is
 * held in state. The loop thread calls update to move timers, the fight and the store's sending
 * wait. Key events reach handleKeyPress, which hands each key to a per-screen handler. render
 * draws the current screen through GameScreen and finishes screen transitions by calling enter
 * once the cover is done, so changeScreen must be followed by render calls before the new screen
 * starts. Progress lives in fields that saveGame and loadGame write to and read from one record
 * store record, in a fixed order.
 */
import billing.SmsGateway;

import fk.Actor;
import fk.ActorGroup;
import fk.Enemy;
import fk.GameConstants;
import fk.GraphicsUtil;
import fk.SoundSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Holds the whole game state, moves it on each update, answers the keys and draws the current
 * screen through the draw methods of GameScreen. The loop thread calls update, the paint call
 * render, and the key events handleKeyPress, so the three are synchronized.
 */
public class GameEngine implements GameConstants {
    /**
     * While true, handleKeyPress drops every key and render draws only the pause screen; update
     * itself does not look at this flag.
     */
    public boolean paused;
    /**
     * 2 while a purchase message is being sent, 0 otherwise.
     */
    public byte tradeState;
    /**
     * counters[12] is the y of the first line of the play message box, counters[55] the width of
     * the trailing health bar.
     */
    public short[] counters = new short[56];

    /**
     * Sprite transforms as matrices {a, b, c, d}: a point (x, y) of the source lands on (ax + by,
     * cx + dy). Indexed by Sprite transform id.
     */
    static final int[][] MATRICES = {{1, 0, 0, 1}, {1, 0, 0, -1}, {-1, 0, 0, 1}, {-1, 0, 0, -1}, {0, 1, 1, 0}, {0, -1, 1, 0}, {0, 1, -1, 0}, {0, -1, -1, 0}};
    /**
     * First size of images, frames, animations and actions; loadSprites fills every set from 0 to
     * 43.
     */
    static final int SETS = 44;
    /**
     * Animation slots per set; loadSprites gives each slot a default part, so any animation id
     * below 106 has data to draw.
     */
    static final int ANIMS = 106;
    // Level ids that end a chapter, which are also the boss levels
    static final short[] CHAPTER_LIMITS = {7, 15, 23, 30, 37};
    /**
     * Levels above this need the unlock product: endScroll and villageKey open its offer when
     * level passes 7 while purchased[PRODUCT_UNLOCK] is 0.
     */
    static final int LAST_FREE_LEVEL = 7;
    /**
     * The player's x is kept within 10 to 790 and the camera within 0 to 560, and the floor has
     * 800 / 20 = 40 tile columns.
     */
    static final int LEVEL_WIDTH = 800;
    static final int GROUND_Y = 40;
    /**
     * A level ends once all enemies are down and the player's x is within 19 of 750, that is from
     * 731 to 769; each marker row uses column 740 / 20 = 37.
     */
    static final int EXIT_X = 740;
    /**
     * Only addSilver applies the cap; the subtractions and loadGame set silver directly.
     */
    static final int SILVER_CAP = 30000;
    // What keys 7 and 9 take to refill health or energy
    static final int RESTORE_COST = 100;
    /**
     * Name of the record store that holds the save; record 1 of it holds the whole state.
     */
    static final String SAVE_NAME = "save";

    /**
     * Draws every screen and runs the transitions; it also supplies bossLevels, soldierIndexes,
     * pageIndex and pageCount read here.
     */
    GameScreen screen;
    Font font;
    SoundSettings soundSettings;

    // Sprite data: images[set][frame], frames[set][frame] = {image, srcX, srcY, w, h},
    // animations[set][anim][part] = {frame, offsetX, offsetY, transform},
    // actions[set][action][frame] = {duration, anim}
    Image[][] images;
    short[][][] frames;
    short[][][][] animations;
    short[][][][] actions;
    Image[] logo;
    Image menuBackground;
    Image promptImage;
    Image townImage;
    Image[] messageBox;
    Image[] portraits;

    /**
     * The SCREEN_ constant whose keys and drawing are active. Overlay screens such as settings and
     * the game menu are set directly, while other screens go through changeScreen or enter.
     */
    int state;
    /**
     * The screen a transition leads to, or -1 when no transition runs.
     */
    int nextScreen = -1;
    /**
     * Where the settings, help, online store and in-game menu go back to.
     */
    int settingsReturn;
    /**
     * Where the online store goes back to; SCREEN_GAME_MENU here also makes closeOffer return to
     * the product list instead of leaving.
     */
    int storeReturn;
    /**
     * SCREEN_PLAY or SCREEN_VILLAGE, the screen the in-game menu resumes.
     */
    int menuReturn;
    /**
     * Counts update calls since the last enter; the logo therefore leaves on the 26th update, when
     * timer first exceeds 25.
     */
    int timer;
    /**
     * The y of the first scrolling line; SCREEN_STORY and SCREEN_CHAPTER_END start it at 300, the
     * intro's mission text at 320.
     */
    int scrollY;

    // Menus
    int menuState;
    /**
     * Main menu entry from 0 to 7, wrapping both ways.
     */
    int menuIndex;
    int gameMenuIndex;
    /**
     * The yes/no box open on the in-game menu: 0 none, 1 to the village, 2 to the main menu.
     */
    int question;
    /**
     * 0 picks the first button of a yes/no box, which answer takes as yes when fire is pressed.
     */
    int choice;
    int helpPage;
    /**
     * Shown ten to a page, so these 13 items make (13 + 9) / 10 = 2 pages.
     */
    String[] helpItems = {"Ph\u00edm 4/6: \u0111i sang tr\u00e1i/ph\u1ea3i", "Ph\u00edm 5: t\u1ea5n c\u00f4ng", "B\u1ea5m ph\u00edm 0 \u0111\u1ec3 chuy\u1ec3n v\u0169 kh\u00ed", "N\u1ed9 kh\u00ed \u0111\u1ea7y: ph\u00edm 5 \u0111\u1ec3 tung chi\u00eau", "Ph\u00edm tr\u00e1i: Menu", "Ph\u00edm ph\u1ea3i: Tr\u1edf l\u1ea1i", "Di\u1ec7t h\u1ebft k\u1ebb \u0111\u1ecbch,", "r\u1ed3i \u0111i \u0111\u1ebfn c\u1ed9t m\u1ed1c", "\u0111\u1ec3 qua m\u00e0n.", "V\u1ec1 l\u00e0ng \u0111\u1ec3 mua s\u1eafm,", "n\u00e2ng c\u1ea5p v\u00e0 nh\u1eadn nhi\u1ec7m v\u1ee5.", "B\u1ea5m ph\u00edm 7 \u0111\u1ec3 h\u1ed3i m\u00e1u", "B\u1ea5m ph\u00edm 9 \u0111\u1ec3 h\u1ed3i n\u1ed9 kh\u00ed"};
    StringBuffer[] storyLines = {new StringBuffer("Ti\u1ec3u th\u01b0 nhuoc thuy tien,"), new StringBuffer("\u0111\u00e3 \u0111i l\u1ea1c v\u00e0o trong r\u1eebng ng\u00e0y h\u00f4m qua"), new StringBuffer("B\u1ea1n h\u00e3y v\u00e0o s\u00e2u trong r\u1eebng \u0111\u1ec3 t\u00ecm c\u00f4 b\u00e9")};
    StringBuffer[] chapterLines = {new StringBuffer("\u0110\u00e3 \u0111\u00e1nh b\u1ea1i th\u1ee7 l\u0129nh!"), new StringBuffer("H\u00e3y v\u1ec1 l\u00e0ng ngh\u1ec9 ng\u01a1i,"), new StringBuffer("r\u1ed3i ti\u1ebfp t\u1ee5c v\u00e0o s\u00e2u trong r\u1eebng.")};

    // Level intro
    Actor speaker;
    /**
     * One array of lines per intro page; fire moves through the pages and key 0 skips the rest.
     */
    String[][] talkPages = {{"R\u1eebng s\u00e2u \u0111\u1ea7y k\u1ebb \u0111\u1ecbch,", "h\u00e3y c\u1ea9n th\u1eadn!"}, {"T\u00ecm ti\u1ec3u th\u01b0 nhuoc thuy tien", "v\u00e0 \u0111\u01b0a c\u00f4 b\u00e9 v\u1ec1 l\u00e0ng."}};
    StringBuffer[] missionLines = {new StringBuffer("Nhi\u1ec7m v\u1ee5:"), new StringBuffer("Di\u1ec7t h\u1ebft k\u1ebb \u0111\u1ecbch"), new StringBuffer("r\u1ed3i \u0111i \u0111\u1ebfn c\u1ed9t m\u1ed1c")};
    /**
     * 0 while the speaker's dialog runs, 1 while the mission text rises and key 0 starts the
     * level.
     */
    int introPhase;
    int talkPage;
    /**
     * Grows by 4 each update while below 38, so it runs 0, 4, ... 36 and stops at 40.
     */
    int letterbox;

    // Play
    Actor titleActor;
    /**
     * Rebuilt by startLevel as sprite 0 at x 30 on the ground.
     */
    Actor player;
    /**
     * Four enemies, plus the boss at index 4 on a boss level.
     */
    Enemy[] enemies;
    ActorGroup villagers;
    /**
     * Three shorts per tile: the constructor fills the column and a 1, and leaves the third at 0.
     */
    short[] tiles;
    /**
     * One row per level id from 0 to 37, each {0, 37, 2}.
     */
    int[][] markers;
    /**
     * World x of the screen's left edge, kept from 0 to LEVEL_WIDTH - 240.
     */
    int cameraX;
    /**
     * setKeyState keeps these in step with the left and right keys, so the player walks for as
     * long as a key is held.
     */
    boolean holdLeft;
    boolean holdRight;
    /**
     * Updates to wait before the next attack; attack sets 3, and updatePlay counts it down only
     * while no message is shown.
     */
    int attackCooldown;
    /**
     * 0 means no effect. attack sets 1 and updatePlay steps it modulo 15, so it plays 14 updates
     * and returns to 0.
     */
    int effectFrame;
    /**
     * Set to 8 by a critical hit, so the overlay marks it for 8 updates.
     */
    int critTimer;
    /**
     * Set to 6 by the special attack; while above 0, renderPlay draws only the flash.
     */
    int flashTimer;
    int weaponNameTimer;
    int messagePage;
    /**
     * While true, updatePlay only slides the box in and the play keys other than the menu key only
     * wait for fire to close it.
     */
    boolean messageShown;
    StringBuffer[] messageLines = {new StringBuffer("Di\u1ec7t h\u1ebft k\u1ebb \u0111\u1ecbch"), new StringBuffer("r\u1ed3i \u0111i \u0111\u1ebfn c\u1ed9t m\u1ed1c!")};
    /**
     * Portrait per chapter, level, page and line: 1 stands on the left, 2 on the right.
     */
    byte[][][][] messagePortraits = {{{{1}}}};
    /**
     * The portrait per chapter shown beside the message on a boss level.
     */
    byte[] bossPortraits = {2, 2, 2, 2, 2};
    String[] weaponNames = {"\u00c1m kh\u00ed", "\u0110\u1ea1n Gi\u00f3", "Thu\u1ed1c N\u1ed5"};
    String[] resultLines;
    /**
     * 0 while the defeat notice waits to open the heal offer, 2 once the offer has been opened.
     */
    int defeatStep;

    // The player's progress, kept in the save
    int level;
    int score;
    int silver;
    /**
     * 0 to 2, the index into weaponStats, critStats, experience, weaponNames and ammo counts[13 +
     * weapon].
     */
    int weapon;
    /**
     * {current, maximum}; rankKey and resetProgress set the maximum to rank times health per rank.
     */
    int[] hp = {100, 100};
    /**
     * {current, maximum}; attack releases the special once the current value reaches the maximum.
     */
    int[] energy = {0, 100};
    /**
     * {rank, experience points, health per rank, points needed per rank, rank cap}
     */
    int[] rank = {1, 0, 100, 100, 10};
    /**
     * Per weapon: {level, cost per attack point, cost per level squared, level cap, base attack,
     * attack, attack per level, -, -, experience step, experience step every 9 levels}
     */
    int[][] weaponStats = {{0, 2, 10, 7, 100, 100, 20, 0, 0, 100, 500}, {0, 2, 10, 7, 110, 110, 20, 0, 0, 100, 500}, {0, 2, 12, 7, 135, 135, 25, 0, 0, 120, 600}};
    // Crit chance per weapon: {base, per level}
    int[][] critStats = {{0, 5}, {4, 2}, {20, 5}};
    /**
     * Points per weapon, earned by kills with it and spent by its upgrades.
     */
    int[] experience = new int[3];
    /**
     * Kills by enemy kind in 0 to 8, ammo of the three weapons in 13 to 15, potions in 16.
     */
    int[] counts = new int[18];
    /**
     * One flag per product id; finishSending sets them, and storeMode and the product list use 1
     * to 3.
     */
    byte[] purchased = new byte[5];
    /**
     * 1 from taking the chapter's mission until its reward is paid.
     */
    int hasMission;
    /**
     * Per chapter; once true, missionKey ignores fire for that chapter.
     */
    boolean[] missionDone = new boolean[5];
    /**
     * A copy of every weapon's level, refreshed at the start of each render.
     */
    int[] levelView = new int[3];

    // Village
    int place;
    /**
     * 1 while the not-enough-silver box shows; the next key closes it.
     */
    int dialogState;
    int[][] placePositions = {{30, 100}, {110, 80}, {190, 100}, {40, 190}, {120, 170}, {195, 200}};
    String[] placeTitles = {"Th\u0103ng c\u1ea5p", "N\u00e2ng c\u1ea5p v\u0169 kh\u00ed", "C\u1eeda h\u00e0ng", "Tr\u1ea1ng th\u00e1i", "Nhi\u1ec7m v\u1ee5", "R\u1eddi l\u00e0ng"};
    byte[][] placeOverlays = {{0}, {1}, {2}, {3}, {4}, {5}};
    /**
     * The step of the current village screen; enter resets it to 0.
     */
    int subState;
    /**
     * Which notice a box shows: 0 silver short, 1 rank up done, 2 points short, 4 ammo already
     * unlimited, 5 health already full.
     */
    int message;
    /**
     * The attack before the last upgrade, for the upgrade notice.
     */
    int oldAttack;

    // Shop and status
    int tab;
    int[] cursor = new int[3];
    /**
     * How many to buy, kept from 1 to 99.
     */
    int quantity = 1;
    /**
     * The silver paid for the last item sold.
     */
    int reward;
    /**
     * The rows of priceRows whose count is above 0, the same arrays, so the sell tab and the price
     * list show the same numbers.
     */
    int[][] owned = new int[0][];
    /**
     * {item id, count, price} per shop item, copied from counts and prices by openTab; openTab
     * runs again after a trade so the copy stays current.
     */
    int[][] priceRows;
    /**
     * Only ids 13 to 16 get names; the rest hold empty strings.
     */
    String[] itemNames = new String[18];
    String[][] itemDescriptions = new String[18][1];
    /**
     * Every item costs 80, and selling pays 40.
     */
    int[] prices = new int[18];
    /**
     * The 7/9 restore box: -1 closed, 0 confirm, 1 message. restoreKind 0 is health, 1 energy.
     */
    int restoreState = -1;
    int restoreKind;
    /**
     * 0 the stage page, 1 the weapon page; left or right flips it.
     */
    int statusPage;
    StringBuffer[][] weaponLines = {{new StringBuffer("Xuy\u00ean qua nhi\u1ec1u m\u1ee5c ti\u00eau")}, {new StringBuffer("T\u1ea5n c\u00f4ng nhi\u1ec1u m\u1ee5c ti\u00eau")}, {new StringBuffer("N\u1ed5 tr\u00ean di\u1ec7n r\u1ed9ng")}};

    // Missions: one per chapter
    int missionState;
    String[][][][] missionNames = {{{{"NV1", "Di\u1ec7t S\u01a1n t\u1eb7c"}}}, {{{"NV2", "Di\u1ec7t Th\u1ee7 v\u1ec7"}}}, {{{"NV3", "Di\u1ec7t Th\u00edch kh\u00e1ch"}}}, {{{"NV4", "Di\u1ec7t Cung th\u1ee7"}}}, {{{"NV5", "Di\u1ec7t Ki\u1ebfm kh\u00e1ch"}}}};
    String[][][][] missionQuantities = {{{{"", "5"}}}, {{{"", "6"}}}, {{{"", "7"}}}, {{{"", "8"}}}, {{{"", "9"}}}};
    /**
     * {goal id (the enemy kind counted), goal count, reward}; the reward paid is twice element 2.
     */
    int[][][][] missionGoals = {{{{0, 5, 5}}}, {{{8, 6, 6}}}, {{{7, 7, 7}}}, {{{6, 8, 8}}}, {{{4, 9, 9}}}};
    StringBuffer[] rewardLines = {new StringBuffer("Ng\u00e2n L\u01b0\u1ee3ng"), new StringBuffer("B\u1ea5m ph\u00edm 5 \u0111\u1ec3 nh\u1eadn")};

    // Online store
    int storeIndex;
    int product;
    /**
     * 0 the list, 1 an offer, 2 the result of a sending.
     */
    int storeState;
    /**
     * 1 the product was granted, 2 the send failed, 3 more messages are needed.
     */
    byte tradeResult;
    /**
     * Set to 8 by send; update calls finishSending once it runs out.
     */
    int sendTimer;
    /**
     * Page 0 to 2 of the weapons product, wrapping both ways.
     */
    int weaponPage;
    /**
     * {messages sent, messages needed} per product.
     */
    int[][] smsCounts = {{0, 2}, {0, 1}, {0, 2}, {0, 1}, {0, 1}};

    /**
     * Builds plain one-colour art, the title and village figures, a flat floor and the item
     * tables, sets the default progress and starts at the logo.
     */
    public GameEngine(final GameScreen screen) {
        this.screen = screen;
        this.font = GameConstants.FONTS[2];
        this.soundSettings = new SoundSettings();
        this.loadSprites();
        this.logo = new Image[]{this.blank(120, 60, 0xC89B3C)};
        this.menuBackground = this.blank(240, 320, 0x23381E);
        this.promptImage = this.blank(240, 51, 0xE6D7AA);
        this.townImage = this.blank(240, 50, 0x3C2814);
        this.messageBox = new Image[]{this.blank(240, 80, 0xE6D7AA)};
        this.portraits = new Image[]{null, this.blank(50, 70, 0x8C5A3C), this.blank(50, 70, 0x6E1E1E)};
        this.titleActor = new Actor(16, 120, 220);
        this.speaker = new Actor(17, 30, 140);
        this.villagers = new ActorGroup(new Actor[]{new Actor(15, 80, 60), new Actor(15, 160, 40)});
        // The second villager faces the other way.
        this.villagers.parts[1].direction = 1;
        // The plainest level: a floor of tiles across the level, used by every level
        this.tiles = new short[LEVEL_WIDTH / 20 * 3];
        // One floor tile every 20 pixels, 40 across the level.
        for (int i = 0; i < LEVEL_WIDTH / 20; i++) {
            this.tiles[i * 3] = (short) i;
            this.tiles[i * 3 + 1] = 1;
        }
        // 38 rows, so every level id from 0 to CHAPTER_LIMITS[4] has one.
        this.markers = new int[CHAPTER_LIMITS[4] + 1][];
        for (int i = 0; i < this.markers.length; i++) {
            this.markers[i] = new int[]{0, EXIT_X / 20, 2};
        }
        final String[] names = {"\u00c1m kh\u00ed", "\u0110\u1ea1n gi\u00f3", "Thu\u1ed1c n\u1ed5", "Thu\u1ed1c h\u1ed3i m\u00e1u"};
        final String[] descriptions = {"\u0110\u1ea1n cho v\u0169 kh\u00ed 1", "\u0110\u1ea1n cho v\u0169 kh\u00ed 2", "\u0110\u1ea1n cho v\u0169 kh\u00ed 3", "H\u1ed3i m\u00e1u"};
        // Ids 13 to 16 are the ammo of the three weapons and the potion, the same indexes counts
        // uses.
        for (int i = 0; i < 18; i++) {
            this.itemNames[i] = (i >= 13 && i <= 16) ? names[i - 13] : "";
            this.itemDescriptions[i][0] = (i >= 13 && i <= 16) ? descriptions[i - 13] : "";
            this.prices[i] = 80;
        }
        // Runs after the tables above exist, since it sets health from rank and fills counts.
        this.resetProgress();
        this.state = SCREEN_LOGO;
    }

    /**
     * Makes a mutable image of the given size filled with one colour.
     */
    Image blank(final int width, final int height, final int color) {
        final Image img = Image.createImage(width, height);
        final Graphics g = img.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        return img;
    }

    /**
     * Builds the sprite tables over blank art. Every animation of every set has one part with a
     * frame of its own id; those the screens give a place and a size are set below, the rest are
     * small grey squares.
     */
    void loadSprites() {
        this.images = new Image[SETS][ANIMS];
        this.frames = new short[SETS][ANIMS][];
        this.animations = new short[SETS][ANIMS][][];
        this.actions = new short[SETS][4][][];
        // One grey square is shared by every slot that part does not replace below.
        final Image square = this.blank(12, 12, 0x808080);
        for (int s = 0; s < SETS; s++) {
            for (int a = 0; a < ANIMS; a++) {
                this.images[s][a] = square;
                // The frame's image index is the animation id, matching the image stored at
                // images[s][a].
                this.frames[s][a] = new short[]{(short) a, 0, 0, 12, 12};
                this.animations[s][a] = new short[][]{{(short) a, 0, 0, 0}};
            }
            // Actions 0 to 3 (stand, walk, attack, hurt) play the animation of the same id
            for (int a = 0; a < 4; a++) {
                // Each set gets four actions, each one frame of duration 1.
                this.actions[s][a] = new short[][]{{1, (short) a}};
            }
        }
        // Figures stand on their origin: the player, the enemy kinds, the bosses, villagers, the
        // title figure and the speaker
        for (int s = 0; s <= 17; s++) {
            // Sets 10 to 14 get 32 by 56 figures, the rest 20 by 40; the offset puts the origin at
            // the middle of the feet.
            final int w = (s >= 10 && s <= 14) ? 32 : 20;
            final int h = (s >= 10 && s <= 14) ? 56 : 40;
            final int color = s == 0 ? 0x2050C0 : (s < 10 ? 0x902020 + s * 0x000A10 : (s < 15 ? 0x500060 : 0xC0A060));
            for (int a = 0; a < 4; a++) {
                // Animation 2 uses a lighter colour than the other three.
                this.part(s, a, -w / 2, -h, w, h, a == 2 ? color + 0x303000 : color);
            }
        }
        // HUD: frame, ammo icons, digits, weapon level badges, boss bar, mission icons
        this.part(37, 2, 0, 0, 152, 24, 0x3C2814);
        this.part(37, 0, 40, 296, 16, 16, 0xC8C8C8);
        this.part(37, 1, 40, 296, 16, 16, 0x78B4DC);
        this.part(37, 16, 26, 268, 188, 14, 0x3C2814);
        this.part(37, 28, 200, 60, 30, 16, 0xFFD700);
        for (int a = 3; a <= 15; a++) {
            this.part(37, a, 0, 0, 240, 4 + a, 0xFFF0C0);
        }
        for (int a = 17; a <= 26; a++) {
            this.part(37, a, -5, -10, 5, 8, 0xFFFFFF);
        }
        for (int a = 47; a <= 58; a++) {
            this.part(37, a, 6, 4, 36, 16, 0x806040 + a);
        }
        // Menus: background, highlight bar, plain background
        this.part(38, 0, 0, 0, 240, 320, 0x2A1C10);
        this.part(38, 1, 10, 0, 220, 26, 0x6E4628);
        this.part(38, 2, 0, 0, 240, 320, 0x2A1C10);
        // Village: ground, place buildings (overlay ids 0 to 5 drawn as 3 to 8) and the marker
        this.part(39, 0, 0, 0, 240, 320, 0x4B6E32);
        for (int a = 3; a <= 8; a++) {
            this.part(39, a, -20, -20, 40, 40, 0x8C6446);
        }
        this.part(39, 38, -6, -34, 12, 12, 0xFFD700);
        this.part(40, 0, 0, 0, 20, 20, 0x6E5032);
        this.part(41, 0, 10, 60, 220, 120, 0x1E2850);
        // Village screens: cursor, pips, item icons, digits, soldiers, boxes, badges
        this.part(42, 18, 0, 0, 10, 10, 0xFFD700);
        this.part(42, 19, 2, 0, 10, 10, 0xFFD700);
        this.part(42, 20, 0, 0, 7, 14, 0xFFD700);
        this.part(42, 21, 0, 0, 14, 14, 0xFFD700);
        for (int a = 22; a <= 39; a++) {
            this.part(42, a, 0, 0, 16, 16, 0x5A8CB4);
        }
        for (int a = 40; a <= 49; a++) {
            this.part(42, a, 0, -10, 6, 8, 0xFFFFFF);
        }
        for (int a = 51; a <= 76; a++) {
            this.part(42, a, 0, 0, 24, 32, a < 63 ? 0xB45A3C : 0x3C6EB4);
        }
        this.part(42, 63, 30, 100, 180, 90, 0x1E2850);
        this.part(42, 64, 30, 100, 180, 90, 0x28321E);
        this.part(42, 77, 0, 282, 240, 38, 0x3C2814);
        this.part(42, 78, 50, 130, 140, 40, 0x1E2850);
        this.part(42, 79, 50, 130, 140, 40, 0x283C64);
        this.part(42, 80, 20, 100, 200, 80, 0x501E1E);
        for (int a = 93; a <= 100; a++) {
            this.part(42, a, 180, 20, 40, 40, 0xA07828);
        }
        this.part(42, 101, 0, 0, 240, 320, 0x2A1C10);
        this.part(42, 102, 0, 0, 240, 320, 0x2A1C10);
        this.part(42, 103, 0, 0, 240, 320, 0x1E2850);
        this.part(42, 104, 20, 100, 200, 80, 0x1E5028);
        // Exit marker, two blink frames
        this.part(43, 0, 0, -40, 20, 40, 0xFFD700);
        this.part(43, 1, 0, -40, 20, 40, 0xFF8C00);
    }

    /**
     * Gives animation anim of set its one part: a blank image of one colour at the offset.
     */
    void part(final int set, final int anim, final int x, final int y, final int width, final int height, final int color) {
        // Replaces image, frame and animation together, so the frame's image index anim points at
        // the image just made.
        this.images[set][anim] = this.blank(width, height, color);
        this.frames[set][anim] = new short[]{(short) anim, 0, 0, (short) width, (short) height};
        this.animations[set][anim] = new short[][]{{(short) anim, (short) x, (short) y, 0}};
    }

    /**
     * Reads the x and y offset columns of part k; the frames argument is not read.
     */
    public int[] getPartOffset(final short[][][] frames, final short[][][][] animations, final int set, final int anim, final int k) {
        return new int[]{animations[set][anim][k][1], animations[set][anim][k][2]};
    }

    /**
     * The part's size on screen: the frame's size, with width and height swapped by a quarter turn.
     */
    public int[] getPartSize(final short[][][] frames, final short[][][][] animations, final int set, final int anim, final int k) {
        // For example, a frame 20 wide and 40 high under transform 5 gives {40, 20}.
        final short[] frame = frames[set][animations[set][anim][k][0]];
        if (animations[set][anim][k][3] >= 4) {
            return new int[]{frame[4], frame[3]};
        }
        return new int[]{frame[3], frame[4]};
    }

    /**
     * Builds the 2 by 3 affine matrix of part k's transform, with no translation.
     */
    public int[][] getPartMatrix(final short[][][][] animations, final int set, final int anim, final int k) {
        final int[] m = MATRICES[animations[set][anim][k][3]];
        return new int[][]{{m[0], m[1], 0}, {m[2], m[3], 0}};
    }

    /**
     * The Sprite transform id of a matrix made by getPartMatrix.
     */
    public int toTransform(final int[][] matrix) {
        for (int t = 0; t < MATRICES.length; t++) {
            if (MATRICES[t][0] == matrix[0][0] && MATRICES[t][1] == matrix[0][1] && MATRICES[t][2] == matrix[1][0] && MATRICES[t][3] == matrix[1][1]) {
                return t;
            }
        }
        return 0;
    }

    /**
     * Draws one actor's current action at the given frame, shifted by (dx, dy) in the world.
     */
    public void drawActor(final Actor part, final int frame, final int cameraX, final int cameraY, final int dx, final int dy, final boolean flip) {
        // Plays the actor's current action, actions[0], with the images of its own set.
        this.screen.drawSpriteFrame(part.spriteId, part.actions[0], frame, part.direction, part.x + dx, part.y + dy, this.images[part.imageSet], this.frames, this.animations, this.actions, cameraX, cameraY, flip);
    }

    public void pauseGame() {
        this.paused = true;
    }

    public void resumeGame() {
        this.paused = false;
    }

    /**
     * left true matches the left key or '4', false the right key or '6'; it serves both the held
     * walk state and single presses.
     */
    boolean held(final int keycode, final boolean left) {
        return left ? (keycode == KEY_LEFT || keycode == '4') : (keycode == KEY_RIGHT || keycode == '6');
    }

    /**
     * pressed 1 means down and any other value up; keys other than left and right leave both flags
     * alone.
     */
    public synchronized void setKeyState(final int keycode, final int pressed) {
        if (this.held(keycode, true)) {
            this.holdLeft = pressed == 1;
        } else if (this.held(keycode, false)) {
            this.holdRight = pressed == 1;
        }
    }

    /**
     * Starts a transition to another major screen. The current screen stays until the transition
     * has covered it.
     */
    void changeScreen(final int next) {
        // Keys and update stop until render sees the transition end and calls enter with this
        // screen.
        this.nextScreen = next;
        this.screen.initTransition();
    }

    /**
     * Sets a screen up and shows it.
     */
    void enter(final int next) {
        this.state = next;
        this.timer = 0;
        this.subState = 0;
        this.choice = 0;
        if (next == SCREEN_STORY || next == SCREEN_CHAPTER_END) {
            this.scrollY = 300;
        } else if (next == SCREEN_INTRO) {
            this.introPhase = 0;
            this.talkPage = 0;
            this.letterbox = 0;
        } else if (next == SCREEN_PLAY) {
            this.startLevel();
        } else if (next == SCREEN_VILLAGE) {
            this.dialogState = 0;
        } else if (next == SCREEN_MENU) {
            this.menuState = 0;
        } else if (next == SCREEN_SHOP) {
            this.openTab(0);
        }
    }

    public synchronized void update() {
        // The timer ticks even during a transition, though nothing else runs then.
        this.timer++;
        if (this.nextScreen >= 0) {
            return;
        }
        switch (this.state) {
            case SCREEN_LOGO:
                if (this.timer > 25) {
                    this.enter(SCREEN_SOUND);
                }
                break;
            case SCREEN_STORY:
            case SCREEN_CHAPTER_END:
                // The text rises 2 pixels an update.
                this.scrollY -= 2;
                final int lines = this.state == SCREEN_STORY ? this.storyLines.length : this.chapterLines.length;
                // Ends once the last line's y passes above 17; the three story lines from 300 need
                // scrollY below -43, which takes 172 updates.
                if (this.scrollY + lines * 20 < 17) {
                    this.endScroll();
                }
                break;
            case SCREEN_INTRO:
                if (this.letterbox < 38) {
                    this.letterbox += 4;
                }
                // The mission text rises 4 pixels an update from 320 and stops at 120, after 50
                // updates.
                if (this.introPhase == 1 && this.scrollY > 120) {
                    this.scrollY -= 4;
                }
                break;
            case SCREEN_PLAY:
                this.updatePlay();
                break;
            case SCREEN_STORE:
                // The decrement comes first, so finishSending runs on the 8th update after send.
                if (this.tradeState == 2 && --this.sendTimer <= 0) {
                    this.finishSending();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps the key to roles: fire is the fire key or 5, ok the left soft key, back the right soft
     * key, and the directions also take 2, 4, 6 and 8. It then hands the key to the current
     * screen; keys during a transition are dropped.
     */
    public synchronized void handleKeyPress(final int keycode) {
        if (this.paused || this.nextScreen >= 0) {
            return;
        }
        final boolean fire = keycode == KEY_FIRE || keycode == '5';
        final boolean back = keycode == KEY_SOFT_RIGHT;
        final boolean ok = keycode == KEY_SOFT_LEFT;
        final boolean left = this.held(keycode, true);
        final boolean right = this.held(keycode, false);
        final boolean up = keycode == KEY_UP || keycode == '2';
        final boolean down = keycode == KEY_DOWN || keycode == '8';
        switch (this.state) {
            case SCREEN_LOGO:
                this.enter(SCREEN_SOUND);
                break;
            case SCREEN_SOUND:
                if (ok || back) {
                    // The left soft key turns the sound on at level 3, the right one off at 0.
                    SoundSettings.setLevel((byte) 1, ok ? 3 : 0);
                    this.enter(SCREEN_MENU);
                }
                break;
            case SCREEN_MENU:
                if (this.menuState == 0) {
                    // The first key only reveals the entry list.
                    this.menuState = 1;
                } else if (left || right) {
                    // Adding 7 modulo 8 steps back one with wraparound, so left from entry 0 gives
                    // 7.
                    this.menuIndex = (this.menuIndex + (left ? 7 : 1)) % 8;
                } else if (fire) {
                    this.chooseMenuEntry();
                }
                break;
            case SCREEN_NEW_GAME:
                if (ok) {
                    // The old save is removed before a fresh game starts.
                    this.deleteSave();
                    this.startNewGame();
                } else if (back) {
                    // Back returns without enter, so menuState stays 1.
                    this.state = SCREEN_MENU;
                }
                break;
            case SCREEN_SETTINGS:
                if (left || right) {
                    final int level = SoundSettings.getLevel((byte) 1) + (left ? -1 : 1);
                    // The sound level is kept from 0 to 5.
                    SoundSettings.setLevel((byte) 1, Math.max(0, Math.min(5, level)));
                } else if (back) {
                    this.state = this.settingsReturn;
                }
                break;
            case SCREEN_HELP:
                final int pages = (this.helpItems.length + 9) / 10;
                if (left || right) {
                    this.helpPage = (this.helpPage + (left ? pages - 1 : 1)) % pages;
                } else if (back) {
                    this.state = this.settingsReturn;
                }
                break;
            case SCREEN_INFO:
                if (back) {
                    this.state = SCREEN_MENU;
                }
                break;
            case SCREEN_STORY:
            case SCREEN_CHAPTER_END:
                // Key 0 skips the rest of the scroll.
                if (keycode == '0') {
                    this.endScroll();
                }
                break;
            case SCREEN_INTRO:
                if (this.introPhase == 0 && (fire || keycode == '0')) {
                    // Key 0 skips every remaining page and fire moves on one page; after the last
                    // page the mission text starts rising from 320.
                    if (keycode == '0' || ++this.talkPage >= this.talkPages.length) {
                        this.introPhase = 1;
                        this.scrollY = 320;
                    }
                } else if (this.introPhase == 1 && keycode == '0') {
                    // The level starts only on key 0.
                    this.enter(SCREEN_PLAY);
                }
                break;
            case SCREEN_PLAY:
                this.playKey(keycode, fire, ok);
                break;
            case SCREEN_RESULTS:
                if (fire || ok) {
                    this.finishLevel();
                }
                break;
            case SCREEN_DEFEAT:
                if (fire || ok) {
                    // The first confirm opens the heal offer. If the heal is bought, finishSending
                    // sends the store back to play with full health. If it is declined, the store
                    // returns here with step 2, and the next confirm refills health for free and
                    // goes to the village.
                    if (this.defeatStep == 0) {
                        this.openOffer(PRODUCT_HEAL, SCREEN_DEFEAT);
                        this.defeatStep = 2;
                    } else {
                        this.hp[0] = this.hp[1];
                        this.changeScreen(SCREEN_VILLAGE);
                    }
                }
                break;
            case SCREEN_GAME_MENU:
                this.gameMenuKey(fire, ok, back, left || right, up, down);
                break;
            case SCREEN_VILLAGE:
                this.villageKey(fire, ok, back, left, right);
                break;
            case SCREEN_RANK:
                this.rankKey(fire, ok, back, left || right);
                break;
            case SCREEN_WEAPON:
                this.weaponKey(keycode, fire, ok, back, left || right);
                break;
            case SCREEN_SHOP:
                // Keys 7 and 9, or any key while the restore box is open, go to the restore box.
                if (this.restoreState >= 0 || keycode == '7' || keycode == '9') {
                    this.restoreKey(keycode, fire, ok, back, left || right);
                } else {
                    this.shopKey(fire, ok, back, left, right, up, down);
                }
                break;
            case SCREEN_STATUS:
                if (this.restoreState >= 0 || keycode == '7' || keycode == '9') {
                    this.restoreKey(keycode, fire, ok, back, left || right);
                } else if (keycode == '0') {
                    // Key 0 cycles through the three weapons.
                    this.weapon = (this.weapon + 1) % 3;
                } else if (left || right) {
                    this.statusPage = 1 - this.statusPage;
                } else if (back) {
                    this.state = SCREEN_VILLAGE;
                }
                break;
            case SCREEN_MISSIONS:
                this.missionKey(fire, back);
                break;
            case SCREEN_STORE:
                this.storeKey(fire, ok, back, left, right, up, down);
                break;
            default:
                break;
        }
    }

    /**
     * Entries 0 new game, 1 continue, 2 settings, 3 help, 4 information and 5 exit; 6 and 7 fall
     * to the default case.
     */
    void chooseMenuEntry() {
        switch (this.menuIndex) {
            case 0:
                // With a save present, a new game first asks for confirmation on SCREEN_NEW_GAME.
                if (this.hasSave()) {
                    this.state = SCREEN_NEW_GAME;
                } else {
                    this.startNewGame();
                }
                break;
            case 1:
                // The menu stays when there is no save or it cannot be read.
                if (this.loadGame()) {
                    this.changeScreen(SCREEN_VILLAGE);
                }
                break;
            case 2:
                this.settingsReturn = SCREEN_MENU;
                this.state = SCREEN_SETTINGS;
                break;
            case 3:
                this.settingsReturn = SCREEN_MENU;
                this.helpPage = 0;
                this.state = SCREEN_HELP;
                break;
            case 4:
                this.state = SCREEN_INFO;
                break;
            case 5:
                // Ends the game loop.
                this.screen.stopLoop();
                break;
            default:
                // The two link entries open the address the credits show
                try {
                    this.screen.midlet.platformRequest("http://portal.example");
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    void startNewGame() {
        this.resetProgress();
        this.changeScreen(SCREEN_STORY);
    }

    /**
     * Restores the starting progress: rank 1, full health from rank, empty energy, weapon levels
     * 0, and 50, 30 and 20 ammo. Nothing is written here; the save changes at the next saveGame.
     */
    void resetProgress() {
        this.level = 0;
        this.score = 0;
        this.silver = 0;
        this.weapon = 0;
        this.rank[0] = 1;
        this.rank[1] = 0;
        this.hp[1] = this.rank[0] * this.rank[2];
        this.hp[0] = this.hp[1];
        this.energy[0] = 0;
        for (int w = 0; w < 3; w++) {
            this.weaponStats[w][0] = 0;
            this.weaponStats[w][5] = this.weaponStats[w][4];
            this.experience[w] = 0;
        }
        this.counts = new int[18];
        this.counts[13] = 50;
        this.counts[14] = 30;
        this.counts[15] = 20;
        this.purchased = new byte[5];
        this.hasMission = 0;
        this.missionDone = new boolean[5];
    }

    /**
     * The story and the chapter-end scroll are over: the first level, or the village.
     */
    void endScroll() {
        if (this.state == SCREEN_STORY) {
            this.changeScreen(SCREEN_INTRO);
        } else if (this.level > LAST_FREE_LEVEL && this.purchased[PRODUCT_UNLOCK] == 0) {
            this.openOffer(PRODUCT_UNLOCK, SCREEN_VILLAGE);
        } else {
            this.changeScreen(SCREEN_VILLAGE);
        }
    }

    /**
     * Returns the index of the first limit at or above the level, as in level 8 gives 1 and level
     * 37 gives 4; level must not exceed CHAPTER_LIMITS[4].
     */
    int chapter() {
        int c = 0;
        while (this.level > CHAPTER_LIMITS[c]) {
            c++;
        }
        return c;
    }

    /**
     * The boss sprite of the current level, or -1 when it has no boss.
     */
    int bossSprite() {
        // bossLevels rows pair a level id with a boss sprite id.
        for (int i = 0; i < this.screen.bossLevels.length; i++) {
            if (this.screen.bossLevels[i][0] == this.level) {
                return this.screen.bossLevels[i][1];
            }
        }
        return -1;
    }

    /**
     * Rebuilds the player and the enemies and resets the per-level display state; enter calls it
     * on every start of a level.
     */
    void startLevel() {
        this.player = new Actor(0, 30, GROUND_Y);
        final int boss = this.bossSprite();
        this.enemies = new Enemy[boss >= 0 ? 5 : 4];
        for (int i = 0; i < 4; i++) {
            // Two enemy kinds a level, from sprites 1 to 9: the level's own, and the kind that the
            // chapter's mission counts
            final int kind = i < 2 ? this.level % 9 : this.missionGoals[this.chapter()][0][0][0];
            // Enemies stand at x 250, 360, 470 and 580, with health 80 plus 10 a level, so 110 on
            // level 3.
            this.enemies[i] = new Enemy(kind + 1, 250 + i * 110, GROUND_Y, 80 + this.level * 10);
        }
        if (boss >= 0) {
            // The boss stands at x 700 with 500 plus 50 a level of health.
            this.enemies[4] = new Enemy(boss, 700, GROUND_Y, 500 + this.level * 50);
        }
        this.cameraX = 0;
        this.counters[55] = 98;
        this.counters[12] = 320;
        this.messagePage = 0;
        // Every level opens with the message box, which holds the fight until fire closes it.
        this.messageShown = true;
        this.effectFrame = 0;
        this.flashTimer = 0;
        this.holdLeft = false;
        this.holdRight = false;
    }

    boolean allEnemiesDown() {
        for (int i = 0; i < this.enemies.length; i++) {
            if (this.enemies[i].hp[0] > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ticks the effect timers, holds everything while the message shows, then moves the player,
     * the camera and each living enemy, and finally checks for the exit.
     */
    void updatePlay() {
        if (this.flashTimer > 0) {
            this.flashTimer--;
        }
        if (this.weaponNameTimer > 0) {
            this.weaponNameTimer--;
        }
        if (this.critTimer > 0) {
            this.critTimer--;
        }
        if (this.effectFrame > 0) {
            this.effectFrame = (this.effectFrame + 1) % 15;
        }
        if (this.messageShown) {
            // The message box slides up to y 250 and holds the play until it is read
            if (this.counters[12] > 250) {
                this.counters[12] -= 10;
            }
            return;
        }
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }
        final Actor p = this.player;
        // The player stands unless a walk key is held; with both held, left wins.
        p.actions[0] = 0;
        if (this.holdLeft || this.holdRight) {
            p.direction = this.holdLeft ? 1 : 0;
            p.x = Math.max(10, Math.min(LEVEL_WIDTH - 10, p.x + (this.holdLeft ? -6 : 6)));
            p.actions[0] = 1;
        }
        // Keeps the player in the middle of the screen where the level allows, as in x 400 gives a
        // camera at 280.
        this.cameraX = Math.max(0, Math.min(LEVEL_WIDTH - 240, p.x - 120));
        for (int i = 0; i < this.enemies.length; i++) {
            final Enemy e = this.enemies[i];
            if (e.hp[0] <= 0) {
                continue;
            }
            final int dx = p.x - e.x;
            e.direction = dx < 0 ? 1 : 0;
            // Enemies come at the player once it is near, and strike when they reach it
            if (Math.abs(dx) > 24 && Math.abs(dx) < 200) {
                e.x += dx < 0 ? -2 : 2;
                e.actions[0] = 1;
            } else if (Math.abs(dx) <= 24) {
                e.actions[0] = 2;
                // The counter is checked before it drops, so after a strike the enemy waits 15
                // updates and strikes again on the 16th while in reach.
                if (e.cooldown-- <= 0) {
                    e.cooldown = 15;
                    // Bosses, sprites 10 and up, hit for 15 plus the level, the others for 5 plus
                    // the level.
                    this.hurtPlayer(e.spriteId >= 10 ? 15 + this.level : 5 + this.level);
                }
            } else {
                e.actions[0] = 0;
            }
        }
        // The state check matters because a strike in this update may already have switched to the
        // defeat screen.
        if (this.state == SCREEN_PLAY && this.allEnemiesDown() && Math.abs(p.x - EXIT_X - 10) < 20) {
            // The result shows the level number counted from 1.
            this.resultLines = new String[]{new StringBuffer().append("Ho\u00e0n th\u00e0nh m\u00e0n ").append(this.level + 1).toString(), new StringBuffer().append("\u0110i\u1ec3m: ").append(this.score).toString(), new StringBuffer().append("B\u1ea1c: ").append(this.silver).toString(), "B\u1ea5m ph\u00edm 5 \u0111\u1ec3 ti\u1ebfp t\u1ee5c"};
            this.state = SCREEN_RESULTS;
        }
    }

    /**
     * Each hit also adds 2 energy up to the maximum; health reaching 0 opens the defeat screen at
     * its first step.
     */
    void hurtPlayer(final int damage) {
        this.hp[0] = Math.max(0, this.hp[0] - damage);
        this.energy[0] = Math.min(this.energy[1], this.energy[0] + 2);
        if (this.hp[0] == 0) {
            this.defeatStep = 0;
            this.state = SCREEN_DEFEAT;
        }
    }

    /**
     * The menu key comes first, then closing the message, then key 0 switching weapons, then the
     * attack once the cooldown is over.
     */
    void playKey(final int keycode, final boolean fire, final boolean ok) {
        if (ok) {
            this.menuReturn = SCREEN_PLAY;
            this.openGameMenu();
        } else if (this.messageShown) {
            if (fire) {
                this.messageShown = false;
            }
        } else if (keycode == '0') {
            this.weapon = (this.weapon + 1) % 3;
            this.weaponNameTimer = 15;
        } else if (fire && this.attackCooldown == 0) {
            this.attack();
        }
    }

    /**
     * The current weapon's attack on a crit chance of its level, twice on a crit.
     */
    int rollDamage() {
        final int[] stats = this.weaponStats[this.weapon];
        // Weapon 2 at level 1, for example, has 20 + 5 * 2 = 30, a crit when the absolute value of
        // GraphicsUtil.random(100) is below 30.
        final int crit = this.critStats[this.weapon][0] + this.critStats[this.weapon][1] * (stats[0] + 1);
        if (Math.abs(GraphicsUtil.random(100)) < crit) {
            this.critTimer = 8;
            return stats[5] * 2;
        }
        return stats[5];
    }

    /**
     * Fires the current weapon at the enemies in front of the player. A full energy bar is
     * released instead at every enemy on the screen.
     */
    void attack() {
        // The cooldown is set even when the attack turns into an offer.
        this.attackCooldown = 3;
        final boolean special = this.energy[0] >= this.energy[1];
        if (!special) {
            // Without ammo left and without unlimited ammo, the ammo offer opens instead of an
            // attack.
            if (this.purchased[PRODUCT_AMMO] == 0 && this.counts[13 + this.weapon] <= 0) {
                this.openOffer(PRODUCT_AMMO, SCREEN_PLAY);
                return;
            }
            if (this.purchased[PRODUCT_AMMO] == 0) {
                this.counts[13 + this.weapon]--;
            }
        }
        this.player.actions[0] = 2;
        this.effectFrame = 1;
        if (special) {
            this.energy[0] = 0;
            this.flashTimer = 6;
        }
        for (int i = 0; i < this.enemies.length; i++) {
            final Enemy e = this.enemies[i];
            // dx is the distance in front of the player for either facing: facing left at 300, an
            // enemy at 250 gives (250 - 300) * -1 = 50.
            final int dx = (e.x - this.player.x) * (this.player.direction == 1 ? -1 : 1);
            // A normal attack reaches from 10 behind to 120 in front, and the special 239 either
            // way.
            final boolean inRange = special ? Math.abs(e.x - this.player.x) < 240 : (dx >= -10 && dx <= 120);
            if (e.hp[0] > 0 && inRange) {
                // Each enemy rolls its own damage and crit, and the special doubles it.
                e.hp[0] = Math.max(0, e.hp[0] - this.rollDamage() * (special ? 2 : 1));
                e.actions[0] = 3;
                if (e.hp[0] == 0) {
                    this.defeated(e);
                }
            }
        }
    }

    /**
     * A boss gives 500 score and 200 silver, another enemy 100 score and 50 plus 10 a level
     * silver, so 90 on level 4. Each kill also gives weapon and rank points and 10 energy.
     */
    void defeated(final Enemy e) {
        final boolean boss = e.spriteId >= 10;
        this.score += boss ? 500 : 100;
        this.addSilver(boss ? 200 : 50 + this.level * 10);
        this.experience[this.weapon] += boss ? 50 : 10;
        this.rank[1] += boss ? 50 : 10;
        this.energy[0] = Math.min(this.energy[1], this.energy[0] + 10);
        if (!boss) {
            // Only ordinary kills count toward the missions.
            this.counts[e.spriteId - 1]++;
        }
    }

    /**
     * Adds silver, capped unless the wallet has been bought.
     */
    void addSilver(final int amount) {
        this.silver += amount;
        if (this.purchased[PRODUCT_WALLET] == 0 && this.silver > SILVER_CAP) {
            this.silver = SILVER_CAP;
        }
    }

    /**
     * The results are read: the next level is saved, then the chapter end or the village.
     */
    void finishLevel() {
        // The boss check uses the level just finished, before it moves on.
        final boolean boss = this.bossSprite() >= 0;
        // The last level stays at 37 instead of moving past the chapter table.
        if (this.level < CHAPTER_LIMITS[4]) {
            this.level++;
        }
        // The save holds the next level, so continuing starts there.
        this.saveGame();
        this.changeScreen(boss ? SCREEN_CHAPTER_END : SCREEN_VILLAGE);
    }

    void openGameMenu() {
        this.gameMenuIndex = 0;
        this.question = 0;
        this.state = SCREEN_GAME_MENU;
    }

    /**
     * Entries are 0 store or guide, 1 resume, 2 to the village, 3 settings, 4 help and 5 to the
     * main menu; 2 and 5 first ask yes or no.
     */
    void gameMenuKey(final boolean fire, final boolean ok, final boolean back, final boolean side, final boolean up, final boolean down) {
        if (this.question != 0) {
            final int a = this.answer(fire, ok, back, side);
            if (a == 0) {
                this.question = 0;
            } else if (a == 1) {
                // Neither way writes the save.
                this.changeScreen(this.question == 1 ? SCREEN_VILLAGE : SCREEN_MENU);
            }
            return;
        }
        if (up || down) {
            // Adding 5 modulo 6 steps up one with wraparound.
            this.gameMenuIndex = (this.gameMenuIndex + (up ? 5 : 1)) % 6;
        } else if (back) {
            this.state = this.menuReturn;
        } else if (fire) {
            // Settings and help go back to this menu.
            this.settingsReturn = SCREEN_GAME_MENU;
            this.choice = 0;
            switch (this.gameMenuIndex) {
                case 0:
                    if (this.storeMode() == 0) {
                        this.helpPage = 0;
                        this.state = SCREEN_HELP;
                    } else {
                        this.storeIndex = 0;
                        this.storeState = 0;
                        this.storeReturn = SCREEN_GAME_MENU;
                        this.state = SCREEN_STORE;
                    }
                    break;
                case 1:
                    this.state = this.menuReturn;
                    break;
                case 2:
                    this.question = 1;
                    break;
                case 3:
                    this.state = SCREEN_SETTINGS;
                    break;
                case 4:
                    this.helpPage = 0;
                    this.state = SCREEN_HELP;
                    break;
                default:
                    this.question = 2;
                    break;
            }
        }
    }

    /**
     * 0 once everything the online store sells has been bought, so the menu offers the guide.
     */
    byte storeMode() {
        return (byte) (this.purchased[1] + this.purchased[2] + this.purchased[3] == 3 ? 0 : 1);
    }

    /**
     * What entering a village place costs, by the formula drawStoreScreen prints.
     */
    int placePrice() {
        // Entering is free on level 0 and on the chapter-end levels.
        if (this.level == 0 || this.level == CHAPTER_LIMITS[this.chapter()]) {
            return 0;
        }
        // Level 5, for example, costs 4 * 40 + 2 * 10 + 1 * 20 = 200.
        return (this.level - 1) * 40 + this.level / 2 * 10 + this.level / 3 * 20;
    }

    void villageKey(final boolean fire, final boolean ok, final boolean back, final boolean left, final boolean right) {
        if (this.dialogState == 1) {
            this.dialogState = 0;
        } else if (left || right) {
            this.place = (this.place + (left ? 5 : 1)) % 6;
        } else if (ok) {
            this.menuReturn = SCREEN_VILLAGE;
            this.openGameMenu();
        } else if (fire) {
            if (this.place == 5 && this.level > LAST_FREE_LEVEL && this.purchased[PRODUCT_UNLOCK] == 0) {
                // The rest of the game stays closed until it is bought
                this.openOffer(PRODUCT_UNLOCK, SCREEN_VILLAGE);
                return;
            }
            // Leaving the village is free; the price is for the other places
            final int price = this.place == 5 ? 0 : this.placePrice();
            if (price > this.silver) {
                // Too little silver only opens the refusal box.
                this.dialogState = 1;
                return;
            }
            this.silver -= price;
            final int[] screens = {SCREEN_RANK, SCREEN_WEAPON, SCREEN_SHOP, SCREEN_STATUS, SCREEN_MISSIONS};
            if (this.place == 5) {
                // Leaving starts the intro of the current level.
                this.changeScreen(SCREEN_INTRO);
            } else {
                this.enter(screens[this.place]);
            }
        }
    }

    /**
     * Keys of a yes/no box: left/right move the choice, left soft is yes, right soft no, fire
     * takes the choice. Returns 1 for yes, 0 for no, -1 while undecided.
     */
    int answer(final boolean fire, final boolean ok, final boolean back, final boolean side) {
        if (side) {
            this.choice = 1 - this.choice;
        } else if (ok || (fire && this.choice == 0)) {
            return 1;
        } else if (back || fire) {
            return 0;
        }
        return -1;
    }

    /**
     * Steps: 0 the view, 1 the yes/no box, 2 the notice.
     */
    void rankKey(final boolean fire, final boolean ok, final boolean back, final boolean side) {
        if (this.subState == 0) {
            if (fire && this.rank[0] < this.rank[4]) {
                this.subState = 1;
                this.choice = 0;
            } else if (back) {
                this.state = SCREEN_VILLAGE;
            }
        } else if (this.subState == 1) {
            final int a = this.answer(fire, ok, back, side);
            if (a == 0) {
                this.subState = 0;
            } else if (a == 1) {
                // Rank 1 to 2 costs 2000 silver and 100 points, and rank 3 to 4 costs 12000 silver
                // and 300 points; silver is checked first, so its notice wins when both are short.
                final int cost = 1000 * this.rank[0] * (this.rank[0] + 1);
                final int points = this.rank[0] * this.rank[3];
                this.subState = 2;
                if (this.silver < cost) {
                    this.message = 0;
                } else if (this.rank[1] < points) {
                    this.message = 2;
                } else {
                    this.silver -= cost;
                    this.rank[1] -= points;
                    this.rank[0]++;
                    this.hp[1] = this.rank[0] * this.rank[2];
                    this.hp[0] = this.hp[1];
                    this.message = 1;
                }
            }
        } else if (fire || ok || back) {
            this.subState = 0;
        }
    }

    /**
     * For the next level n, the cost is step times n, plus step for every 4 levels, plus the
     * larger step for every 9 levels. Weapon 0 gives 100 at n 1, 500 at n 4, and 900 + 200 + 500 =
     * 1600 at n 9.
     */
    int requiredExperience(final int[] stats) {
        final int n = stats[0] + 1;
        return stats[9] * n + stats[9] * (n / 4) + stats[10] * (n / 9);
    }

    /**
     * Steps: 0 the view, 1 the upgrade preview, 2 the yes/no box, 3 a refusal, 4 done; key 0
     * switches weapon only in the first two.
     */
    void weaponKey(final int keycode, final boolean fire, final boolean ok, final boolean back, final boolean side) {
        final int[] stats = this.weaponStats[this.weapon];
        if (this.subState <= 1 && keycode == '0') {
            this.weapon = (this.weapon + 1) % 3;
        } else if (this.subState == 0) {
            if (fire && stats[0] < stats[3]) {
                this.subState = 1;
            } else if (back) {
                this.state = SCREEN_VILLAGE;
            }
        } else if (this.subState == 1) {
            if (fire) {
                this.subState = 2;
                this.choice = 0;
            } else if (back) {
                this.subState = 0;
            }
        } else if (this.subState == 2) {
            final int a = this.answer(fire, ok, back, side);
            if (a == 0) {
                this.subState = 1;
            } else if (a == 1) {
                final int nextAttack = stats[4] + (stats[0] + 1) * stats[6];
                // Weapon 0 at level 0, for example, moves to attack 120 for 120 * 2 + 2 * 2 * 10 =
                // 280 silver and needs 100 points.
                final int cost = nextAttack * stats[1] + (stats[0] + 2) * (stats[0] + 2) * stats[2];
                final int required = this.requiredExperience(stats);
                this.subState = 3;
                if (this.silver < cost) {
                    this.message = 0;
                } else if (this.experience[this.weapon] < required) {
                    this.message = 2;
                } else {
                    this.silver -= cost;
                    this.experience[this.weapon] -= required;
                    this.oldAttack = stats[5];
                    stats[5] = nextAttack;
                    stats[0]++;
                    this.subState = 4;
                }
            }
        } else if (fire || ok || back) {
            this.subState = 0;
        }
    }

    /**
     * Opens a shop tab: 0 buys the four items, 1 sells the owned ones, 2 lists their prices.
     */
    void openTab(final int tab) {
        this.tab = tab;
        this.cursor = new int[3];
        this.subState = 0;
        int n = 0;
        // A first pass counts the owned items to size the sell list.
        for (int i = 0; i < 4; i++) {
            if (this.counts[this.screen.soldierIndexes[i]] > 0) {
                n++;
            }
        }
        this.owned = new int[n][];
        this.priceRows = new int[4][];
        n = 0;
        for (int i = 0; i < 4; i++) {
            final int id = this.screen.soldierIndexes[i];
            this.priceRows[i] = new int[]{id, this.counts[id], this.prices[id]};
            if (this.counts[id] > 0) {
                this.owned[n++] = this.priceRows[i];
            }
        }
    }

    /**
     * Moves the list cursor with wraparound: cursor[0] the item, cursor[1] the row on screen,
     * cursor[2] the first item shown.
     */
    void moveCursor(final int length, final boolean up) {
        // Example with four items and three rows: moving down from item 2 on row 2 gives item 3,
        // and the first shown item moves from 0 to 1.
        if (length == 0) {
            return;
        }
        final int rows = Math.min(3, length);
        this.cursor[0] = (this.cursor[0] + (up ? length - 1 : 1)) % length;
        if (up ? this.cursor[1] > 0 : this.cursor[1] < rows - 1) {
            this.cursor[1] += up ? -1 : 1;
        } else {
            this.cursor[2] = (this.cursor[2] + (up ? length - 1 : 1)) % length;
        }
    }

    /**
     * Steps: 0 the list, 1 the quantity, 2 the yes/no box, 3 a refusal, 4 done; any confirm key
     * after a notice reopens the tab and so refreshes the lists.
     */
    void shopKey(final boolean fire, final boolean ok, final boolean back, final boolean left, final boolean right, final boolean up, final boolean down) {
        // The price tab has four rows to move through, but fire does nothing there.
        final int length = this.tab == 0 ? 4 : (this.tab == 1 ? this.owned.length : 4);
        if (this.subState == 0) {
            if (up || down) {
                this.moveCursor(length, up);
            } else if (left || right) {
                this.openTab((this.tab + (left ? 2 : 1)) % 3);
            } else if (back) {
                this.state = SCREEN_VILLAGE;
            } else if (fire && this.tab == 0) {
                final int id = this.screen.soldierIndexes[this.cursor[0]];
                // Ammo ids up to 15 are refused while unlimited ammo is owned.
                if (id <= 15 && this.purchased[PRODUCT_AMMO] == 1) {
                    this.message = 4;
                    this.subState = 3;
                } else {
                    this.quantity = 1;
                    this.subState = 1;
                }
            } else if (fire && this.tab == 1 && length > 0) {
                this.subState = 2;
                this.choice = 0;
            }
        } else if (this.subState == 1) {
            if (left || right || up || down) {
                // Left or down lowers the quantity, right or up raises it.
                this.quantity = Math.max(1, Math.min(99, this.quantity + (left || down ? -1 : 1)));
            } else if (fire) {
                this.subState = 2;
                this.choice = 0;
            } else if (back) {
                this.subState = 0;
            }
        } else if (this.subState == 2) {
            final int a = this.answer(fire, ok, back, left || right);
            if (a == 0) {
                this.subState = 0;
            } else if (a == 1 && this.tab == 0) {
                final int id = this.screen.soldierIndexes[this.cursor[0]];
                // Three items at 80 cost 240.
                final int cost = this.quantity * this.prices[id];
                if (cost > this.silver) {
                    this.message = 0;
                    this.subState = 3;
                } else {
                    this.silver -= cost;
                    this.counts[id] += this.quantity;
                    this.subState = 4;
                }
            } else if (a == 1) {
                // Selling gives half the price of one item
                final int id = this.owned[this.cursor[0]][0];
                // Each sale takes one item and pays through addSilver, so the silver cap applies.
                this.counts[id]--;
                this.reward = this.prices[id] / 2;
                this.addSilver(this.reward);
                this.subState = 4;
            }
        } else if (fire || ok || back) {
            this.openTab(this.tab);
        }
    }

    /**
     * Keys 7 and 9 restore health or energy for silver, through a confirm box.
     */
    void restoreKey(final int keycode, final boolean fire, final boolean ok, final boolean back, final boolean side) {
        if (this.restoreState < 0) {
            this.restoreKind = keycode == '7' ? 0 : 1;
            this.restoreState = 0;
            this.choice = 0;
        } else if (this.restoreState == 0) {
            final int a = this.answer(fire, ok, back, side);
            final int[] bar = this.restoreKind == 0 ? this.hp : this.energy;
            if (a == 0) {
                this.restoreState = -1;
            } else if (a == 1 && this.restoreKind == 0 && this.hp[0] >= this.hp[1]) {
                this.message = 5;
                this.restoreState = 1;
            } else if (a == 1 && this.restoreKind == 0 && this.counts[16] > 0) {
                // A potion restores health in place of silver
                this.counts[16]--;
                this.hp[0] = this.hp[1];
                this.restoreState = -1;
                // The shop lists are rebuilt so the potion count shown is current.
                this.openTab(this.tab);
            } else if (a == 1 && this.silver < RESTORE_COST) {
                this.message = 0;
                this.restoreState = 1;
            } else if (a == 1) {
                this.silver -= RESTORE_COST;
                bar[0] = bar[1];
                this.restoreState = -1;
            }
        } else {
            this.restoreState = -1;
        }
    }

    /**
     * The first fire takes the chapter's mission and zeroes the kill count of its kind, so only
     * later kills count. A fire once the count is reached pays the reward and closes the mission;
     * chapter 1, for example, pays 12 for 6 kills of kind 8.
     */
    void missionKey(final boolean fire, final boolean back) {
        final int c = this.chapter();
        final int[] goal = this.missionGoals[c][0][0];
        if (this.missionState == 1) {
            this.missionState = 0;
        } else if (back) {
            this.state = SCREEN_VILLAGE;
        } else if (fire && !this.missionDone[c]) {
            if (this.hasMission == 0) {
                this.hasMission = 1;
                this.counts[goal[0]] = 0;
            } else if (this.counts[goal[0]] >= goal[1]) {
                this.hasMission = 0;
                this.missionDone[c] = true;
                this.addSilver(goal[2] * 2);
                this.missionState = 1;
            }
        }
    }

    /**
     * Opens the offer of one product of the online store; back leads to returnTo.
     */
    void openOffer(final int product, final int returnTo) {
        this.product = product;
        this.storeReturn = returnTo;
        this.storeState = 1;
        // Resets the offer's page and any sending state, and switches without a transition.
        this.screen.pageIndex = 0;
        this.weaponPage = 0;
        this.tradeState = 0;
        this.state = SCREEN_STORE;
    }

    /**
     * Leaves the online store for the screen it was opened from.
     */
    void leaveStore() {
        // The village is reached through a transition and every other screen directly.
        if (this.storeReturn == SCREEN_VILLAGE) {
            this.changeScreen(SCREEN_VILLAGE);
        } else {
            this.state = this.storeReturn;
        }
    }

    /**
     * On the list, up and down wrap over products 1 to 3 and bought ones cannot be opened. On an
     * offer, left and right page through it and ok sends. After a grant, any confirm key leaves;
     * after a failure or partial count, ok sends again.
     */
    void storeKey(final boolean fire, final boolean ok, final boolean back, final boolean left, final boolean right, final boolean up, final boolean down) {
        if (this.tradeState == 2) {
            return;
        }
        if (this.storeState == 0) {
            if (up || down) {
                this.storeIndex = (this.storeIndex + (up ? 2 : 1)) % 3;
            } else if (fire && this.purchased[this.storeIndex + 1] == 0) {
                this.openOffer(this.storeIndex + 1, this.storeReturn);
            } else if (back) {
                this.state = this.storeReturn;
            }
        } else if (this.storeState == 1) {
            if (this.product == PRODUCT_WEAPONS && (left || right)) {
                this.weaponPage = (this.weaponPage + (left ? 2 : 1)) % 3;
            } else if (left || right || up || down) {
                final int pages = Math.max(1, this.screen.pageCount);
                // Adding pages - 1 steps back one page with wraparound.
                this.screen.pageIndex = (this.screen.pageIndex + (left || up ? pages - 1 : 1)) % pages;
            } else if (ok) {
                this.send();
            } else if (back) {
                this.closeOffer();
            }
        } else if (this.tradeResult == 1) {
            if (fire || ok || back) {
                this.leaveStore();
            }
        } else if (ok) {
            this.send();
        } else if (back) {
            this.closeOffer();
        }
    }

    /**
     * An offer is declined: offers opened from the list go back to it, the others to where they
     * were opened from.
     */
    void closeOffer() {
        if (this.storeReturn == SCREEN_GAME_MENU) {
            this.storeState = 0;
        } else {
            this.leaveStore();
        }
    }

    /**
     * Only starts the wait; update calls finishSending after 8 updates.
     */
    void send() {
        this.tradeState = 2;
        this.sendTimer = 8;
        this.storeState = 2;
    }

    /**
     * The gateway has answered: a paid message counts toward the product, and the last one it
     * needs grants it.
     */
    void finishSending() {
        this.tradeState = 0;
        // The message text carries the product id.
        if (!SmsGateway.send(new StringBuffer().append("MUA ").append(this.product).toString())) {
            this.tradeResult = 2;
            return;
        }
        final int[] sms = this.smsCounts[this.product];
        // The count is reset after the last message, so the product can be bought again from zero.
        if (++sms[0] < sms[1]) {
            this.tradeResult = 3;
            return;
        }
        sms[0] = 0;
        this.tradeResult = 1;
        // Heal is not marked as bought, so it stays on offer.
        if (this.product != PRODUCT_HEAL) {
            this.purchased[this.product] = 1;
        }
        if (this.product == PRODUCT_UNLOCK) {
            // The unlock pays 5000 silver through addSilver, so the cap applies without the
            // wallet.
            this.addSilver(5000);
        } else if (this.product == PRODUCT_WEAPONS) {
            for (int w = 0; w < 3; w++) {
                final int[] stats = this.weaponStats[w];
                // Every weapon goes to its cap, weapon 0 to attack 100 + 7 * 20 = 240.
                stats[0] = stats[3];
                stats[5] = stats[4] + stats[3] * stats[6];
            }
        } else if (this.product == PRODUCT_HEAL) {
            this.hp[0] = this.hp[1];
            // A bought heal returns to the fight instead of the defeat screen.
            this.storeReturn = SCREEN_PLAY;
        }
        this.saveGame();
    }

    boolean hasSave() {
        // listRecordStores returns null when the game has no stores, so the loop checks for it.
        final String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (SAVE_NAME.equals(names[i])) {
                return true;
            }
        }
        return false;
    }

    void deleteSave() {
        if (!this.hasSave()) {
            return;
        }
        try {
            RecordStore.deleteRecordStore(SAVE_NAME);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes 66 ints (the head, rank, health, points, counts and the three weapons' stats), then 5
     * purchase bytes and 5 mission flags, 274 bytes in all, into record 1; loadGame reads them in
     * the same order.
     */
    void saveGame() {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            final int[][] rows = {{this.level, this.score, this.silver, this.weapon, this.hasMission}, this.rank, this.hp, this.experience, this.counts, this.weaponStats[0], this.weaponStats[1], this.weaponStats[2]};
            for (int r = 0; r < rows.length; r++) {
                for (int i = 0; i < rows[r].length; i++) {
                    out.writeInt(rows[r][i]);
                }
            }
            out.write(this.purchased);
            for (int i = 0; i < this.missionDone.length; i++) {
                out.writeBoolean(this.missionDone[i]);
            }
            final byte[] data = bytes.toByteArray();
            final RecordStore store = RecordStore.openRecordStore(SAVE_NAME, true);
            // A new store has no records, so the first save adds the record that becomes id 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the save back into the game state. Returns false when there is none.
     */
    boolean loadGame() {
        if (!this.hasSave()) {
            return false;
        }
        try {
            final RecordStore store = RecordStore.openRecordStore(SAVE_NAME, false);
            // The record is copied into the stream first, so the store can be closed before
            // reading.
            final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            store.closeRecordStore();
            final int[] head = new int[5];
            // Reads straight into the live arrays, so their lengths must match those saveGame
            // wrote.
            final int[][] rows = {head, this.rank, this.hp, this.experience, this.counts, this.weaponStats[0], this.weaponStats[1], this.weaponStats[2]};
            for (int r = 0; r < rows.length; r++) {
                for (int i = 0; i < rows[r].length; i++) {
                    rows[r][i] = in.readInt();
                }
            }
            this.level = head[0];
            this.score = head[1];
            this.silver = head[2];
            this.weapon = head[3];
            this.hasMission = head[4];
            in.readFully(this.purchased);
            for (int i = 0; i < this.missionDone.length; i++) {
                this.missionDone[i] = in.readBoolean();
            }
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Refreshes levelView, draws the screen, then moves the transition on; the next screen is
     * entered only after a frame has been drawn under the finished cover.
     */
    public synchronized void render() {
        if (this.paused) {
            this.screen.drawPauseScreen(this.images, this.frames, this.animations, this.font);
            return;
        }
        for (int w = 0; w < 3; w++) {
            this.levelView[w] = this.weaponStats[w][0];
        }
        this.renderScreen();
        if (this.nextScreen >= 0) {
            this.screen.updateTransition();
            if (this.screen.transitionType < 0) {
                final int next = this.nextScreen;
                this.nextScreen = -1;
                this.enter(next);
            }
        }
    }

    void background() {
        // Draws animation 2 of the menu set as a full-screen backdrop.
        this.screen.drawSpriteGroup(this.images[38], this.animations, this.frames, 0, 0, 38, 2, 2);
    }

    void renderScreen() {
        final GameScreen s = this.screen;
        final Image[][] im = this.images;
        final short[][][] fr = this.frames;
        final short[][][][] an = this.animations;
        final Font f = this.font;
        switch (this.state) {
            case SCREEN_LOGO:
                s.drawCenteredImage(this.logo, this.logo.length);
                break;
            case SCREEN_SOUND:
                s.drawSoundOptions(f);
                break;
            case SCREEN_MENU:
            case SCREEN_NEW_GAME:
                s.drawMainMenu(this.menuBackground, this.titleActor, f, this.menuIndex, (short) this.menuState);
                // The new-game confirmation is drawn over the main menu.
                if (this.state == SCREEN_NEW_GAME) {
                    s.drawEndingText(this.promptImage, f);
                }
                break;
            case SCREEN_SETTINGS:
                s.drawCustomizeMenu(f, this.soundSettings, im, fr, an);
                break;
            case SCREEN_HELP:
                s.drawPagedList(this.helpPage, (this.helpItems.length + 9) / 10, this.helpItems, im, fr, an, f);
                break;
            case SCREEN_INFO:
                s.drawCreditsScreen(f, im, fr, an);
                break;
            case SCREEN_STORY:
                s.drawSkipList(im, fr, an, this.storyLines, this.scrollY, f);
                break;
            case SCREEN_CHAPTER_END:
                s.drawSkipListPage(im, fr, an, this.chapterLines, this.scrollY, f);
                break;
            case SCREEN_INTRO:
                if (this.introPhase == 0) {
                    s.drawDialog(this.speaker, im, fr, an, 0, f, this.talkPage, this.talkPages);
                    // The letterbox bars are drawn over the dialog, growing with letterbox.
                    s.drawLetterbox(this.letterbox);
                } else {
                    s.drawContinuePrompt(this.timer, im, fr, an, f);
                    s.drawPressKeyList(this.missionLines, 1, f, this.scrollY);
                    s.clearBorders();
                    s.drawPressZeroHint();
                }
                break;
            case SCREEN_PLAY:
                this.renderPlay();
                break;
            case SCREEN_RESULTS:
                this.background();
                s.drawMenuList(this.resultLines, f);
                break;
            case SCREEN_DEFEAT:
                // The defeat boxes are drawn over the stopped fight.
                this.renderPlay();
                if (this.defeatStep == 0) {
                    s.drawDefeatNotice(f, this.townImage);
                } else {
                    s.drawReturnToVillage(f, this.townImage);
                }
                break;
            case SCREEN_GAME_MENU:
                s.drawGameMenu(im, this.gameMenuIndex, fr, an, f, this.storeMode());
                if (this.question == 1) {
                    s.drawVillageQuestion(im, fr, an, this.choice, f);
                } else if (this.question == 2) {
                    // This box draws its buttons the other way round, and choice 0 is yes
                    s.drawReturnMenu(im, fr, an, 1 - this.choice, f);
                }
                break;
            case SCREEN_VILLAGE:
                s.drawStoreScreen(im, fr, an, 0, this.placePositions, this.place, this.silver, this.level, this.dialogState, f, this.villagers, this.placeTitles, this.placeOverlays, this.level, CHAPTER_LIMITS, this.chapter());
                break;
            case SCREEN_RANK:
                this.background();
                s.drawUpgradeScreen(im, fr, an, this.silver, this.rank, this.hp, this.subState, this.choice, this.message, f);
                break;
            case SCREEN_WEAPON:
                this.background();
                s.drawEquipMenu(im, fr, an, this.weapon, this.levelView, this.silver, this.weaponStats, this.critStats, this.experience, this.subState, this.choice, this.message, f, this.oldAttack);
                break;
            case SCREEN_SHOP:
                this.renderShop();
                break;
            case SCREEN_STATUS:
                this.background();
                if (this.statusPage == 0) {
                    s.drawStageInfo(this.hp, this.weapon, this.levelView, im, fr, an, this.counts, f, this.energy, new int[]{this.rank[0]}, this.silver, this.missionNames, this.chapter(), 0, this.hasMission, this.missionGoals);
                } else {
                    final int[] ammo = new int[3];
                    for (int w = 0; w < 3; w++) {
                        // -1 stands for unlimited ammo.
                        ammo[w] = this.purchased[PRODUCT_AMMO] == 1 ? -1 : this.counts[13 + w];
                    }
                    s.drawWeaponInfo(this.experience, im, fr, an, this.levelView, this.weapon, this.weaponStats, this.critStats, f, this.weaponLines[this.weapon], ammo);
                }
                this.renderRestore();
                break;
            case SCREEN_MISSIONS:
                this.background();
                s.drawMissionDetail(f, im, fr, an, this.missionNames, this.chapter(), 0, this.rewardLines, this.missionDone[this.chapter()] ? 0 : 1, this.missionGoals, this.counts, this.missionQuantities);
                if (this.missionState == 1) {
                    s.drawMissionComplete(this.chapter(), 0, this.missionGoals, f, im, fr, an);
                }
                break;
            case SCREEN_STORE:
                this.renderStore();
                break;
            default:
                break;
        }
    }

    /**
     * Draws back to front: sky, floor, exit markers, living enemies, player, weapon effect, the
     * HUD and the message box.
     */
    void renderPlay() {
        final GameScreen s = this.screen;
        if (this.flashTimer > 0) {
            // The flash replaces the whole scene while it lasts.
            s.drawFlashScreen(this.flashTimer);
            return;
        }
        s.fillColorRect(0, 0, 240, 320, 0x5A8CB4);
        s.drawTileObjects(this.tiles, this.images[40], this.cameraX, 0, this.frames[40], 240, 320);
        s.drawTargetMarkers(this.level, this.markers, this.images, this.frames, this.animations, this.cameraX, 0);
        for (int i = 0; i < this.enemies.length; i++) {
            if (this.enemies[i].hp[0] > 0) {
                this.drawActor(this.enemies[i], this.enemies[i].frame, this.cameraX, 0, 0, 0, true);
            }
        }
        s.drawPlayerSprite(this.player, this.images, this.frames, this.animations, this.actions, null, null, this.cameraX, 0, 0, 0, 240, 320);
        s.drawWeaponOverlay(this.images, this.frames, this.animations, 37, this.effectFrame, this.critTimer > 0);
        s.drawUnitStats(this.images, this.frames, this.animations, 37, this.counts, this.hp, this.energy, this.weapon, this.levelView, this.font, this.score);
        s.drawLevelProgress(this.level, this.enemies, this.images, this.frames, this.animations);
        s.drawMissionLine(this.hasMission, this.chapter(), 0, this.counts, this.font, this.images, this.frames, this.animations, this.missionNames, this.missionGoals);
        if (this.weaponNameTimer > 0) {
            s.drawStringItem(this.weapon, this.weaponNames, this.font);
        }
        if (this.messageShown) {
            s.drawMessageLines(this.messagePage, this.messageLines.length, this.messageLines.length, this.font, this.messageLines, this.messageBox);
            s.drawOptionalImage(this.portraits, this.messagePortraits, 0, 0, this.messagePage, 0);
            if (this.bossSprite() >= 0) {
                s.drawOptionalIcon(this.portraits, this.bossPortraits, this.chapter());
            }
        }
    }

    void renderRestore() {
        if (this.restoreState >= 0) {
            // The cost shows 0 when a potion will pay for the health.
            this.screen.drawCostMessage(this.images, this.frames, this.animations, this.choice, this.restoreState, this.message, this.font, this.restoreKind == 0 && this.counts[16] > 0 ? 0 : RESTORE_COST);
        }
    }

    void renderShop() {
        final GameScreen s = this.screen;
        this.background();
        if (this.tab < 2) {
            s.drawWeaponMenu(this.tab, this.counts, this.silver, 3, this.images, this.frames, this.animations, this.cursor, this.owned, this.itemDescriptions, this.itemNames, this.prices, this.font);
        } else {
            s.drawPriceList(this.images, this.frames, this.animations, this.silver, 3, this.cursor, this.priceRows, this.font, this.itemNames, this.counts);
        }
        // An item id is looked up only on the buy tab; the other tabs pass 0.
        final int item = this.tab == 0 ? this.screen.soldierIndexes[this.cursor[0]] : 0;
        if (this.subState == 1) {
            // The quantity box animates by advancing the screen's tick on each frame it shows.
            s.animTick++;
            s.drawSoldierCount(this.images, this.frames, this.animations, this.font, this.quantity);
        } else if (this.subState == 2 && this.tab == 0) {
            s.drawWeaponCost(this.images, this.frames, this.animations, this.choice, new int[]{this.quantity}, 0, 0, this.font);
        } else if (this.subState >= 2) {
            s.drawNoticeBox(this.images, this.frames, this.animations, this.choice, this.tab, this.message, this.subState, this.font, this.reward, item, this.quantity, this.itemNames);
        }
        this.renderRestore();
    }

    /**
     * Draws the product list, the result of a send, or the offer page of the current product.
     */
    void renderStore() {
        final GameScreen s = this.screen;
        final Image[][] im = this.images;
        final short[][][] fr = this.frames;
        final short[][][][] an = this.animations;
        if (this.storeState == 0) {
            s.drawWeaponShop(im, this.storeIndex, fr, an, this.font, this.purchased);
        } else if (this.storeState == 2) {
            s.drawTradeResult(im, fr, an, this.font, this.tradeResult, this.smsCounts, this.product);
        } else if (this.product == PRODUCT_UNLOCK) {
            s.drawSystemMenu(im, fr, an, this.font, this.smsCounts, this.product);
        } else if (this.product == PRODUCT_AMMO) {
            s.drawNoWeaponMessage(im, fr, an, this.font);
        } else if (this.product == PRODUCT_WEAPONS) {
            s.drawWeaponTypes(im, fr, an, this.font, this.weaponPage, this.weapon, this.smsCounts, this.product);
        } else if (this.product == PRODUCT_WALLET) {
            s.drawWalletMessage(im, fr, an, this.font);
        } else {
            s.drawBattleMessage(im, fr, an, this.font);
        }
    }
}
