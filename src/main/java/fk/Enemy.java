package fk;

/**
 * An actor that fights the player. hp[0] is the current health and hp[1] the maximum.
 */
public class Enemy extends Actor {
    public int[] hp;
    /**
     * Frames left until this enemy can strike again.
     */
    public int cooldown;

    public Enemy(final int spriteId, final int x, final int y, final int maxHp) {
        super(spriteId, x, y);
        // Starts at full health, with current and maximum both equal to maxHp.
        this.hp = new int[]{maxHp, maxHp};
    }
}
