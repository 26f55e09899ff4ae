package fr.solrivo.smartguide.data.config;

import java.io.Serializable;

/**
 * One content package of the package list: a guid shared by its versions, the unique id of this
 * version (also its folder name) and what the list shows.
 */
public class PackageDescription implements Serializable {
    public String guid;
    public String package_unique_id;
    public int package_id;
    public String package_title;
    public String summary;
    public String summary_image_url;
    public String package_url;
    /** Size in bytes. */
    public Long package_filesize;
    /** Numeric store SKU of a paid package, or null. */
    public String in_app_id;
    public String language;
    /** Space-separated tokens: tag=, tagColor=, price=, isProductBought=. */
    public String extras = "";
    public boolean isPackageInLocal;

    public PackageDescription() {
    }

    @Override
    public String toString() {
        return "Package " + package_id + " " + package_unique_id + " (" + guid + ", " + language + ") " + package_title;
    }
}
