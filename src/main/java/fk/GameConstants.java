package fk;

import javax.microedition.lcdui.Font;

/**
 * The tests implement this interface so they can use the key and screen names unqualified.
 */
public interface GameConstants {
    /**
     * FONTS[2] is the font that all text is drawn and measured with.
     */
    Font[] FONTS = new Font[]{Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)};

    // Key codes as the phone reports them
    int KEY_UP = -1;
    int KEY_DOWN = -2;
    int KEY_LEFT = -3;
    int KEY_RIGHT = -4;
    int KEY_FIRE = -5;
    /**
     * The soft keys report -6 and -7, while the tests send digit keys as their character codes,
     * such as '0'.
     */
    int KEY_SOFT_LEFT = -6;
    int KEY_SOFT_RIGHT = -7;

    // Screens
    int SCREEN_LOGO = 0;
    int SCREEN_SOUND = 1;
    int SCREEN_MENU = 2;
    int SCREEN_NEW_GAME = 3;
    int SCREEN_SETTINGS = 4;
    int SCREEN_HELP = 5;
    int SCREEN_INFO = 6;
    int SCREEN_STORY = 7;
    int SCREEN_CHAPTER_END = 8;
    int SCREEN_INTRO = 9;
    int SCREEN_PLAY = 10;
    int SCREEN_RESULTS = 11;
    int SCREEN_DEFEAT = 12;
    int SCREEN_GAME_MENU = 13;
    int SCREEN_VILLAGE = 14;
    int SCREEN_RANK = 15;
    int SCREEN_WEAPON = 16;
    int SCREEN_SHOP = 17;
    int SCREEN_STATUS = 18;
    int SCREEN_MISSIONS = 19;
    int SCREEN_STORE = 20;

    // Products of the online store, indexes into purchased and smsCounts
    int PRODUCT_UNLOCK = 0;
    int PRODUCT_AMMO = 1;
    int PRODUCT_WEAPONS = 2;
    int PRODUCT_WALLET = 3;
    /**
     * There are five products, 0 to 4, so arrays indexed by product need at least five entries.
     */
    int PRODUCT_HEAL = 4;
}
