package ws.cactus.alarmamundial.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Match implements Serializable {

    private static final long serialVersionUID = 8240580125965071546L;

    public int pid; //id partido
    public int lid; //id equipo izquierda
    public int vid; //id equipo visitante
    public int lg; //goles izquierda
    public int vg; //goles visitante
    public int ok;
    public String cita;
    public String cuando; //fecha en formato string, "yyyy-MM-dd HH:mm:ss"
    public String fase; //etapa
    public String grupo; //grupo del partido
    public String sede; //sede

    @JsonIgnore
    private Team homeTeam;
    @JsonIgnore
    private Team awayTeam;

    public static ArrayList<Team> teams;
    private static final String API_DATE_STYLE = "yyyy-MM-dd HH:mm:ss";

    @JsonIgnore
    private Date realDate = null;

    /**
     * Formats the date in the device's time zone, while parsing uses GMT-3.
     */
    private String formatDate(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(getDate());
    }

    @JsonIgnore
    public String getTime() {
        return formatDate("H:mm d/MM");
    }

    /*
    Verifica que los id de los partidos coincidan y pone los valores nuevos
     */
    @JsonIgnore
    public void actualizeMatch(Match toActualize) {
        // Copies from this match into the argument, and only when the pids are equal. This match's
        // cita becomes the argument's cuando, whose date is parsed again on the next getDate.
        if (toActualize.pid == this.pid) {
            toActualize.lid = this.lid;
            toActualize.vid = this.vid;
            toActualize.cuando = this.cita;
            toActualize.realDate = null;
            toActualize.ok = this.ok;
            toActualize.lg = this.lg;
            toActualize.vg = this.vg;
        }
    }

    /**
     * Counterpart of actualizeMatch: true only when m already holds every value that
     * actualizeMatch would copy. m.cuando must not be null.
     */
    public boolean alreadyUpToDate(Match m) {
        boolean toReturn = true;
        toReturn &= m.pid == this.pid;
        toReturn &= m.lid == this.lid;
        toReturn &= m.vid == this.vid;
        toReturn &= m.cuando.equals(this.cita);
        toReturn &= m.ok == this.ok;
        toReturn &= m.lg == this.lg;
        toReturn &= m.vg == this.vg;
        return toReturn;
    }

    /*
    Devuelve el equipo con el id especificado
     */
    private Team getTeamForId(int id) {
        // The static teams list must be set first. Returns null when no team has the id.
        Iterator<Team> iterator = teams.iterator();
        while (iterator.hasNext()) {
            Team team = iterator.next();
            if (team.id == id) {
                // Upper-cases the shared Team's name in place, so every holder of that Team sees
                // the change.
                team.nombre = team.nombre.toUpperCase(Locale.US);
                return team;
            }
        }
        return null;
    }

    @JsonIgnore
    public Team getHomeTeam() {
        // The lookup is cached after the first call. A null result is looked up again on the next
        // call.
        if (homeTeam == null) {
            homeTeam = getTeamForId(lid);
        }
        return homeTeam;
    }

    @JsonIgnore
    public Team getAwayTeam() {
        if (awayTeam == null) {
            awayTeam = getTeamForId(vid);
        }
        return awayTeam;
    }

    @JsonIgnore
    public Date getDate() {
        if (realDate == null) {
            SimpleDateFormat sdf = new SimpleDateFormat(API_DATE_STYLE, Locale.US);
            // Api times are read as GMT-3 and then cached. If cuando can't be parsed, the date
            // stays null and the next call tries again.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT-3"));
            try {
                realDate = sdf.parse(cuando);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return realDate;
    }
}
