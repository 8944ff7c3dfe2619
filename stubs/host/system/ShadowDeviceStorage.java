// Stands in for the device's storage under Robolectric: every file system has a size (4 GB, half of
// it free) unless a test registers other figures with ShadowStatFs.registerStats.
package system;

import android.os.StatFs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

@Implements(StatFs.class)
public class ShadowDeviceStorage extends ShadowStatFs {
    @Implementation
    protected void __constructor__(String path) {
        super.__constructor__(path);
        if (getBlockCountLong() == 0) {
            // Unregistered paths get 4 GB here; Robolectric's shadow reports zero.
            registerStats(path, 1 << 20, 1 << 19, 1 << 19);
            super.__constructor__(path);
        }
    }
}
