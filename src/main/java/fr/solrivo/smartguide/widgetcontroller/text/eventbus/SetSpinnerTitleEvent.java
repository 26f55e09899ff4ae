package fr.solrivo.smartguide.widgetcontroller.text.eventbus;

import java.util.List;

/**
 * EventBus event replacing the titles shown for the view controller eventIdx.
 */
public class SetSpinnerTitleEvent {

    public int eventIdx;
    public List<String> titles;

    public SetSpinnerTitleEvent(int eventIdx, List<String> titles) {
        this.eventIdx = eventIdx;
        this.titles = titles;
    }
}
