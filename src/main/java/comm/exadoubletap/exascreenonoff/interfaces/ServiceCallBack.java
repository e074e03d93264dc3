/*
 * Declares two callbacks: one takes a clickable flag, the other releases sound.
 */
package comm.exadoubletap.exascreenonoff.interfaces;

public interface ServiceCallBack {

    void floatingClick(boolean clickable);

    void releaseSound();
}
