/*
 * Answers questions about the device's Android version by comparing one SDK level, read from
 * Build.VERSION.SDK_INT when the class is initialised, against fixed API numbers. The static
 * methods of AndroidVersions only forward to the shared VersionChecks instance in helper. That
 * instance holds the comparisons, the channel test, two year limits and the table of version
 * names. Nothing changes after initialisation, so every version check gives the same answer for
 * the life of the process.
 */
package com.fenvolia.taskerm.util;

import android.content.Context;
import android.os.Build;

import net.ixletro.android.taskerm.R;

public final class AndroidVersions {

  /**
   * Single shared VersionChecks; the marker argument only picks the public constructor.
   */
  public static final AndroidVersions.VersionChecks helper = new AndroidVersions.VersionChecks(
      (kotlin.jvm.internal.DefaultConstructorMarker) null);
  /**
   * Read once; every comparison in VersionChecks uses this copy rather than reading Build again.
   */
  public static final int sdkInt = Build.VERSION.SDK_INT;

  public static final String getVersionName(int apiLevel) {
    return helper.getVersionName(apiLevel);
  }

  public static final boolean isBeforeMarshmallow() {
    return helper.isBeforeMarshmallow();
  }

  public static final boolean isBeforeNougat() {
    return helper.isBeforeNougat();
  }

  public static final boolean isPieOrLater() {
    return helper.isPieOrLater();
  }

  public static final boolean isQOrLater() {
    return helper.isQOrLater();
  }

  public static final boolean isBeforePie() {
    return helper.isBeforePie();
  }

  public static final boolean isBeforeQ() {
    return helper.isBeforeQ();
  }

  public static final boolean isBeforeOreo() {
    return helper.isBeforeOreo();
  }

  public static final boolean isMarshmallowOrLater() {
    return helper.isMarshmallowOrLater();
  }

  public static final boolean isOreoOrLater() {
    return helper.isOreoOrLater();
  }

  public static final boolean isNougatOrLater() {
    return helper.isNougatOrLater();
  }

  public static final int getMaxTimestampYear() {
    return helper.getMaxTimestampYear();
  }

  public static final int getMaxDateYear() {
    return helper.getMaxDateYear();
  }


  public static final class VersionChecks {

    /**
     * Inclusive: on SDK 26, isSdkAtLeast(26) is true and isSdkAtLeast(27) is false.
     */
    public final boolean isSdkAtLeast(int apiLevel) {
      return sdkInt >= apiLevel;
    }


    public final boolean isSdkAtMost(int apiLevel) {
      return sdkInt <= apiLevel;
    }


    /**
     * Strict: on SDK 26, isSdkBelow(26) is false. So each isBeforeX here is the exact negation of
     * the isXOrLater that uses the same number.
     */
    public final boolean isSdkBelow(int apiLevel) {
      return sdkInt < apiLevel;
    }


    public final boolean isLollipopOrLater() {
      return this.isSdkAtLeast(21);
    }


    public final boolean isLollipopMr1OrLater() {
      return this.isSdkAtLeast(22);
    }


    public final boolean isBeforeLollipopMr1() {
      return this.isSdkBelow(22);
    }


    public final boolean isBeforeMarshmallow() {
      return this.isSdkBelow(23);
    }


    public final boolean isBeforeNougat() {
      return this.isSdkBelow(24);
    }


    public final boolean isPieOrLater() {
      return this.isSdkAtLeast(28);
    }


    public final boolean isQOrLater() {
      return this.isSdkAtLeast(29);
    }


    public final boolean isBeforePie() {
      return this.isSdkBelow(28);
    }


    public final boolean isBeforeQ() {
      return this.isSdkBelow(29);
    }


    public final boolean isBeforeOreo() {
      return this.isSdkBelow(26);
    }


    public final boolean isBeforeOreoMr1() {
      return this.isSdkBelow(27);
    }


    public final boolean isMarshmallowOrLater() {
      return this.isSdkAtLeast(23);
    }


    public final boolean isOreoOrLater() {
      return this.isSdkAtLeast(26);
    }


    public final boolean isOreoMr1OrLater() {
      return this.isSdkAtLeast(27);
    }


    public final boolean isNougatOrLater() {
      return this.isSdkAtLeast(24);
    }


    /**
     * The context is not used. Channels are allowed only when both the given target version and
     * the device level are at least 26; for example, target 25 on an SDK 28 device gives false.
     */
    public final boolean canUseChannels(Context context, int targetAppVersion) {
      return targetAppVersion >= 26 && this.isOreoOrLater();
    }


    /**
     * Looks up the name for minVersionCode in getVersionName and formats it into the
     * tip_need_min_api string. For example, 23 passes "Marshmallow (6.0)", and a code with no name
     * passes "Unknown".
     */
    public final String getMinApiMessage(Context context, int minVersionCode) {
      return TaskerExtensions
          .getFormattedString(R.string.tip_need_min_api, context,
              new Object[]{AndroidVersions.helper.getVersionName(minVersionCode)});
    }


    /**
     * Below SDK 26 the limit is 2003, otherwise 2038; getMaxDateYear uses the same test with 2006
     * instead.
     */
    public final int getMaxTimestampYear() {
      return helper.isBeforeOreo() ? 2003 : 2038;
    }


    public final int getMaxDateYear() {
      return helper.isBeforeOreo() ? 2006 : 2038;
    }


    /**
     * Only the listed levels have names. Any other level, such as 6, 10, 20 or anything above 28,
     * falls to "Unknown", so a new level needs its own case here.
     */
    public final String getVersionName(int apiLevel) {
      String name;
      switch (apiLevel) {
        case 4:
          name = "Donut";
          break;
        case 5:
          name = "Eclair (2.0)";
          break;
        case 7:
          name = "Eclair (2.1)";
          break;
        case 8:
          name = "Froyo (2.2.x)";
          break;
        case 9:
          name = "Gingerbread (2.3 - 2.3.7)";
          break;
        case 11:
          name = "Honeycomb (3.0)";
          break;
        case 14:
          name = "Ice Cream Sandwich (4.0.1 - 4.0.4)";
          break;
        case 16:
          name = "Jelly Bean (4.1.x)";
          break;
        case 17:
          name = "Jelly Bean (4.2.x)";
          break;
        case 18:
          name = "Jelly Bean (4.3.x)";
          break;
        case 19:
          name = "KitKat (4.4 - 4.4.4)";
          break;
        case 21:
          name = "Lollipop (5.0)";
          break;
        case 22:
          name = "Lollipop (5.1)";
          break;
        case 23:
          name = "Marshmallow (6.0)";
          break;
        case 24:
          name = "Nougat (7.0)";
          break;
        case 25:
          name = "Nougat (7.1)";
          break;
        case 26:
          name = "Oreo (8.0)";
          break;
        case 27:
          name = "Oreo (8.1)";
          break;
        case 28:
          name = "P (9.0)";
          break;
        default:
          name = "Unknown";
          break;
      }

      return name;
    }


    private VersionChecks() {
    }

    /**
     * The marker is ignored; it only selects this overload, through which helper is created.
     */
    public VersionChecks(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }
  }
}
