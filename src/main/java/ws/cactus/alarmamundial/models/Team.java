/*
 * Team model with an id and a nombre, read by Jackson. toString returns nombre, so list widgets
 * that show a Team display its name. getFlagResource turns the numeric id into a drawable resource
 * with a fixed switch. It is marked JsonIgnore so the flag is never written as a JSON property.
 */
package ws.cactus.alarmamundial.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import ws.cactus.alarmamundial.R;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Team {
    /**
     * Returned for ids with no flag; it is 0, which callers can test for before using the value as
     * a drawable.
     */
    public static final int NO_FLAG = 0;

    public int id;
    public String nombre;

    @Override
    public String toString() {
        return nombre;
    }

    public int getId() {
        return id;
    }

    @JsonIgnore
    public int getFlagResource() {
        // Each id from 1 to 32 maps to one flag drawable; for example id 2 returns
        // R.drawable.flag_argentina. Any other id, including 0 or a negative value, falls through
        // to NO_FLAG. The table depends on the server's team ids staying the same, so a renumbered
        // team would show the wrong flag.
        switch (id) {
            case 1:
                return R.drawable.flag_brazil;
            case 2:
                return R.drawable.flag_argentina;
            case 3:
                return R.drawable.flag_colombia;
            case 4:
                return R.drawable.flag_uruguay;
            case 5:
                return R.drawable.flag_belgium;
            case 6:
                return R.drawable.flag_germany;
            case 7:
                return R.drawable.flag_spain;
            case 8:
                return R.drawable.flag_switzerland;
            case 9:
                return R.drawable.flag_algeria;
            case 10:
                return R.drawable.flag_cameroon;
            case 11:
                return R.drawable.flag_ivory_coast;
            case 12:
                return R.drawable.flag_ghana;
            case 13:
                return R.drawable.flag_nigeria;
            case 14:
                return R.drawable.flag_chile;
            case 15:
                return R.drawable.flag_ecuador;
            case 16:
                return R.drawable.flag_australia;
            case 17:
                return R.drawable.flag_japan;
            case 18:
                return R.drawable.flag_iran;
            case 19:
                return R.drawable.flag_south_korea;
            case 20:
                return R.drawable.flag_costa_rica;
            case 21:
                return R.drawable.flag_honduras;
            case 22:
                return R.drawable.flag_mexico;
            case 23:
                return R.drawable.flag_united_states;
            case 24:
                return R.drawable.flag_bosnia;
            case 25:
                return R.drawable.flag_croatia;
            case 26:
                return R.drawable.flag_england;
            case 27:
                return R.drawable.flag_france;
            case 28:
                return R.drawable.flag_greece;
            case 29:
                return R.drawable.flag_italy;
            case 30:
                return R.drawable.flag_netherlands;
            case 31:
                return R.drawable.flag_portugal;
            case 32:
                return R.drawable.flag_russia;
            default:
                return NO_FLAG;
        }
    }
}
