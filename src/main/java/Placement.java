/**
 * Screen spot where an actor can appear, with its occupant and cooldown.
 */
public final class Placement {
    public int posX;

    public int posY;

    public int corner;

    public Actor occupant;

    int cooldown;
}
