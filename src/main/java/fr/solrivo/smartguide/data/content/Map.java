package fr.solrivo.smartguide.data.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A map: its image (media_role), its engine (null for the tiled image, "mapbox" for a street map)
 * and, when it has exactly three, the calibration points that place pins by latitude/longitude.
 */
public class Map implements Serializable {
    public int idx;
    public Media.MediaRole media_role;
    public String engine;
    public List<CalibrationPoint> calibrationPoints = new ArrayList<>();

    public String getEngine() {
        return engine;
    }

    /**
     * Where a POI lies on a map: map_x/map_y as fractions of the image, map_lat/map_lng, the pin
     * image (0 is map_pin.png, n is media&lt;n&gt;.png) and a geofencing radius (0 = none).
     */
    public static class MapPoint implements Serializable {
        public int map_idx;
        public double map_x;
        public double map_y;
        public double map_lat;
        public double map_lng;
        public int pin_media_idx;
        public float geofencing_radius;
        public String title = "";
    }

    public static class CalibrationPoint implements Serializable {
        public double lat;
        public double lng;
    }

    @Override
    public String toString() {
        return "Map " + idx + " : media " + (media_role != null ? media_role.media_idx : null) + " engine " + engine + "\n";
    }
}
