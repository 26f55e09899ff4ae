/*
 * A base for numeric-keypad screens: it inflates fragment_keypad, gathers the ten digit buttons
 * and OK into buttonList, and styles them from colours in the view-controller description.
 * initContentViews must run before initDesign, because initDesign loops over buttonList and styles
 * buttonDelete. Each click in onClick updates the input text: a digit is appended while the input
 * has fewer than 9 characters, and delete removes the last character. The resulting text then goes
 * to onButtonOkClick for OK or to onButtonClick for any other key. What the input means, and
 * whether it matches anything, is left to subclasses.
 */
package fr.solrivo.smartguide.ui.fragment.base;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class KeypadFragment extends BaseFragment implements View.OnClickListener {
    private String TAG         = "KeypadFragment";
    protected TextView textInputView;
    protected TextView textFeedbackView;
    protected List<Button> buttonList;
    protected ImageButton buttonDelete;
    protected Button buttonOk;
    /**
     * Defaults that initDesign replaces with the localized KEYPAD_NO_MATCH and KEYPAD_NO_INPUT
     * strings whenever a view controller is present.
     */
    protected String TEXT_NO_MATCH= "no match", TEXT_NO_INPUT= "no input";
    /**
     * Every colour field is passed to Color.parseColor, so a value supplied by the description
     * must be in a form it accepts, such as "#RRGGBB".
     */
    protected String COLOR_TEXT_ENABLED = "#FFFFFF", COLOR_TEXT_DISABLED = "#999999" ,
            COLOR_TEXT_BUTTON_DELETE = "#999999",
            COLOR_TEXT_ENABLE_BUTTON_OK = "#FFFFFF";
    /**
     * Each of these defaults is kept unless the description has an entry under the matching keypad
     * key.
     */
    protected String BACKGROUND_BUTTON = "#999999";
    protected String BACKGROUND_BUTTON_OK = "#ABCABC";
    protected String BACKGROUND_BUTTON_DELETE = "#555555";
    protected String BACKGROUND_COLOR = "#FFFFFF";
    protected ViewControllerDescription viewController;
    protected View view;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // inflate view
        view = inflater.inflate(R.layout.fragment_keypad, container, false);
        initContentViews();
        // This class's initDesign does not read the tag argument.
        initDesign(getClass().getName());
        return view;
    }

    @Override
    protected void initContentViews() {
        // Without arguments, or without a view controller, no buttons are looked up and buttonList
        // stays null.
        Bundle bundle = this.getArguments();
        if(bundle!=null)
            viewController =(ViewControllerDescription) bundle.getSerializable("extra_view_controller");
        if(viewController != null) {
            Button numero1 = view.findViewById(R.id.pad_1);
            Button numero2 = view.findViewById(R.id.pad_2);
            Button numero3 = view.findViewById(R.id.pad_3);
            Button numero4 = view.findViewById(R.id.pad_4);
            Button numero5 = view.findViewById(R.id.pad_5);
            Button numero6 = view.findViewById(R.id.pad_6);
            Button numero7 = view.findViewById(R.id.pad_7);
            Button numero8 = view.findViewById(R.id.pad_8);
            Button numero9 = view.findViewById(R.id.pad_9);
            Button numero0 = view.findViewById(R.id.pad_0);
            buttonOk = view.findViewById(R.id.pad_ok);
            buttonDelete = view.findViewById(R.id.pad_delete);
            // OK starts disabled, and nothing in this class ever enables it again.
            buttonOk.setEnabled(false);

            // The order is 1 to 9, then 0, then OK; delete is an ImageButton, so it is kept
            // outside the list and styled on its own.
            buttonList = new ArrayList<>();
            buttonList.add(numero1);
            buttonList.add(numero2);
            buttonList.add(numero3);
            buttonList.add(numero4);
            buttonList.add(numero5);
            buttonList.add(numero6);
            buttonList.add(numero7);
            buttonList.add(numero8);
            buttonList.add(numero9);
            buttonList.add(numero0);
            buttonList.add(buttonOk);
        }
    }

    @Override
    protected void initDesign(String tag) {
        // The view controller is read from the arguments again, so this method works even if
        // initContentViews set nothing.
        Bundle bundle = this.getArguments();
        if(bundle!=null)
            this.viewController =(ViewControllerDescription) bundle.getSerializable("extra_view_controller");
        if(viewController!=null) {

            // Each setting is looked up under the string value of its resource, and any value
            // found is cast to String.
            if(viewController.getDescription(resourceString(R.string.keypad_background_color))!=null) {
                BACKGROUND_COLOR = (String) viewController.getDescription(resourceString(R.string.keypad_background_color));
            }
            // The background is applied even when no value was supplied, using the default white.
            this.view.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));

            if(viewController.getDescription(resourceString(R.string.keypad_color_text_enabled))!=null) {
                COLOR_TEXT_ENABLED = (String) viewController.getDescription(resourceString(R.string.keypad_color_text_enabled));
            }

            if(viewController.getDescription(resourceString(R.string.keypad_color_text_disabled))!=null) {
                COLOR_TEXT_DISABLED = (String) viewController.getDescription(resourceString(R.string.keypad_color_text_disabled));
            }

            if(viewController.getDescription(resourceString(R.string.keypad_background_button))!=null) {
                BACKGROUND_BUTTON = (String) viewController.getDescription(resourceString(R.string.keypad_background_button));
            }

            if(viewController.getDescription(resourceString(R.string.keypad_background_button_ok))!=null) {
                BACKGROUND_BUTTON_OK = (String) viewController.getDescription(resourceString(R.string.keypad_background_button_ok));
            }

            if(viewController.getDescription(resourceString(R.string.keypad_background_button_delete))!=null) {
                BACKGROUND_BUTTON_DELETE = (String) viewController.getDescription(resourceString(R.string.keypad_background_button_delete));
            }

            if(viewController.getDescription(resourceString(R.string.keypad_color_text_enabled_button_ok))!=null) {
                COLOR_TEXT_ENABLE_BUTTON_OK = (String) viewController.getDescription(resourceString(R.string.keypad_color_text_enabled_button_ok));
            }

            if(viewController.getDescription(resourceString(R.string.keypad_color_text_button_delete))!=null) {
                COLOR_TEXT_BUTTON_DELETE = (String) viewController.getDescription(resourceString(R.string.keypad_color_text_button_delete));
            }

            // These are the same assignments as the pair at the end of this block; both load the
            // localized feedback texts.
            TEXT_NO_MATCH = getString(R.string.KEYPAD_NO_MATCH);
            TEXT_NO_INPUT = getString(R.string.KEYPAD_NO_INPUT);

            textInputView = view.findViewById(R.id.pad_input);
            if(textInputView!=null){
                if(viewController.getDescription(resourceString(R.string.keypad_color_input_text))!=null) {
                    textInputView.setTextColor(Color.parseColor((String) viewController.getDescription(resourceString(R.string.keypad_color_input_text))));
                }

                if(viewController.getDescription(resourceString(R.string.keypad_size_input_text))!=null) {
                    // The stored size is cast to int and multiplied by the factor from
                    // Utils.getDp; for example, a size of 20 with a factor of 2 gives 40.
                    textInputView.setTextSize((int)viewController.getDescription(resourceString(R.string.keypad_size_input_text))*Utils.getDp(getActivity()));
                }
            }

            textFeedbackView = view.findViewById(R.id.pad_feedback);
            if(textFeedbackView!=null){
                if(viewController.getDescription(resourceString(R.string.keypad_color_feedback_text))!=null) {
                    textFeedbackView.setTextColor(Color.parseColor((String) viewController.getDescription(resourceString(R.string.keypad_color_feedback_text))));
                }
                // A typeface is only set when the font name is non-empty; the font is then loaded
                // by that name through the session's asset manager.
                if(viewController.getDescription(resourceString(R.string.keypad_font_feedback_text))!=null &&
                        !viewController.getDescription(resourceString(R.string.keypad_font_feedback_text)).equals("")) {
                    textFeedbackView.setTypeface(assetManager.getTypeFace((String) viewController.getDescription(resourceString(R.string.keypad_font_feedback_text))));
                }
            }

            TEXT_NO_MATCH = getString(R.string.KEYPAD_NO_MATCH);
            TEXT_NO_INPUT = getString(R.string.KEYPAD_NO_INPUT);
        }

        // Every button in buttonList gets the click listener, bold text and the enabled text
        // colour; OK is then given its own background and text colour (white by default).
        for (Button button : buttonList) {
            button.setOnClickListener(this);
            button.setTextColor(Color.parseColor(COLOR_TEXT_ENABLED));
            button.setTypeface(button.getTypeface(), Typeface.BOLD);

            if (button.getId() == R.id.pad_ok) {
                button.setBackgroundColor(Color.parseColor(BACKGROUND_BUTTON_OK));
                button.setTextColor(Color.parseColor(COLOR_TEXT_ENABLE_BUTTON_OK));
            } else {
                // Digit buttons get a state list built from BACKGROUND_BUTTON and "#dddddd"; OK
                // gets the flat colour set above.
                button.setBackground(Utils.getIconStateList(BACKGROUND_BUTTON, "#dddddd", assetManager));
            }
        }
        // The delete icon comes from the session's assets as "delete.png", not from the app's
        // resources.
        buttonDelete.setImageDrawable(assetManager.getDrawable("delete.png") );
        buttonDelete.setBackground(Utils.getIconStateList(BACKGROUND_BUTTON_DELETE,"#dddddd",assetManager));
        buttonDelete.setAdjustViewBounds(true);
        buttonDelete.setOnClickListener(this);

        textInputView = view.findViewById(R.id.pad_input) ;
        // The screen opens with empty input and the no-input feedback message.
        textInputView.setText("");
        textFeedbackView = view.findViewById(R.id.pad_feedback);
        textFeedbackView.setText(TEXT_NO_INPUT);
    }

    /**
     * Handles digit, delete and ok keys; the input is limited to 9 digits
     */
    @Override
    public void onClick(View v) {
        boolean okClick = false;
        textInputView = view.findViewById(R.id.pad_input) ;
        textFeedbackView = view.findViewById(R.id.pad_feedback);
        // Feedback is reset to the no-input message on every click; since the subclass callbacks
        // run afterwards, they can still replace it, for example with TEXT_NO_MATCH.
        textFeedbackView.setText(TEXT_NO_INPUT);
        String textInput = textInputView.getText().toString();

        // At 9 characters digit presses are ignored, while delete and OK still work; for example,
        // pressing 5 on "123456789" leaves the text unchanged and still calls
        // onButtonClick("123456789").
        if (textInput.length() < 9) {
            if (v.getId() == R.id.pad_1) {
                textInputView.setText(textInput + "1");
            } else if (v.getId() == R.id.pad_2) {
                textInputView.setText(textInput + "2");
            } else if (v.getId() == R.id.pad_3) {
                textInputView.setText(textInput + "3");
            } else if (v.getId() == R.id.pad_4) {
                textInputView.setText(textInput + "4");
            } else if (v.getId() == R.id.pad_5) {
                textInputView.setText(textInput + "5");
            } else if (v.getId() == R.id.pad_6) {
                textInputView.setText(textInput + "6");
            } else if (v.getId() == R.id.pad_7) {
                textInputView.setText(textInput + "7");
            } else if (v.getId() == R.id.pad_8) {
                textInputView.setText(textInput + "8");
            } else if (v.getId() == R.id.pad_9) {
                textInputView.setText(textInput + "9");
            } else if (v.getId() == R.id.pad_0) {
                textInputView.setText(textInput + "0");
            }
        }

        if (v.getId() == R.id.pad_delete) {
            // Delete does nothing on empty input.
            if(textInput.length()>0) {
                textInputView.setText(textInput.substring(0, textInput.length() - 1));
            }
        } else if (v.getId() == R.id.pad_ok) {
            okClick = true;
        }

        // The text is read again so that the callback receives the input after this key's change,
        // not before it.
        textInput = textInputView.getText().toString();
        if(okClick) {
            // OK passes the current text as it stands, including an empty string.
            onButtonOkClick(textInput);
        } else {
            onButtonClick(textInput);
        }
    }

    protected abstract void onButtonOkClick(String textInput);
    /**
     * Called for every key other than OK, including deletes and digit presses that did not change
     * the text.
     */
    protected abstract void onButtonClick(String textInput);
}
