/*
 * Wraps the Play Billing client for in-app products and sends each result to every registered
 * BillingInterface listener. start connects and queries product details for the given SKUs, and
 * launchBilling opens the purchase screen, whose result arrives in onPurchasesUpdated. That
 * callback and restorePurchases both feed handlePurchases, which saves the list as JSON in
 * SharedPref, acknowledges new purchases and notifies listeners. getBoughtProducts and
 * isProductBought read only that saved JSON, so they reflect the last list handled rather than a
 * live query.
 */
package fr.solrivo.smartguide.utils.billing

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.gson.Gson
import fr.solrivo.smartguide.utils.SharedPref

class BillingManager(private var activityContext: Activity) : PurchasesUpdatedListener {

    /**
     * Built once with this manager as the PurchasesUpdatedListener, so every purchase flow result
     * lands in onPurchasesUpdated.
     */
    private var billingClient =
        BillingClient.newBuilder(activityContext).enablePendingPurchases().setListener(this)
            .build()
    /**
     * Listeners are called in insertion order, and one added twice gets each event twice; a
     * listener added after an async callback fires misses that result.
     */
    private var billingInterfaces = ArrayList<BillingInterface>()

    /**
     * @param inAppIds liste des inapp SKU du package
     */
    fun start(inAppIds: List<String>) {
        // Setup is asynchronous: on OK it chains a details query for the in-app SKUs, and on any
        // other code it reports onBillingClientError.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    val params = SkuDetailsParams.newBuilder()
                    params.setSkusList(inAppIds).setType(BillingClient.SkuType.INAPP)
                    billingClient.querySkuDetailsAsync(
                        params.build(),
                        object : SkuDetailsResponseListener {
                            override fun onSkuDetailsResponse(
                                result: BillingResult, list: MutableList<SkuDetails>?
                            ) {
                                // A null list is handled like a failed response, so listeners get
                                // onProductReceivedError even when the code is OK.
                                if (result.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                                    for (bi in billingInterfaces) {
                                        bi.onProductReceived(list)
                                    }
                                } else {
                                    for (bi in billingInterfaces) {
                                        bi.onProductReceivedError()
                                    }
                                }
                            }
                        })
                } else {
                    for (bi in billingInterfaces) {
                        bi.onBillingClientError()
                    }
                }
            }

            // A lost connection is reported as a product error, and nothing here reconnects.
            override fun onBillingServiceDisconnected() {
                for (bi in billingInterfaces) {
                    bi.onProductReceivedError()
                }
            }
        })
    }

    fun addBillingListener(billingInterface: BillingInterface) {
        billingInterfaces.add(billingInterface)
    }

    fun removeBillingListener(billingInterface: BillingInterface) {
        billingInterfaces.remove(billingInterface)
    }

    fun launchBilling(skuDetails: SkuDetails) {
        val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        // Posting to the UI thread lets this be called from a billing callback thread.
        activityContext.runOnUiThread {
            billingClient.launchBillingFlow(activityContext, billingFlowParams)
        }
    }

    fun restorePurchases() {
        // This is a synchronous query of the client's cached purchases and needs a connected
        // client, so call it after start's setup has succeeded.
        val queryPurchaseResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        handlePurchases(queryPurchaseResult.purchasesList)
    }

    /**
     * For example, USER_CANCELED triggers onPurchasesCanceled, while OK with a null list falls to
     * the last branch and passes OK to onPurchasesError.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult, purchases: MutableList<Purchase>?
    ) {
        val responseCode = billingResult.responseCode
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases)
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            for (bi in billingInterfaces) {
                bi.onPurchasesCanceled()
            }
        } else {
            for (bi in billingInterfaces) {
                bi.onPurchasesError(responseCode)
            }
        }
    }

    private fun handlePurchases(purchases: MutableList<Purchase>?) {
        // Without a store the list is null: the purchases already known are kept.
        if (purchases != null) SharedPref.write("boughtProducts", Gson().toJson(purchases))
        purchases?.let {
            for (purchase in it) {
                // Only PURCHASED entries not yet acknowledged are acknowledged; pending ones are
                // still saved and passed to listeners.
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
                            .build()
                    billingClient.acknowledgePurchase(
                        acknowledgePurchaseParams, PurchaseAcknowledgeListener
                    )
                }
            }

            // Listeners get the whole list, pending entries included, and may be called before the
            // asynchronous acknowledgements finish.
            for (bi in billingInterfaces) {
                bi.onPurchasesSuccess(it)
            }
        }
    }

    /**
     * Returns an empty list when nothing has been saved; otherwise it deserializes the saved JSON
     * with the BoughtProductsTypeToken type.
     */
    fun getBoughtProducts(): ArrayList<Purchase> {
        val boughtProductsJson = SharedPref.read("boughtProducts", "")!!
        return if (boughtProductsJson.isNotEmpty()) Gson().fromJson(
            boughtProductsJson, BoughtProductsTypeToken().type
        ) else ArrayList()
    }

    /**
     * True if any saved purchase lists the SKU, whatever its purchase state, so a pending purchase
     * also counts.
     */
    fun isProductBought(sku: String): Boolean {
        for (purchase in getBoughtProducts()) {
            if (purchase.skus.contains(sku)) {
                return true
            }
        }
        return false
    }
}
