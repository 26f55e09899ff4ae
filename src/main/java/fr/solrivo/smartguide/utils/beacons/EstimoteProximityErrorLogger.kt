/*
 * Error callback usable as a (Throwable) -> Unit, logging only the throwable's message through
 * SLF4J under the EstimoteProximity logger.
 */
package fr.solrivo.smartguide.utils.beacons

import org.slf4j.LoggerFactory

object EstimoteProximityErrorLogger: (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        LoggerFactory.getLogger(EstimoteProximity::class.java).error(throwable.message)
    }
}
