/*
 * Wraps an authentication prompt so that a stored flag is on while it runs. show sets the flag
 * through TaskerPrefsKt before calling authenticate. HideProgressAction then clears it when the
 * returned Single succeeds, fails or is disposed.
 */
package com.fenvolia.taskerm.util;

import io.reactivex.Single;

public abstract class AuthDialog {

  public final Single<AttemptResults> show(AuthArgs args) {
    TaskerPrefsKt.setSadEnabled(args.getContext(), true);
    Single<AttemptResults> dialogResult =
        this.authenticate(args).doFinally((io.reactivex.functions.Action) (new HideProgressAction(args)));
    return dialogResult;
  }

  protected abstract Single<AttemptResults> authenticate(AuthArgs args);


  private AuthDialog() {
  }

  public AuthDialog(kotlin.jvm.internal.DefaultConstructorMarker marker) {
    this();
  }
}
