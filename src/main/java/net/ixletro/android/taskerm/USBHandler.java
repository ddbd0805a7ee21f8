/*
 * Finds which USB device classes are present and relays attach and detach events to
 * MonitorService. Connected classes come from both UsbManager and a recursive walk of sysfs, where
 * HID interfaces are split into keyboard and mouse pseudo classes. deviceClasses and
 * classNameResIds are parallel arrays, so an index picked from getClassNames maps to a code
 * through toDeviceClass, and indexOfDeviceClass maps a code back. File watchers on device
 * directories give a second, debounced route for events beside the activity's own intents.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.FileObserver;
import android.text.TextUtils;

import com.fenvolia.taskerm.util.BaseFileWatcher;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class USBHandler extends Activity {

	/**
	 * Codes above 0xFF are pseudo classes not carried by any USB descriptor. Position matters:
	 * entry i pairs with classNameResIds[i], 19 entries each.
	 */
	private static final int[] deviceClasses = {
		0xFFF0,	// task, any
		0xFE,	// application specific
		1,		// audio
		0xA,	// 10 cdc data
		2,		// communications
		0xD,	// 13 content sec
		0xB,	// 11 cscid
		0xFFF2, // hid kb
		0xFFF1, // hid mouse
		3,	  	// hid other
		8,		// mass storage
		0xEF,	// wireless misc
		0,		// per interface
		5,		// physical
		7,		// printer
		6,		// still image
		0xFF,	// vender spec
		0xE,	// video
		0xE0	// wireless controller
	};
	
	/**
	 * Matched as name prefixes by startsWithAny, so "ep_" skips every endpoint directory such as
	 * "ep_81".
	 */
	private final static String[] skipDirNames = { 
		"subsystem", 
		"power", 
		"driver", 
		"usb_device", 
		"ep_", 
		"statistics" 
	};

	
    // paths to monitor for attach/detach events
    private static final String[] monitoredPaths = { 
    	"/storage/emulated", 
    	"/dev/input", 
    	"/sys/bus/usb/devices", 
    	"/dev/usb", 
    	"/dev/bus/usb", 
    };
    /**
     * Slot i watches monitoredPaths[i]; a slot is null when its path is missing or monitoring is
     * off.
     */
    private static final BaseFileWatcher[] fileObservers = new BaseFileWatcher[monitoredPaths.length];

    // suppress events arriving within 1.5 seconds of the previous one
    static private long lastEventTime = 0;

    /**
     * Every existing watcher is stopped and cleared first, so calling again with true restarts
     * monitoring without doubling the watchers, and false leaves none running.
     */
    public static void updateFileMonitors(final Context context, boolean active) {

        for (int i=0; i<fileObservers.length; i++)
        	if (fileObservers[i] != null) {
        		fileObservers[i].stopWatching();
        		fileObservers[i] = null;
        	}

        if (active) {
	        for (int i=0; i<monitoredPaths.length; i++) {
	        	File testFile = new File(monitoredPaths[i]); 
	        	if (testFile.exists()) {
		        	Logger.logInfo("USBHandler", "add monitor for " + monitoredPaths[i]);
			        fileObservers[i] = new BaseFileWatcher("USBFileObserver", monitoredPaths[i], FileObserver.DELETE | FileObserver.CREATE) {
			            @Override
			            public void onEvent(int event, String path) {

			            	// 32768: watch removed
			            	if (event != 32768) {
				        		
				        		long now = System.currentTimeMillis();
				        		// lastEventTime is shared by all watchers and updated only when an
				        		// event is forwarded. With events at 0, 1000 and 2000 ms, the
				        		// first is sent, the second is dropped since 1000 is not over
				        		// 1500, and the third is sent since 2000 is.
				        		if (now - lastEventTime > 1500) {

			        		{
			        			Intent dummyIntent = new Intent(context, ReceiverStaticInternal.class);
			        			// DELETE becomes a detach; any other event that reaches here is
			        			// sent as an attach.
			        			dummyIntent.setAction(event == FileObserver.DELETE ? 
			        					UsbManager.ACTION_USB_DEVICE_DETACHED :
										UsbManager.ACTION_USB_DEVICE_ATTACHED);
			        	    	MonitorService.startForIntent(context, dummyIntent, -1);
			        		}
				
	                		lastEventTime = now;
				        	}
			            	}
			            }
			        };
			        
			        fileObservers[i].startWatching();
	        	}
	        }
        }
    }
    
	public static UsbManager getUsbManager(Context context) {
		return (UsbManager) BluetoothCompat.getSystemServiceSafely(context, Context.USB_SERVICE, "USBHandler", "getMan");
	}

	/**
	 * Parallel to deviceClasses by index; getClassNames resolves these ids to names in the same
	 * order.
	 */
	private static int[] classNameResIds = {
		R.string.word_any,
		R.string.usb_class_app_spec,
		R.string.usb_class_audio,
		R.string.usb_class_cdc_data,
		R.string.usb_class_comm,
		R.string.usb_class_content_sec,
		R.string.usb_class_cscid,
		R.string.usb_class_hid_keyboard,
		R.string.usb_class_hid_mouse,
		R.string.usb_class_hid_other,
		R.string.usb_class_mass_storage,
		R.string.usb_class_wireless_misc,
		R.string.usb_class_per_interface,
		R.string.usb_class_physical,
		R.string.usb_class_printer,
		R.string.usb_class_still_image,
		R.string.usb_class_vendor_spec,
		R.string.usb_class_video,
		R.string.usb_class_wireless_controller
	};
	
	public static String[] getClassNames(Resources res) {
		return ResourceStrings.getStrings(res, classNameResIds);
	}
	
	public static int toDeviceClass(int i) { return deviceClasses[i]; }

	/**
	 * Class 9 is removed after both sources have merged, so it is absent from the result whichever
	 * source reported it.
	 */
	public static void addConnectedClasses(Context c, Set<Integer> classes) {
		addUsbManagerClasses(c, classes);
		addSysfsClasses(classes);

		classes.remove(9);
	}

	/**
	 * An unknown code is logged, and then the index of 0xEF (11) is returned. The recursion ends
	 * because 0xEF is in the table.
	 */
	public static int indexOfDeviceClass(int deviceClass) {
		for (int i=0; i<deviceClasses.length; i++) {
			if (deviceClasses[i] == deviceClass)
				return i;
		}
		Logger.logInfo("USBHandler", "cti: unknown device class: " + deviceClass);
		// An unknown class gives the index of 0xEF, miscellaneous.
		return indexOfDeviceClass(0xEF);
	}

	public static void addSysfsClasses(Set<Integer> deviceClasses) {
		
		File usbDir = new File("/sys/bus/usb/devices");
		if (usbDir.exists()) {
			scanUsbDir(usbDir, deviceClasses, 0);
		}
		else {
			Logger.logInfo("USBHandler", "no dir: /sys/bus/usb/devices");
		}
	}

	private static boolean startsWithAny(String s, String[] starts) {
		for (String start: starts) {
			if (s.startsWith(start))
				return true;
		}
		return false;
	}
	
	/**
	 * A directory at depth d recurses only while d <= 4, so a walk started at 0 enters depth 5 at
	 * most. Files are read at every depth visited.
	 */
	public static void scanUsbDir(File dir, Set<Integer> deviceClasses, int depth) {

		// for performance
		if (startsWithAny(dir.getName(), skipDirNames))
			return;

		File[] files = dir.listFiles();			

		if (!AppUtil.isEmptyArray(files)) {

			for (File file: files) {
			
				if (file.isDirectory()) {
					if (depth <= 4)
						scanUsbDir(file, deviceClasses, depth + 1);
				} else {
					String name = file.getName();
					
					boolean isInterface = name.equals("bInterfaceClass");					
					if (isInterface || 
						name.equals("bDeviceClass")) {
						
						String contents = AppUtil.readFileToString(file);
						if (!TextUtils.isEmpty(contents)) {
							
							// Class files are parsed as hex: "0e" gives 14, and "0a" gives 10.
							Integer hexValue = AppUtil.parseHexIntOrNull(contents.trim());
							if (hexValue != null) {
								// For a HID interface the protocol is read from the same
								// directory: 2 adds 0xFFF1, 1 adds 0xFFF2, and any other value,
								// including -1 for unreadable, adds plain 3.
								if (hexValue == 3 && isInterface) {
									// HID interface protocol 2: mouse, 1: keyboard
									int subclass = readInterfaceProtocol(dir);
									if (subclass == 2) {
										addDeviceClass(deviceClasses, file, 0xFFF1, "gla_mouse");
									} else if (subclass == 1) {
										addDeviceClass(deviceClasses, file, 0xFFF2, "gla_key");
									} else {
										addDeviceClass(deviceClasses, file, 3, "gla_hid");
									}
								} else {
									// device class #0 means per interface for both devices and interfaces
									if (hexValue != 0) 
										addDeviceClass(deviceClasses, file, hexValue, "gla_default");
								}
							}
							else
								Logger.logInfo("USBHandler", "gccldd: non-integer contents: " + file);
						}	
					}
				}
			}
		}
	}
	

	private static void addDeviceClass(Set<Integer> deviceClasses, File f, int i, String tag) {
		deviceClasses.add(i);
		Logger.logInfo("USBHandler", "addDevice: " + tag + " from: " + f + ": added " + i);
	}
	

	/**
	 * Returns -1 when the file is missing, its contents are null or they are not a number. Unlike
	 * the class files, the value is parsed with parseIntOrNull, not the hex parser.
	 */
	private static int readInterfaceProtocol(File deviceDir) {
		int protocol = -1;

		File protFile = new File(deviceDir, "bInterfaceProtocol");
		if (protFile.exists()) {
			String contents = AppUtil.readFileToString(protFile);
			if (contents != null) {
				Integer hexValue = AppUtil.parseIntOrNull(contents.trim());
				if (hexValue != null) {
					protocol = hexValue;
				}
				else {
					Logger.logInfo("USBHandler", "bad protocol file contents " + deviceDir + ": " + contents);
				}
			}
		
		}

		return protocol;
	}

	
	/**
	 * Adds each device class and each interface class as reported, including 0, which the sysfs
	 * walk drops.
	 */
	public static void addUsbManagerClasses(Context c, Set<Integer> deviceClasses) {

		UsbManager usbManager = (UsbManager) BluetoothCompat.getSystemServiceSafely(c, Context.USB_SERVICE, "USBHandler", "gcca");
		
		if (usbManager == null)
			return;
		
		Map<String, UsbDevice> devices = usbManager.getDeviceList();				
		for (UsbDevice device: devices.values()) {
			int dclass = device.getDeviceClass();
			Logger.logInfo("USBHandler", "gca: dclass: " + dclass);
			addDeviceClass(deviceClasses, null, dclass, "gca");
			
			int n = device.getInterfaceCount();
			for (int i=0; i<n; ++i) {
				int iclass = device.getInterface(i).getInterfaceClass();
				Logger.logInfo("USBHandler", "gca: iface " + i + " class " + iclass);
				addDeviceClass(deviceClasses, null, iclass, "gca");
			}
		}
	}

	

	/**
	 * Returns the first device in the map's iteration order that matches. A class 0 device matches
	 * through any interface with both the class and the subclass; any other device matches on its
	 * own pair. The result is null when there is no manager or no match.
	 */
	public static UsbDevice getDeviceWithClass(UsbManager usbManager, int mBusyClass, int mBusySubclass) {
		
		if (usbManager == null) {
			Logger.logInfo("USBHandler", "getDeviceWithClass: no manager ");
			return null;
		} else {
		
			Map<String, UsbDevice> devices = usbManager.getDeviceList();				
			Iterator<Map.Entry<String, UsbDevice>> deviceIter = devices.entrySet().iterator();
			
			while (deviceIter.hasNext()) {
				Map.Entry<String, UsbDevice> de = deviceIter.next();
				String name = de.getKey();

				UsbDevice device = de.getValue();
				
				int dClass = device.getDeviceClass();
				int dSubclass = device.getDeviceSubclass();
				
				Logger.logInfo("USBHandler", "gdwc: device: " + name + " class " + dClass + " sub " + device.getDeviceSubclass());
				
				// check interfaces if device is class per-interface
				
				if (dClass == 0) {
					int n = device.getInterfaceCount();
					for (int i=0; i<n; ++i) {
						UsbInterface iface = device.getInterface(i);
						
						int iclass = iface.getInterfaceClass();
						int isub = iface.getInterfaceSubclass();
						Logger.logInfo("USBHandler", "gdwc:   test interface " + i + " class " + iclass + " sub " + isub);
						if (iclass == mBusyClass && isub == mBusySubclass) {
							Logger.logInfo("USBHandler", "gdwc:   match interface");
							return device;
						}
					}
				} 
				else if (dClass == mBusyClass && dSubclass == mBusySubclass) {
					Logger.logInfo("USBHandler", "gdwc: match device");
					return device;
				}
			}
		}
		return null;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String action = intent.getAction();
		
		if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {

			Logger.logInfo("USBHandler", action);
        	MonitorService.startForIntent(this, intent, -1);

		} else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {

        	MonitorService.startForIntent(this, intent, -1);

		} else
			Logger.logWarning("USBHandler", "unexpected action " + action);

		finish();
	}
}
