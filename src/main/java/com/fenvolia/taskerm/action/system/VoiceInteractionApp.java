package com.fenvolia.taskerm.action.system;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;

import com.fenvolia.taskerm.util.AppBasic;
import com.fenvolia.taskerm.util.ContextBundle;

/**
 * One assistant-capable app, with its component details looked up lazily the first time they are
 * read.
 */
public final class VoiceInteractionApp extends AppBasic {
    /**
     * Property references that line up, by index, with the getters below; index 0 goes with
     * getAssistActivity.
     */
    static final b.i.g[] propertyRefs =
            {(b.i.g) b.f.b.x.a(new b.f.b.v(b.f.b.x.a(VoiceInteractionApp.class), "assistActivity", "getAssistActivity()Landroid/content/pm/ActivityInfo;")),
            (b.i.g) b.f.b.x.a(new b.f.b.v(b.f.b.x.a(VoiceInteractionApp.class), "interactionServiceInfo", "getInteractionServiceInfo()Landroid/content/pm/ServiceInfo;")),
            (b.i.g) b.f.b.x.a(new b.f.b.v(b.f.b.x.a(VoiceInteractionApp.class), "applicationInfo", "getApplicationInfo()Landroid/content/pm/ApplicationInfo;")),
            (b.i.g) b.f.b.x.a(new b.f.b.v(b.f.b.x.a(VoiceInteractionApp.class), "interactionServiceName", "getInteractionServiceName()Ljava/lang/String;")),
            (b.i.g) b.f.b.x.a(new b.f.b.v(b.f.b.x.a(VoiceInteractionApp.class), "recognitionServiceName", "getRecognitionServiceName()Ljava/lang/String;"))};
    private final b.d_2 assistActivity;
    private final b.d_2 interactionServiceInfo;
    private final b.d_2 applicationInfo;
    private final b.d_2 interactionServiceName;
    private final b.d_2 recognitionServiceName;

    /**
     * Nothing is queried here; each lookup runs on the first call to its getter.
     */
    public VoiceInteractionApp(Context context, String packageName) {
        super(context, packageName);
        b.f.b.k.b(context, "context");
        b.f.b.k.b(packageName, "packageName");
        this.assistActivity = b.e_2.a(new AssistActivityLookup(context, packageName));
        this.interactionServiceInfo = b.e_2.a(new InteractionServiceLookup(context, packageName));
        final class ApplicationInfoLookup extends b.f.b.l implements b.f.a.a_2 {

            ApplicationInfoLookup() {
                super(0);
            }

            public final ApplicationInfo findApplicationInfo() {
                // Null when the package has no voice interaction service.
                ServiceInfo serviceInfo = VoiceInteractionApp.this.getInteractionServiceInfo();
                ApplicationInfo app = serviceInfo != null ? serviceInfo.applicationInfo : null;
                return app;
            }

            @Override
            public Object invoke() {
                return findApplicationInfo();
            }

        }
        this.applicationInfo = b.e_2.a(new ApplicationInfoLookup());
        final class InteractionServiceNameLookup extends b.f.b.l implements b.f.a.a_2 {
            // Prefers the voice interaction service, falls back to the assist activity.
            public final String findInteractionServiceName() {
                ServiceInfo serviceInfo = VoiceInteractionApp.this.getInteractionServiceInfo();
                String name = null;
                // A null name falls through to the assist activity's name.
                String str = serviceInfo != null ? serviceInfo.name : null;
                if (str == null) {
                    ActivityInfo assistActivity = VoiceInteractionApp.this.getAssistActivity();
                    if (assistActivity != null) {
                        str = assistActivity.name;
                    } else {
                        str = name;
                    }
                }
                // Stays null when neither a service nor an assist activity exists.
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
        this.interactionServiceName = b.e_2.a(new InteractionServiceNameLookup());
        final class RecognitionServiceNameLookup extends b.f.b.l implements b.f.a.a_2 {
            // Reads the recognitionService attribute from the service's voice-interaction metadata.
            public final String findRecognitionServiceName() {
                String str = null;
                try {
                    ServiceInfo serviceInfo = VoiceInteractionApp.this.getInteractionServiceInfo();
                    ServiceInfo interactionServiiceInfo = serviceInfo;
                    // Without the service there is no metadata to read.
                    if (interactionServiiceInfo == null) {
                        return null;
                    }
                    ApplicationInfo info = VoiceInteractionApp.this.getApplicationInfo();
                    ApplicationInfo appInfo = info;
                    if (appInfo == null) {
                        return null;
                    }
                    Resources forApplication = context.getPackageManager().getResourcesForApplication(appInfo);
                    // Reads the recognitionService attribute of the voice-interaction-service tag
                    // in the service's metadata XML.
                    String recognitionService = (String) new ContextBundle(new RecognitionXmlLoader(forApplication, interactionServiiceInfo)).parseTag("voice-interaction-service").get("recognitionService");
                    // Both missing and empty attributes mean no recognition service.
                    if ((CharSequence) recognitionService == null || (((CharSequence) recognitionService).length() == 0)) {
                        return null;
                    }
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
        this.recognitionServiceName = b.e_2.a(new RecognitionServiceNameLookup());
    }

    /**
     * Builds "package/class"; a class name that starts with the package loses that prefix, so
     * "com.a" and "com.a.Svc" give "com.a/.Svc".
     */
    private final String joinComponentName(String str, String str2) {
        String join =
                b.k.n.a(str2, str, "", false, 4, null);
        return str + "/" + join;
    }

    /**
     * Computed on first call and cached; may be null.
     */
    public final ActivityInfo getAssistActivity() {
        b.d_2 lazy = this.assistActivity;
        b.i.g property = propertyRefs[0];
        return (ActivityInfo) lazy.b();
    }

    public final ServiceInfo getInteractionServiceInfo() {
        b.d_2 lazy = this.interactionServiceInfo;
        b.i.g property = propertyRefs[1];
        return (ServiceInfo) lazy.b();
    }

    public final ApplicationInfo getApplicationInfo() {
        b.d_2 lazy = this.applicationInfo;
        b.i.g property = propertyRefs[2];
        return (ApplicationInfo) lazy.b();
    }

    public final String getInteractionServiceName() {
        b.d_2 lazy = this.interactionServiceName;
        b.i.g property = propertyRefs[3];
        return (String) lazy.b();
    }

    public final String getRecognitionServiceName() {
        b.d_2 lazy = this.recognitionServiceName;
        b.i.g property = propertyRefs[4];
        return (String) lazy.b();
    }

    /**
     * Static bridge so the local lookup classes can reach the private join.
     */
    public static final String composeComponentName(VoiceInteractionApp voiceInteractionApp, String str, String str2) {
        return voiceInteractionApp.joinComponentName(str, str2);
    }
}
