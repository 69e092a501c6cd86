public final class Placement {
    public int posX;

    public int posY;

    public int width;

    public Actor sprite;

    int originX;
}
