// Stand-in for XXPermissions' OnPermission (library not served): the result of a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {

    /** Called with the granted permissions; all is true when nothing was denied. */
    void hasPermission(List<String> granted, boolean all);

    /** Called when nothing was granted; never is true when a denial can only be undone in settings. */
    void noPermission(List<String> denied, boolean never);
}
