/*
 * Lets a host activity learn which permission page's button was tapped.
 */
package comm.exadoubletap.exascreenonoff.adminpermission;

public interface PermissionInterface {
    void onPermissionClicked(int index);
}
