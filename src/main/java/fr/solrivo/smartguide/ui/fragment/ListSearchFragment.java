package fr.solrivo.smartguide.ui.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.TourChangedListener;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.ui.components.list.SMADataView;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Base for list screens that show a search bar and refresh when the active tour changes. The
 * fragment registers itself as a tour listener in onResume and removes itself in onPause, where it
 * also clears the query and the focus, so only a resumed fragment reacts. initDesign reloads the
 * view controller from the fragment arguments and styles the search bar's inner views from its
 * descriptions, including the cursor color. getDataView() returns the rows for an empty filter
 * through getDataView(String), and subclasses must decide what a click opens.
 */
public abstract class ListSearchFragment extends ListFragment implements  TourChangedListener {
    /**
     * Uses the layout that holds the filter bar views looked up in onTourChangedListener.
     */
    @Override protected int getLayout() {
        return R.layout.fragment_list_search;
    }

    @Override public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so tour changes are not
        // delivered while the fragment is paused.
        AppContent.getInstance().removeTourChangedListener(this);
        if(searchView != null) {
            // Sets an empty query without submitting it, so the search text is gone when the
            // fragment comes back.
            searchView.setQuery("", false);
            searchView.clearFocus();
        }
    }

    @Override public void onResume() {
        super.onResume();
        AppContent.getInstance().addTourChangedListener(this);
    }
    @Override
    protected void initContentViews() {
        super.initContentViews();
    }

    @Override
    protected void initDesign(String classBaseName) {
        // The base design runs first; the view controller is then replaced by the one in the
        // arguments, so the search bar styling below reads those descriptions.
        super.initDesign(classBaseName);

        Bundle bundle = getArguments();
        if(bundle != null){
            viewController = (ViewControllerDescription) bundle.getSerializable("extra_view_controller");
        }

        if (searchView != null) {
            // The search bar's inner views are found by their platform ids through getIdentifier;
            // each color below is optional and given as a string that Color.parseColor accepts,
            // such as "#RRGGBB".
            EditText editText = searchView.findViewById(getResources().getIdentifier("android:id/search_src_text", null, null));
            LinearLayout editLayout = searchView.findViewById(getResources().getIdentifier("android:id/search_plate", null, null));
            ImageView closeButton = searchView.findViewById(getResources().getIdentifier("android:id/search_close_btn", null, null));
            ImageView searchButton = searchView.findViewById(getResources().getIdentifier("android:id/search_button", null, null));

            if(viewController.getDescription(resourceString(R.string.lexique_color_search_bar_background)) != null)
                searchView.setBackgroundColor(Color.parseColor((String) viewController.getDescription(resourceString(R.string.lexique_color_search_bar_background))));

            if(viewController.getDescription(resourceString(R.string.lexique_color_search_bar_textcolor)) != null)
                editText.setTextColor(Color.parseColor((String) viewController.getDescription(resourceString(R.string.lexique_color_search_bar_textcolor))));

            if(viewController.getDescription(resourceString(R.string.lexique_font_search_bar)) != null)
                editText.setTypeface(assetManager.getTypeFace((String) viewController.getDescription(resourceString(R.string.lexique_font_search_bar))));

            // The underline is the background of the search plate, tinted over its existing pixels
            // with SRC_ATOP.
            if(viewController.getDescription(resourceString(R.string.lexique_color_search_bar_underline)) != null)
                editLayout.getBackground().setColorFilter(Color.parseColor((String) viewController.getDescription(resourceString(R.string.lexique_color_search_bar_underline))), PorterDuff.Mode.SRC_ATOP);

            if(viewController.getDescription(resourceString(R.string.lexique_color_search_bar_search_button)) != null)
                searchButton.setColorFilter(Color.parseColor((String) viewController.getDescription(resourceString(R.string.lexique_color_search_bar_search_button))), PorterDuff.Mode.MULTIPLY);

            if(viewController.getDescription(resourceString(R.string.lexique_color_search_bar_close_button)) != null)
                closeButton.setColorFilter(Color.parseColor((String) viewController.getDescription(resourceString(R.string.lexique_color_search_bar_close_button))), PorterDuff.Mode.MULTIPLY);

            if(viewController.getDescription(resourceString(R.string.lexique_color_search_bar_cursor)) != null) {
                // An invalid color string makes Color.parseColor throw before the reflection block
                // starts.
                int color = Color.parseColor((String) viewController.getDescription(resourceString(R.string.lexique_color_search_bar_cursor)));

                // Tint the cursor through the hidden TextView/Editor fields
                try
                {
                    // The cursor drawable resource id is read from a private TextView field; two
                    // copies of that drawable are then tinted with SRC_IN, and the pair is written
                    // into the cursor drawable field of the editor object.
                    Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                    f.setAccessible(true);
                    int mCursorDrawableRes = f.getInt(editText);

                    f = TextView.class.getDeclaredField("mEditor");
                    f.setAccessible(true);
                    Object editor = f.get(editText);

                    f = editor.getClass().getDeclaredField("mCursorDrawable");
                    f.setAccessible(true);

                    Drawable[] drawables = new Drawable[2];
                    drawables[0] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
                    drawables[1] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
                    drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);

                    f.set(editor, drawables);
                }
                catch (Throwable e)
                {
                    // Any failure, such as a field that does not exist on the running platform, is
                    // printed, and the cursor keeps its default look.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onTourChangedListener() {
        // On every tour change the rows are rebuilt with an empty filter.
        listView.reloadData(getDataView());

        // With no active tags the filter bar is hidden; otherwise its text shows the row count
        // through the MATCHING_RESULT plural, so 3 rows select the plural form for 3 and pass 3 as
        // the format argument.
        if(AppContent.getInstance() == null || AppContent.getInstance().getActiveTags().isEmpty()){
            view.findViewById(R.id.filter_bar).setVisibility(View.GONE);
        }else{
            // The rows are built a second time here only to count them.
            int count = getDataView().size();
            TextView filterText = view.findViewById(R.id.filter_result_text);

            String text = requireActivity().getResources().getQuantityString(R.plurals.MATCHING_RESULT, count, count);

            filterText.setText(text);
        }
    }

    /**
     * Redeclared abstract, so each concrete search list must define what a tap opens.
     */
    @Override public abstract void onItemClick(SMADataView smaDataView);

    @Override
    public List<SMADataView> getDataView() {
        // The unfiltered list is the filtered list for an empty query string.
        return getDataView("");
    }
}
