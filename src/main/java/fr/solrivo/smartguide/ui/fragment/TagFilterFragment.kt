package fr.solrivo.smartguide.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.data.content.AppContent
import fr.solrivo.smartguide.data.structure.AppStructure
import fr.solrivo.smartguide.data.structure.ViewControllerDescription
import fr.solrivo.smartguide.ui.components.tagfilter.OnTagClickListener
import fr.solrivo.smartguide.ui.components.tagfilter.Tag
import fr.solrivo.smartguide.ui.components.tagfilter.TagView
import fr.solrivo.smartguide.ui.fragment.base.BaseFragment
import fr.solrivo.smartguide.utils.SharedPref
import fr.solrivo.smartguide.utils.Utils

/**
 * The structure's tags grouped under their group's title. A tap on a tag adds it to the active
 * tags of AppContent or removes it; the reset button clears them all. Lists and maps then show
 * only the matching POIs, as the filter mode in SharedPref decides.
 */
class TagFilterFragment : BaseFragment() {

    private var currentView: View? = null
    private var groupsContainer: LinearLayout? = null
    private val tagViews = ArrayList<TagView>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        currentView = inflater.inflate(R.layout.fragment_tag_filter, container, false)
        initContentViews()
        return currentView
    }

    override fun initContentViews() {
        // The view controller may set the filter mode ("or", "and", "exact_and" or "off") that
        // AppContent.getTour applies to the active tags.
        val viewController = arguments?.getSerializable("extra_view_controller") as ViewControllerDescription?
        (viewController?.getDescription("filterMode") as String?)?.let { SharedPref.write("SHARED_PREF_FILTER_MODE", it) }
        groupsContainer = currentView?.findViewById(R.id.tag_filter_groups)
        currentView?.findViewById<View>(R.id.tag_filter_reset)?.setOnClickListener { resetTags() }
        showTags()
    }

    /**
     * No style of its own.
     */
    override fun initDesign(tag: String) {
    }

    /**
     * One title and one TagView per group; a tag is drawn selected when it is active. Groups and
     * tags are named by their tagTitles entry, else a group by the string resource of that name,
     * else by their code.
     */
    private fun showTags() {
        val container = groupsContainer ?: return
        container.removeAllViews()
        tagViews.clear()
        val activeTags = AppContent.getInstance()!!.getActiveTagsCode()
        val tagTitles = AppStructure.instance?.tagTitles
        AppStructure.instance?.tags?.forEach { (group, codes) ->
            val title = TextView(requireContext())
            title.text = tagTitles?.get(group) ?: Utils.getString(requireContext(), group) ?: group
            title.setTextColor(Color.parseColor(COLOR_TEXT))
            title.textSize = 16f
            val padding = Utils.dpToPx(requireContext(), 10f)
            title.setPadding(padding, padding, padding, padding / 2)
            container.addView(title)

            val tagView = TagView(requireContext())
            tagView.setPadding(padding, 0, padding, padding)
            container.addView(tagView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            val tags = codes.map { code ->
                Tag(tagTitles?.get(code) ?: code).apply { style(this, activeTags.contains(code)) }
            }
            // The TagView repaints the tapped chip from the tag once this listener has run.
            tagView.setOnTagClickListener(object : OnTagClickListener {
                override fun onTagClick(tag: Tag, position: Int) {
                    style(tag, toggleTag(codes[position]))
                }
            })
            tagView.addTags(tags)
            tagViews.add(tagView)
        }
    }

    private fun style(tag: Tag, selected: Boolean) {
        tag.isSelected = selected
        tag.layoutColor = Color.parseColor(if (selected) COLOR_TEXT else COLOR_LAYOUT)
        tag.tagTextColor = Color.parseColor(if (selected) COLOR_LAYOUT else COLOR_TEXT)
        tag.layoutBorderColor = Color.parseColor(COLOR_TEXT)
        tag.radius = Utils.dpToPx(requireContext(), 15f).toFloat()
        tag.tagTextSize = 14f
    }

    /**
     * An active tag is removed, any other one added; AppContent tells the lists and maps.
     *
     * @return true when the tag is now active
     */
    fun toggleTag(code: String): Boolean {
        val appContent = AppContent.getInstance()!!
        if (appContent.getActiveTagsCode().contains(code)) {
            appContent.removeActiveTag(code)
            return false
        }
        appContent.addActiveTag(code)
        return true
    }

    fun resetTags() {
        AppContent.getInstance()!!.clearActiveTag()
        AppContent.getInstance()!!.updateTour()
        tagViews.forEach { it.unselectAllTags(COLOR_LAYOUT, COLOR_TEXT, COLOR_TEXT) }
    }

    companion object {
        private const val COLOR_LAYOUT = "#FFFFFF"
        private const val COLOR_TEXT = "#1A1A1A"
    }
}
