/*
 * Wraps calls that need API 24: locale lists on a Configuration, View.startDragAndDrop, and
 * turning a notification's array of message Bundles into their texts. getNotificationTexts goes
 * through toMessages, which keeps only Bundle entries and hands each one to bundleToMessage to
 * build a MessagingStyle.Message. Compat picks these methods or older fallbacks by SDK level.
 */
package net.ixletro.android.taskerm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.ClipData;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@TargetApi(24)
public class Api24Compat
{
    public static String[] getNotificationTexts(Parcelable[] parcelables)
    {
        String[] texts;
        // A null array yields an empty array, never null.
        if (parcelables == null) {
            texts = new String[0];
        } else {
            int i = 0;
            List<Notification.MessagingStyle.Message> messages = toMessages(parcelables);
            // The array is sized after filtering, so entries that were not Bundles or lacked text
            // or time leave no null slots; for example, three parcelables with one non-Bundle
            // among them give two texts.
            texts = new String[messages.size()];
            for (Notification.MessagingStyle.Message message : messages) {
                texts[i] = Util.charSequenceToString(message.getText());
                i++;
            }
        }
        return texts;
    }

    static List<Notification.MessagingStyle.Message> toMessages(Parcelable[] parcelableArr)
    {
        List<Notification.MessagingStyle.Message> arrayList = new ArrayList<>(parcelableArr.length);
        for (int i = 0; i < parcelableArr.length; i++) {
            if (parcelableArr[i] instanceof Bundle) {
                Notification.MessagingStyle.Message bundleToMessage = bundleToMessage((Bundle) parcelableArr[i]);
                if (bundleToMessage != null) {
                    arrayList.add(bundleToMessage);
                }
            }
        }
        return arrayList;
    }

    static Notification.MessagingStyle.Message bundleToMessage(Bundle bundle)
    {
        try {
            // Text and time are required; sender is read even when absent and then passes null.
            if (bundle.containsKey("text") && bundle.containsKey("time")) {
                Notification.MessagingStyle.Message message = new Notification.MessagingStyle.Message(bundle.getCharSequence("text"), bundle.getLong("time"), bundle.getCharSequence("sender"));
                // Attached data needs both the MIME type and the Uri; with only one of them, the
                // message keeps its text alone.
                if (bundle.containsKey("type") && bundle.containsKey("uri")) {
                    message.setData(bundle.getString("type"), (Uri) bundle.getParcelable("uri"));
                }
                return message;
            }
            return null;
        } catch (ClassCastException e) {
            // A value of the wrong type, such as a uri entry that isn't a Uri, drops only this
            // entry instead of failing the whole list.
            return null;
        }
    }

    public static void setLocales(Configuration configuration, Locale[] localeArr)
    {
        // The array order becomes the list order, so localeArr[0] becomes the primary locale.
        configuration.setLocales(new LocaleList(localeArr));
    }

    public static Locale getPrimaryLocale(Configuration configuration)
    {
        return configuration.getLocales().get(0);
    }

    public static String[] getLocaleLanguages(Configuration configuration)
    {
        LocaleList locales = configuration.getLocales();
        String[] strArr = new String[locales.size()];
        for (int i = 0; i < locales.size(); i++) {
            strArr[i] = locales.get(i).getLanguage();
        }
        return strArr;
    }

    public static void startDragAndDrop(View view, ClipData clipData, View.DragShadowBuilder dragShadowBuilder, Object obj, int i)
    {
        view.startDragAndDrop(clipData, dragShadowBuilder, obj, i);
    }
}
