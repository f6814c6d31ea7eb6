package ws.cactus.alarmamundial.models;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Standing of one team within a group, as listed under Stats.grupos.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class MatchStats {
    public int eid; //id del equipo
    public int puntos; //puntos
    public int pe; //partidos empatados
    public int pj; //partidos jugados
    public int gc; //goles en contra
    public int gf; //goles a favor
    public int pg; //partidos ganados
    public int pp; //partidos perdidos
}
