package com.fenvolia.taskerm.util;

final class HideProgressAction implements a.a.d.a_2 {

  final AuthArgs $args;


  /**
   * Clears the flag that AuthDialog.show set to true.
   */
  @Override
  public final void run() {
    TaskerPrefsKt.setSadEnabled(this.$args.getContext(), false);
  }


  HideProgressAction(AuthArgs args) {
    this.$args = args;
  }
}
