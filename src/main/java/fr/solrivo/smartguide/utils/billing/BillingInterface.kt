/*
 * Callbacks through which BillingManager reports billing client setup failures, product detail
 * results and purchase outcomes: success, cancellation, or an error with its response code.
 */
package fr.solrivo.smartguide.utils.billing

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

interface BillingInterface {

    fun onBillingClientError()

    fun onProductReceived(skuDetailsList: List<SkuDetails>)

    fun onProductReceivedError()

    fun onPurchasesError(errorCode: Int?)

    fun onPurchasesSuccess(purchases: List<Purchase>?)

    fun onPurchasesCanceled()
}
