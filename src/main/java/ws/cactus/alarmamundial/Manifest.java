/*
 * Holds the app's own C2D_MESSAGE permission name as a string constant.
 */
package ws.cactus.alarmamundial;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ws.cactus.alarmamundial.permission.C2D_MESSAGE";
    }
}
