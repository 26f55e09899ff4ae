package fr.solrivo.smartguide.utils.billing

import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult

import org.slf4j.LoggerFactory

/**
 * Résultat de la confirmation d'un achat : seulement journalisé.
 */
object PurchaseAcknowledgeListener : AcknowledgePurchaseResponseListener {

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        LoggerFactory.getLogger(BillingManager::class.java).debug("Purchase acknowledged: ${billingResult.responseCode} ${billingResult.debugMessage}")
    }
}
