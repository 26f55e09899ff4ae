package fr.solrivo.smartguide.data.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A point of interest. player_type picks its screen: 0 short text, 1 full screen, 2 long text,
 * 3 web view, 4 father/sons, 5 carousel, 6 video.
 */
public class POI implements Serializable {
    public int idx;
    public String title = "";
    public String subtitle = "";
    public String short_text = "";
    public String long_text = "";
    public String button_url = "";
    public String button_url_2 = "";
    /** Number on the artwork's label, typed on the keypad. */
    public String cartel_number = "";
    public int player_type;
    public String[] tags = new String[0];
    /** "slideshow,&lt;mediaIdx&gt;:&lt;seconds&gt;,..." */
    public String extras = "";
    public List<Integer> related_pois_idx = new ArrayList<>();
    public List<Media.MediaRole> medias_roles = new ArrayList<>();
    public List<Map.MapPoint> map_points = new ArrayList<>();
    /** Number from 1 in tour order, set by MainApp. */
    public int poi_index;

    /**
     * @return the title preceded by the cartel number when there is one
     */
    public String getTitleCartel() {
        if (cartel_number == null || cartel_number.isEmpty()) return title;
        return cartel_number + " - " + title;
    }

    /**
     * @return the map of the first map point, or null
     */
    public Integer getMapIdx() {
        if (map_points == null || map_points.isEmpty()) return null;
        return map_points.get(0).map_idx;
    }

    /**
     * @return the first point on that map, or null
     */
    public Map.MapPoint mapPoint(int mapIdx) {
        for (Map.MapPoint mapPoint : map_points)
            if (mapPoint.map_idx == mapIdx) return mapPoint;
        return null;
    }

    /**
     * @return the image shown in lists (role MediaRoleList), or null
     */
    public Media listPhoto() {
        for (Media.MediaRole mediaRole : medias_roles)
            if (mediaRole.role == Media.MediaRoleType.MediaRoleList && mediaRole.media != null)
                return mediaRole.media;
        return null;
    }

    public String[] getTags() {
        return tags;
    }

    @Override
    public String toString() {
        return "POI " + idx + " : " + title + " (type " + player_type + ", cartel " + cartel_number + ")\n";
    }
}
