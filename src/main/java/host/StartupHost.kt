/*
 * What a startup screen offers: messages by resource or text, its activity and an optional dialog
 * host.
 */
package host

import android.app.Activity
import com.fenrotor.client.PlatformDialogHost

interface StartupHost {
    fun showMessageResource(stringResourceId: Int)

    fun showMessage(message: String)

    fun getActivity(): Activity

    fun getPlatformDialogHost(): PlatformDialogHost?
}
