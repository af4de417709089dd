// Stand-in for the app store's billing client: no store is here, so it logs each request and
// answers that nothing was paid and nothing is pending.
package billing

import android.util.Log

object BillingStore {
    data class Purchase(val productId: String, val payload: String?)

    fun purchase(userId: Long, productId: String, payload: String?): Boolean {
        Log.i("BillingStore", "purchase($userId, $productId, $payload): unpaid")
        return false
    }

    fun pendingPurchases(userId: Long): List<Purchase> {
        Log.i("BillingStore", "pending($userId): none")
        return emptyList()
    }

    fun acknowledge(purchase: Purchase) {
        Log.i("BillingStore", "acknowledge($purchase)")
    }
}
