/*
 * Describes one installed app as a voice assistant candidate, resolving its details from the
 * package manager only when first asked. Five lazy values build on one another. The assist
 * activity and the VoiceInteractionService are looked up by package, and the ApplicationInfo is
 * taken from that service. The interaction component name prefers the service and falls back to
 * the activity, and the recognition component name is read from the service's voice-interaction
 * XML. Both names come out of joinComponentName in package/class form.
 */
package com.fenvolia.taskerm.action.system;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;

import com.fenvolia.taskerm.util.AppBasic;
import com.fenvolia.taskerm.util.XmlAttributeReader;

public final class VoiceInteractionApp extends AppBasic {
    /**
     * Property references listed in the same order as the getters below; each getter reads its
     * entry by index next to its lazy value.
     */
    static final kotlin.reflect.KProperty[] propertyRefs =
            {(kotlin.reflect.KProperty) kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(VoiceInteractionApp.class), "assistActivity", "getAssistActivity()Landroid/content/pm/ActivityInfo;")),
            (kotlin.reflect.KProperty) kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(VoiceInteractionApp.class), "interactionServiceInfo", "getInteractionServiceInfo()Landroid/content/pm/ServiceInfo;")),
            (kotlin.reflect.KProperty) kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(VoiceInteractionApp.class), "applicationInfo", "getApplicationInfo()Landroid/content/pm/ApplicationInfo;")),
            (kotlin.reflect.KProperty) kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(VoiceInteractionApp.class), "interactionServiceName", "getInteractionServiceName()Ljava/lang/String;")),
            (kotlin.reflect.KProperty) kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(VoiceInteractionApp.class), "recognitionServiceName", "getRecognitionServiceName()Ljava/lang/String;"))};
    /**
     * LazyKt.lazy computes each value once under synchronization and then caches it for this
     * instance, so later changes to the installed package are not seen.
     */
    private final kotlin.Lazy assistActivity;
    private final kotlin.Lazy interactionServiceInfo;
    private final kotlin.Lazy applicationInfo;
    private final kotlin.Lazy interactionServiceName;
    private final kotlin.Lazy recognitionServiceName;

    public VoiceInteractionApp(Context context, String packageName) {
        super(context, packageName);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(packageName, "packageName");
        // These two lookups capture context and packageName directly; the later three reach
        // earlier values through the outer instance's getters, so reading one may trigger the
        // others first.
        this.assistActivity = kotlin.LazyKt.lazy(new AssistActivityLookup(context, packageName));
        this.interactionServiceInfo = kotlin.LazyKt.lazy(new InteractionServiceLookup(context, packageName));
        final class ApplicationInfoLookup extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

            ApplicationInfoLookup() {
                super(0);
            }

            public final ApplicationInfo findApplicationInfo() {
                // Null when the package has no matching voice interaction service, and then the
                // ApplicationInfo is null too.
                ServiceInfo serviceInfo = VoiceInteractionApp.this.getInteractionServiceInfo();
                ApplicationInfo app = serviceInfo != null ? serviceInfo.applicationInfo : null;
                return app;
            }

            @Override
            public Object invoke() {
                return findApplicationInfo();
            }

        }
        this.applicationInfo = kotlin.LazyKt.lazy(new ApplicationInfoLookup());
        final class InteractionServiceNameLookup extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
            // Prefers the voice interaction service, falls back to the assist activity.
            public final String findInteractionServiceName() {
                ServiceInfo serviceInfo = VoiceInteractionApp.this.getInteractionServiceInfo();
                String name = null;
                // Example: a service com.x.Svc in package com.x gives com.x/.Svc; with no service
                // but an assist activity com.x.Assist it gives com.x/.Assist; with neither it
                // stays null.
                String str = serviceInfo != null ? serviceInfo.name : null;
                if (str == null) {
                    ActivityInfo assistActivity = VoiceInteractionApp.this.getAssistActivity();
                    if (assistActivity != null) {
                        str = assistActivity.name;
                    } else {
                        str = name;
                    }
                }
                if (str != null) {
                    name = composeComponentName(VoiceInteractionApp.this, packageName, str);
                }
                return name;
            }

            InteractionServiceNameLookup() {
                super(0);
            }

            @Override
            public Object invoke() {
                return findInteractionServiceName();
            }
        }
        this.interactionServiceName = kotlin.LazyKt.lazy(new InteractionServiceNameLookup());
        final class RecognitionServiceNameLookup extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
            // Reads the recognitionService attribute from the service's voice-interaction metadata.
            public final String findRecognitionServiceName() {
                String str = null;
                // Any Throwable from the package manager, resource loading or XML reading is
                // swallowed, and the method returns the still-null str.
                try {
                    ServiceInfo serviceInfo = VoiceInteractionApp.this.getInteractionServiceInfo();
                    ServiceInfo interactionServiiceInfo = serviceInfo;
                    // Without the service there is no metadata to read, and without
                    // ApplicationInfo the app's resources can't be loaded, so either gap returns
                    // null.
                    if (interactionServiiceInfo == null) {
                        return null;
                    }
                    ApplicationInfo info = VoiceInteractionApp.this.getApplicationInfo();
                    ApplicationInfo appInfo = info;
                    if (appInfo == null) {
                        return null;
                    }
                    // The assistant's own resources are needed because the XML id in its metadata
                    // refers to that package's resources, not this app's.
                    Resources forApplication = context.getPackageManager().getResourcesForApplication(appInfo);
                    // XmlAttributeReader gets the loader rather than an open parser, collects the
                    // attributes of the voice-interaction-service element and takes
                    // recognitionService from them.
                    String recognitionService = (String) new XmlAttributeReader(new RecognitionXmlLoader(forApplication, interactionServiiceInfo)).findAttributes("voice-interaction-service").get("recognitionService");
                    // An absent or empty attribute gives null instead of a bare name such as
                    // com.x/.
                    if ((CharSequence) recognitionService == null || (((CharSequence) recognitionService).length() == 0)) {
                        return null;
                    }
                    // Example: package com.x with recognitionService com.x.Rec gives com.x/.Rec.
                    return composeComponentName(VoiceInteractionApp.this, packageName, recognitionService);
                } catch (Throwable e) {
                }
                return str;
            }

            RecognitionServiceNameLookup() {
                super(0);
            }

            @Override
            public Object invoke() {
                return findRecognitionServiceName();
            }
        }
        this.recognitionServiceName = kotlin.LazyKt.lazy(new RecognitionServiceNameLookup());
    }

    /**
     * Removes every case-sensitive occurrence of the package text from the class name, then joins
     * them with a slash: com.x with com.x.Svc gives com.x/.Svc, and with org.y.Svc gives
     * com.x/org.y.Svc.
     */
    private final String joinComponentName(String str, String str2) {
        String join =
                kotlin.text.StringsKt.replace(str2, str, "", false);
        return str + "/" + join;
    }

    /**
     * The first call runs AssistActivityLookup; later calls return the cached result, including a
     * cached null.
     */
    public final ActivityInfo getAssistActivity() {
        kotlin.Lazy lazy = this.assistActivity;
        kotlin.reflect.KProperty property = propertyRefs[0];
        return (ActivityInfo) lazy.getValue();
    }

    /**
     * Shared by applicationInfo, interactionServiceName and recognitionServiceName, so the service
     * query runs once however many of them are read.
     */
    public final ServiceInfo getInteractionServiceInfo() {
        kotlin.Lazy lazy = this.interactionServiceInfo;
        kotlin.reflect.KProperty property = propertyRefs[1];
        return (ServiceInfo) lazy.getValue();
    }

    /**
     * Taken from the service rather than queried, so it is null whenever getInteractionServiceInfo
     * is.
     */
    public final ApplicationInfo getApplicationInfo() {
        kotlin.Lazy lazy = this.applicationInfo;
        kotlin.reflect.KProperty property = propertyRefs[2];
        return (ApplicationInfo) lazy.getValue();
    }

    public final String getInteractionServiceName() {
        kotlin.Lazy lazy = this.interactionServiceName;
        kotlin.reflect.KProperty property = propertyRefs[3];
        return (String) lazy.getValue();
    }

    /**
     * Null when there is no service, no ApplicationInfo, no usable attribute, or an error while
     * reading it.
     */
    public final String getRecognitionServiceName() {
        kotlin.Lazy lazy = this.recognitionServiceName;
        kotlin.reflect.KProperty property = propertyRefs[4];
        return (String) lazy.getValue();
    }

    /**
     * Static bridge that lets the local lookup classes reach the private joinComponentName through
     * an instance.
     */
    public static final String composeComponentName(VoiceInteractionApp voiceInteractionApp, String str, String str2) {
        return voiceInteractionApp.joinComponentName(str, str2);
    }
}
