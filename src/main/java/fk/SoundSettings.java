package fk;

/**
 * Volume levels, 0 to 5, one per channel. Channel 1 is the background music. The game plays no
 * sound; the levels are what the sound prompt and the settings screen show and change.
 */
public class SoundSettings {
    /**
     * Shared by every screen, both levels start at 0, and channel must be 0 or 1.
     */
    static int[] levels = new int[2];

    public static int getLevel(final byte channel) {
        return SoundSettings.levels[channel];
    }

    public static void setLevel(final byte channel, final int level) {
        SoundSettings.levels[channel] = level;
    }
}
