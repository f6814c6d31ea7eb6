/*
 * Wraps the lista array of matches that Jackson reads from a response; null fields are omitted.
 */
package ws.cactus.alarmamundial.models;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.List;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class MatchList implements Serializable {
    public List<Match> lista;
}
