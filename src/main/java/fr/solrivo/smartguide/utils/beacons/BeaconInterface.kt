package fr.solrivo.smartguide.utils.beacons

/**
 * Le lien entre les SDK de beacons et MainActivity, déclaré dans ui.activity.
 */
typealias BeaconInterface = fr.solrivo.smartguide.ui.activity.BeaconInterface
