// Stand-in for a vendor VM's permission API (package com.ms.security), which this applet calls in
// init. assertPermission checks the permission with the security manager when there is one and
// throws SecurityException when it is not granted; with no security manager it does nothing.
package com.ms.security;

public class PolicyEngine {
    private PolicyEngine() {
    }

    @SuppressWarnings("removal")
    public static void assertPermission(PermissionID id) {
        SecurityManager sm = System.getSecurityManager();
        if (sm != null) {
            sm.checkPermission(id.getPermission());
        }
    }
}
