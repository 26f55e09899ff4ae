package fr.solrivo.smartguide.data.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of POIs with its map. Tour -1 is the virtual favorites tour.
 */
public class Tour implements Serializable {
    public int idx;
    public String title = "";
    public String summary = "";
    public int map_idx;
    public List<Integer> pois_idx = new ArrayList<>();

    @Override
    public String toString() {
        return "Tour " + idx + " : " + title + " (map " + map_idx + ") " + pois_idx + "\n";
    }
}
