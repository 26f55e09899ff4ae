/*
 * Keypad screen that looks up the typed number among the cartel numbers of the POIs in the tours
 * named by the view controller's description, then opens the POI that matches. onButtonClick runs
 * on each key press: it reloads the tour indices, checks every POI, shows the matching title or a
 * message, and enables the OK button only when something matches. onButtonOkClick reuses the
 * toursIdx saved by that earlier call, so it needs onButtonClick to have run first. Both methods
 * remove dots and spaces from a cartel number before comparing it.
 */
package fr.solrivo.smartguide.ui.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.widget.Button;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.content.AppContent;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.content.Tour;
import fr.solrivo.smartguide.ui.activity.MainActivity;
import fr.solrivo.smartguide.ui.fragment.base.KeypadFragment;
import fr.solrivo.smartguide.utils.StructureManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Use the {@link KeypadPOIFragment#newInstance()} factory method to
 * create an instance of this fragment.
 *
 */
public class KeypadPOIFragment extends KeypadFragment {

    /**
     * Found again on each key press, so it stays null until the first press.
     */
    protected Button buttonOk;

    /**
     * Tour indices saved by onButtonClick and read again by onButtonOkClick.
     */
    protected List<Integer> toursIdx;

    public KeypadPOIFragment() {
    }

    public static KeypadPOIFragment newInstance() {
        return new KeypadPOIFragment();
    }


    @Override
    protected void onButtonClick(String textInput) {

        if (viewController == null) return;

        // The plural "tours" entry wins, and the singular "tour" entry is used only when it is
        // absent.
        if (viewController.getDescription(this.resourceString(R.string.global_tours)) != null) {
            toursIdx = (List<Integer>) viewController.getDescription(this.resourceString(R.string.global_tours));
        } else {
            toursIdx = (List<Integer>) viewController.getDescription(this.resourceString(R.string.global_tour));
        }

        List<Tour> tours = new ArrayList<>();

        for (Integer t : toursIdx) {
            tours.add(AppContent.getInstance().getTour(t));
        }

        buttonOk = view.findViewById(R.id.pad_ok);

        // The empty check uses the textInput argument, but the match below compares against the
        // text currently shown in textInputView.
        if (textInput.length() > 0) {
            boolean ok = false;
            for (Tour tour : tours) {
                for (Integer p : tour.pois_idx) {
                    POI poi = AppContent.getInstance().getPOI(p);
                    if (poi != null && poi.cartel_number != null) {
                        // For example, cartel "12.3 4" becomes "1234", so typing 1234 matches it,
                        // while a cartel made only of dots or spaces becomes empty and can never
                        // match.
                        String cartelNum = poi.cartel_number.replace(".","").replace(" ","");
                        if (!cartelNum.isEmpty() && cartelNum.equals(String.valueOf(textInputView.getText()))) {
                            textFeedbackView.setText(poi.title);
                            // The loops never break, so when several POIs match, the feedback
                            // shows the last title found.
                            ok = true;
                        }
                    }
                }
            }
            if (ok) {
                buttonOk.setEnabled(true);
                // A match turns the OK button to the accent color, and every other outcome sets it
                // back to BACKGROUND_BUTTON_OK.
                buttonOk.setBackgroundColor(getResources().getColor(R.color.color_accent));
            } else {
                buttonOk.setEnabled(false);
                this.textFeedbackView.setText(TEXT_NO_MATCH);
                buttonOk.setBackgroundColor(Color.parseColor(BACKGROUND_BUTTON_OK));
            }
        } else {
            buttonOk.setEnabled(false);
            this.textFeedbackView.setText(TEXT_NO_INPUT);
            buttonOk.setBackgroundColor(Color.parseColor(BACKGROUND_BUTTON_OK));
        }
    }

    /**
     * Builds the tour list again from the toursIdx of the last key press, then opens the first
     * POI, in tour order, whose stripped cartel equals the input. The POI is wrapped with its tour
     * index, and the method returns at once. Unlike onButtonClick, it has no check for an empty
     * cartel number.
     */
    @Override
    protected void onButtonOkClick(String textInput) {

        List<Tour> tours = new ArrayList<>();

        for (Integer t : toursIdx) {
            tours.add(AppContent.getInstance().getTour(t));
        }

        for (Tour tour : tours) {
            for (Integer p : tour.pois_idx) {
                POI poi = AppContent.getInstance().getPOI(p);
                if (poi != null && poi.cartel_number != null) {
                    String cartelNum = poi.cartel_number.replace(".","").replace(" ","");
                    if (cartelNum.equals(String.valueOf(textInputView.getText()))) {
                        RestrictedTourPOI restrictedTourPOI = new RestrictedTourPOI(poi,tour.idx);
                        ((MainActivity) requireActivity()).replaceFragment(StructureManager.getPOIViewController(getActivity(), restrictedTourPOI.title, restrictedTourPOI.player_type, restrictedTourPOI.tour_idx, restrictedTourPOI.idx));
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape is turned back into a portrait request, which keeps the keypad in portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
