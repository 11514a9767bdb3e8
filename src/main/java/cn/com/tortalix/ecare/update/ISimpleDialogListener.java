/*
 * Callback that is told which dialog button was pressed, by request code.
 */
package cn.com.tortalix.ecare.update;

public interface ISimpleDialogListener {
  public void onPositiveButtonClicked(int requestCode);

  public void onNegativeButtonClicked(int requestCode);
}
