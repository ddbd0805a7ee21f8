/*
 * Wraps Java reflection so that Android platform classes, methods and fields that may be absent on
 * the running release are looked up by name and called only when they were found. The top-level
 * static helpers resolve classes, methods, constructors and fields, and turn a failed lookup into
 * null plus a debug log. invokeAux calls a resolved Method, logs any exception, and replaces a
 * null result with a default chosen by an integer return code. Each nested *Api class caches the
 * Method or Class objects for one platform area in static fields, which a lazy init() guarded by
 * an initialized flag fills once. Its has* methods run init() and report whether a lookup
 * succeeded. Several of its call methods skip init(), so has* or init() must run first; otherwise
 * they pass a null Method, which invokeAux logs and answers with the default.
 */
package net.ixletro.android.taskerm;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.Notification.Builder;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.VpnService;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.ContextPermissions;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

// class to allow use of introspection with methods / classes newer than minimum requirement

public class Mirror {

	/**
	 * Maps primitive type keywords to their Class objects, because Class.forName cannot resolve
	 * names such as "int". Only findClass reads this table.
	 */
	private static final HashMap<String, Class<?>> primitiveTypes;
	static {
		primitiveTypes= new HashMap<String, Class<?>>();
		primitiveTypes.put("int", Integer.TYPE);
		primitiveTypes.put("byte", Byte.TYPE);
		primitiveTypes.put("long", Long.TYPE);
		primitiveTypes.put("short", Short.TYPE);
		primitiveTypes.put("float", Float.TYPE);
		primitiveTypes.put("double", Double.TYPE);
		primitiveTypes.put("char", Character.TYPE);
		primitiveTypes.put("boolean", Boolean.TYPE);
	}

	
	/**
	 * Resolves a class name by checking the primitive keyword table first, so "boolean" yields
	 * Boolean.TYPE, and then falling back to Class.forName. Returns null for a null name or an
	 * unknown class, and unlike loadClass it writes no log.
	 */
	public static Class<?> findClass(String className) {
		if (className == null)
			return null;
		else {
			Class<?> c = primitiveTypes.get(className);

			if (c == null) {
				try {
					// Class.forName uses the caller's class loader and initializes the class it
					// finds; a missing class leaves c null.
					c = Class.forName(className);
				} catch (ClassNotFoundException e) {
					// wll return null
				}
			}	
			return c;
		}
	}
	
	
	/**
	 * Resolves a fully qualified binary class name, with nested classes written using $ as in
	 * android.provider.Settings$Global below, and returns null plus a debug log when the class is
	 * absent. Primitive keywords are not handled here. Most nested init methods use this to detect
	 * whether an optional platform class exists.
	 */
	public static Class<?> loadClass(String className) {
		Class<?> classObject = null;

		try {
			classObject = Class.forName(className);
		} catch (ClassNotFoundException e) {
			Logger.debug("Mirror", className + ": unavailable");
		}

		return classObject;
	}

	/**
	 * Scans only the interfaces that c itself declares, comparing fully qualified names, and
	 * returns the first match or null. Superinterfaces and the interfaces of superclasses are not
	 * searched. Each comparison is logged at debug level.
	 */
	public static Class<?> findInterface(Class<?> c, String className) {
		Class<?> interfaceClass = null;

		Class<?> interfaces[] = c.getInterfaces();

		for (Class<?> i: interfaces) {
			Logger.debug("Mirror", "compare: " + className + " with " + i.getName().toString());
			if (i.getName().toString().equals(className)) {
				interfaceClass = i;
				break;
			}

		}

		return interfaceClass;
	}

	/**
	 * Reports a failed reflective call with a severity chosen by exception type. An
	 * InvocationTargetException, meaning the called method itself threw, goes to logErrorOrInfo.
	 * IllegalAccessException and every other exception go only to a debug log. The method name is
	 * written as "null" when m is null.
	 */
	public static void logInvokeFailure(Method m, Exception e) {

		String mName = m == null ? "null" : m.getName();
		if (e.getClass().equals(InvocationTargetException.class)) {

			InvocationTargetException ite = (InvocationTargetException)e;

			String causeStr = ite.getCause().toString();
			// reportError is false when the underlying cause's text begins with the
			// SecurityException class name, so permission refusals thrown by the platform are
			// passed on with the flag off.
			boolean reportError = !causeStr.startsWith(SecurityException.class.getName());

			// Background-setting calls whose cause text begins with android.view.ViewRootImpl are
			// not logged at all; ViewBackgroundApi sends its calls through invokeAux, which ends
			// here on failure.
			boolean ignoreFailure =
					(m.getName().equals("setBackground") || m.getName().equals("setBackgroundDrawable"))
							&& causeStr.startsWith("android.view.ViewRootImpl");

			if (!ignoreFailure)
				Logger.logErrorOrInfo("Mirror", reportError, mName + ": InvocationTarget: " + ite.toString() + ", " + ite.getTargetException().toString());

		} else if (e.getClass().equals(IllegalAccessException.class)) {
			Logger.debug("Mirror", mName + ": IllegalAccess: " + e.toString() + ", " + e.getCause());
		} else {
			Logger.debug("Mirror", mName + ": invoke: general exception: " + e.toString());
		}

	}


	/**
	 * Looks up a constructor by exact parameter types. getDeclared selects getDeclaredConstructor
	 * (any access, this class only) over getConstructor (public only). A missing constructor
	 * yields null; AlarmClockApi is the caller here.
	 */
	private static Constructor<?> getConstructor(Class<?> c,
												 Class<?>parameterTypes[], boolean getDeclared) {
		Constructor<?> constructor;

		try {
			if (getDeclared)
				constructor = c.getDeclaredConstructor(parameterTypes);
			else
				constructor = c.getConstructor(parameterTypes);
		} catch (NoSuchMethodException e) {
			// The message does not name the class; callers get null back and test for it, as
			// AlarmClockApi.hasConstructor does.
			Logger.debug("Mirror", "nsm");
			constructor = null;
		}

		return constructor;
	}

	/**
	 * Finds a method with no parameters that is declared directly on c. Superclass methods are not
	 * found, because requireMethod always searches declared methods.
	 */
	public static Method findMethod(Class <?>c, String name) {
		return requireMethod(c, name, null);
	}
 
	/**
	 * Declared-method lookup with exact parameter types and no SDK gate; non-public methods are
	 * included, and lookupMethod makes them accessible.
	 */
	public static Method requireMethod(Class <?>c, String name, Class<?>[] parameterTypes) {
		Method method = lookupMethod(c, true, name, parameterTypes, 0);

		logIfMethodMissing(method, c, name);

		return method;
	}
	
	/**
	 * Despite the name, this finds only a public method, own or inherited, that takes no
	 * parameters; overloads with parameters are not matched.
	 */
	public static Method findMethodByName(Class <?>c, String name) {
		return findMethodSinceApi(c, name, 0);
	}
	
	/**
	 * The same zero-parameter public lookup, except that it returns null without trying when the
	 * running SDK version is below minimumAndroidVersion; a value of 0 disables the gate.
	 */
	public static Method findMethodSinceApi(Class <?>c, String name, int minimumAndroidVersion) {
		return findMethodWithArgsSinceApi(c, name, null, minimumAndroidVersion);
	}
	
	public static Method findMethodWithArgs(Class <?>c, String name, Class<?>[] parameterTypes) {
		return findMethodWithArgsSinceApi(c, name, parameterTypes, 0);
	}
	
	/**
	 * Common path for the public-method finders: lookupMethod with alwaysDeclared false, then a
	 * debug log if nothing was found.
	 */
	public static Method findMethodWithArgsSinceApi(Class <?>c, String name, Class<?>[] parameterTypes,
											   int minimumAndroidVersion) {
		Method method = lookupMethod(c, false, name, parameterTypes, minimumAndroidVersion);

		logIfMethodMissing(method, c, name);

		return method;
	}

	/**
	 * Performs the reflective lookup. A positive minimumAndroidVersion above the running SDK gives
	 * null at once: minimum 21 on SDK 19 logs and returns without touching reflection.
	 * alwaysDeclared picks getDeclaredMethod (non-public included, no inheritance) over getMethod
	 * (public, inherited). A null parameterTypes means a method with no arguments, not any
	 * overload. A null c throws inside the try and lands in the general catch, so the cell info
	 * classes may pass a class that failed to load and get null back.
	 */
	private static Method lookupMethod(Class <?>c, boolean alwaysDeclared, String name, Class<?>[] parameterTypes,
									   int minimumAndroidVersion) {

		Method m = null;

		if ( minimumAndroidVersion > 0 && AppUtil.getSdkVersion() < minimumAndroidVersion){
			Logger.debug("Mirror", name + ": unavailable for Android version " + AppUtil.getSdkVersion());
		} else {
			try {
				if (parameterTypes == null) {
					m = alwaysDeclared ? c.getDeclaredMethod(name) : c.getMethod(name);
				} else {
					m = alwaysDeclared ? c.getDeclaredMethod(name, parameterTypes) : c.getMethod(name, parameterTypes);
				}
				if (m != null) {
					// Made accessible so that non-public declared methods can be invoked later
					// without an IllegalAccessException.
					m.setAccessible(true);
				}
			} catch (NoSuchMethodException e) {
				// this is ok, will return null
			} catch (Exception e) {
				// Other lookup failures, such as a SecurityException or a null class, are logged
				// at warn level and still yield null.
				Logger.warn("Mirror", "getMethodWrapper: " + e.toString());
			}
		}
		return m;
	}

	/**
	 * Shared debug log for a failed lookup; a null class is written as "null: " so the message
	 * still forms.
	 */
	private static void logIfMethodMissing(Method m, Class<?> c, String methodName) {
		if (m == null) {
			String className = c == null ? "null: " : c.getName();
			Logger.debug("Mirror", className + "." + methodName + ": unavailable");
		}
	}


	/**
	 * Calls a method with no arguments. The -1 code disables default substitution, so a failed or
	 * void call returns null.
	 */
	public static Object invokeMethod(Method m, Object o) {
		return invokeAux(m, o, -1, true, null);
	}
	/**
	 * Like invokeMethod, except that retClassRet selects the default returned in place of null: 0
	 * gives Boolean false and 1 gives Integer 0. This lets callers unbox the result without
	 * meeting null.
	 */
	public static Object invokeMethodReturning(Method m, Object o, int retClassRet) {
		return invokeAux(m, o, retClassRet, true, null);
	}
	/**
	 * Wraps one argument in an array. A primitive argument arrives boxed, and Method.invoke
	 * unboxes it to the looked-up parameter type, so an int argument matches an int.class
	 * parameter.
	 */
	public static Object invokeMethodWithArg(Method m, Object o, int retClassRet, Object arg) {
		Object args[] = { arg };
		return invokeAux(m, o, retClassRet, true, args);
	}
	public static Object invokeMethodWith2Args(Method m, Object o, int retClassRet,
											   Object arg1, Object arg2) {
		Object args[] = {arg1, arg2};
		return invokeAux(m, o, retClassRet, true, args);
	}
	public static Object invokeMethodWith3Args(Method m, Object o, int retClassRet,
											   Object arg1, Object arg2, Object arg3) {
		Object args[] = {arg1, arg2, arg3};
		return invokeAux(m, o, retClassRet, true, args);
	}
	/**
	 * Behaves exactly like invokeMethodWith3Args; AppOpsApi.checkOp calls through this entry
	 * point.
	 */
	public static Object invokeMethodWith3ArgsAltPlaceholder(Method m, Object o, int retClassRet,
											   Object arg1, Object arg2, Object arg3) {
		Object args[] = {arg1, arg2, arg3};
		return invokeAux(m, o, retClassRet, true, args);
	}
	public static Object invokeMethodWith4Args(Method m, Object o, int retClassRet,
											   Object arg1, Object arg2, Object arg3, Object arg4) {
		Object args[] = {arg1, arg2, arg3, arg4};
		return invokeAux(m, o, retClassRet, true, args);
	}

	/**
	 * Central invoker behind every invokeMethod* variant. A null Method, which is how an
	 * unavailable API shows up, is not called; instead it is logged with the target class, the
	 * argument classes and a caller trace. Otherwise the call is made, and any exception goes to
	 * logInvokeFailure, or to a short debug log when manualLogging is false. Finally a null result
	 * is replaced by a default chosen by returnClass.
	 */
	private static Object invokeAux(Method m, Object targetObject,
									int returnClass,
									boolean manualLogging,
									Object args[]) {
		Object returnObject;

		// This is the path taken when a caller skipped its has* check, or when init() found
		// nothing.
		if (m == null) {
			StringBuilder sb = new StringBuilder();

			sb.append("invokeAux: ignoring null method:");

			sb.append(" targetClass: ");
			sb.append(targetObject == null ? "?" : targetObject.getClass().toString());

			sb.append(" retClass: ");
			sb.append(returnClass);

			// Building the diagnostic is guarded so that a failure while describing the call
			// cannot escape; only a note about the failure is appended.
			try {
				if (!AppUtil.isEmptyArray(args)) {
					for (int i = 0; i < args.length; i++) {
						sb.append(" arg");
						sb.append(i);
						sb.append(": ");
						sb.append(args[i] == null ? "null" : args[i].getClass());
					}
				}

				sb.append(" stack: ");
				// Adds the string from Logger.getCallerTrace so the call site that reached a null
				// method can be traced in the log.
				sb.append(Logger.getCallerTrace());

			} catch (Exception e) {
				sb.append(" error detailing method: ");
				sb.append(e.toString());
			}

			Logger.warn("Mirror", sb.toString());

			returnObject = null;
		} else {
			try {
				// Dispatches on the argument count to fixed-arity invoke calls. When isEmptyArray
				// reports args empty, the method is called with no arguments, and the final branch
				// passes six arguments.
				if (AppUtil.isEmptyArray(args)) {
					returnObject = m.invoke(targetObject);
				} else if (args.length == 1) {
					returnObject = m.invoke(targetObject, args[0]);
				} else if (args.length == 2) {
					returnObject = m.invoke(targetObject, args[0], args[1]);
				} else if (args.length == 3) {
					returnObject = m.invoke(targetObject, args[0], args[1], args[2]);
				} else if (args.length == 4) {
					returnObject = m.invoke(targetObject, args[0], args[1], args[2], args[3]);
				} else if (args.length == 5) {
					returnObject = m.invoke(targetObject, args[0], args[1], args[2], args[3], args[4]);
				} else {
					returnObject = m.invoke(targetObject, args[0], args[1], args[2], args[3], args[4], args[5]);
				}
			} catch (Exception e) {
				// Only ResourcesApi can pass manualLogging false, through getColorCompatFlagged,
				// which keeps a failed colour lookup at debug level.
				if (manualLogging) {
					logInvokeFailure(m, e);
				} else {
					Logger.debug("Mirror", m.getName() + ": invoke: " + e.toString());
				}
				// Exceptions are never rethrown; the caller sees null, or the default chosen
				// below.
				returnObject = null;
			}
		}

		// Substitution also happens when the target method itself returned null; a null from
		// Settings.Global.getString reached through GlobalSettingsApi comes back as "" under code
		// 2. Codes 2 and 4 give an empty string, 10 an empty Uri, 1 Integer 0, 7 Long 0 and 0
		// Boolean false. Codes 3, 5, 8, 9 and 11 stay null, and any other code except -1 is logged
		// and also stays null.
		if (returnObject == null && returnClass != -1) {
			// substitute a default value for the expected return type code
			if (returnClass == 2) {
				returnObject = "";
			} else if (returnClass == 4) {
				returnObject = "";
			} else if (returnClass == 10) {
				returnObject = Uri.parse("");
			} else if (returnClass == 1) {
				returnObject = 0;
			} else if (returnClass == 7) {
				returnObject = 0L;
			} else if (returnClass == 8) {
				returnObject = null;
			} else if (returnClass == 9) {
				returnObject = null;
			} else if (returnClass == 0) {
				returnObject = false;
			} else if (returnClass == 3) {
				returnObject = null;
			} else if (returnClass == 5) {
				returnObject = null;
			} else if (returnClass == 11) {
				returnObject = null;
			} else {
				Logger.warn("Mirror", "invokeAux: unknown return class" + returnClass);
			}
		}


		return returnObject;
	}


	/**
	 * Reads a public field, own or inherited, of the object's runtime class through findFieldOf
	 * with the flag false. Returns null when the field is absent or the read throws. object must
	 * be non-null, because its runtime class is taken before any check.
	 */
	public static Object getFieldValue(Object object, String name) {
		boolean alwaysDeclared = false;
		Object value = null;

		Field field = findFieldOf(object, name, alwaysDeclared);

		if (field != null) {
			try {
				// For an instance field the value is read from object; for a static field the
				// object argument is ignored.
				value = field.get(object);
			} catch (Exception e) {
				Logger.debug("Mirror", "getFieldValue: " + e.toString());
			}
		}

		return value;
	}
	
	/**
	 * Creates an instance through the no-argument constructor. Access and instantiation failures
	 * are logged as errors and give null; exceptions of other types propagate to the caller.
	 */
	public static Object instantiate(Class<?> classObject) {
		Object object = null;
		
		try {
			object = classObject.newInstance();
		} catch (IllegalAccessException e) {
			Logger.error("Mirror", "getNewObject " + classObject.getName(), e);
		} catch (InstantiationException e) {
			Logger.error("Mirror", "getNewObject " + classObject.getName(), e);
		}
		
		return object;
	}
	
	/**
	 * Combines loadClass and instantiate; an unknown class name gives null with only loadClass's
	 * debug log.
	 */
	public static Object instantiateByName(String name) {
		Class<?> classObject = loadClass(name);
		Object object = null;
		if (classObject != null) {
			object = Mirror.instantiate(classObject);
		}
		return object;
	}

	/**
	 * Resolves the field on the object's runtime class, so for a subclass instance the search
	 * starts at the subclass.
	 */
	public static Field findFieldOf(Object object, String name, boolean inheritedRequired) {
		Class <?>c = object.getClass();
		return findField( c,  name, inheritedRequired);
	}

	/**
	 * When the flag is true, getDeclaredField finds a field of any access declared on c itself,
	 * but not an inherited one. When it is false, getField finds only public fields, inherited
	 * ones included. A found field is made accessible, and any exception is logged at debug level
	 * and yields null.
	 */
	public static Field findField(Class<?> c, String name, boolean inheritedRequired) {
		Field field = null;

		try {
			if (inheritedRequired)
				field = c.getDeclaredField(name);
			else
				field = c.getField(name);
			if (field != null)
				field.setAccessible(true);
		} catch (Exception e) {
			Logger.debug("Mirror", "getField: class: " + c.getName() + ": no field: " + name);
		}

		return field;
	}

	
	
	// method caching classes below
	
	public static class NotificationBuilderApi {
		
		/**
		 * Guards the one-time lookups below; once set, a method that was missing is not looked up
		 * again.
		 */
		private static boolean initialized = false;
		/**
		 * Fills every cached Method once. setCategory is gated at SDK 21, and the other lookups
		 * have no gate.
		 */
		private static void init() {
			if (!initialized) {
				// hasIconClass runs IconApi.init, so the Icon class is loaded, on Marshmallow and
				// later, before its Class object serves as setSmallIcon's parameter type.
				if (IconApi.hasIconClass()) {
					setSmallIconMethod = Mirror.findMethodWithArgs(Builder.class, "setSmallIcon",
							new Class<?>[]{IconApi.getIconClass()});
				}
				buildMethod = Mirror.findMethodByName(Builder.class, "build");

				setPriorityMethod = Mirror.findMethodWithArgs(Builder.class, "setPriority",
						new Class<?>[]{int.class});
				setCategoryMethod =
						Mirror.findMethodWithArgsSinceApi(
								Builder.class, "setCategory", new Class<?>[]{String.class}, 21
						);

				getNotificationMethod = Mirror.findMethodByName(Builder.class, "getNotification");

				addActionMethod = Mirror.findMethodWithArgs(
						Builder.class, "addAction", new Class<?>[] {
								int.class, CharSequence.class, PendingIntent.class
						});

				// Set after all lookups, so every has* method sees the final values.
				initialized = true;
			}
			
		}

		/**
		 * Prefers build() and falls back to getNotification() when build was not found. hasBuild
		 * runs init, which the fallback path relies on.
		 */
		public static Notification buildNotification(Builder builder) {
			if (hasBuild())
				return build(builder);
			else
				return getNotification(builder);
		}

		public static boolean hasSetPriority() {
			init();
			return setPriorityMethod != null;
		}
		public static boolean hasSetCategory() {
			init();
			return setCategoryMethod != null;
		}
		public static boolean hasAddAction() {
			init();
			return addActionMethod != null;
		}
		/**
		 * Returns the builder that the call returns, or null if setPriority is unavailable or
		 * fails, because -1 disables default substitution.
		 */
		public static Builder setPriority(Builder builder, int priority) {
			return (Builder) invokeMethodWithArg(setPriorityMethod, builder, -1, priority);
		}
		public static Builder setCategory(Builder builder, String categoryName) {
			return (Builder) invokeMethodWithArg(setCategoryMethod, builder, -1, categoryName);
		}

		public static boolean hasBuild() {
			init();
			return buildMethod != null;
		}

		public static Notification getNotification(Builder builder) {
			return (Notification) invokeMethod(getNotificationMethod, builder);
		}

		public static Notification build(Builder builder) {
			return (Notification)invokeMethod(buildMethod, builder);
		}
		public static void addAction(Builder builder, int iconResID, CharSequence name, PendingIntent pi) {
			invokeMethodWith3Args(addActionMethod, builder, -1, iconResID, name, pi);
		}

		public static boolean hasSetSmallIcon() {
			init();
			return setSmallIconMethod != null;
		}
		/**
		 * icon should be an instance of the Icon class that IconApi loaded, for example one from
		 * IconApi.createIconWithResource; this method is only found when that class exists.
		 */
		public static void setSmallIcon(Builder builder, Object icon) {
			invokeMethodWithArg(setSmallIconMethod, builder, -1, icon);
		}

		/**
		 * Cached lookups; each stays null until init() runs, or for good when the platform lacks
		 * the method.
		 */
		private static Method setSmallIconMethod = null;
		private static Method buildMethod = null;
		private static Method getNotificationMethod = null;
		private static Method setPriorityMethod = null;
		private static Method setCategoryMethod = null;
		private static Method addActionMethod = null;

	}

	/**
	 * Works with a WiMAX manager system service held as a plain Object, so both of its methods are
	 * found on the service object's runtime class rather than on a compile-time type.
	 */
	public static class WimaxApi {
		private static boolean initialized = false;
		/**
		 * Tries the service name "wimax" first and "WiMax" second, and looks up methods only if
		 * one of the attempts returned a manager. initialized is set even when both fail, so later
		 * calls do not retry.
		 */
		public static void init(Context context) {
			if (!initialized) {
				try {
					// getSystemServiceSafely receives a log tag and a context label; the
					// surrounding try still catches anything it throws.
					manager = BluetoothCompat.getSystemServiceSafely(context, "wimax", "Mirror", "init/wmax");
				} catch (Exception e) {
					// no big deal
				}
				if (manager == null) {               // second attempt
					Logger.debug("Mirror", "wimax manager (old): unavailable");
					try {
						manager = BluetoothCompat.getSystemServiceSafely(context, "WiMax", "Mirror", "init/wmaxold");
					} catch (Exception e) {
						Logger.error("Mirror", "WimaxManager (new)", e);
					}
					if (manager == null)
						Logger.debug("Mirror", "wimax manager (new): unavailable");

				}
				if (manager != null) {
					getWimaxStateMethod = Mirror.findMethodByName(manager.getClass(), "getWimaxState");
					setWimaxEnabledMethod = Mirror.findMethodWithArgs(manager.getClass(), "setWimaxEnabled",
							new Class<?>[]{ boolean.class } );
				}
				
				initialized = true;
			}
			
		}
		public static boolean isAvailable(Context context) {
			init(context);
			return manager != null;
		}
		/**
		 * Starts from 99 and keeps it when the service returns a WimaxState enumeration object
		 * rather than an Integer; otherwise the Integer is unboxed. Under code 1, a null result
		 * from a missing method or manager becomes Integer 0, so the answer is then 0. A
		 * ClassCastException from another type is logged and leaves 99.
		 */
		public static int getWimaxState(Context context) {
			init(context);

			int returnState = 99;

			try {
				Object retObject = invokeMethodReturning(getWimaxStateMethod, manager, 1);
				// Compares the runtime class name, so the enumeration is recognised without
				// loading the WimaxState class.
				if (retObject.getClass().getName().equals("android.net.wimax.WimaxState")) {

					Logger.info("Mirror", "got unknown enumeration for wimax state");
					returnState = 99;
					
				} else {
					returnState = (int)(Integer)retObject;
					Logger.debug("Mirror", "getWimaxState: " + returnState);
				}

			} catch (ClassCastException e) {
				Logger.error("Mirror", "getWimaxState: ", e);
			}
			
			return returnState;
		}
		
		/**
		 * Calls Method.invoke directly rather than through invokeAux, so with a null method the
		 * resulting exception is caught and handed to logInvokeFailure, which logs it at debug
		 * level under the name "null".
		 */
		public static void setWimaxEnabled(Context context, boolean onNotOff) {
			init(context);
			try {
				setWimaxEnabledMethod.invoke(manager, onNotOff);
			} catch (Exception e) {
				logInvokeFailure(setWimaxEnabledMethod, e);
			}
			
		}
		/**
		 * Service object of unknown type; it stays null when neither service name resolved.
		 */
		private static Object manager = null; //WimaxManager
		private static Method getWimaxStateMethod = null;
		private static Method setWimaxEnabledMethod = null;
	}
	
	/**
	 * Reads the calling package of a ContentProvider request through getCallingPackage, which is
	 * looked up only from SDK 19.
	 */
	public static class ProviderCallerApi {
		
		private static boolean initialized = false;
		public static void init() {
			if (!initialized) {
				// Below SDK 19 lookupMethod returns null without reflection, so
				// hasGetCallingPackage is false there.
				getCallingPackageMethod = Mirror.findMethodSinceApi(ContentProvider.class, "getCallingPackage", 19);
				
				initialized = true;
			}
			
		}

		public static boolean hasGetCallingPackage() {
			init();
			return getCallingPackageMethod != null;
		}
		/**
		 * Does not run init(), so hasGetCallingPackage must be called first; otherwise a null
		 * method is logged and null is returned.
		 */
		public static String getCallingPackage(ContentProvider provider) {
			return (String)invokeMethod(getCallingPackageMethod, provider);
		}

		private static Method getCallingPackageMethod = null;
	}
	
	/**
	 * Reaches getITelephony and, from SDK 17, getAllCellInfo on TelephonyManager.
	 */
	public static class TelephonyApi {
		
		private static boolean initialized = false;
		public static void init() {
			if (!initialized) {
				// findMethod searches declared methods, so a non-public getITelephony declared on
				// TelephonyManager itself is found and made accessible.
				getITelephonyMethod = Mirror.findMethod(TelephonyManager.class, "getITelephony");

				// Below SDK 17 getAllCellInfoMethod stays null and hasGetAllCellInfo is false.
				if (AppUtil.getSdkVersion() >= 17) {
					getAllCellInfoMethod = Mirror.findMethodByName(TelephonyManager.class, "getAllCellInfo");

				}

				initialized = true;
			}
			
		}
		public static boolean hasGetITelephony() {
			init();
			return getITelephonyMethod != null;
		}
		public static boolean hasGetAllCellInfo() {
			init();
			return getAllCellInfoMethod != null;
		}
		/**
		 * Returns the raw list typed as List<Object>, so callers can match each element against
		 * the getCellInfoClass results of the Gsm, Lte, Cdma and Wcdma classes below. Returns null
		 * when the method is missing or fails, and does not run init.
		 */
		public static List<Object> getAllCellInfo(TelephonyManager telephony) {
			return (List<Object>) Mirror.invokeMethod(getAllCellInfoMethod, telephony);
		}

		public static ITelephony getITelephony(TelephonyManager telephony) {
			init();
			return (ITelephony)invokeMethod(getITelephonyMethod, telephony);
		}
		private static Method getITelephonyMethod = null;
		private static Method getAllCellInfoMethod = null;
	}
	
	/**
	 * Expands or collapses the status bar through a system service object found by the name
	 * "statusbar". The expand/collapse pair is preferred, and
	 * expandNotificationsPanel/collapsePanels is used only when that first pair is incomplete.
	 */
	public static class StatusBarApi {


		/**
		 * The fallback pair is looked up only if expand and collapse were not both found. A null
		 * service leaves all four methods null and still marks initialization done.
		 */
		public static void init(Context context) {
			if (!initialized) {
				Object service = getStatusBarService(context);
				if (service != null) {
					expandMethod = Mirror.findMethodByName(service.getClass(), "expand");
					collapseMethod = Mirror.findMethodByName(service.getClass(), "collapse");
					// hasToggleMethods needs both expand and collapse; having only one of them
					// counts as missing.
					if (!hasToggleMethods()) {
						expandNotificationsPanelMethod = Mirror.findMethodByName(service.getClass(), "expandNotificationsPanel");
						collapsePanelsMethod = Mirror.findMethodByName(service.getClass(), "collapsePanels");
					}
				}

				initialized = true;
			}

		}

		private static boolean hasPanelMethods() {
			return expandNotificationsPanelMethod != null && collapsePanelsMethod != null;
		}
		private static boolean hasToggleMethods() {
			return expandMethod != null && collapseMethod != null;
		}
		private static boolean initialized = false;

		public static boolean canSetStatusBar(Context context) {
			init(context);
			return hasToggleMethods() || hasPanelMethods();
		}
		/**
		 * Fetches the service again on each call, while the cached Method objects belong to the
		 * class of the service object that init inspected. If neither pair is available, method
		 * stays null and invoking it throws inside the try, so the result is false after an error
		 * log.
		 */
		public static boolean setStatusBarExpanded(Context context, boolean expand) {
			init(context);
			Object service = getStatusBarService(context);
			boolean statusBarSet = false;
			try {
				Method method = null;
				if (hasToggleMethods()) {
					method = expand ? expandMethod : collapseMethod;
				} else if (hasPanelMethods()) {
					method = expand ? expandNotificationsPanelMethod : collapsePanelsMethod;
				} else {
					Logger.info("Mirror", "no sbs method available");
				}
				method.invoke(service);
				statusBarSet = true;
			} catch (Exception e) {
				Logger.error("Mirror", "set status bar", e);
			}
			return statusBarSet;
		}
		
		private static Object getStatusBarService(Context context) {
			return BluetoothCompat.getSystemServiceSafely(context, "statusbar", "Mirror", "getService/m");
		}
		
		
		private static Method expandMethod = null;
		private static Method collapseMethod = null;
		private static Method expandNotificationsPanelMethod = null;
		private static Method collapsePanelsMethod = null;
	}
	

	/**
	 * Looks up tethering, mobile-data and radio methods on ConnectivityManager by name, with no
	 * SDK gates.
	 */
	public static class TetheringApi {
		
		public static void init() {
			if (!initialized) {
				isTetheringSupportedMethod = Mirror.findMethodByName(ConnectivityManager.class, "isTetheringSupported");
				tetherMethod = Mirror.findMethodWithArgs(ConnectivityManager.class, "tether",
						new Class<?>[] {String.class});
				untetherMethod = Mirror.findMethodWithArgs(ConnectivityManager.class, "untether",
						new Class<?>[] {String.class});

				getTetherableIfacesMethod = Mirror.findMethodByName(
						ConnectivityManager.class, "getTetherableIfaces"
				);
				getTetheredIfacesMethod = Mirror.findMethodByName(
						ConnectivityManager.class, "getTetheredIfaces"
				);
				getTetherableWifiRegexsMethod = Mirror.findMethodByName(
						ConnectivityManager.class, "getTetherableWifiRegexs"
				);
				getTetherableUsbRegexsMethod = Mirror.findMethodByName(
						ConnectivityManager.class, "getTetherableUsbRegexs"
				);

				getMobileDataEnabledMethod = Mirror.findMethodByName(
						ConnectivityManager.class, "getMobileDataEnabled");
				setMobileDataEnabledMethod = Mirror.findMethodWithArgs(
						ConnectivityManager.class, "setMobileDataEnabled", new Class<?>[] { boolean.class });

				setRadioMethod = Mirror.findMethodWithArgs(
						ConnectivityManager.class, "setRadio", new Class[] { int.class, boolean.class }
				);
				
				initialized = true;
			}
			
		}

		/**
		 * Code 0 turns a missing method or failed call into false, so the unboxing cast never sees
		 * null. init is not run here, so hasSetRadio must come first.
		 */
		public static boolean setRadio(ConnectivityManager connectivity, int radio, boolean onOff) {
			return(boolean)(Boolean) invokeMethodWith2Args(
					setRadioMethod, connectivity, 0, radio, onOff
			);
		}

		public static boolean hasSetRadio() {
			init();
			return setRadioMethod != null;
		}

		public static boolean hasGetMobileDataEnabled() {
			init();
			return  getMobileDataEnabledMethod != null;
		}
		public static boolean getMobileDataEnabled(ConnectivityManager connectivityManager) {
			init();
			// Runs init itself. Under code 0 an unavailable method gives false, so the Boolean
			// cast never sees null.
			return (Boolean) invokeMethodReturning(getMobileDataEnabledMethod, connectivityManager, 0);
		}
		public static boolean hasMobileDataControl() {
			init();
			return getMobileDataEnabledMethod != null && setMobileDataEnabledMethod != null;
		}

		/**
		 * Because && binds tighter than ||, this evaluates canToggleWifiAp() and then (Nougat or
		 * later, or tethering supported with a non-empty Wi-Fi interface pattern list). On Nougat
		 * and later the two tethering checks are never evaluated.
		 */
		public static boolean canTetherWifi(Context context) {
			init();
			return WifiApApi.canToggleWifiAp()
					&& (AppUtil.isNougatOrLater() || isTetheringOn(context)
					&& !AppUtil.isEmptyArray(getTetherableWifiRegexs(context))
			);
		}
		
		/**
		 * Can be true only below SDK 16, and then only when tethering is supported and USB
		 * interface patterns exist.
		 */
		public static boolean canTetherUsb(Context context) {
			init();
			return AppUtil.getSdkVersion() < 16
					&& isTetheringOn(context)
					&& !AppUtil.isEmptyArray(getTetherableUsbRegexs(context));
		}

		public static String[] getTetherableInterfaces(Context context) {
			init();
			// A null result from a missing method is returned as is, since no default is
			// substituted for these array results.
			return (String[]) Mirror.invokeMethod(getTetherableIfacesMethod, getConnectivityManager(context));
		}

		public static String[] getTetheredInterfaces(Context context) {
			init();
			return (String[]) Mirror.invokeMethod(getTetheredIfacesMethod, getConnectivityManager(context));
		}

		public static String[] getTetherableWifiRegexs(Context context) {
			init();
			return (String[]) Mirror.invokeMethod(getTetherableWifiRegexsMethod, getConnectivityManager(context));
		}

		public static String[] getTetherableUsbRegexs(Context context) {
			init();
			return (String[]) Mirror.invokeMethod(getTetherableUsbRegexsMethod, getConnectivityManager(context));
		}
		/**
		 * Returns the first USB interface pattern, or null when the call fails or yields an empty
		 * array.
		 */
		public static String getFirstUsbRegex(Context context) {
			init();
			String returnValue = null;
			String regexs[] = (String[]) Mirror.invokeMethod(getTetherableUsbRegexsMethod, getConnectivityManager(context));
			// regexs[0] is read only when the array is non-null and isEmptyArray reports it
			// non-empty.
			if (regexs != null && !AppUtil.isEmptyArray(regexs)) {
				returnValue = regexs[0];
			}
			return returnValue;
		}
		
		/**
		 * Reports whether tethering is supported. Gives false when the connectivity service is
		 * unavailable or isTetheringSupported was not found; code 0 makes a failed call false, so
		 * the Boolean unboxing never sees null.
		 */
		public static boolean isTetheringOn(Context context) {
			init();
			boolean result = false;
			ConnectivityManager connectivity = getConnectivityManager(context);

			if ( connectivity != null) {
				if (isTetheringSupportedMethod != null) {
					result = (Boolean)invokeMethodReturning(isTetheringSupportedMethod, connectivity, 0);
				}
			}
			return result;
		}
		/**
		 * Fetched by service name on each call; a null result is passed to the invoke helpers as a
		 * null target.
		 */
		private static ConnectivityManager getConnectivityManager(Context context) {
			return (ConnectivityManager) BluetoothCompat.getSystemServiceSafely(context, "connectivity", "Mirror", "getManager/con");
		}
		
		private static boolean initialized = false;
		private static Method setRadioMethod = null;
		private static Method getTetherableIfacesMethod = null;
		private static Method getTetheredIfacesMethod = null;
		private static Method tetherMethod = null;
		private static Method untetherMethod = null;
		private static Method isTetheringSupportedMethod;
		private static Method getTetherableUsbRegexsMethod;
		private static Method getTetherableWifiRegexsMethod;
		private static Method getMobileDataEnabledMethod;
		private static Method setMobileDataEnabledMethod;

	}
	
	/**
	 * Reads WifiInfo.getFrequency, gated at SDK 21. Code 1 turns a missing method into 0, so the
	 * unboxing never sees null, but init is not run by getFrequency itself.
	 */
	public static class WifiFrequencyApi {
		
		private static boolean initialized = false;
		public static void init() {
			if (!initialized) {
				getFrequencyMethod = Mirror.findMethodSinceApi(WifiInfo.class, "getFrequency", 21);
				
				initialized = true;
			}
			
		}
		public static boolean hasGetFrequency() {
			init();
			return getFrequencyMethod != null;
		}
		public static int getFrequency(WifiInfo wifiInfo) {
			return(int)(Integer) invokeMethodReturning(getFrequencyMethod, wifiInfo, 1);
		}
		private static Method getFrequencyMethod = null;
	}


	/**
	 * Wi-Fi hotspot state and toggle methods on WifiManager, plus isScanAlwaysAvailable from SDK
	 * 18.
	 */
	public static class WifiApApi {
		
		public static void init() {
			if (!initialized) {
				getWifiApStateMethod = Mirror.findMethodByName(WifiManager.class,
						"getWifiApState");
				setWifiApEnabledMethod = Mirror.findMethodWithArgs(WifiManager.class,
						"setWifiApEnabled",
						new Class<?>[] { WifiConfiguration.class, boolean.class }
				);

				// Below SDK 18 hasScanAlwaysAvailable is false.
				if (AppUtil.getSdkVersion() >= 18) {
					isScanAlwaysAvailableMethod = Mirror.findMethodByName(WifiManager.class,
							"isScanAlwaysAvailable"
					);
				}

				initialized = true;
			}

		}
		public static boolean hasScanAlwaysAvailable() {
			init();
			return isScanAlwaysAvailableMethod != null;
		}
		/**
		 * Code 0 gives false when the method is unavailable; init is not run here.
		 */
		public static boolean isScanAlwaysAvailable(WifiManager manager) {
			return (Boolean) invokeMethodReturning(isScanAlwaysAvailableMethod, manager, 0);
		}
		/**
		 * Requires getWifiApState. On Oreo and later setWifiApEnabled is not required; on earlier
		 * releases it must also have been found.
		 */
		public static boolean canToggleWifiAp() {
			init();
			boolean hasWifiAPMethods =
					getWifiApStateMethod != null &&
					(AndroidVersions.isOreoOrLater() || setWifiApEnabledMethod != null);
			return hasWifiAPMethods;
		}
		/**
		 * Maps platform state values 10 to 14 onto 0 to 4, so 12 becomes 2. Other values pass
		 * through unchanged, including the 0 that code 1 substitutes when the call fails.
		 */
		public static int getWifiApStateNormalized(WifiManager manager) {
			init();
			
			int state = (int)(Integer)invokeMethodReturning(getWifiApStateMethod, manager, 1);
			
			int retState;
			switch (state) {
				case 10: retState = 0; break;
				case 11: retState = 1; break;
				case 12: retState = 2; break;
				case 13: retState = 3; break;
				case 14: retState = 4; break;
				default: retState = state;
			}
			return retState;
		}
		
		/**
		 * Passes null as the WifiConfiguration argument. Code 0 turns an unavailable method or
		 * failed call into false.
		 */
		public static boolean setWifiApEnabled(WifiManager manager, boolean state) {
			init();
			boolean actionSucceeded = false;
			actionSucceeded = (boolean)(Boolean)
					invokeMethodWith2Args(setWifiApEnabledMethod,
							manager, 0, null, state);
			return actionSucceeded;
		}
		
		private static Method isScanAlwaysAvailableMethod = null;
		private static Method setWifiApEnabledMethod = null;
		private static Method getWifiApStateMethod = null;

		private static boolean initialized = false;
	}
	
	/**
	 * Looks up Context.getExternalFilesDirs(String) from SDK 19.
	 */
	public static class ExternalFilesApi {
		
		private static boolean initialized = false;
		public static void init() {
			if (!initialized) {
				// The method is public on Context, so getMethod finds it there and it can be
				// invoked on any Context subclass instance.
				getExternalFilesDirsMethod = Mirror.findMethodWithArgsSinceApi(
						Context.class, "getExternalFilesDirs",
						new Class<?>[]{ String.class }, 19
				);
				
				initialized = true;
			}
			
		}
		public static boolean hasGetExternalFilesDirs() {
			init();
			return getExternalFilesDirsMethod != null;
		}
		/**
		 * Code 11 leaves a failed call's result null, so callers must check for null; init is not
		 * run here.
		 */
		public static File [] getExternalFilesDirs(Context context, String type) {
			return (File [])invokeMethodWithArg(
					getExternalFilesDirsMethod, context, 11, type
			);
		}
		private static Method getExternalFilesDirsMethod = null;
	}

	/**
	 * Reads Settings.Global values through static methods, passing the Settings$Global Class
	 * object as the target, which Method.invoke ignores for static methods. Lookups happen only
	 * from SDK 17.
	 */
	public static class GlobalSettingsApi {
		
		private static boolean initialized = false;
		public static void init() {
			if (!initialized) {
				if (AppUtil.getSdkVersion() >= 17) {
					// The nested class is named with $ because Class.forName takes binary names.
					globalSettingsClass = Mirror.loadClass("android.provider.Settings$Global");
					if (globalSettingsClass != null) {
						getIntMethod = Mirror.findMethodWithArgs(globalSettingsClass, "getInt", new Class<?>[]{ContentResolver.class, String.class});
						getStringMethod = Mirror.findMethodWithArgs(globalSettingsClass, "getString", new Class<?>[]{ContentResolver.class, String.class});
					}
				}
				
				initialized = true;
			}
			
		}

		public static boolean hasGetInt() {
			init();
			return getIntMethod != null;
		}

		/**
		 * Code 1 turns a failure into 0. Settings.Global.getInt throws SettingNotFoundException
		 * for an unset key; through reflection that arrives wrapped in an
		 * InvocationTargetException, so it also yields 0.
		 */
		public static Integer getGlobalInt(ContentResolver contentResolver, String key) {
			return ((Integer)invokeMethodWith2Args(getIntMethod, globalSettingsClass, 1, contentResolver, key));
		}
		/**
		 * Code 2 turns any null, including one for an unset key, into an empty string.
		 */
		public static String getGlobalString(ContentResolver contentResolver, String key) {
			return ((String)invokeMethodWith2Args(getStringMethod, globalSettingsClass, 2, contentResolver, key));
		}
		private static Class<?> globalSettingsClass = null;
		private static Method getIntMethod = null;
		private static Method getStringMethod = null;
	}

	/**
	 * Answers write-settings questions with direct calls instead of reflection; before
	 * Marshmallow, writing is reported as allowed.
	 */
	public static class WriteSettingsApi {
		/**
		 * Returns true on Marshmallow and later, as the negation of the pre-Marshmallow check.
		 */
		public static boolean lacksRootAccess() {
			return !AndroidVersions.isBeforeMarshmallow();
		}
		@TargetApi(23)
		public static boolean canWriteSettings(Context c) {
			if(AndroidVersions.isBeforeMarshmallow())
				return true;

			return Settings.System.canWrite(c);
		}
	}

	/**
	 * Looks up Settings.canDrawOverlays from SDK 23 for hasCanDrawOverlays, while canDrawOverlays
	 * calls the platform directly.
	 */
	public static class OverlayApi {

		private static boolean initialized = false;
		public static void init() {
			if (!initialized) {
				canDrawOverlaysMethod =
						Mirror.findMethodWithArgsSinceApi(
								Settings.class, "canDrawOverlays", new Class<?>[]{ Context.class }, 23
						);
				initialized = true;
			}
		}
		public static boolean hasCanDrawOverlays() {
			init();
			return canDrawOverlaysMethod != null;
		}

		/**
		 * Short-circuits in order: any pre-Marshmallow release, then the overlay check in
		 * ContextPermissions, then the platform canDrawOverlays. The cached reflective Method is
		 * not used here.
		 */
		@TargetApi(23)
		public static boolean canDrawOverlays(Context c) {
			return AndroidVersions.isBeforeMarshmallow() || ContextPermissions.hasOverlayPermission(c) || Settings.canDrawOverlays(c);
		}

		private static Method canDrawOverlaysMethod = null;
	}

	/**
	 * Sets a View background through setBackground when it exists, otherwise through
	 * setBackgroundDrawable.
	 */
	public static class ViewBackgroundApi {

		private static boolean initialized = false;
		public static void init() {
			if (!initialized) {
				setBackgroundMethod = findMethodWithArgs(View.class, "setBackground",
						new Class<?>[] { Drawable.class });
				setBackgroundDrawableMethod = findMethodWithArgs(View.class, "setBackgroundDrawable",
						new Class<?>[] { Drawable.class });

				initialized = true;
			}
		}

		/**
		 * hasSetBackground runs init, so both lookups are ready before either path is taken.
		 * Failures of either call are filtered in logInvokeFailure, so some of them are not
		 * logged.
		 */
		public static void setBackground(View v, Drawable dr) {
			if (hasSetBackground())
				applySetBackground(v, dr);
			else
				applySetBackgroundDrawable(v, dr);
		}

		private static boolean hasSetBackground() {
			init();
			return setBackgroundMethod != null;
		}

		private static void applySetBackground(View v, Drawable dr) {
			invokeMethodWithArg(setBackgroundMethod, v, -1, dr);
		}

		private static void applySetBackgroundDrawable(View v, Drawable dr) {
			invokeMethodWithArg(setBackgroundDrawableMethod, v, -1, dr);
		}

		private static Method setBackgroundMethod = null;
		private static Method setBackgroundDrawableMethod = null;
	}
	
	/**
	 * Vibrate-setting and media-button receiver methods of AudioManager, each looked up without an
	 * SDK gate.
	 */
	public static class AudioApi {
		
		private static boolean initialized = false;
		public static void init() {
			if (!initialized) {
				getVibrateSettingMethod = Mirror.findMethodWithArgs(AudioManager.class,
						"getVibrateSetting", new Class<?>[] { int.class });
				setVibrateSettingMethod = Mirror.findMethodWithArgs(AudioManager.class,
						"setVibrateSetting", new Class<?>[] {int.class, int.class});

				// registerMediaButtonEventReceiver( ComponentName eventReceiver )
				registerMediaButtonMethod =
						Mirror.findMethodWithArgs(AudioManager.class,
								"registerMediaButtonEventReceiver",
								new Class<?>[]{ ComponentName.class }
						);
				unregisterMediaButtonMethod =
						Mirror.findMethodWithArgs(AudioManager.class,
								"unregisterMediaButtonEventReceiver",
								new Class<?>[]{ ComponentName.class }
						);

				initialized = true;
			}
			
		}
		public static boolean hasGetVibrateSetting() {
			init();
			return getVibrateSettingMethod != null;
		}
		public static boolean hasSetVibrateSetting() {
			init();
			return setVibrateSettingMethod != null;
		}

		/**
		 * Does not run init; code 1 makes a missing method return 0, so the unboxing never sees
		 * null.
		 */
		public static int getVibrateSetting(AudioManager manager, int vibrateType) {
			return (int)(Integer) invokeMethodWithArg(getVibrateSettingMethod, manager, 1, vibrateType);
		}
		public static void setVibrateSetting(AudioManager manager, int vibrateType, int vibrateSetting) {
			invokeMethodWith2Args(setVibrateSettingMethod, manager, -1, vibrateType, vibrateSetting);
		}

		/**
		 * Runs init itself, so no has* check is needed first; a missing method is only logged.
		 */
		public static void registerMediaButtonReceiver(AudioManager manager, ComponentName receiver) {
			AudioApi.init();
			invokeMethodWithArg( registerMediaButtonMethod,  manager, -1,  receiver);
		}

		public static void unregisterMediaButtonReceiver(AudioManager manager, ComponentName receiver) {
			AudioApi.init();
			invokeMethodWithArg( unregisterMediaButtonMethod,  manager, -1,  receiver);
		}

		
		private static Method getVibrateSettingMethod = null;
		private static Method setVibrateSettingMethod = null;
		private static Method registerMediaButtonMethod = null;
		private static Method unregisterMediaButtonMethod = null;
		
	}
	
	/**
	 * WebView find, memory and debugging methods looked up by name.
	 */
	public static class WebViewApi {
		
		private static boolean initialized = false;
		/**
		 * freeMemory is looked up only below SDK 19 and setWebContentsDebuggingEnabled only from
		 * SDK 19, so at most one of the two is ever non-null.
		 */
		public static void init() {
			if (!initialized) {
				findAllAsyncMethod = Mirror.findMethodWithArgs(WebView.class,
						"findAllAsync", new Class<?>[] { String.class });
				findAllMethod = Mirror.findMethodWithArgs(WebView.class,
						"findAll", new Class<?>[] { String.class });
				if (AppUtil.getSdkVersion() < 19) {
					freeMemoryMethod = Mirror.findMethodByName(WebView.class, "freeMemory");
				}
				if (AppUtil.getSdkVersion() >= 19) {
					setWebContentsDebuggingEnabledMethod =
							Mirror.findMethodWithArgs(WebView.class,
									"setWebContentsDebuggingEnabled",
									new Class<?>[] { boolean.class }
							);
				}

				initialized = true;
			}
			
		}

		/**
		 * setWebContentsDebuggingEnabled is static on WebView, so wv serves only as the invoke
		 * target, which Method.invoke ignores for static methods.
		 */
		public static void setWebContentsDebuggingEnabled(WebView wv, boolean enable) {
			invokeMethodWithArg(setWebContentsDebuggingEnabledMethod, wv, -1, enable);
		}

		public static boolean hasSetWebContentsDebuggingEnabled() {
			WebViewApi.init();
			return setWebContentsDebuggingEnabledMethod != null;
		}

		public static void freeMemory(WebView webView) {
			invokeMethod(freeMemoryMethod, webView);
		}
		public static boolean hasFreeMemory() {
			init();
			return freeMemoryMethod != null;
		}

		public static boolean hasFindAllAsync() {
			init();
			return findAllAsyncMethod != null;
		}

		public static void findAllAsync(WebView webView, String query) {
			invokeMethodWithArg(findAllAsyncMethod, webView, -1, query);
		}

		public static void findAll(WebView webView, String query){
			invokeMethodWithArg(findAllMethod, webView, -1, query);
		}

		public static Method setWebContentsDebuggingEnabledMethod = null;
		private static Method findAllMethod = null;
		private static Method findAllAsyncMethod = null;
		private static Method freeMemoryMethod = null;
	}
	
	/**
	 * getTargetPackage and getCreatorPackage on PendingIntent. Code 2 makes both return an empty
	 * string rather than null when unavailable. Only getTargetPackage has a has* check, and that
	 * check also initializes the lookup that getCreatorPackage uses.
	 */
	public static class PendingIntentPackageApi {

		private static boolean initialized = false;
		public static void init() {
			if (!initialized) {
				getTargetPackageMethod = Mirror.findMethodByName(PendingIntent.class, "getTargetPackage");
				getCreatorPackageMethod = Mirror.findMethodByName(PendingIntent.class,
						"getCreatorPackage");
				initialized = true;
			}
			
		}

		public static boolean hasGetTargetPackage() {
			init();
			return getTargetPackageMethod != null;
		}

		public static String getTargetPackage(PendingIntent pi) {
			return (String)invokeMethodReturning(getTargetPackageMethod, pi, 2);
		}
		public static String getCreatorPackage(PendingIntent pi) {
			return (String)invokeMethodReturning(getCreatorPackageMethod, pi, 2);
		}

		private static Method getTargetPackageMethod = null;
		private static Method getCreatorPackageMethod = null;
	}

	/**
	 * Sets ImageView alpha through setImageAlpha, or through the int overload of setAlpha when
	 * setImageAlpha is missing.
	 */
	public static class ImageAlphaApi {

		private static boolean initialized = false;
		public static void init() {
			if (!initialized) {
				setImageAlphaMethod = Mirror.findMethodWithArgs(ImageView.class,
						"setImageAlpha", new Class<?>[] { int.class });
				setAlphaMethod = Mirror.findMethodWithArgs(ImageView.class,
						"setAlpha", new Class<?>[] { int.class });
				initialized = true;
			}
		}

		/**
		 * hasSetImageAlpha runs init, so both lookups are ready before either branch calls.
		 */
		public static void setImageAlpha(ImageView imageView, int alpha) {
			if (hasSetImageAlpha())
				invokeMethodWithArg(setImageAlphaMethod, imageView, -1, alpha);
			else
				invokeMethodWithArg(setAlphaMethod, imageView, -1, alpha);
		}

		private static boolean hasSetImageAlpha() {
			init();
			return setImageAlphaMethod != null;
		}

		private static Method setImageAlphaMethod = null;
		private static Method setAlphaMethod = null;
	}

	/**
	 * Per-application VPN routing methods on VpnService.Builder, gated at SDK 23.
	 * hasAddAllowedApplication initializes both lookups, and the call methods return the builder,
	 * or null when unavailable.
	 */
	public static class VpnApplicationApi {

		private static boolean initialized = false;
		public static void init() {
			if (!initialized) {
				addAllowedApplicationMethod = Mirror.findMethodWithArgsSinceApi(VpnService.Builder.class,
						"addAllowedApplication", new Class<?>[] { String.class }, 23);
				addDisallowedApplicationMethod = Mirror.findMethodWithArgsSinceApi(VpnService.Builder.class,
						"addDisallowedApplication", new Class<?>[] { String.class }, 23);
				initialized = true;
			}
		}

		public static boolean hasAddAllowedApplication() {
			init();
			return addAllowedApplicationMethod != null;
		}

		public static VpnService.Builder addAllowedApplication(VpnService.Builder builder, String packageName) {
			return (VpnService.Builder) invokeMethodWithArg(addAllowedApplicationMethod, builder, -1, packageName);
		}

		public static VpnService.Builder addDisallowedApplication(VpnService.Builder builder, String packageName) {
			return (VpnService.Builder) invokeMethodWithArg(addDisallowedApplicationMethod, builder, -1, packageName);
		}

		private static Method addAllowedApplicationMethod = null;
		private static Method addDisallowedApplicationMethod = null;
	}

	/**
	 * Calls the static Intent.normalizeMimeType by reflection.
	 */
	public static class MimeTypeApi {
		
		private static boolean initialized = false;
		public static void init() {
			if (!initialized) {
				// static method
				normalizeMimeTypeMethod = Mirror.findMethodWithArgs(Intent.class, "normalizeMimeType",
						new Class<?>[] { String.class });
				initialized = true;
			}
			
		}

		public static boolean hasNormalizeMimeType() {
			init();
			return normalizeMimeTypeMethod != null;
		}

		/**
		 * The method is static, so the Intent Class object is only a placeholder target; code 2
		 * returns an empty string instead of null.
		 */
		public static String normalizeMimeType(String type) {
			return (String) invokeMethodWithArg(normalizeMimeTypeMethod, Intent.class, 2, type);
		}

		private static Method normalizeMimeTypeMethod = null;
	}

	/**
	 * Direct calls to the persistable URI permission API with no reflection; isSupported answers
	 * true unconditionally.
	 */
	public static class PersistableUriApi {

		/**
		 * Any exception, such as the SecurityException thrown when no persistable grant exists, is
		 * logged rather than thrown.
		 */
		public static void takePersistableUriPermission(ContentResolver cr, Uri uri, int flags) {
		  try {
			  cr.takePersistableUriPermission(uri, flags);
		  }
		  catch(Exception e) {
		  	Logger.logThrowable("Mirror", "Can't take persistable uri permission", e);
		  }
		}

		public static List<UriPermission> getPersistedUriPermissions(ContentResolver cr) {
			return cr.getPersistedUriPermissions();
		}

		public static boolean isSupported() {
			return true;
		}

	}

	/**
	 * Plain accessors on UriPermission, kept beside the reflective helpers.
	 */
	public static class UriPermissionApi {
	
		public static Uri getUri(UriPermission p) {
			return p.getUri();
		}

		public static boolean isReadPermission(UriPermission p) {
			return p.isReadPermission();
		}

		public static boolean isWritePermission(UriPermission p) {
			return p.isWritePermission();
		}
	}

	/**
	 * Looks up UserManager.getSerialNumberForUser from SDK 17. Its parameter type is the
	 * UserHandle class from UserHandleApi, so that class must load before the method is searched.
	 */
	public static class UserManagerApi {


		public static void init() {
			if (!initialized){
				if (AppUtil.getSdkVersion() >= 17) {
					userManagerClass = Mirror.loadClass("android.os.UserManager");
					// hasUserHandleClass runs UserHandleApi.init, so the handle class is ready
					// before it is used as the parameter type.
					if (userManagerClass != null && UserHandleApi.hasUserHandleClass()) {
						getSerialNumberForUserMethod = Mirror.findMethodWithArgs(
								userManagerClass, "getSerialNumberForUser", new Class[] {
										UserHandleApi.getUserHandleClass()
								}
						);
					}
				}
				initialized = true;
			}
		}

		public static boolean hasGetSerialNumberForUser() {
			init();
			return getSerialNumberForUserMethod != null;
		}

		public static Object getUserManager(Context c) {
			return BluetoothCompat.getSystemServiceSafely(c, "user", "Mirror", "getManager/um");
		}

		/**
		 * Runs init itself. Code 7 turns a missing method into 0L, so the cast to long never sees
		 * null.
		 */
		public static long getSerialNumberForUser(Object userManager, Object userHandle) {
			UserManagerApi.init();
			return (long) invokeMethodWithArg(getSerialNumberForUserMethod, userManager, 7, userHandle);
		}

		private static boolean initialized = false;
		private static Class<?> userManagerClass = null;
		private static Method getSerialNumberForUserMethod = null;

	}

	/**
	 * Loads android.os.UserHandle from SDK 17 and shares it as a Class object, because the type is
	 * handled only through reflection here.
	 */
	public static class UserHandleApi {


		public static void init() {
			if (!initialized){
				if (AppUtil.getSdkVersion() >= 17) {
					userHandleClass = Mirror.loadClass("android.os.UserHandle");
				}
				initialized = true;
			}
		}

		public static Class<?> getUserHandleClass() {
			init();
			return userHandleClass;
		}
		public static boolean hasUserHandleClass() {
			init();
			return userHandleClass != null;
		}

		private static boolean initialized = false;
		private static Class<?> userHandleClass = null;
	}

	/**
	 * Looks up the static Process.myUserHandle from SDK 17.
	 */
	public static class ProcessUserApi {

		public static void init() {
			if (!initialized){
				if (AppUtil.getSdkVersion() >= 17) {
					myUserHandleMethod =
							Mirror.findMethodByName(android.os.Process.class, "myUserHandle");
				}
				initialized = true;
			}
		}

		public static boolean hasMyUserHandle() {
			init();
			return myUserHandleMethod != null;
		}

		/**
		 * myUserHandle is static, so the Process Class object stands in as the target; null is
		 * returned when it is unavailable.
		 */
		public static Object getMyUserHandle() {
			return invokeMethod(myUserHandleMethod, android.os.Process.class);
		}

		private static boolean initialized = false;
		private static Method myUserHandleMethod = null;

	}


	/**
	 * Loads BluetoothManager by name and finds getAdapter and getConnectionState on it.
	 */
	public static class BluetoothManagerApi {
		
		private static boolean initialized = false;
		public static void init() {
			if (!initialized) {
				// No SDK gate here: either the class loads, or every Method stays null.
				bluetoothManagerClass = Mirror.loadClass("android.bluetooth.BluetoothManager");
				if (bluetoothManagerClass != null) {
					getAdapterMethod = Mirror.findMethodByName(bluetoothManagerClass, "getAdapter");
					getConnectionStateMethod = Mirror.findMethodWithArgs(bluetoothManagerClass,
							"getConnectionState",
							new Class<?>[] { BluetoothDevice.class, int.class });
				}
				initialized = true;
			}
		}

		public static boolean hasGetAdapter() {
			init();
			return getAdapterMethod != null;
		}

		/**
		 * Returns whatever the "bluetooth" service lookup gives; getAdapter then expects that
		 * object to be a BluetoothManager.
		 */
		public static Object getBluetoothManager(Context c) {
			return BluetoothCompat.getSystemServiceSafely(c, "bluetooth", "Mirror", "getManager/bt");
		}
		public static BluetoothAdapter getAdapter(Object bluetoothManager) {
			return (BluetoothAdapter)invokeMethod(getAdapterMethod, bluetoothManager);
		}
		

		private static Class<?> bluetoothManagerClass = null;
		private static Method getAdapterMethod = null;
		private static Method getConnectionStateMethod = null;
	}


	/**
	 * Calls BluetoothDevice methods directly; both availability checks are fixed at true.
	 */
	public static class BluetoothDeviceApi {

		public static boolean isSupported() {
			return true;
		}

		public static boolean isAvailable(){
			return true;
		}

		public static Object connectGatt(BluetoothDevice device, Context context,
										 boolean autoConnect, Object bluetoothGattCallback){
			// The callback arrives as Object and is cast here, so any object that is not a
			// BluetoothGattCallback throws ClassCastException.
			return device.connectGatt(context, autoConnect, (BluetoothGattCallback) bluetoothGattCallback);
		}

		public static int getDeviceType(BluetoothDevice device){
			return device.getType();
		}

		private static Method gattMethod = null;
		private static Method deviceTypeMethod = null;
		private static boolean initialized = false;

	}
	
	
	/**
	 * Looks up lifecycle methods on BluetoothGatt, whose Class is loaded again by name on each
	 * getGattClass call. close, disconnect and connect are gated at SDK 18.
	 */
	public static class BluetoothGattApi {
		
		private static boolean initialized = false;
		public static void init() {
			if (!initialized) {
				closeMethod = Mirror.findMethodSinceApi(getGattClass(), "close",
						18);
				disconnectMethod = Mirror.findMethodSinceApi(getGattClass(), "disconnect",
						18);
				connectMethod = Mirror.findMethodSinceApi(getGattClass(), "connect", 18);
				readRemoteRssiMethod = Mirror.findMethodByName(getGattClass(), "readRemoteRssi");
				discoverServicesMethod = Mirror.findMethodByName(getGattClass(), "discoverServices");
				initialized = true;
			}
		}
		/**
		 * close and connect both run init first, so they can be called without a has* check.
		 */
		public static void close(Object bluetoothGatt) {
			init();
			invokeMethod(closeMethod, bluetoothGatt);
		}
		public static boolean connect(Object bluetoothGatt) {
			init();
			return (Boolean)(invokeMethod(connectMethod, bluetoothGatt));
		}
		public static Class<?> getGattClass() {
			return Mirror.loadClass("android.bluetooth.BluetoothGatt");
		}
		private static Method closeMethod = null;
		private static Method disconnectMethod = null;
		private static Method connectMethod = null;
		private static Method readRemoteRssiMethod = null;
		private static Method discoverServicesMethod = null;
	}



	/**
	 * Bluetooth LE scan methods and the static BluetoothAdapter.getDefaultAdapter.
	 */
	public static class LeScanApi {
		private static boolean initialized = false;
		public static void init() {
			if (!initialized) {
				getDefaultAdapterMethod = Mirror.findMethodByName(BluetoothAdapter.class,
						"getDefaultAdapter");
				// The LeScanCallback parameter type is loaded by name only from SDK 18; below that
				// hasLeScan is false, while getDefaultAdapter is looked up on every release.
				if (AppUtil.getSdkVersion() >= 18) {
					Class<?> leScanCallbackClass =
							loadClass("android.bluetooth.BluetoothAdapter$LeScanCallback");

					startLeScanMethod =
							Mirror.findMethodWithArgs(BluetoothAdapter.class, "startLeScan", new Class<?>[]{
									leScanCallbackClass
							});
					stopLeScanMethod =
							Mirror.findMethodWithArgs(BluetoothAdapter.class, "stopLeScan", new Class<?>[]{
								leScanCallbackClass
							});
				}
				initialized = true;
			}
			
		}

		/**
		 * Code 0 makes an unavailable method report false.
		 */
		public static boolean startLeScan(BluetoothAdapter btAdapter, Object onLeScanListener) {
			return (boolean) invokeMethodWithArg(startLeScanMethod, btAdapter, 0, onLeScanListener);
		}
		public static void stopLeScan(BluetoothAdapter btAdapter, Object onLeScanListener) {
			invokeMethodWithArg(stopLeScanMethod, btAdapter, -1, onLeScanListener);
		}

		public static boolean hasLeScan() {
			init();
			return startLeScanMethod != null && stopLeScanMethod != null;
		}

		public static boolean hasGetDefaultAdapter() {
			init();
			return getDefaultAdapterMethod != null;
		}

		/**
		 * getDefaultAdapter is static, so the BluetoothAdapter Class is a placeholder target. init
		 * is not run here, so hasGetDefaultAdapter must come first, or null is returned.
		 */
		public static BluetoothAdapter getDefaultAdapter() {
			BluetoothAdapter adapter = (BluetoothAdapter) invokeMethod(getDefaultAdapterMethod,
					BluetoothAdapter.class);
			return adapter;
		}

		private static Method startLeScanMethod = null;
		private static Method stopLeScanMethod = null;
		// static BluetoothAdapter
		private static Method getDefaultAdapterMethod = null;
	}
	
	/**
	 * WebSettings setters for cache size, plugin state, database path and file-URL access.
	 */
	public static class WebSettingsApi {
		private static boolean initialized = false;
		/**
		 * All lookups sit inside the SDK 18 gate, so setDatabasePath is found only on SDK 18
		 * itself, and the file-access pair on SDK 18 and later.
		 */
		public static void init() {
			if (!initialized) {
				if (AppUtil.getSdkVersion() >= 18) {
					setAppCacheMaxSizeMethod = Mirror.findMethodWithArgs(WebSettings.class, "setAppCacheMaxSize",
							new Class<?>[]{long.class});
					setPluginStateMethod = Mirror.findMethodWithArgs(WebSettings.class, "setPluginState",
							new Class[]{WebSettings.PluginState.class});

					if (AppUtil.getSdkVersion()  < 19) {
						setDatabasePathMethod = Mirror.findMethodWithArgs(WebSettings.class, "setDatabasePath",
								new Class<?>[]{String.class});
					}

					if (AppUtil.getSdkVersion() >= 16) {
						setAllowUniversalAccessMethod =
								Mirror.findMethodWithArgs(WebSettings.class,
										"setAllowUniversalAccessFromFileURLs", new Class[] { boolean.class });
						setAllowFileAccessMethod =
								Mirror.findMethodWithArgs(WebSettings.class,
										"setAllowFileAccessFromFileURLs", new Class[] { boolean.class });
					}
				}

				initialized = true;
			}
			
		}

		/**
		 * Sets both file-URL access flags to the same value. The two calls are independent, so an
		 * unavailable method is logged and the other call still runs.
		 */
		public static void setFileAccessFlags(WebSettings ws, boolean enabled) {
			invokeMethodWithArg(setAllowFileAccessMethod, ws, -1, enabled);
			invokeMethodWithArg(setAllowUniversalAccessMethod, ws, -1, enabled);


		}

		public static void setDatabasePath(WebSettings ws, String path) {
			invokeMethodWithArg(setDatabasePathMethod, ws, -1 , path);
		}

		public static boolean hasSetDatabasePath() {
			init();
			return setDatabasePathMethod != null;
		}


		public static boolean hasFileAccessFlags() {
			init();
			return setAllowFileAccessMethod != null && setAllowUniversalAccessMethod != null;
		}

		public static boolean hasSetAppCacheMaxSize() {
			init();
			return setAppCacheMaxSizeMethod != null;
		}
		public static boolean hasSetPluginState() {
			init();
			return setPluginStateMethod != null;
		}
		/**
		 * A long is boxed here, matching the long parameter the method was looked up with.
		 */
		public static void setAppCacheMaxSize(WebSettings ws, long cacheSize) {
			invokeMethodWithArg(setAppCacheMaxSizeMethod, ws, -1, cacheSize);
		}
		public static void setPluginState(WebSettings ws, WebSettings.PluginState state) {
			invokeMethodWithArg(setPluginStateMethod, ws, -1, state);
		}
		private static Method setAppCacheMaxSizeMethod = null;
		private static Method setPluginStateMethod = null;
		private static Method setDatabasePathMethod = null;
		private static Method setAllowUniversalAccessMethod = null;
		private static Method setAllowFileAccessMethod = null;
	}

	/**
	 * TextToSpeech input-length query and utterance listener setters.
	 */
	public static class TextToSpeechApi {

		/**
		 * getMaxSpeechInputLength is gated at SDK 18. Each listener setter is searched only when
		 * its listener interface loads, because that interface's Class is the parameter type.
		 */
		public static void init() {
			if (!initialized){
				getMaxSpeechInputLengthMethod = Mirror.findMethodSinceApi(TextToSpeech.class,
						"getMaxSpeechInputLength", 18);

				// UtteranceProgressListener is loaded on its own; if it is absent, only the
				// completed-listener path can be available.
				Class<?> utteranceProgressListenerClass = Mirror.loadClass("android.speech.tts.UtteranceProgressListener");
				if (utteranceProgressListenerClass != null) {
					setOnUtteranceProgressListenerMethod =
							Mirror.findMethodWithArgs(TextToSpeech.class,
									"setOnUtteranceProgressListener",
									new Class<?>[]{ utteranceProgressListenerClass });
				}

				Class<?> utteranceCompletedListenerClass =
						Mirror.loadClass("android.speech.tts.TextToSpeech$OnUtteranceCompletedListener");

				if (utteranceCompletedListenerClass != null) {
					setOnUtteranceCompletedListenerMethod =
							Mirror.findMethodWithArgs(TextToSpeech.class,
									"setOnUtteranceCompletedListener", new Class<?>[]{ utteranceCompletedListenerClass });
				}

				initialized = true;
			}
		}
		public static boolean hasMaxSpeechInputLength() {
			init();
			return getMaxSpeechInputLengthMethod != null;
		}
		/**
		 * The method is static, so the TextToSpeech Class object is the target; init is not run
		 * here.
		 */
		public static int getMaxSpeechInputLength() {
			return (int)(Integer) Mirror.invokeMethod(getMaxSpeechInputLengthMethod,
					TextToSpeech.class);
		}
		public static boolean hasSetOnUtteranceProgressListener() {
			init();
			return setOnUtteranceProgressListenerMethod != null;
		}

		public static void setOnUtteranceProgressListener(TextToSpeech tts, Object listener) {
			invokeMethodWithArg(setOnUtteranceProgressListenerMethod, tts, -1, listener);
		}

		public static boolean hasSetOnUtteranceCompletedListener() {
			init();
			return setOnUtteranceCompletedListenerMethod != null;
		}
		/**
		 * Code 1 gives 0 when the setter is unavailable or fails.
		 */
		public static int setOnUtteranceCompletedListener(TextToSpeech tts,
														   Object onUtteranceCompletedListener) {
			return (int)(Integer) invokeMethodWithArg(setOnUtteranceCompletedListenerMethod,
					tts, 1, onUtteranceCompletedListener);
		}

		private static Method getMaxSpeechInputLengthMethod = null;
		private static Method setOnUtteranceProgressListenerMethod = null;
		private static Method setOnUtteranceCompletedListenerMethod = null;

		private static boolean initialized = false;
	}


	/**
	 * Below SDK 23 the (Context, int) overload of setTextAppearance is cached, and otherwise the
	 * (int) overload. setTextAppearance branches on the same version test, so the argument list
	 * matches the cached Method.
	 */
	public static class TextAppearanceApi {

		public static void init() {
			if (!initialized){
				if (AppUtil.getSdkVersion() < 23) {
					setTextAppearanceMethod = Mirror.findMethodWithArgs(TextView.class,
							"setTextAppearance",
							new Class<?>[]{Context.class, int.class});
				} else {
					setTextAppearanceMethod = Mirror.findMethodWithArgs(TextView.class,
							"setTextAppearance",
							new Class<?>[]{int.class});
				}

				initialized = true;
			}
		}

		public static void setTextAppearance(TextView textView, Context c, int resId){
			init();
			// Runs after init, and the version test here matches the one in init, so the overload
			// chosen is the one that was cached.
			if (AppUtil.getSdkVersion() < 23)
			 	setTextAppearanceWithContext(textView, c, resId);
			else
				setTextAppearanceByResId(textView, resId);

		}

		private static void setTextAppearanceByResId(TextView textView, int resId){
			invokeMethodWithArg(setTextAppearanceMethod, textView, -1, resId);
		}

		private static void setTextAppearanceWithContext(TextView textView, Context c, int resId){
			invokeMethodWith2Args(setTextAppearanceMethod, textView, -1, c, resId);
		}

		private static Method setTextAppearanceMethod = null;
		private static boolean initialized = false;
	}


	/**
	 * Spinner drop-down width and popup background setters; the setters do not run init.
	 */
	public static class SpinnerApi {

		public static void init() {
			if (!initialized){
				setDropDownWidthMethod = Mirror.findMethodWithArgs(Spinner.class,
						"setDropDownWidth", new Class<?>[] { int.class } );
				setPopupBackgroundDrawableMethod = Mirror.findMethodWithArgs(Spinner.class,
						"setPopupBackgroundDrawable", new Class<?>[] { Drawable.class } );
				initialized = true;
			}
		}

		public static boolean hasSetPopupBackgroundDrawable() {
			init();
			return setPopupBackgroundDrawableMethod != null;
		}
		public static void setPopupBackgroundDrawable(Spinner spinner, Drawable drawable) {
			invokeMethodWithArg(setPopupBackgroundDrawableMethod, spinner, -1, drawable);
		}
		public static boolean hasSetDropDownWidth() {
			init();
			return setDropDownWidthMethod != null;
		}
		public static void setDropDownWidth(Spinner spinner, int pixelWidth) {
			invokeMethodWithArg(setDropDownWidthMethod, spinner, -1, pixelWidth);
		}

		private static Method setDropDownWidthMethod = null;
		private static Method setPopupBackgroundDrawableMethod = null;
		private static boolean initialized = false;
	}

	/**
	 * isPowerSaveMode is gated at SDK 21, and the idle-mode and battery-optimization queries are
	 * looked up only on Marshmallow and later. Code 0 makes each boolean query false when
	 * unavailable.
	 */
	public static class PowerApi {

		public static void init() {
			if (!initialized){
				isPowerSaveModeMethod = Mirror.findMethodSinceApi(
						PowerManager.class, "isPowerSaveMode", 21);

				// isMarshmallowOrLater gates both lookups, which take no further SDK argument.
				if (AppUtil.isMarshmallowOrLater()){
					isDeviceIdleModeMethod =
							Mirror.findMethodByName(PowerManager.class, "isDeviceIdleMode");

					isIgnoringBatteryOptimizationsMethod =
							Mirror.findMethodWithArgs(PowerManager.class, "isIgnoringBatteryOptimizations",
								new Class[]{String.class}
						);
				}
				initialized = true;
			}
		}

		public static boolean isDeviceIdleMode(PowerManager manager){
			return (boolean)invokeMethodReturning(isDeviceIdleModeMethod, manager, 0);
		}

		public static boolean isIgnoringBatteryOptimizations(PowerManager manager, String packageName){
			return (boolean)invokeMethodWithArg(isIgnoringBatteryOptimizationsMethod, manager, 0,
					packageName);
		}

		public static boolean hasDeviceIdleMode() {
			init();
			return isDeviceIdleModeMethod != null;
		}

		public static boolean hasPowerSaveMode() {
			init();
			return isPowerSaveModeMethod != null;
		}
		public static boolean supportsDeviceIdleMode() {
			init();
			return isDeviceIdleModeMethod != null;
		}
		/**
		 * Direct system service lookup, with no reflection.
		 */
		public static PowerManager getPowerManager(Context context) {
			return (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		}
		public static boolean isPowerSaveMode(PowerManager powerManager) {
			return (boolean)invokeMethodReturning(isPowerSaveModeMethod, powerManager, 0);
		}
		private static Method isPowerSaveModeMethod = null;
		private static Method isDeviceIdleModeMethod = null;
		private static Method isIgnoringBatteryOptimizationsMethod = null;
		private static boolean initialized = false;
	}

	/**
	 * Getter lookups by name on CellIdentityGsm. Each getter runs init itself and unboxes the
	 * Integer that comes back.
	 */
	public static class GsmCellIdentityApi {
		public static void init() {
			if (!initialized) {
				// If the class does not load, the null Class reaches lookupMethod, whose general
				// catch turns it into null Methods with warnings.
				Class<?> gsmCellIdentity = Mirror.loadClass("android.telephony.CellIdentityGsm");
				getLacMethod = Mirror.findMethodByName(gsmCellIdentity, "getLac");
				getCidMethod = Mirror.findMethodByName(gsmCellIdentity, "getCid");
				getPscMethod = Mirror.findMethodByName(gsmCellIdentity, "getPsc");

				initialized = true;
			}
		}

		public static int getLac(Object cellIdentity) {
			init();
			return (int)(Integer) invokeMethod(getLacMethod, cellIdentity);
		}
		public static int getCid(Object cellIdentity) {
			init();
			return (int)(Integer) invokeMethod(getCidMethod, cellIdentity);
		}
		public static int getPsc(Object cellIdentity) {
			init();
			return (int)(Integer) invokeMethod(getPscMethod, cellIdentity);
		}
		private static boolean initialized = false;
		private static Method getLacMethod = null;
		private static Method getCidMethod = null;
		private static Method getPscMethod = null;

	}

	/**
	 * Looks up getAsuLevel on CellSignalStrengthGsm; the getter runs init.
	 */
	public static class GsmSignalApi {
		public static void init() {
			if (!initialized) {
				Class<?> gsmSignal = Mirror.loadClass("android.telephony.CellSignalStrengthGsm");
				getAsuLevelMethod = Mirror.findMethodByName(gsmSignal, "getAsuLevel");

				initialized = true;
			}
		}

		public static int getAsuLevel(Object cellSignal) {
			init();
			return (int)(Integer) invokeMethod(getAsuLevelMethod, cellSignal);
		}
		private static boolean initialized = false;
		private static Method getAsuLevelMethod = null;
	}
	
	/**
	 * Holds the CellInfoGsm class so that callers can test a cell info object's type with
	 * getCellInfoClass and then extract its signal and identity objects for GsmSignalApi and
	 * GsmCellIdentityApi.
	 */
	public static class GsmCellInfoApi {
		public static void init() {
			if (!initialized) {
				cellInfoClass = Mirror.loadClass(getCellInfoClassName());
				getCellSignalStrengthMethod = Mirror.findMethodByName(cellInfoClass, "getCellSignalStrength");
				getCellIdentityMethod = Mirror.findMethodByName(cellInfoClass, "getCellIdentity");

				initialized = true;
			}
		}

		public static Class<?> getCellInfoClass() {
			init();
			return cellInfoClass;
		}
		public static Object getCellSignalStrength(Object o) {
			init();
			return invokeMethod(getCellSignalStrengthMethod, o);
		}
		public static Object getCellIdentity(Object o) {
			init();
			return invokeMethod(getCellIdentityMethod, o);
		}
		private static boolean initialized = false;
		private static Method getCellSignalStrengthMethod = null;
		private static Method getCellIdentityMethod = null;
		private static Class<?> cellInfoClass = null;
		public static String getCellInfoClassName() {
			return "android.telephony.CellInfoGsm";
		}
	}
	
	/**
	 * Getter lookups by name on CellIdentityLte; each getter runs init and unboxes an Integer.
	 */
	public static class LteCellIdentityApi {
		public static void init() {
			if (!initialized) {
				Class<?> lteCellIdentity = Mirror.loadClass("android.telephony.CellIdentityLte");
				getMccMethod = Mirror.findMethodByName(lteCellIdentity, "getMcc");
				getMncMethod = Mirror.findMethodByName(lteCellIdentity, "getMnc");
				getCiMethod = Mirror.findMethodByName(lteCellIdentity, "getCi");
				getPciMethod = Mirror.findMethodByName(lteCellIdentity, "getPci");
				getTacMethod = Mirror.findMethodByName(lteCellIdentity, "getTac");

				initialized = true;
			}
		}

		public static int getMcc(Object cellIdentity) {
			init();
			return (int)(Integer) invokeMethod(getMccMethod, cellIdentity);
		}
		public static int getMnc(Object cellIdentity) {
			init();
			return (int)(Integer) invokeMethod(getMncMethod, cellIdentity);
		}
		public static int getCi(Object cellIdentity) {
			init();
			return (int)(Integer) invokeMethod(getCiMethod, cellIdentity);
		}
		public static int getPci(Object cellIdentity) {
			init();
			return (int)(Integer) invokeMethod(getPciMethod, cellIdentity);
		}
		public static int getTac(Object cellIdentity) {
			init();
			return (int)(Integer) invokeMethod(getTacMethod, cellIdentity);
		}
		private static boolean initialized = false;
		private static Method getMccMethod = null;
		private static Method getMncMethod = null;
		private static Method getCiMethod = null;
		private static Method getPciMethod = null;
		private static Method getTacMethod = null;
	}
	
	/**
	 * Looks up getLevel on CellSignalStrengthLte; the getter runs init.
	 */
	public static class LteSignalApi {
		public static void init() {
			if (!initialized) {
				Class<?> lteSignal = Mirror.loadClass("android.telephony.CellSignalStrengthLte");
				getLevelMethod = Mirror.findMethodByName(lteSignal, "getLevel");

				initialized = true;
			}
		}

		public static int getLevel(Object cellSignal) {
			init();
			return (int)(Integer) invokeMethod(getLevelMethod, cellSignal);
		}
		private static boolean initialized = false;
		private static Method getLevelMethod = null;
	}
	
	/**
	 * Looks up getAsuLevel on CellSignalStrengthWcdma; the getter runs init.
	 */
	public static class WcdmaSignalApi {
		public static void init() {
			if (!initialized) {
				Class<?> wcdmaSignal = Mirror.loadClass("android.telephony.CellSignalStrengthWcdma");
				getAsuLevelMethod = Mirror.findMethodByName(wcdmaSignal, "getAsuLevel");

				initialized = true;
			}
		}

		public static int getAsuLevel(Object cellSignal) {
			init();
			return (int)(Integer) invokeMethod(getAsuLevelMethod, cellSignal);
		}
		private static boolean initialized = false;
		private static Method getAsuLevelMethod = null;
	}
	

	/**
	 * Holds the CellInfoLte class for type tests and extracts the signal and identity objects
	 * passed to LteSignalApi and LteCellIdentityApi.
	 */
	public static class LteCellInfoApi {

		public static void init() {
			if (!initialized) {
				cellInfoClass = Mirror.loadClass(getCellInfoClassName());
				getCellSignalStrengthMethod = Mirror.findMethodByName(cellInfoClass, "getCellSignalStrength");
				getCellIdentityMethod = Mirror.findMethodByName(cellInfoClass, "getCellIdentity");

				initialized = true;
			}
		}

		public static Class<?> getCellInfoClass() {
			init();
			return cellInfoClass;
		}
		public static Object getCellSignalStrength(Object o) {
			init();
			return invokeMethod(getCellSignalStrengthMethod, o);
		}
		public static Object getCellIdentity(Object o) {
			init();
			return invokeMethod(getCellIdentityMethod, o);
		}
		private static boolean initialized = false;
		private static Method getCellSignalStrengthMethod = null;
		private static Method getCellIdentityMethod = null;
		private static Class<?> cellInfoClass = null;
		public static String getCellInfoClassName() {
			return "android.telephony.CellInfoLte";
		}
	}

	/**
	 * Looks up getCdmaEcio and getCdmaDbm on CellSignalStrengthCdma; the getters run init.
	 */
	public static class CdmaSignalApi {
		public static void init() {
			if (!CdmaSignalApi.initialized) {
				Class<?> cdmaSignal = loadClass("android.telephony.CellSignalStrengthCdma");
				getCdmaEcioMethod = Mirror.findMethodByName(cdmaSignal, "getCdmaEcio");
				getCdmaDbmMethod = Mirror.findMethodByName(cdmaSignal, "getCdmaDbm");

				CdmaSignalApi.initialized = true;
			}
		}

		public static int getCdmaEcio(Object cellSignal) {
			init();
			return (int)(Integer) invokeMethod(getCdmaEcioMethod, cellSignal);
		}

		public static int getCdmaDbm(Object cellSignal) {
			init();
			return (int)(Integer) invokeMethod(getCdmaDbmMethod, cellSignal);
		}


		private static boolean initialized = false;
		private static Method getCdmaEcioMethod = null;
		private static Method getCdmaDbmMethod = null;
	}
	
	/**
	 * Looks up getBasestationId on CellIdentityCdma; the getter runs init.
	 */
	public static class CdmaCellIdentityApi {
		public static void init() {
			if (!initialized) {
				Class<?> cdmaCellIdentity = Mirror.loadClass("android.telephony.CellIdentityCdma");
				getBasestationIdMethod = Mirror.findMethodByName(cdmaCellIdentity, "getBasestationId");

				initialized = true;
			}
		}

		public static int getBasestationId(Object cellIdentity) {
			init();
			return (int)(Integer) invokeMethod(getBasestationIdMethod, cellIdentity);
		}
		private static boolean initialized = false;
		private static Method getBasestationIdMethod = null;
	}
	

	/**
	 * Holds the CellInfoCdma class for type tests and extracts the signal and identity objects
	 * passed to CdmaSignalApi and CdmaCellIdentityApi.
	 */
	public static class CdmaCellInfoApi {

		public static void init() {
			if (!initialized) {
				cellInfoClass = Mirror.loadClass(getCellInfoClassName());
				getCellSignalStrengthMethod = Mirror.findMethodByName(cellInfoClass, "getCellSignalStrength");
				getCellIdentityMethod = Mirror.findMethodByName(cellInfoClass, "getCellIdentity");

				initialized = true;
			}
		}

		public static Class<?> getCellInfoClass() {
			init();
			return cellInfoClass;
		}
		public static Object getCellSignalStrength(Object o) {
			init();
			return invokeMethod(getCellSignalStrengthMethod, o);
		}
		public static Object getCellIdentity(Object o) {
			init();
			return invokeMethod(getCellIdentityMethod, o);
		}
		private static boolean initialized = false;
		private static Method getCellSignalStrengthMethod = null;
		private static Method getCellIdentityMethod = null;
		private static Class<?> cellInfoClass = null;
		public static String getCellInfoClassName() {
			return "android.telephony.CellInfoCdma";
		}
	}
	
	/**
	 * Getter lookups by name on CellIdentityWcdma; each getter runs init and unboxes an Integer.
	 */
	public static class WcdmaCellIdentityApi {
		public static void init() {
			if (!initialized) {
				Class<?> wcdmaCellIdentity = Mirror.loadClass("android.telephony.CellIdentityWcdma");
				getLacMethod = Mirror.findMethodByName(wcdmaCellIdentity, "getLac");
				getCidMethod = Mirror.findMethodByName(wcdmaCellIdentity, "getCid");
				getPscMethod = Mirror.findMethodByName(wcdmaCellIdentity, "getPsc");

				initialized = true;
			}
		}

		public static int getLac(Object cellIdentity) {
			init();
			return (int)(Integer) invokeMethod(getLacMethod, cellIdentity);
		}
		public static int getCid(Object cellIdentity) {
			init();
			return (int)(Integer) invokeMethod(getCidMethod, cellIdentity);
		}
		public static int getPsc(Object cellIdentity) {
			init();
			return (int)(Integer) invokeMethod(getPscMethod, cellIdentity);
		}
		private static boolean initialized = false;
		private static Method getLacMethod = null;
		private static Method getCidMethod = null;
		private static Method getPscMethod = null;

	}
	/**
	 * Loads the CellInfo base class from SDK 17 and finds isRegistered on it.
	 */
	public static class CellInfoRegisteredApi {
		public static void init() {
			if (!initialized) {
				if (AppUtil.getSdkVersion() >= 17) {
					cellInfoClass = Mirror.loadClass("android.telephony.CellInfo");
					isRegisteredMethod = Mirror.findMethodByName(cellInfoClass, "isRegistered");
				}
				initialized = true;
			}
		}
		/**
		 * Does not run init, so hasCellInfoClass must be called first.
		 */
		public static boolean isRegistered(Object cellInfo) {
			return (boolean)(Boolean) invokeMethod(isRegisteredMethod, cellInfo);
		}
		public static boolean hasCellInfoClass() {
			init();
			return cellInfoClass != null;
		}

		private static boolean initialized = false;
		private static Method isRegisteredMethod = null;
		private static Class<?> cellInfoClass = null;
	}
	

	/**
	 * Holds the CellInfoWcdma class for type tests and extracts the signal and identity objects
	 * passed to WcdmaSignalApi and WcdmaCellIdentityApi.
	 */
	public static class WcdmaCellInfoApi {

		public static void init() {
			if (!initialized) {
				cellInfoClass = Mirror.loadClass(getCellInfoClassName());
				getCellSignalStrengthMethod = Mirror.findMethodByName(cellInfoClass, "getCellSignalStrength");
				getCellIdentityMethod = Mirror.findMethodByName(cellInfoClass, "getCellIdentity");

				initialized = true;
			}
		}

		public static Class<?> getCellInfoClass() {
			init();
			return cellInfoClass;
		}
		public static Object getCellSignalStrength(Object o) {
			init();
			return invokeMethod(getCellSignalStrengthMethod, o);
		}
		public static Object getCellIdentity(Object o) {
			init();
			return invokeMethod(getCellIdentityMethod, o);
		}
		private static boolean initialized = false;
		private static Method getCellSignalStrengthMethod = null;
		private static Method getCellIdentityMethod = null;
		private static Class<?> cellInfoClass = null;
		public static String getCellInfoClassName() {
			return "android.telephony.CellInfoWcdma";
		}
	}



	/**
	 * Looks up AppOpsManager.checkOp(String, int, String) by name, logging each step of the
	 * lookup.
	 */
	public static class AppOpsApi {

		public static void init() {
			if (!initialized) {
				// Below SDK 19 checkOpMethod stays null and hasAppOps is false.
				if (AppUtil.getSdkVersion() >= 19) {
					Class<?> appOpsClass = loadClass("android.app.AppOpsManager");
					Logger.debug("Mirror", "appOps: haveClass: " + (appOpsClass != null));
					if (appOpsClass != null) {
						checkOpMethod = Mirror.findMethodWithArgs(appOpsClass, "checkOp",
								new Class<?>[]{String.class, int.class, String.class});
						Logger.debug("Mirror", "appOps: haveCheckOp: " + (checkOpMethod != null));
					}
				}

				initialized = true;
			}
		}
		/**
		 * Needs both the checkOp lookup and a non-null app ops service; the service is fetched on
		 * each call and is not cached.
		 */
		public static boolean hasAppOps(Context context) {
			init();
			boolean have = checkOpMethod != null && getAppOpsService(context) != null;
			Logger.debug("Mirror", "appOps: have: " + have);
			return have;
		}
		public static Object getAppOpsService(Context context) {
			return context.getSystemService(Context.APP_OPS_SERVICE);
		}

		/**
		 * Passes -1, so a missing method or failed call gives null, which is then replaced by 2;
		 * any Integer the call returns passes through unchanged.
		 */
		public static int checkOp(Object appOpsService, String appOpConstant, int uid, String packageName) {

			Integer resultObj = (Integer) Mirror.invokeMethodWith3ArgsAltPlaceholder(checkOpMethod, appOpsService, -1, appOpConstant, uid, packageName);

			Logger.debug("Mirror", "appOps: checkOp: " + appOpConstant + ": uid " + uid + " pkg " + packageName + " got " + resultObj);
			if (resultObj == null) {
				return 2;
			}
			return resultObj;
		}


		private static boolean initialized = false;
		private static Method checkOpMethod = null;
	}
	
	/**
	 * Looks up the static Telephony.Sms.getDefaultSmsPackage from SDK 19.
	 */
	public static class SmsPackageApi {
		
		private static boolean initialized = false;
		public static void init() {
			if (!initialized) {
				if (AppUtil.getSdkVersion() >= 19) {
					telephonySmsClass = Mirror.loadClass("android.provider.Telephony$Sms");
					if (telephonySmsClass != null) {
						getDefaultSmsPackageMethod =
								Mirror.findMethodWithArgs(telephonySmsClass,
										"getDefaultSmsPackage", new Class<?>[]{ Context.class }
								);
					}
				}
				
				initialized = true;
			}
			
		}
		public static boolean hasGetDefaultSmsPackage() {
			init();
			return getDefaultSmsPackageMethod != null;
		}
		/**
		 * Code 2 returns "" when the method is unavailable or returns null; init is not run here.
		 */
		public static String getDefaultSmsPackage(Context context) {
			// static
			return (String)invokeMethodWithArg(getDefaultSmsPackageMethod, telephonySmsClass, 2, context);
		}


		private static Class<?> telephonySmsClass = null;
		private static Method getDefaultSmsPackageMethod = null;
	}
	
	/**
	 * Looks up the static Telephony.Sms.Intents.getMessagesFromIntent from SDK 19.
	 */
	public static class SmsIntentApi {
		
		private static boolean initialized = false;
		public static void init() {
			if (!initialized) {
				if (AppUtil.getSdkVersion() >= 19) {
					smsIntentsClass = Mirror.loadClass("android.provider.Telephony$Sms$Intents");
					if (smsIntentsClass != null) {
						getMessagesFromIntentMethod =
								Mirror.findMethodWithArgs(smsIntentsClass,
										"getMessagesFromIntent",
										new Class<?>[]{ Intent.class });
					}
				}
				
				initialized = true;
			}
			
		}
		public static boolean hasGetMessagesFromIntent() {
			init();
			return getMessagesFromIntentMethod != null;
		}
		/**
		 * The Telephony$Sms$Intents Class is a placeholder target; code 8 leaves null in place, so
		 * a failure returns null.
		 */
		public static SmsMessage[] getMessagesFromIntent(Intent intent) {
			// static
			return (SmsMessage[])invokeMethodWithArg(getMessagesFromIntentMethod, smsIntentsClass, 8, intent);
		}

		private static Class<?> smsIntentsClass = null;
		private static Method getMessagesFromIntentMethod = null;
	}
	
	/**
	 * Interruption-filter and rebind methods of NotificationListenerService, looked up on Lollipop
	 * and later.
	 */
	public static class NotificationListenerApi {

		public static void init(){
			if (!initialized) {

				if (AppUtil.isLollipopOrLater()) {
					Class<?> notificationListenerClass =
							Mirror.loadClass("android.service.notification.NotificationListenerService");
					if (notificationListenerClass != null) {
						getCurrentInterruptionFilterMethod = Mirror.findMethodByName(notificationListenerClass,
								"getCurrentInterruptionFilter");

						// public void requestInterruptionFilter(int interruptionFilter)
						requestInterruptionFilterMethod =
								Mirror.findMethodWithArgs(notificationListenerClass, "requestInterruptionFilter", new Class<?>[] {
										int.class });
						Logger.debug("Mirror", "appOps: haveGetCurrentFilter: " +
								(getCurrentInterruptionFilterMethod != null));
					}
					// requestRebind additionally needs Nougat and uses the same loaded class; if
					// that class failed to load, the null reaches lookupMethod and yields a null
					// Method.
					if (AppUtil.isNougatOrLater()) {
						// public final void requestRebind(ComponentName componentName)
						requestRebindMethod = Mirror.findMethodWithArgs(
								notificationListenerClass, "requestRebind",
								new Class<?>[]{ ComponentName.class }
						);
					}
				}

				initialized = true;
			}

		}
		public static boolean hasGetCurrentInterruptionFilter() {
			init();
			return getCurrentInterruptionFilterMethod != null;
		}
		
		/**
		 * Runs init and unboxes the Integer result directly.
		 */
		public static int getCurrentInterruptionFilter(Object serviceObject) {
			init();
			int apiCurrentFilter = (int)(Integer) Mirror.invokeMethod(getCurrentInterruptionFilterMethod,
					serviceObject);

			return apiCurrentFilter;
		}
		public static void requestInterruptionFilter(Object serviceObject, int setting){
			init();
			invokeMethodWithArg(requestInterruptionFilterMethod, serviceObject, -1, setting);
		}

		public static void requestRebind(Object serviceObject, ComponentName component) {
			init();
			invokeMethodWithArg(requestRebindMethod, serviceObject, -1, component);
		}
		
		private static boolean initialized = false;
		private static Method getCurrentInterruptionFilterMethod = null;
		private static Method requestInterruptionFilterMethod = null;
		private static Method requestRebindMethod = null;
	}



	/**
	 * Caches either the themed or the legacy overload of getColor (themed from SDK 23) and of
	 * getDrawable (themed from SDK 22). Only one overload of each pair is looked up, and the
	 * public methods choose by whether the legacy one was found.
	 */
	public static class ResourcesApi {
		public static void init() {
			if (!initialized) {
				if (AppUtil.getSdkVersion() >= 23) {
					getColorThemedMethod = Mirror.findMethodWithArgs(Resources.class, "getColor",
							new Class<?>[] {int.class, Resources.Theme.class});
				} else {
					getColorLegacyMethod = Mirror.findMethodWithArgs(Resources.class, "getColor",
							new Class<?>[]{int.class});
				}
				if (AppUtil.getSdkVersion() >= 22) {
					getDrawableThemedMethod = Mirror.findMethodWithArgs(Resources.class, "getDrawable",
							new Class<?>[] {int.class, Resources.Theme.class});
				} else {
					getDrawableLegacyMethod = Mirror.findMethodWithArgs(Resources.class, "getDrawable",
							new Class<?>[]{int.class});
				}

				initialized = true;
			}
		}
		/**
		 * On SDK 22 and later the legacy lookup never happens, so the themed overload is used and
		 * theme is passed through; below 22 theme is ignored.
		 */
		public static Drawable getDrawable(Resources resources, int resId, Resources.Theme theme) {
			return hasGetDrawableLegacy() ?
					getDrawableLegacy(resources, resId) :
					getDrawableThemed(resources, resId, theme);
		}
		/**
		 * Sends failures through logInvokeFailure; getColorCompatFlagged with false keeps them at
		 * debug level.
		 */
		public static int getColorCompat(Resources resources, int colorId,
										 Resources.Theme theme) {
			return getColorCompatFlagged(resources, colorId, theme, true);
		}

		public static int getColorCompatFlagged(Resources resources, int colorId,
										 Resources.Theme theme, boolean manualLogging) {
			// hasGetColorLegacy runs init and is true only below SDK 23, when the legacy lookup
			// succeeded.
			return hasGetColorLegacy()
					? getColorLegacy(resources, colorId, manualLogging)
					: getColorThemed(resources, colorId, theme, manualLogging);
		}
		private static boolean hasGetDrawableLegacy() {
			init();
			return getDrawableLegacyMethod != null;
		}
		private static boolean hasGetColorLegacy() {
			init();
			return getColorLegacyMethod != null;
		}
		private static Drawable getDrawableLegacy(Resources resources, int resId) {
			return (Drawable) invokeMethodWithArg(getDrawableLegacyMethod, resources, 3, resId);
		}
		private static Drawable getDrawableThemed(Resources resources, int resId, Resources.Theme theme) {
			return (Drawable) invokeMethodWith2Args(getDrawableThemedMethod, resources, 3, resId, theme);
		}
		/**
		 * Code 1 turns a failed call into 0, so the Integer cast never sees null; the themed
		 * variant below works the same way.
		 */
		private static int getColorLegacy(Resources resources, int colorId, boolean manualLogging) {
			return (Integer) invokeAux(getColorLegacyMethod, resources, 1, manualLogging, new Object[]{colorId});
		}
		private static int getColorThemed(Resources resources, int colorId,
										  Resources.Theme theme, boolean manualLogging) {
			return (Integer) invokeAux(getColorThemedMethod, resources, 1, manualLogging, new Object[]{colorId, theme});
		}
		private static Method getColorThemedMethod = null;
		private static Method getColorLegacyMethod = null;
		private static Method getDrawableThemedMethod = null;
		private static Method getDrawableLegacyMethod = null;
		private static boolean initialized = false;
	}

	/**
	 * Exact-alarm and alarm-clock methods of AlarmManager.
	 */
	public static class AlarmManagerApi {


		/**
		 * On Marshmallow and later only setExactAndAllowWhileIdle is looked up, and on Lollipop
		 * only setExact, so at most one of the two is ever available.
		 */
		public static void init() {
			if (!initialized){
				if (AppUtil.isMarshmallowOrLater()){
					setExactAndAllowWhileIdleMethod = Mirror.findMethodWithArgs(AlarmManager.class,
							"setExactAndAllowWhileIdle", new Class<?>[]{
									int.class, long.class, PendingIntent.class
							});
				}
				else if (AppUtil.isLollipopOrLater()){
					setExactMethod = Mirror.findMethodWithArgs(AlarmManager.class,
							"setExact", new Class<?>[]{
									int.class, long.class, PendingIntent.class
							});
				}
				// hasAlarmClockInfoClass runs AlarmClockApi.init before hasConstructor reads its
				// field, so the order of these two checks matters.
				if (AlarmClockApi.hasAlarmClockInfoClass() && AlarmClockApi.hasConstructor()){
					setAlarmClockMethod = Mirror.findMethodWithArgs(AlarmManager.class,
							"setAlarmClock", new Class<?>[]{
									AlarmClockApi.getAlarmClockInfoClass(), PendingIntent.class
							});

					getNextAlarmClockMethod =
							Mirror.findMethodByName(AlarmManager.class, "getNextAlarmClock");
				}
				initialized = true;
			}
		}

		public static boolean hasSetExactAndAllowWhileIdle(){
			init();
			return setExactAndAllowWhileIdleMethod != null;
		}
		public static void setExactAndAllowWhileIdle(AlarmManager alarmManager, int type, long
				triggerAtMillis, PendingIntent operation){
			invokeMethodWith3Args(
					setExactAndAllowWhileIdleMethod, alarmManager, -1, type, triggerAtMillis, operation
			);
		}
		public static boolean hasSetExact(){
			init();
			return setExactMethod != null;
		}
		public static void setExact(AlarmManager alarmManager, int type, long triggerAtMillis,
									PendingIntent operation){
			invokeMethodWith3Args(
					setExactMethod, alarmManager, -1, type, triggerAtMillis, operation
			);
		}
		public static boolean hasSetAlarmClock(){
			init();
			return setAlarmClockMethod != null;
		}
		/**
		 * Builds an AlarmClockInfo whose show intent is the same PendingIntent, then passes that
		 * intent again as the operation.
		 */
		public static void setAlarmClock(AlarmManager alarmManager, long triggerAtMillis,
										 PendingIntent operation){
			Object alarmClockInfo = AlarmClockApi.newAlarmClockInfo(triggerAtMillis, operation);
			Mirror.invokeMethodWith2Args(
					setAlarmClockMethod, alarmManager, -1, alarmClockInfo, operation
			);
		}
		/**
		 * Returns the AlarmClockInfo as Object, or null; AlarmClockApi.getTriggerTime and
		 * getShowIntent read it.
		 */
		public static Object getNextAlarmClock(AlarmManager alarmManager){
			return Mirror.invokeMethod(getNextAlarmClockMethod, alarmManager);
		}

		private static Method setExactMethod = null;
		private static Method setExactAndAllowWhileIdleMethod = null;
		private static Method setAlarmClockMethod = null;
		private static Method getNextAlarmClockMethod = null;
		private static boolean initialized = false;
	}

	/**
	 * Loads AlarmManager$AlarmClockInfo from SDK 21 and resolves its public (long, PendingIntent)
	 * constructor and two getters.
	 */
	public static class AlarmClockApi {

		public static void init() {

			if (!initialized){
				if (AppUtil.getSdkVersion() >= 21) {
					alarmClockInfoClass = Mirror.loadClass("android.app.AlarmManager$AlarmClockInfo");

					if (alarmClockInfoClass != null) {
						// getDeclared false restricts this lookup to a public constructor.
						alarmClockInfoConstructor =
								Mirror.getConstructor(alarmClockInfoClass,
										new Class<?>[]{
												long.class, PendingIntent.class
										}, false);

						getTriggerTimeMethod = Mirror.findMethodByName(alarmClockInfoClass,
								"getTriggerTime");

						getShowIntentMethod = Mirror.findMethodByName(alarmClockInfoClass,
								"getShowIntent");
					}
				}
				initialized = true;
			}

		}

		/**
		 * Does not run init, so it returns null until hasAlarmClockInfoClass or init has been
		 * called.
		 */
		public static Class<?> getAlarmClockInfoClass(){
			return alarmClockInfoClass;
		}

		public static Object newAlarmClockInfo(long triggerTime, PendingIntent pendingIntent) {

			Object alarmClockInfo = null;
			try {
				// The long is autoboxed into the varargs array, and Constructor.newInstance
				// unboxes it to the long parameter. Failures are logged and give null.
				alarmClockInfo = alarmClockInfoConstructor.newInstance(triggerTime,
						pendingIntent);
			} catch (Exception e) {
				Logger.logThrowable("Mirror", "construct " + alarmClockInfoClass.getName(), e);
			}

			return alarmClockInfo;
		}

		/**
		 * Reads the field without running init.
		 */
		public static boolean hasConstructor(){
			return alarmClockInfoConstructor != null;
		}

		public static boolean hasAlarmClockInfoClass() {
			init();
			return alarmClockInfoClass != null;
		}

		/**
		 * Code 7 turns a failure into 0L, so the unboxing never sees null.
		 */
		public static long getTriggerTime(Object alarmClockInfoInstance) {
			return (long)(Long) invokeMethodReturning(getTriggerTimeMethod, alarmClockInfoInstance, 7);
		}

		/**
		 * Code 9 leaves null on failure.
		 */
		public static PendingIntent getShowIntent(Object alarmClockInfoInstance) {
			return (PendingIntent) invokeMethodReturning(getShowIntentMethod, alarmClockInfoInstance, 9);
		}

		private static Class<?> alarmClockInfoClass = null;
		private static Constructor<?> alarmClockInfoConstructor = null;
		private static Method getTriggerTimeMethod = null;
		private static Method getShowIntentMethod = null;
		private static boolean initialized = false;
	}


	/**
	 * performGlobalAction on AccessibilityService, gated at SDK 16; code 0 makes an unavailable
	 * call return false.
	 */
	public static class AccessibilityApi {

		public static void init(){
			if (!initialized){
				performGlobalActionMethod = Mirror.findMethodWithArgsSinceApi(AccessibilityService.class,
						"performGlobalAction",
						new Class<?>[] { int.class }, 16
				);
			}
			// The flag is set on every call, whether or not the lookup branch ran.
			initialized = true;
		}

		public static boolean hasPerformGlobalAction(){
			init();
			return performGlobalActionMethod != null;
		}

		public static boolean performGlobalAction(AccessibilityService accessibilityService, int action){
			return (boolean) Mirror.invokeMethodWithArg(performGlobalActionMethod,
					accessibilityService, 0, action);
		}

		private static boolean initialized = false;
		private static Method performGlobalActionMethod = null;
	}


	/**
	 * On Nougat and later, the setBitmap, getWallpaperFile and clear overloads that take a which
	 * flag are looked up; only on Marshmallow itself is isWallpaperSupported looked up. On Nougat
	 * and later hasIsWallpaperSupported is therefore false.
	 */
	public static class WallpaperApi {

		public static void init(){
			if (!initialized){

				if (AppUtil.isNougatOrLater()) {
					setBitmapMethod = Mirror.findMethodWithArgs(
							WallpaperManager.class, "setBitmap", new Class<?>[]{
									Bitmap.class, Rect.class, boolean.class, int.class
							}
					);
					getWallpaperFileMethod = Mirror.findMethodWithArgs(
							WallpaperManager.class, "getWallpaperFile", new Class<?>[]{
									int.class
							}
					);
					clearMethod = Mirror.findMethodWithArgs(
							WallpaperManager.class, "clear", new Class<?>[]{
									int.class
							}
					);
				} else if (AppUtil.isMarshmallowOrLater()){
					isWallpaperSupportedMethod = Mirror.findMethodSinceApi(
							WallpaperManager.class, "isWallpaperSupported", 23
					);
				}
			}
			initialized = true;
		}

		public static boolean hasIsWallpaperSupported(){
			init();
			return isWallpaperSupportedMethod != null;
		}
		public static boolean hasSetBitmap(){
			init();
			return setBitmapMethod != null;
		}

		public static boolean isWallpaperSupported(WallpaperManager wallpaperManager){
			return (boolean) Mirror.invokeMethodReturning(isWallpaperSupportedMethod,
					wallpaperManager, 0);
		}

		public static void clear(WallpaperManager wallpaperManager, int which){
			Mirror.invokeMethodWithArg(clearMethod,
					wallpaperManager, -1, which);
		}
		public static ParcelFileDescriptor getWallpaperFile(WallpaperManager wallpaperManager, int
				which){
			// -1 leaves null when the call fails or the method is missing.
			return (ParcelFileDescriptor) Mirror.invokeMethodWithArg(getWallpaperFileMethod,
					wallpaperManager, -1, which);
		}

		/**
		 * Code 1 turns a failure into Integer 0, which the int cast then unboxes.
		 */
		public static int setBitmap(WallpaperManager wallpaperManager, Bitmap bitmap, Rect visibleCrop,
									  boolean allowBackup, int which) {
			return (int) Mirror.invokeMethodWith4Args(setBitmapMethod,
					wallpaperManager, 1, bitmap, visibleCrop, allowBackup, which);
		}



		private static boolean initialized = false;
		private static Method setBitmapMethod = null;
		private static Method isWallpaperSupportedMethod = null;
		private static Method getWallpaperFileMethod = null;
		private static Method clearMethod = null;
	}


	/**
	 * Loads the camera2 CameraManager from SDK 21 and finds setTorchMode and getCameraIdList on
	 * it.
	 */
	public static class CameraApi {

		public static void init(){
			if (!initialized){
				if (AppUtil.getSdkVersion() >= 21) {
					cameraManagerClass = Mirror.loadClass("android.hardware.camera2.CameraManager");
					// Both methods are looked up on the loaded CameraManager class, so the object
					// from getCameraService must be of that class.
					if (cameraManagerClass != null){
						// public void setTorchMode (String cameraId, boolean enabled)
						setTorchModeMethod = Mirror.findMethodWithArgs(
								cameraManagerClass, "setTorchMode", new Class<?>[] {
										String.class,
										boolean.class
								}
						);

						// public String[] getCameraIdList ()
						getCameraIdListMethod = Mirror.findMethodByName(
								cameraManagerClass, "getCameraIdList"
						);
					}
				}
				initialized = true;
			}
		}
		public static boolean hasCameraManager(){
			init();
			return cameraManagerClass != null;
		}
		/**
		 * Does not run init, so hasCameraManager or hasSetTorchMode must come first.
		 */
		public static String[] getCameraIdList(Object cameraManagerService){
			return (String[]) Mirror.invokeMethod(getCameraIdListMethod, cameraManagerService);
		}

		public static Object getCameraService(Context context){
			return BluetoothCompat.getSystemServiceSafely(context, Context.CAMERA_SERVICE, "Mirror", "getService");
		}

		public static boolean hasSetTorchMode(){
			init();
			return setTorchModeMethod != null;
		}

		private static Class<?> cameraManagerClass = null;
		private static Method setTorchModeMethod = null;
		private static Method getCameraIdListMethod = null;
		private static boolean initialized = false;
	}

	/**
	 * Loads android.graphics.drawable.Icon on Marshmallow and later and finds its static
	 * factories; NotificationBuilderApi uses the loaded Class as setSmallIcon's parameter type.
	 */
	public static class IconApi {

		public static void init(){
			if (!initialized){
				if (AppUtil.isMarshmallowOrLater()){
					iconClass = Mirror.loadClass("android.graphics.drawable.Icon");
					if (iconClass != null){
						createWithResourceMethod = Mirror.findMethodWithArgs(iconClass,
								"createWithResource", new Class<?>[]{
										String.class, int.class
								}
						);

						createWithBitmapMethod = Mirror.findMethodWithArgs(iconClass, "createWithBitmap",
								new Class<?>[]{Bitmap.class});
					}
				}
				initialized = true;
			}
		}

		public static boolean hasIconClass(){
			init();
			return iconClass != null;
		}

		/**
		 * Returns the field without running init; hasIconClass initializes it.
		 */
		public static Class<?> getIconClass(){
			return iconClass;
		}

		/**
		 * Static factory invoked with the Icon Class as a placeholder target; code 11 leaves null
		 * on failure.
		 */
		public static Object createIconWithResource(String packageName, int resId){
			return Mirror.invokeMethodWith2Args(createWithResourceMethod, iconClass, 11,
					packageName, resId);
		}

		private static Class<?> iconClass = null;
		private static Method createWithResourceMethod = null;
		private static Method createWithBitmapMethod = null;
		private static boolean initialized = false;
	}


}
