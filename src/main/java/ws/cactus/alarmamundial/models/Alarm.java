/*
 * Stores scheduled alarms in SharedPreferences as flat keys, a prefix plus an index, one group of
 * eight per alarm. setMatch copies a Match and its parsed time into an Alarm. saveAlarm and
 * clearAlarms only queue edits on the given editor, so the caller must still apply or commit them.
 * getAlarms reads the count from "total_alarms", which nothing in this class writes, so the caller
 * must keep that count matching the saved indexes.
 */
package ws.cactus.alarmamundial.models;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class Alarm {
    public static final String ALARM_PID_PREFIX = "alarm_pid_";
    public static final String ALARM_TIME_PREFIX = "alarm_time_";
    public static final String ALARM_LID_PREFIX = "alarm_lid_";
    public static final String ALARM_VID_PREFIX = "alarm_vid_";
    public static final String ALARM_SEDE_PREFIX = "alarm_sede_";
    public static final String ALARM_CUANDO_PREFIX = "alarm_cuando_";
    public static final String ALARM_FASE_PREFIX = "alarm_fase_";
    public static final String ALARM_GRUPO_PREFIX = "alarm_grupo_";

    //Important stuff
    public int pid;
    public long time;

    //Not so important stuff
    public int lid;
    public int vid;
    public String sede;
    public String cuando;
    public String fase;
    public String grupo;

    /**
     * time is not copied, because a Match works out its date from cuando.
     */
    public Match getMatch() {
        Match toReturn = new Match();
        toReturn.pid = pid;
        toReturn.lid = lid;
        toReturn.vid = vid;
        toReturn.sede = sede;
        toReturn.cuando = cuando;
        toReturn.fase = fase;
        toReturn.grupo = grupo;
        return toReturn;
    }

    public void setMatch(Match m) {
        time = m.getDate().getTime();
        pid = m.pid;
        lid = m.lid;
        vid = m.vid;
        sede = m.sede;
        cuando = m.cuando;
        fase = m.fase;
        grupo = m.grupo;
    }

    /**
     * Writes this alarm under keys ending in index, for example "alarm_pid_3" for index 3. Saving
     * at an index already used overwrites that alarm.
     */
    public SharedPreferences.Editor saveAlarm(SharedPreferences.Editor editor, int index) {
        return editor
                .putInt(ALARM_PID_PREFIX + index, pid)
                .putLong(ALARM_TIME_PREFIX + index, time)
                .putInt(ALARM_LID_PREFIX + index, lid)
                .putInt(ALARM_VID_PREFIX + index, vid)
                .putString(ALARM_SEDE_PREFIX + index, sede)
                .putString(ALARM_CUANDO_PREFIX + index, cuando)
                .putString(ALARM_FASE_PREFIX + index, fase)
                .putString(ALARM_GRUPO_PREFIX + index, grupo);
    }

    /**
     * Removes indexes amount-1 down to 0; for amount 2 it removes index 1, then index 0. A zero or
     * negative amount removes nothing.
     */
    public static SharedPreferences.Editor clearAlarms(SharedPreferences.Editor editor, int amount) {
        while (amount > 0) {
            amount--;
            editor = editor.remove(ALARM_PID_PREFIX + amount);
            editor = editor.remove(ALARM_TIME_PREFIX + amount);
            editor = editor.remove(ALARM_LID_PREFIX + amount);
            editor = editor.remove(ALARM_VID_PREFIX + amount);
            editor = editor.remove(ALARM_SEDE_PREFIX + amount);
            editor = editor.remove(ALARM_CUANDO_PREFIX + amount);
            editor = editor.remove(ALARM_FASE_PREFIX + amount);
            editor = editor.remove(ALARM_GRUPO_PREFIX + amount);
        }
        return editor;
    }

    public static List<Alarm> getAlarms(SharedPreferences preferences) {
        List<Alarm> toReturn = new ArrayList<>();
        // For a total of 2 the loop reads index 1, then index 0, so the list is in reverse index
        // order.
        int total = preferences.getInt("total_alarms", 0);
        while (total > 0) {
            total--;
            Alarm a = new Alarm();
            a.pid = preferences.getInt(Alarm.ALARM_PID_PREFIX + total, 0);
            a.time = preferences.getLong(Alarm.ALARM_TIME_PREFIX + total, 0);
            a.lid = preferences.getInt(Alarm.ALARM_LID_PREFIX + total, 0);
            a.vid = preferences.getInt(Alarm.ALARM_VID_PREFIX + total, 0);
            a.sede = preferences.getString(Alarm.ALARM_SEDE_PREFIX + total, "");
            a.cuando = preferences.getString(Alarm.ALARM_CUANDO_PREFIX + total, "");
            a.fase = preferences.getString(Alarm.ALARM_FASE_PREFIX + total, "");
            a.grupo = preferences.getString(Alarm.ALARM_GRUPO_PREFIX + total, "");
            // Missing keys read as 0, so an index with no pid or no time is dropped rather than
            // returned as an empty alarm.
            if (a.pid != 0 && a.time != 0) {
                toReturn.add(a);
            }
        }
        return toReturn;
    }
}
