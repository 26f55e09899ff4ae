package fr.solrivo.smartguide.data.beacon;

import java.io.Serializable;

/**
 * A beacon of the content: its identity for the scanner, the tour it belongs to, and the
 * notification texts filled from beacon_notifications.json.
 */
public class Beacon implements Serializable {
    public int idx;
    public int tour_idx;
    public String proximity_uuid;
    public Integer major;
    public Integer minor;

    public String message_title;
    public String message_text;
    public String button_text;
    public String button_url;

    @Override
    public String toString() {
        return "Beacon " + idx + " (tour " + tour_idx + ", " + proximity_uuid + ":" + major + ":" + minor + ")\n";
    }
}
