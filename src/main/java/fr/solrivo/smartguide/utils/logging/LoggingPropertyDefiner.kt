package fr.solrivo.smartguide.utils.logging

import ch.qos.logback.core.PropertyDefinerBase

import fr.solrivo.smartguide.utils.SharedPref

/**
 * Fournit l'identifiant unique de l'application comme propriété de logging
 */
class LoggingPropertyDefiner : PropertyDefinerBase() {

    /**
     * The default keeps the logging property filled before any identifier is stored.
     */
    override fun getPropertyValue(): String {
        return SharedPref.read("applicationUniqueIdentifier", "defaultApplicationUniqueIdentifier")
    }

}
