package purchases

import billing.BillingStore
import session.UserSession

/** Grants the signed-in user's purchases that the store still holds as pending. */
class PendingPurchaseGranter private constructor() {
    /** Acknowledges each pending purchase in the store; returns how many were granted. */
    fun grant(): Int {
        val pending = BillingStore.pendingPurchases(UserSession.getInstance().getUserId())
        pending.forEach { BillingStore.acknowledge(it) }
        return pending.size
    }

    companion object {
        private val instance = PendingPurchaseGranter()

        @JvmStatic
        fun getInstance(): PendingPurchaseGranter = instance
    }
}
