package fr.solrivo.smartguide.widgetcontroller.text.dataview;

/**
 * A toolbar title: a String, a Spanned or a list of Strings, with the index of the view
 * controller it belongs to.
 */
public class DataTitle {

    public Object title;
    public int idx;
    /**
     * The entry selected when the title is a list.
     */
    public int selectedIdx;

    public DataTitle(Object title, int idx, int selectedIdx) {
        this.title = title;
        this.idx = idx;
        this.selectedIdx = selectedIdx;
    }
}
