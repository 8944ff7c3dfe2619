// Stands in for Android's activity manager under Robolectric: binding to one of the app's own services
// creates that service (onCreate) and hands its onBind binder to the connection, as the system does.
package system;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowServiceBinding extends ShadowContextImpl {
    private static final Map<String, Service> running = new HashMap<>();

    @Implementation
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component != null && component.getPackageName().equals(app.getPackageName())) {
            Service service = running.get(component.getClassName());
            if (service == null || service.getApplication() != app) {
                try {
                    ServiceController<? extends Service> controller = Robolectric.buildService(
                            Class.forName(component.getClassName()).asSubclass(Service.class), intent);
                    service = controller.get();
                    // onBind runs here before onCreate, whereas Android calls onCreate first.
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
                    controller.create();
                    running.put(component.getClassName(), service);
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return super.bindService(intent, connection, flags);
    }

    /** The running instance of one of the app's services, or null. */
    public static Service service(Class<? extends Service> cls) {
        return running.get(cls.getName());
    }
}
