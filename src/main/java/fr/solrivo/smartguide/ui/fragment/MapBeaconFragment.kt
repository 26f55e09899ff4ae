package fr.solrivo.smartguide.ui.fragment

import fr.solrivo.smartguide.R
import fr.solrivo.smartguide.data.beacon.Beacon
import fr.solrivo.smartguide.data.beacon.BeaconMapListener
import fr.solrivo.smartguide.data.content.AppContent
import fr.solrivo.smartguide.ui.activity.MainActivity
import fr.solrivo.smartguide.ui.fragment.container.TabFragment

/**
 * [MapFragment]'s map following the visitor's beacon: when the nearest beacon belongs to another
 * tour (another floor), the map of that tour is shown. Inside a [TabFragment] the tab listens
 * instead and moves its pager to the MapBeaconFragment of that tour.
 */
class MapBeaconFragment : MapFragment(), BeaconMapListener {

    override fun onResume() {
        super.onResume()
        if (parentFragment !is TabFragment) {
            (activity as? MainActivity)?.addBeaconMapListener(this)
        }
    }

    override fun onPause() {
        super.onPause()
        (activity as? MainActivity)?.removeBeaconMapListener(this)
    }

    override fun onBeaconDetected(beacon: Beacon) {
        activity?.runOnUiThread {
            if (isAdded && beacon.tour_idx != tourIdx && AppContent.getInstance()?.getTour(beacon.tour_idx) != null) {
                // The map is rebuilt from its view controller, so the new tour is written there.
                viewController?.descriptions?.put(resourceString(R.string.global_tour), beacon.tour_idx)
                tourIdx = beacon.tour_idx
                val transaction = parentFragmentManager.beginTransaction().detach(this).attach(this)
                // Detaching drops the navigation's primary fragment, so it is set back.
                if (parentFragmentManager.primaryNavigationFragment == this) {
                    transaction.setPrimaryNavigationFragment(this)
                }
                transaction.commit()
            }
        }
    }

    override fun noBeaconDetected() {
        // The last beacon's map stays on screen.
    }
}
