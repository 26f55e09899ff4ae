package fr.solrivo.smartguide.utils.billing

import com.android.billingclient.api.Purchase
import com.google.gson.reflect.TypeToken

/**
 * Type des achats enregistrés en JSON sous "boughtProducts".
 */
class BoughtProductsTypeToken : TypeToken<ArrayList<Purchase>>()
