/*
 * Clears the flag that AuthDialog.show sets, using the context kept in the AuthArgs; it runs
 * through doFinally.
 */
package com.fenvolia.taskerm.util;

final class HideProgressAction implements io.reactivex.functions.Action {

  final AuthArgs args;


  @Override
  public final void run() {
    TaskerPrefsKt.setSadEnabled(this.args.getContext(), false);
  }


  HideProgressAction(AuthArgs args) {
    this.args = args;
  }
}
