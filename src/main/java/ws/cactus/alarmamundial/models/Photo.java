/*
 * Photo model read by Jackson. getDate parses the fecha text once and caches it in realDate, and
 * getTime reformats that date for display. The image getters build names or URLs by adding a
 * quality prefix to imagen.
 */
package ws.cactus.alarmamundial.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Photo implements Serializable {

    private static final long serialVersionUID = 2847445671884696728L;

    public int id;
    public String fecha; //formato "yyyy-MM-dd"
    public String autor;
    public String texto;
    public String imagen; //nombre de la imagen

    private static final String API_DATE_STYLE = "yyyy-MM-dd";
    private static final String API_LOW_IMG_URL_PREF_QLTY = "img-baja-";
    private static final String API_MEDIUM_IMG_URL_PREF_QLTY = "img-media-";
    private static final String API_HIGH_IMG_URL_PREF_QLTY = "img-alta-";
    private static final String API_IMG_URL_PREF_SERVER = "http://images.example/";

    /**
     * Marked JsonIgnore so the cached date is neither read from nor written to JSON.
     */
    @JsonIgnore
    private Date realDate = null;

    private String formatDate(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(getDate());
    }

    @JsonIgnore
    public String getTime() {
        return formatDate("MMMM d yyyy");
    }

    @JsonIgnore
    public Date getDate() {
        // Parsing uses GMT-3, while formatDate prints in the device's default zone, so the
        // displayed day can differ from fecha. If parsing fails the stack trace is printed,
        // realDate stays null, and the next call tries again.
        if (realDate == null) {
            SimpleDateFormat sdf = new SimpleDateFormat(API_DATE_STYLE, Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT-3"));

            try {
                realDate = sdf.parse(fecha);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return realDate;
    }

    @JsonIgnore
    public String getImgLowUrl() {
        // For imagen "a.jpg" this gives the server prefix followed by "img-baja-a.jpg"; the medium
        // and high getters differ only in the quality prefix.
        return API_IMG_URL_PREF_SERVER + API_LOW_IMG_URL_PREF_QLTY + imagen;
    }

    @JsonIgnore
    public String getImgMediumUrl() {
        return API_IMG_URL_PREF_SERVER + API_MEDIUM_IMG_URL_PREF_QLTY + imagen;
    }

    @JsonIgnore
    public String getImgHighUrl() {
        return API_IMG_URL_PREF_SERVER + API_HIGH_IMG_URL_PREF_QLTY + imagen;
    }

    /**
     * Returns the same names as the URL getters without the server prefix, for example
     * "img-baja-a.jpg".
     */
    @JsonIgnore
    public String getImgLowName() {
        return API_LOW_IMG_URL_PREF_QLTY + imagen;
    }

    @JsonIgnore
    public String getImgMediumName() {
        return API_MEDIUM_IMG_URL_PREF_QLTY + imagen;
    }

    @JsonIgnore
    public String getImgHighName() {
        return API_HIGH_IMG_URL_PREF_QLTY + imagen;
    }
}
