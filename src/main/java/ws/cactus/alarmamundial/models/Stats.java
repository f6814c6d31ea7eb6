/*
 * Holds a map from each grupo key to its list of MatchStats; null fields are omitted.
 */
package ws.cactus.alarmamundial.models;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Stats implements Serializable {
    public Map<String, List<MatchStats>> grupos;
}
