package fr.solrivo.smartguide.ui.components.list;

import androidx.annotation.LayoutRes;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of an {@link SMAListView}: the row layout, the usual texts and images, and a bag of
 * extra values read by the binder. set and setInt share the same bag.
 */
public class SMADataView {

    /**
     * The row layout; SMAListView inflates it and uses it as view type.
     */
    @LayoutRes
    public int resourceViewIdx;

    private int id;
    private String title;
    private String subtitle;
    private String image;
    private String icon;
    private String content;
    private final Map<String, Object> values = new HashMap<>();

    public SMADataView(@LayoutRes int resourceViewIdx) {
        this.resourceViewIdx = resourceViewIdx;
    }

    public int getId() {
        return id;
    }

    /**
     * The id is also stored under "idx", the key the list binders read for per-row backgrounds.
     */
    public void setId(int id) {
        this.id = id;
        values.put("idx", id);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIcon() {
        return icon;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    /**
     * @return the stored value, or null when the key was never set
     */
    public Object get(String key) {
        return values.get(key);
    }

    public void setInt(String key, int value) {
        values.put(key, value);
    }

    /**
     * @return the stored int, or -1 when the key is missing or holds no number
     */
    public int getInt(String key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).intValue() : -1;
    }
}
