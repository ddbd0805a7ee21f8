package net.ixletro.android.taskerm;

/**
 * What start-up does first, before paths and logging are set up and without a context: the
 * reflective lookups of the Mirror classes, so that their calls that don't look up for themselves
 * (such as ProviderCallerApi.getCallingPackage) find their methods.
 */
public final class EarlyInit {
    private EarlyInit() {
    }

    public static void run() {
        Mirror.ProviderCallerApi.init();
        Mirror.TelephonyApi.init();
        Mirror.TetheringApi.init();
        Mirror.WifiFrequencyApi.init();
        Mirror.WifiApApi.init();
        Mirror.ExternalFilesApi.init();
        Mirror.GlobalSettingsApi.init();
        Mirror.OverlayApi.init();
        Mirror.ViewBackgroundApi.init();
        Mirror.AudioApi.init();
        Mirror.WebViewApi.init();
        Mirror.PendingIntentPackageApi.init();
        Mirror.ImageAlphaApi.init();
        Mirror.VpnApplicationApi.init();
        Mirror.MimeTypeApi.init();
        Mirror.UserManagerApi.init();
        Mirror.UserHandleApi.init();
        Mirror.ProcessUserApi.init();
        Mirror.BluetoothManagerApi.init();
        Mirror.BluetoothGattApi.init();
        Mirror.LeScanApi.init();
        Mirror.WebSettingsApi.init();
        Mirror.TextToSpeechApi.init();
        Mirror.TextAppearanceApi.init();
        Mirror.SpinnerApi.init();
        Mirror.PowerApi.init();
        Mirror.GsmCellIdentityApi.init();
        Mirror.GsmSignalApi.init();
        Mirror.GsmCellInfoApi.init();
        Mirror.LteCellIdentityApi.init();
        Mirror.LteSignalApi.init();
        Mirror.WcdmaSignalApi.init();
        Mirror.LteCellInfoApi.init();
        Mirror.CdmaSignalApi.init();
        Mirror.CdmaCellIdentityApi.init();
        Mirror.CdmaCellInfoApi.init();
        Mirror.WcdmaCellIdentityApi.init();
        Mirror.CellInfoRegisteredApi.init();
        Mirror.WcdmaCellInfoApi.init();
        Mirror.AppOpsApi.init();
        Mirror.SmsPackageApi.init();
        Mirror.SmsIntentApi.init();
        Mirror.NotificationListenerApi.init();
        Mirror.ResourcesApi.init();
        Mirror.AlarmManagerApi.init();
        Mirror.AlarmClockApi.init();
        Mirror.AccessibilityApi.init();
        Mirror.WallpaperApi.init();
        Mirror.CameraApi.init();
        Mirror.IconApi.init();
    }
}
