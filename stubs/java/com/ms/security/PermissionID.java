// Stand-in for a vendor VM's permission API (package com.ms.security), which this applet calls in
// init. Only the two constants it uses are here, each wrapping a standard Java permission.
package com.ms.security;

import java.security.AllPermission;
import java.io.FilePermission;
import java.security.Permission;

public class PermissionID {
    /** System access: stands for every permission. */
    public static final PermissionID SYSTEM = new PermissionID(new AllPermission());
    /** File reading and writing anywhere. */
    public static final PermissionID FILEIO = new PermissionID(new FilePermission("<<ALL FILES>>", "read,write,delete"));

    final Permission permission;

    PermissionID(Permission permission) {
        this.permission = permission;
    }

    public Permission getPermission() {
        return permission;
    }
}
