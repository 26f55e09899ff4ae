package fr.solrivo.smartguide.data.content;

import java.io.Serializable;

/**
 * A media file. Images have no extension (size suffix and ".jpg" are added when loading), HTML
 * pages neither (".html" or "/index.html"); audio and video files carry theirs.
 */
public class Media implements Serializable, Cloneable {
    public int idx;
    public String filename = "";
    public String summary = "";
    public MediaCategory media_category;
    /** Size of a map image, in pixels of its full tile canvas. */
    public int full_width;
    public int full_height;

    public enum MediaRoleType {
        MediaRoleList, MediaRolePlayer, MediaRoleAdditional
    }

    public enum MediaCategory {
        MediaCategoryImage, MediaCategoryImageVideo, MediaCategoryVideo, MediaCategoryAudio, MediaCategoryHTML
    }

    /**
     * The part a media plays for a POI or a map. media is linked from media_idx by AppSession.
     */
    public static class MediaRole implements Serializable, Cloneable {
        public int media_idx;
        public MediaRoleType role;
        public Media media;

        /**
         * Copies the media too, so that retagging the copy leaves the shared media unchanged.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            MediaRole copy = (MediaRole) super.clone();
            if (media != null) copy.media = (Media) media.clone();
            return copy;
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return "Media " + idx + " : " + filename + " (" + media_category + ")\n";
    }
}
