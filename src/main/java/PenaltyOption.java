/**
 * Мирный житель: попадание по нему уменьшает score в зависимости от
 * сложности и выводит сообщение. Два экземпляра выдаются поочерёдно.
 */
public final class PenaltyOption extends Actor {

    /**
     * Two instances, one per civilian sprite set, created by `init`, which must run before `next`.
     */
    static PenaltyOption[] instances;

    /**
     * Score change per difficulty index 0–2, e.g. hitting a civilian on hard costs 30 points.
     */
    public static int[] penalties = {-3, -15, -30};

    /**
     * Chooses which of the two instances `next` hands out.
     */
    private static boolean toggle;

    private PenaltyOption(Sprite[] frames) {
        super(frames, 1);
    }

    public final void start(Placement placement) {
        // The starting frame depends on the inherited `hit` flag: 0 when it is set, 1 otherwise.
        baseFrame = hit ? 0 : 1;
        speed = 20;

        super.start(placement);
    }

    /**
     * If the instance whose turn it is is still active, this returns null without flipping
     * `toggle`, so the same instance is tried again next time.
     */
    public static PenaltyOption next() {
        PenaltyOption p;
        if ((p = instances[toggle ? 1 : 0]).active)
            return null;
        toggle = !toggle;
        return p;
    }

    /**
     * Hitting a civilian plays sound 0, breaks the combo, removes the actor and deducts the
     * difficulty penalty. The score is clamped at zero, so 10 points on hard gives 0, not −20.
     */
    public final void takeShot() {
        GameCanvas.playSound(0);

        GameData.gameScreen.combo = 0;

        leave();


        GameData.gameScreen.score += penalties[GameData.gameScreen.difficulty];
        if (GameData.gameScreen.score < 0)
            GameData.gameScreen.score = 0;

        GameData.gameScreen.setMessage(GameCanvas.innocentText);
    }


    public static void init() {
        instances = new PenaltyOption[2];
        instances[0] = new PenaltyOption(GameData.civilian0Sprites);
        instances[1] = new PenaltyOption(GameData.civilian1Sprites);
    }


    /**
     * Refreshing takes the civilian off the field.
     */
    public final void refresh() {
        leave();
    }
}
