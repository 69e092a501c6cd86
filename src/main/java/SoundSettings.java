/**
 * Звук вкл/выкл: переключается в главном меню, сохраняется с настройками.
 */
public final class SoundSettings {
    public static boolean soundEnabled = true;
}
