package fk;

/**
 * Actors drawn together, such as the villagers of the village screen.
 */
public class ActorGroup {
    public Actor[] parts;

    public ActorGroup(final Actor[] parts) {
        // The array is kept as given, not copied, so later changes to it show here.
        this.parts = parts;
    }
}
