/*
 * Device-admin receiver with no overrides, so every callback keeps DeviceAdminReceiver defaults.
 */
package lite.lighting.edge.edgelightinglite;

import android.app.admin.DeviceAdminReceiver;

public class AdminReceiver extends DeviceAdminReceiver {
}
