package fr.solrivo.smartguide.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.data.structure.AppStructure
import fr.solrivo.smartguide.ui.fragment.base.POIBaseFragment

open class POIViewerFragment : POIBaseFragment(){

    /**
     * Called when the view is added to the activity.
     *
     * @return The view to display the controller in the view stack order.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                     savedInstanceState: Bundle?) : View?{

        this.initContentValueBundle()

        if (this.viewController != null) {
            // The last dotted segment of the action picks the layout: "x.y.POILongTextFragment"
            // gives "POILongTextFragment". Any other name falls back to the short-text layout.
            val viewType = this.viewController!!.action!!.split(".").last()

            // Get the layout corresponding to the viewController
            view = when(viewType){
                "POILongTextFragment" -> inflater.inflate(R.layout.fragment_poi_long_text, container, false)
                "POIFullScreenFragment" -> inflater.inflate(R.layout.fragment_poi_fullscreen, container, false)
                else -> inflater.inflate(R.layout.fragment_poi_short_text, container, false)
            }

            // Styles are looked up by the selected fragment name rather than by this class's name.
            initDesign(viewType) // define classPath to viewType
            initContentViews() // Init all views

            // Read the shareable flag of this class in the structure files
            for (classStyleDescription in AppStructure.instance!!.classStyleDescriptions) {
                if (classStyleDescription.action == this.javaClass.simpleName) {
                    val shareable = classStyleDescription.getDescription("shareable") as? Boolean
                    break
                }
            }

            // Display share button, if description in the view controller is not found we dont see the button.
            if (this.viewController != null){
                // The share button stays visible only when "shareable" is present and true. A
                // non-Boolean value throws on the cast.
                if(this.viewController!!.getDescription("shareable")!=null){
                    if(!(this.viewController!!.getDescription("shareable") as Boolean)){
                        view?.findViewById<View>(R.id.poi_button_share)?.visibility = View.GONE
                    }
                }else{
                    view?.findViewById<View>(R.id.poi_button_share)?.visibility = View.GONE
                }
            }
        }
        return view
    }

    override fun onDestroyView(){
        super.onDestroyView()
        // Clears the reference kept by the base fragment so the destroyed view hierarchy is not
        // held.
        this.view=null
    }
}
