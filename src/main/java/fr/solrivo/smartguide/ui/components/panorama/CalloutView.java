package fr.solrivo.smartguide.ui.components.panorama;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.solrivo.smartguide.R;

/**
 * Bubble shown over a pin: the POI title followed by a disclosure image
 * (R.id.callout_view_image), which the caller fills. The whole bubble is the click target.
 */
public class CalloutView extends LinearLayout {

    private final TextView textView;
    private final GradientDrawable background = new GradientDrawable();

    public CalloutView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(8);
        setPadding(padding, 0, padding / 2, 0);
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(4));
        setBackground(background);

        textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ImageView imageView = new ImageView(context);
        imageView.setId(R.id.callout_view_image);
        imageView.setAdjustViewBounds(true);
        LayoutParams imageParams = new LayoutParams(dp(20), dp(20));
        imageParams.leftMargin = padding / 2;
        addView(imageView, imageParams);
    }

    /**
     * Setting the same text again changes nothing, so no new layout pass is asked for.
     */
    public void setText(String text) {
        if (!TextUtils.equals(text, textView.getText())) {
            textView.setText(text);
        }
    }

    /**
     * @param typeface null keeps the default font
     */
    public void setStyle(int backgroundColor, int textColor, Typeface typeface) {
        background.setColor(backgroundColor);
        textView.setTextColor(textColor);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
