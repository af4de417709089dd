package host

import android.app.Activity
import com.fenrotor.client.PlatformDialogHost

/** The screen that hosts the app's startup and shows its messages. */
interface StartupHost {
    fun showMessageResource(stringResourceId: Int)

    fun showMessage(message: String)

    fun getActivity(): Activity

    fun getPlatformDialogHost(): PlatformDialogHost?
}
