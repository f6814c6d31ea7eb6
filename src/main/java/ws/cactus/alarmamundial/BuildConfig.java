package ws.cactus.alarmamundial;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
