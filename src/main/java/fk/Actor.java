package fk;

/**
 * Something drawn from a sprite set in world coordinates: the player, an enemy, a villager, the
 * title figure or a speaker. World y grows upward.
 */
public class Actor {
    public byte frame;
    public int x;
    public int y;
    /**
     * The action list; element 0 is the current action, an index into the set's action table.
     */
    public byte[] actions;
    public int spriteId;
    public int imageSet;
    /**
     * 1 draws the actor mirrored, any other value as drawn.
     */
    public int direction;
    /**
     * The pieces the actor is drawn from. A single-piece actor holds itself.
     */
    public Actor[] parts;

    public Actor(final int spriteId, final int x, final int y) {
        this.spriteId = spriteId;
        // The image set starts as the sprite id; both fields are public and may differ afterwards.
        this.imageSet = spriteId;
        this.x = x;
        this.y = y;
        // Action 0 is the current action until the list is changed.
        this.actions = new byte[]{0};
        this.parts = new Actor[]{this};
    }
}
