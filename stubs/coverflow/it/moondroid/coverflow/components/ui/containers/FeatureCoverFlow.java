// Stand-in for FeatureCoverFlow of the moondroid coverflow library (not served by Maven Central):
// a minimal replacement written from this project's callers, which only hold it in a field. A
// container that lays out the views put in it.
package it.moondroid.coverflow.components.ui.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FeatureCoverFlow extends FrameLayout {

    public FeatureCoverFlow(Context context) {
        super(context);
    }

    public FeatureCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
