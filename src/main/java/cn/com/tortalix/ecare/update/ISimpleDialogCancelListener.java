/*
 * Callback that receives the id of a dialog the user cancelled.
 */
package cn.com.tortalix.ecare.update;

public interface ISimpleDialogCancelListener {
  public void onCancelled(int dialogId);
}
