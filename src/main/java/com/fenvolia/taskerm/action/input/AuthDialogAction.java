/*
 * Runs an authentication dialog and returns its outcome as the action result. It picks a
 * credentials or biometric dialog from the configured type and fills an AuthArgs with defaults for
 * any missing settings. It then blocks until the dialog reports its attempts or the timeout
 * passes, and returns the last attempt. When a result variable name is set, each attempt is first
 * turned into a message string: the last message goes into the variable, and the whole list goes
 * into the list variable of the same name.
 */
package com.fenvolia.taskerm.action.input;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.AttemptResults;
import com.fenvolia.taskerm.util.AuthArgs;
import com.fenvolia.taskerm.util.AuthDialog;
import com.fenvolia.taskerm.util.BiometricDialog;
import com.fenvolia.taskerm.util.CredentialsDialog;
import com.fenvolia.taskerm.util.ErrorInfo;
import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;
import com.fenvolia.taskerm.util.TaskerExtensions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.R;

@TargetApi(28)
public final class AuthDialogAction extends ActionRunner<AuthenticationDialogSettings> {
   public AuthDialogAction(ExecuteService service, Action action, Bundle taskVars, ActionBase<AuthenticationDialogSettings, ?, ?> actionBase) {
      super(service, action, taskVars, actionBase);
   }

   @Override
   public Result execute(AuthenticationDialogSettings input) {
      AuthType type = input.getType();
      // Only the biometric type is refused below API 28, with a message naming that minimum level;
      // the credentials type carries on.
      if (type == AuthType.Biometric && AndroidVersions.helper.isBeforePie()) {
         return new MessageError(AndroidVersions.helper.getMinApiMessage((Context) this.getService(), 28));
      }

      String resultVariable = input.getReadResultTo();

      // A null type, or any type other than the two handled here, leaves this block and falls
      // through to the invalid-type error at the end.
      label25: {
         String title = input.getTitle();
         if (title == null) {
            title = "Scan Your Fingerprint";
         }

         String cancelButtonText = input.getCancelButtonText();
         if (cancelButtonText == null) {
            cancelButtonText = TaskerExtensions.getFormattedString(R.string.button_label_cancel, (Context) this.getService(), new Object[0]);
         }

         Integer numberOfAttempts = input.getNumberOfAttempts();
         Boolean confirmationRequired = input.getConfirmationRequired();
         Boolean deviceCredentialsAllowed = input.getDeviceCredentialsAllowed();
         // Missing settings become 3 attempts, no confirmation required and device credentials not
         // allowed; the fingerprint title is the default for either dialog type.
         AuthArgs authArgs = new AuthArgs((Context) this.getService(), title, input.getSubtitle(), input.getDescription(), cancelButtonText,
               numberOfAttempts != null ? numberOfAttempts.intValue() : 3,
               confirmationRequired != null ? confirmationRequired.booleanValue() : false,
               deviceCredentialsAllowed != null ? deviceCredentialsAllowed.booleanValue() : false);
         if (type != null) {
            AuthDialog authenticationDialog;
            switch (type) {
               case Credentials:
                  authenticationDialog = new CredentialsDialog();
                  break;
               case Biometric:
                  authenticationDialog = new BiometricDialog();
                  break;
               default:
                  break label25;
            }

            // Blocks the executing thread on the dialog's Single; if the timeout in seconds passes
            // first, the timeout error surfaces from blockingGet as an exception and no result is
            // returned.
            AttemptResults results = (AttemptResults) authenticationDialog.show(authArgs).timeout(input.getTimeoutNotNull(), TimeUnit.SECONDS).blockingGet();
            // A null or empty variable name skips all variable writes, but the last attempt is
            // still returned.
            if (resultVariable != null && resultVariable.length() > 0) {
               Iterable<Result> attempts = (Iterable<Result>) results.getAttempts();
               // 10 is only the capacity hint used when the attempts are not a Collection of known
               // size.
               Collection<String> messages = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(attempts, 10));
               for (Result attempt : attempts) {
                  String message;
                  if (attempt instanceof MessageError) {
                     message = ((MessageError) attempt).getMessage();
                  } else if (attempt instanceof SuccessResult) {
                     message = "success";
                  } else {
                     // Any Result subtype other than these three throws here and aborts the
                     // action.
                     if (!(attempt instanceof GenericResult)) {
                        throw new NoWhenBranchMatchedException();
                     }

                     // A failed GenericResult uses its error's message, or "Unknown error" when
                     // there is no error or no message.
                     if (attempt.isSuccess()) {
                        message = "success";
                     } else {
                        ErrorInfo error = ((GenericResult) attempt).getError();
                        if (error != null) {
                           message = error.getErrorMessage();
                           if (message == null) {
                              message = "Unknown error";
                           }
                        } else {
                           message = "Unknown error";
                        }
                     }
                  }

                  messages.add(message);
               }

               List<String> attemptMessages = (List<String>) messages;
               // At least one attempt is needed, because last throws on an empty list. For
               // example, fail, fail, success stores "success" in the variable and the three
               // messages in the list.
               this.setVar(resultVariable, CollectionsKt.last(attemptMessages));
               this.setListVar(resultVariable, CollectionsKt.toMutableList(attemptMessages));
            }

            Result lastResult = results.getLastAttempt();
            // A dialog with no last attempt is reported as an "Unknown Error" failure.
            return lastResult == null ? new MessageError("Unknown Error") : lastResult;
         }
      }

      return new MessageError("Not a valid type of authentication dialog");
   }
}
