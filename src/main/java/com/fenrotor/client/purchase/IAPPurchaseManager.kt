package com.fenrotor.client.purchase

import android.app.Activity
import android.widget.Toast
import app.R
import billing.BillingStore
import purchases.PendingPurchaseGranter

/** In-app purchases through the app store; with [tellUser] the user is told how they ended. */
class IAPPurchaseManager(private val activity: Activity, private val tellUser: Boolean) {
    fun promptPurchase(userId: Long, productId: String) {
        promptPurchaseWithPayload(userId, productId, null)
    }

    fun promptPurchaseWithPayload(userId: Long, productId: String, payload: String?) {
        val paid = BillingStore.purchase(userId, productId, payload)
        if (!paid && tellUser) tell(activity, activity.getString(R.string.purchase_unpaid))
    }

    companion object {
        /** Grants the purchases the store still holds for the signed-in user. */
        @JvmStatic
        fun grantPendingPurchases(activity: Activity, tellUser: Boolean) {
            val granted = PendingPurchaseGranter.getInstance().grant()
            if (granted > 0 && tellUser) tell(activity, activity.getString(R.string.purchases_granted, granted))
        }

        private fun tell(activity: Activity, text: String) {
            activity.runOnUiThread { Toast.makeText(activity, text, Toast.LENGTH_LONG).show() }
        }
    }
}
