/*
 * Edits a navigation-bar secure setting action and previews each change live on the device. A
 * selection list adds comma-separated buttons; the custom and task entries open further dialogs
 * and are replaced by encoded button values. Edits to arguments 0 to 2 push the rebuilt setting
 * into a lazily created subject, and two debounced subscriptions on it share savedValue and
 * restoreRequired: one applies the value after 1 s without edits, the other puts the earlier
 * device value back after 4 s. applyDefaultValue records the device's value; onShow and
 * onConfigure subscribe; onHide disposes both subscriptions and writes the recorded value back.
 */
package com.fenvolia.taskerm.action.input;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.taskerm.action.settings.SecureSettingsActionBase;
import com.fenvolia.taskerm.action.settings.SecureSettingsEdit;
import com.fenvolia.taskerm.dialog.DialogBuilders;
import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.dialog.ItemListDialog;
import com.fenvolia.taskerm.dialog.TypedMessage;
import com.fenvolia.taskerm.genericaction.GenericActionActivitySelectFile;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.ArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.keyboard.KeyCodes;
import com.fenvolia.taskerm.navigationbar.IconProvider;
import com.fenvolia.taskerm.navigationbar.NavigationBarTasks;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.securesettings.SecureSetting;
import com.fenvolia.taskerm.securesettings.SecureSettings;
import com.fenvolia.taskerm.securesettings.SettingValue;
import com.fenvolia.taskerm.util.PayloadSuccess;
import com.fenvolia.taskerm.util.PermissionRequester;
import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.TextUtils2;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.Logger;
import net.ixletro.android.taskerm.R;
import net.ixletro.android.taskerm.Task;
import net.ixletro.android.taskerm.TaskerDataStore;
import net.ixletro.android.taskerm.TipCounter;

public final class NavigationBarEdit extends SecureSettingsEdit<NavigationBarConfig> {
   /**
    * One subject serves every subscription pair. A PublishSubject does not replay, so a value
    * published while nothing is subscribed is lost; this is why subscribeToChanges subscribes
    * before it publishes.
    */
   private final Lazy<PublishSubject<String>> changePublisher$delegate = LazyKt.lazy(new Function0<PublishSubject<String>>() {
      @Override
      public PublishSubject<String> invoke() {
         return PublishSubject.create();
      }
   });
   /**
    * Shared by arguments 0, 1 and 2. It ignores the typed text and rebuilds the value from the
    * whole current input.
    */
   private final Function1<String, Unit> onChangeListener;
   /**
    * Set at construction and on each subscribeAction so that the next onShow publishes the current
    * value; subscribeToChanges clears it.
    */
   private boolean pendingApply;
   private final Lazy<NavigationBarTasks> navigationBarTasks$delegate;
   private Disposable applySubscription;
   private Disposable restoreSubscription;
   /**
    * The device's setting as read in applyDefaultValue; onHide writes it back.
    */
   private String navigationBarValue;
   /**
    * The device's value captured just before the first test apply of a burst of edits; the restore
    * subscription writes it back.
    */
   private String savedValue;
   /**
    * True between a test apply and its restore, so further applies in that window keep savedValue
    * instead of overwriting it with the test value.
    */
   private boolean restoreRequired;
   private final Lazy<TaskerDataStore> taskerData$delegate;

   public NavigationBarEdit(final ActionEdit actionEdit, final SecureSettingsActionBase<NavigationBarConfig> actionBase) {
      super(actionEdit, actionBase);
      this.onChangeListener = new Function1<String, Unit>() {
         @Override
         public Unit invoke(String it) {
            NavigationBarEdit.this.publishValue(null);
            return Unit.INSTANCE;
         }
      };
      this.pendingApply = true;
      this.navigationBarTasks$delegate = LazyKt.lazy(new Function0<NavigationBarTasks>() {
         @Override
         public NavigationBarTasks invoke() {
            return new NavigationBarTasks((Context) actionEdit);
         }
      });
      this.taskerData$delegate = LazyKt.lazy(new Function0<TaskerDataStore>() {
         @Override
         public TaskerDataStore invoke() {
            return TaskerDataStore.getActiveData((Context) actionEdit);
         }
      });
   }

   @Override
   public void subscribeAction(IndexedHasArgs<Action> args, ArgsEditHelper<?, ?, ?, ?, ?> helperActivityActionEdit, NavigationBarConfig input) {
      this.pendingApply = true;
      final String taskButton = TaskerExtensions.getFormattedString(R.string.dt_task_button, (Context) this.getActionEdit(), new Object[0]);
      final String customButton = TaskerExtensions.getFormattedString(R.string.dt_custom_button, (Context) this.getActionEdit(), new Object[0]);
      // Each chosen item is appended with a "," separator to the argument at args' index. It first
      // passes through the function below, which runs in the background and may replace the label
      // with an encoded value, or with "" when the user backs out of a dialog.
      appendValueFromSelect(CollectionsKt.listOf(new NamedInput(taskButton), new NamedInput(customButton), new NamedInput("back"), new NamedInput("home"), new NamedInput("recent"), new NamedInput("menu_ime"), new NamedInput("space"), new NamedInput("clipboard"), new NamedInput("left"), new NamedInput("right"), new NamedInput("contextual"), new NamedInput("pin")), R.string.dt_navigation_bar_icon, args.getIndex(), helperActivityActionEdit, null, ",", false, new Function1<String, Single<String>>() {
         @Override
         public Single<String> invoke(final String it) {
            return RxUtils.callSingleInBackground(new Function0<String>() {
               @Override
               public String invoke() {
                  // Labels are matched by substring, so the check works on the text of the
                  // selected item.
                  if (StringsKt.contains(it, customButton, false)) {
                     // custom button: pick a key code, then an icon for it
                     Activity activity = (Activity) NavigationBarEdit.this.getActionEdit();
                     Collection<String> keyNames = KeyCodes.companion.getKeyCodeNames().values();
                     List<String> keyNameList = CollectionsKt.toList(keyNames);
                     // blockingGet is allowed here because this runs in the background; it waits
                     // until the user picks a key name, which is then mapped back to its code.
                     String resultKeySelected = (String) ((TypedMessage) DialogBuilders.showSingleChoiceDialog(new ItemListDialog(activity, R.string.dt_custom_button, keyNameList)).blockingGet()).getValue();
                     if (resultKeySelected == null) {
                        return "";
                     }
                     Integer resultKeyCode = KeyCodes.companion.getKeyCodeNames().getCodeBy(resultKeySelected);
                     if (resultKeyCode == null) {
                        return "";
                     }
                     int keyCode = resultKeyCode;
                     // Any picker result that is not a PayloadSuccess, such as a cancel, gives "".
                     Object selectedFile = new GenericActionActivitySelectFile().run((Context) NavigationBarEdit.this.getActionEdit()).blockingGet();
                     PayloadSuccess resultIconPath = selectedFile instanceof PayloadSuccess ? (PayloadSuccess) selectedFile : null;
                     if (resultIconPath == null) {
                        return "";
                     }
                     // The chosen file path is turned into a URI; a null URI also gives "".
                     String iconSource = IconProvider.URIS.fileUriFromPath((String) resultIconPath.getPayload());
                     if (iconSource != null) {
                        return new CustomNavigationButton(iconSource, keyCode).getValue();
                     }
                     return "";
                  }

                  if (StringsKt.contains(it, taskButton, false)) {
                     // task button: one task per number of clicks on the icon
                     ArrayList<String> tasks = new ArrayList<>();
                     // The first task is asked for without a prompt. From the second onward, a
                     // yes/no dialog asks about clickCount clicks, so picking A, answering yes,
                     // picking B and then answering no yields "A=:=B".
                     int clickCount = 1;
                     while (clickCount <= 1 || ((DialogMessage) DialogFactory.showYesNoDialog((Activity) NavigationBarEdit.this.getActionEdit(), R.string.taskselect_title, "Select task to perform when clicking the icon " + clickCount + " times?").blockingGet()).isOk()) {
                        Single<TypedMessage<Task>> taskSelection = DialogFactory.showTaskPicker((Activity) NavigationBarEdit.this.getActionEdit(), TaskerDataStore.getActiveData((Context) NavigationBarEdit.this.getActionEdit()));
                        // A null at any of these steps ends the loop and keeps the tasks gathered
                        // so far.
                        if (taskSelection == null) {
                           break;
                        }
                        TypedMessage<Task> selectedTask = taskSelection.blockingGet();
                        if (selectedTask == null) {
                           break;
                        }
                        Task task = selectedTask.getValue();
                        if (task == null) {
                           break;
                        }
                        String taskName = task.getName();
                        if (taskName == null) {
                           break;
                        }

                        TaskerDataStore taskerData = NavigationBarEdit.this.getTaskerData();
                        // A rejected task leaves clickCount unchanged. The loop therefore asks
                        // again for the same click count: directly at count 1, and through the
                        // yes/no prompt after that.
                        if (TaskerExtensions.getIconForTask(taskerData, taskName) == null) {
                           TextUtils2.showShortToast("Please select an icon for the " + taskName + " task first", (Context) NavigationBarEdit.this.getActionEdit());
                           continue;
                        }
                        // "=:=" is the separator used in the join below, so a name containing it
                        // would split into the wrong tasks.
                        if (StringsKt.contains(taskName, "=:=", false)) {
                           TextUtils2.showShortToast("Please select a task that doesn't have =:= in its name.", (Context) NavigationBarEdit.this.getActionEdit());
                           continue;
                        }

                        tasks.add(taskName);
                        clickCount++;
                     }

                     if (tasks.isEmpty()) {
                        return "";
                     }
                     // A limit of -1 means the list is never truncated, so the "..." marker is
                     // never added.
                     String taskNames = CollectionsKt.joinToString(tasks, "=:=", "", "", -1, "...", null);
                     return new TaskNavigationButton(taskNames).getValue();
                  }

                  // Built-in button names pass through unchanged.
                  return it;
               }
            });
         }
      }, null);
   }

   private final NavigationBarTasks getNavigationBarTasks() {
      return this.navigationBarTasks$delegate.getValue();
   }

   private final String resolveNavigationBarValue() {
      // The input's stored value is resolved through NavigationBarTasks, with a function that maps
      // a task name to that task's icon.
      return this.getNavigationBarTasks().resolve(this.getInput().getNavigationBarValue(), new Function1<String, String>() {
         @Override
         public String invoke(String it) {
            TaskerDataStore taskerData = NavigationBarEdit.this.getTaskerData();
            return TaskerExtensions.getIconForTask(taskerData, it);
         }
      });
   }

   private final SettingValue buildSecureSettings() {
      // The secure-setting lookup turns the resolved string into the SettingValue that is
      // published and applied.
      return (SettingValue) this.getSecureSettingLookup().invoke(this.resolveNavigationBarValue());
   }

   @Override
   public Map<Integer, Function1<String, Unit>> getArgTextChangedListeners() {
      return MapsKt.mapOf(new Pair<>(0, this.onChangeListener), new Pair<>(1, this.onChangeListener), new Pair<>(2, this.onChangeListener));
   }

   private void publishValue(String value) {
      PublishSubject<String> publisher = this.getChangePublisher();
      if (value == null) {
         // A null argument means the value is rebuilt from the current input. A null result is
         // sent as "", because RxJava subjects reject null items.
         value = this.buildSecureSettings().getValue();
      }

      publisher.onNext(value == null ? "" : value);
   }

   @Override
   public void applyDefaultValue(Action action, Integer actionCode) {
      super.applyDefaultValue(action, actionCode);
      // The "" lookup reads the device's current setting. onHide writes this value back.
      this.navigationBarValue = (String) SecureSettings.readSetting((Context) this.getActionEdit(), (SecureSetting) this.getSecureSettingLookup().invoke("")).blockingGet();
      this.publishValue(null);
      // The warning tip is shown only when no write-secure-settings permission is left to request.
      if (PermissionRequester.forWriteSecureSettingsPermissions((Context) this.getActionEdit()).hasNoPermissionsToRequest()) {
         TipCounter.showTip((Context) this.getActionEdit(), 1, R.string.dc_navigation_bar_warning, 1);
      }
   }

   @Override
   public void onHide() {
      super.onHide();
      // Disposing first stops a pending debounced apply or restore from firing after the
      // write-back below.
      this.disposeSubscriptions();
      RxUtils.runAndSubscribe(new Function0<Unit>() {
         @Override
         public Unit invoke() {
            // Any failure to write the recorded value back is silently ignored.
            try {
               String value = NavigationBarEdit.this.navigationBarValue;
               if (value != null) {
                  SettingValue setting = (SettingValue) NavigationBarEdit.this.getSecureSettingLookup().invoke(value);
                  if (setting != null) {
                     NavigationBarHelperKt.applySettingValue(setting, (Context) NavigationBarEdit.this.getActionEdit());
                  }
               }
            } catch (Exception ignored) {
            }
            return Unit.INSTANCE;
         }
      });
   }

   private final void disposeSubscriptions() {
      Disposable apply = this.applySubscription;
      if (apply != null) {
         apply.dispose();
      }

      Disposable restore = this.restoreSubscription;
      if (restore != null) {
         restore.dispose();
      }
   }

   @Override
   public void onShow() {
      super.onShow();
      this.subscribeToChanges(this.pendingApply);
   }

   @Override
   public void onConfigure(Action configurable) {
      super.onConfigure(configurable);
      this.subscribeToChanges(true);
   }

   private final void subscribeToChanges(boolean apply) {
      // Old subscriptions are disposed so that repeated onShow or onConfigure calls never stack
      // several appliers on the subject.
      this.disposeSubscriptions();
      PublishSubject<String> publisher = this.getChangePublisher();
      Observable<String> observed = RxUtils.observeInBackground((Observable<String>) publisher);
      Observable<String> changePublisher = RxUtils.subscribeInBackground(observed);
      // briefly apply the value being edited so it can be tested
      this.applySubscription = changePublisher.debounce(1000L, TimeUnit.MILLISECONDS).subscribe(new Consumer<String>() {
         @Override
         public void accept(String value) {
            try {
               // Only the first apply of a burst reads the device, so savedValue stays the value
               // from before any testing.
               if (!NavigationBarEdit.this.restoreRequired) {
                  NavigationBarEdit.this.savedValue = (String) SecureSettings.readSetting((Context) NavigationBarEdit.this.getActionEdit(), (SecureSetting) NavigationBarEdit.this.getSecureSettingLookup().invoke("")).blockingGet();
               }

               NavigationBarEdit.this.restoreRequired = true;
               SettingValue setting = NavigationBarEdit.this.buildSecureSettings();
               // The published string replaces the value of the freshly built setting before it is
               // applied.
               setting.setValue(value);
               NavigationBarHelperKt.applySettingValue(setting, (Context) NavigationBarEdit.this.getActionEdit());
               // The debounced callback is not on the main thread, so the tip is posted there.
               RxUtils.runOnMain(new Function0<Unit>() {
                  @Override
                  public Unit invoke() {
                     TipCounter.showTip((Context) NavigationBarEdit.this.getActionEdit(), 0, R.string.dc_navigation_bar_auto_testing, 3);
                     return Unit.INSTANCE;
                  }
               });
            } catch (Exception e) {
               Logger.logInfo("NavigationBar", "Could not apply setting: " + e);
            }
         }
      });
      // afterwards put back the value the device had before testing
      this.restoreSubscription = changePublisher.debounce(4L, TimeUnit.SECONDS).subscribe(new Consumer<String>() {
         @Override
         public void accept(String value) {
            try {
               // The two timers run independently. For example, an edit at 0 s applies at 1 s and
               // restores at 4 s; another edit at 2 s instead applies at 3 s and restores at 6 s,
               // still using the savedValue from 1 s.
               String previous = NavigationBarEdit.this.savedValue;
               if (previous != null) {
                  SettingValue setting = (SettingValue) NavigationBarEdit.this.getSecureSettingLookup().invoke(previous);
                  if (setting != null) {
                     NavigationBarHelperKt.applySettingValue(setting, (Context) NavigationBarEdit.this.getActionEdit());
                  }
               }

               // Cleared even when nothing was restored, so the next apply reads the device's
               // value again.
               NavigationBarEdit.this.restoreRequired = false;
            } catch (Exception e) {
               Logger.logInfo("NavigationBar", "Could not restore setting: " + e);
            }
         }
      });
      // Publishing after subscribing ensures the current value reaches the new subscribers.
      if (apply) {
         this.publishValue(null);
      }

      this.pendingApply = false;
   }

   @Override
   public boolean containsActionId(int index) {
      // Every argument index counts as part of this action.
      return true;
   }

   private final PublishSubject<String> getChangePublisher() {
      return this.changePublisher$delegate.getValue();
   }

   /**
    * Looked up once and then reused; the task picker inside subscribeAction reads the active data
    * afresh instead.
    */
   public final TaskerDataStore getTaskerData() {
      return this.taskerData$delegate.getValue();
   }
}
