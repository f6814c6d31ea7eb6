/*
 * Wraps the lista array of photos that Jackson reads from a response; null fields are omitted.
 */
package ws.cactus.alarmamundial.models;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.List;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PhotoList implements Serializable {
    public List<Photo> lista;
}
