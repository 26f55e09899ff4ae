package fr.solrivo.smartguide.data.structure;

import android.app.Activity;
import android.content.Context;

import fr.solrivo.smartguide.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One screen of the structure: its idx, its action (screen class, simple or fully qualified name)
 * and the values it is described with.
 */
public class ViewControllerDescription implements Serializable {
    public int idx;
    public String action;
    public HashMap<String, Object> descriptions = new HashMap<>();
    public int menuType;

    public int getIdx() {
        return idx;
    }

    /**
     * @return the value stored under key, or null
     */
    public Object getDescription(String key) {
        return descriptions != null ? descriptions.get(key) : null;
    }

    /** The key a config-key string resource holds; the literal when there is no context. */
    private static String key(Context context, int resId, String literal) {
        return context != null ? context.getString(resId) : literal;
    }

    /**
     * @return the title, which may be a string resource name, or "" when there is none
     */
    public String getTitle(Context context) {
        Object title = getDescription(key(context, R.string.default_title, "title"));
        return title != null ? title.toString() : "";
    }

    /**
     * @return the tab title, or the title when there is none
     */
    public String getTabTitle(Context context) {
        Object tabTitle = getDescription("tabTitle");
        return tabTitle != null ? tabTitle.toString() : getTitle(context);
    }

    public String getIconFile(Context context) {
        return (String) getDescription("tabIcon");
    }

    public String getSelectedIconFile(Context context) {
        return (String) getDescription("selectedTabIcon");
    }

    /**
     * @return the view controller of the toolbar's right button, or null
     */
    public ViewControllerDescription getRightActionViewController(Context context) {
        Object rightActionId = getDescription(key(context, R.string.default_right_action_id, "default_right_action_id"));
        if (rightActionId == null || AppStructure.getInstance() == null) return null;
        return AppStructure.getInstance().getViewControllerDescription((Integer) rightActionId);
    }

    /**
     * @return the children listed under default_view_controllers, in that order
     */
    public List<ViewControllerDescription> getOrderedViewControllerChildren(Activity activity) {
        List<ViewControllerDescription> children = new ArrayList<>();
        Object childrenIdx = getDescription(key(activity, R.string.default_view_controllers, "viewControllers"));
        if (childrenIdx == null || AppStructure.getInstance() == null) return children;
        for (Number childIdx : (List<Number>) childrenIdx) {
            ViewControllerDescription child = AppStructure.getInstance().getViewControllerDescription(childIdx.intValue());
            if (child != null) children.add(child);
        }
        return children;
    }

    @Override
    public String toString() {
        return "ViewControllerDescription " + idx + " " + action + " " + descriptions + "\n";
    }
}
