// Stand-in for the app store's billing client: no store is here, so it logs each request and
// answers that nothing was paid and nothing is pending.
package billing

import android.util.Log

object BillingStore {
    private const val TAG = "BillingStore"

    data class Purchase(val productId: String, val payload: String?)

    /** Asks the store to sell [productId]; true when the user paid. */
    @JvmStatic
    fun purchase(userId: Long, productId: String, payload: String?): Boolean {
        Log.i(TAG, "purchase userId=$userId productId=$productId payload=$payload: unpaid")
        return false
    }

    @JvmStatic
    fun pendingPurchases(userId: Long): List<Purchase> {
        Log.i(TAG, "pendingPurchases userId=$userId: none")
        return emptyList()
    }

    @JvmStatic
    fun acknowledge(purchase: Purchase) {
        Log.i(TAG, "acknowledge $purchase")
    }
}
