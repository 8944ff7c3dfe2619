// Stands in for the device's external storage state under Robolectric: mounted, as on a phone,
// where Robolectric's default says removed.
package system;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

@Implements(Environment.class)
public class ShadowDeviceEnvironment extends ShadowEnvironment {
    @Implementation
    protected static String getExternalStorageState() {
        // Ignores setExternalStorageState, unlike Robolectric's ShadowEnvironment.
        return Environment.MEDIA_MOUNTED;
    }
}
