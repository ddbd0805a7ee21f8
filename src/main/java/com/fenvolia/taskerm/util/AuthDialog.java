package com.fenvolia.taskerm.util;

import a.a.l_2;

public abstract class AuthDialog {

  /**
   * Sets the flag before building the dialog; HideProgressAction, attached to the result, clears
   * it again.
   */
  public final l_2<AttemptResults> show(AuthArgs args) {
    TaskerPrefsKt.setSadEnabled(args.getContext(), true);
    l_2<AttemptResults> dialogResult =
        this.buildDialog(args).a((a.a.d.a_2) (new HideProgressAction(args)));
    return dialogResult;
  }

  protected abstract l_2<AttemptResults> buildDialog(AuthArgs args);


  private AuthDialog() {
  }

  public AuthDialog(b.f.b.g marker) {
    this();
  }
}
