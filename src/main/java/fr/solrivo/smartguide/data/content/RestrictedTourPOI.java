/*
 * Builds a per-tour copy of a POI and finds its medias by role and category. The constructor
 * copies the scalar fields and gives each of the three lists a new ArrayList, so adding or
 * removing entries leaves the source POI unchanged. The elements themselves, such as MediaRole and
 * MapPoint objects, and the tags array stay shared with the source. The mainPhoto, mainAudio,
 * mainVideo and mainHTML accessors all go through mainMedia.
 */
package fr.solrivo.smartguide.data.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A copy of a POI seen within one tour, with its own lists, and the accessors of its medias.
 */
public class RestrictedTourPOI extends POI implements Serializable {
    public int tour_idx;

    public RestrictedTourPOI(POI poi, int tourIdx) {
        tour_idx = tourIdx;
        // A null POI gives a copy with only tour_idx set; every other field keeps the defaults
        // declared in POI.
        if (poi == null) return;
        idx = poi.idx;
        title = poi.title;
        subtitle = poi.subtitle;
        short_text = poi.short_text;
        long_text = poi.long_text;
        button_url = poi.button_url;
        button_url_2 = poi.button_url_2;
        cartel_number = poi.cartel_number;
        player_type = poi.player_type;
        tags = poi.tags;
        extras = poi.extras;
        related_pois_idx = new ArrayList<>(poi.related_pois_idx);
        medias_roles = new ArrayList<>(poi.medias_roles);
        map_points = new ArrayList<>(poi.map_points);
        poi_index = poi.poi_index;
    }

    /**
     * Returns the first player-role media of that category in list order; roles whose media is
     * still null are skipped, so a later role can match.
     */
    private Media mainMedia(Media.MediaCategory category) {
        for (Media.MediaRole mediaRole : medias_roles)
            if (mediaRole.role == Media.MediaRoleType.MediaRolePlayer && mediaRole.media != null
                    && mediaRole.media.media_category == category)
                return mediaRole.media;
        return null;
    }

    public Media mainPhoto() {
        return mainMedia(Media.MediaCategory.MediaCategoryImage);
    }

    public Media mainAudio() {
        return mainMedia(Media.MediaCategory.MediaCategoryAudio);
    }

    public Media mainVideo() {
        return mainMedia(Media.MediaCategory.MediaCategoryVideo);
    }

    public Media mainHTML() {
        return mainMedia(Media.MediaCategory.MediaCategoryHTML);
    }

    public List<Media> mediasWithRoleAndCategory(Media.MediaRoleType role, Media.MediaCategory category) {
        List<Media> medias = new ArrayList<>();
        for (Media.MediaRole mediaRole : medias_roles)
            if (mediaRole.role == role && mediaRole.media != null && mediaRole.media.media_category == category)
                medias.add(mediaRole.media);
        return medias;
    }

    /**
     * Counts roles, not linked medias, so additional roles whose media is null are counted too.
     */
    public int additionalMediasCount() {
        int count = 0;
        for (Media.MediaRole mediaRole : medias_roles)
            if (mediaRole.role == Media.MediaRoleType.MediaRoleAdditional) count++;
        return count;
    }
}
