/*
 * Holds lookup tables that pair integer codes with readable names: IME editor actions, the Android
 * select-all menu id, and a large key-code table. All tables are reached through the single static
 * companion instance, and each getter builds a fresh map on every call, so a caller may change
 * what it receives without affecting later calls. The key-code table is a KeyCodeMap, a HashMap
 * with helpers for looking up in both directions, so code-to-name lookups are hashed while
 * name-to-code lookups scan every entry.
 */
package com.fenvolia.taskerm.keyboard;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class KeyCodes {

	/**
	 * Nested holder for the tables; its private constructor leaves the static companion field as
	 * the only instance.
	 */
	public static final class Companion {

		private Companion() {

		}

		/**
		 * The values match Android's EditorInfo IME action constants, for example 6 maps to "Done"
		 * and 3 to "Search"; Kotlin's mapOf keeps this insertion order when iterated.
		 */
		public final Map<Integer, String> getImeActionNames() {
			return MapsKt.mapOf(new Pair<>(Integer.valueOf(6), "Done"),
					new Pair<>(Integer.valueOf(2), "Go"),
					new Pair<>(Integer.valueOf(5), "Next"),
					new Pair<>(Integer.valueOf(7), "Previous"),
					new Pair<>(Integer.valueOf(3), "Search"),
					new Pair<>(Integer.valueOf(4), "Send"));
		}


		/**
		 * Single-entry map keyed by the framework's android.R.id.selectAll resource id, so callers
		 * can match a context-menu item id against it.
		 */
		public final Map<Integer, String> getSelectAll() {
			return MapsKt.mapOf(
					new Pair<>(android.R.id.selectAll, "Select All")
			);
		}

        /**
         * Keys follow Android KeyEvent code values, so 66 is "Enter" and 4 is "Back", listed
         * alphabetically by name rather than by code. Every call allocates and fills a new
         * HashMap, so callers that look up often should keep the returned instance instead of
         * calling this repeatedly. If a code ever appeared twice here, the later pair would
         * overwrite the earlier one in the constructor.
         */
        public final KeyCodeMap getKeyCodeNames() {
            return new KeyCodeMap(
				new Pair<>(7, "0"),
				new Pair<>(8, "1"),
				new Pair<>(227, "11"),
				new Pair<>(228, "12"),
				new Pair<>(9, "2"),
				new Pair<>(10, "3"),
				new Pair<>(206, "3d Mode"),
				new Pair<>(11, "4"),
				new Pair<>(12, "5"),
				new Pair<>(13, "6"),
				new Pair<>(14, "7"),
				new Pair<>(15, "8"),
				new Pair<>(16, "9"),
				new Pair<>(29, "A"),
				new Pair<>(284, "All Apps"),
				new Pair<>(75, "Apostrophe"),
				new Pair<>(187, "App Switch"),
				new Pair<>(219, "Assist"),
				new Pair<>(77, "At"),
				new Pair<>(182, "Avr Input"),
				new Pair<>(181, "Avr Power"),
				new Pair<>(30, "B"),
				new Pair<>(4, "Back"),
				new Pair<>(73, "Backslash"),
				new Pair<>(174, "Bookmark"),
				new Pair<>(121, "Break"),
				new Pair<>(220, "Brightness Down"),
				new Pair<>(221, "Brightness Up"),
				new Pair<>(188, "Button 1"),
				new Pair<>(197, "Button 10"),
				new Pair<>(198, "Button 11"),
				new Pair<>(199, "Button 12"),
				new Pair<>(200, "Button 13"),
				new Pair<>(201, "Button 14"),
				new Pair<>(202, "Button 15"),
				new Pair<>(203, "Button 16"),
				new Pair<>(189, "Button 2"),
				new Pair<>(190, "Button 3"),
				new Pair<>(191, "Button 4"),
				new Pair<>(192, "Button 5"),
				new Pair<>(193, "Button 6"),
				new Pair<>(194, "Button 7"),
				new Pair<>(195, "Button 8"),
				new Pair<>(196, "Button 9"),
				new Pair<>(96, "Button A"),
				new Pair<>(97, "Button B"),
				new Pair<>(98, "Button C"),
				new Pair<>(102, "Button L1"),
				new Pair<>(104, "Button L2"),
				new Pair<>(110, "Button Mode"),
				new Pair<>(103, "Button R1"),
				new Pair<>(105, "Button R2"),
				new Pair<>(109, "Button Select"),
				new Pair<>(108, "Button Start"),
				new Pair<>(106, "Button Thumbl"),
				new Pair<>(107, "Button Thumbr"),
				new Pair<>(99, "Button X"),
				new Pair<>(100, "Button Y"),
				new Pair<>(101, "Button Z"),
				new Pair<>(31, "C"),
				new Pair<>(210, "Calculator"),
				new Pair<>(208, "Calendar"),
				new Pair<>(5, "Call"),
				new Pair<>(27, "Camera"),
				new Pair<>(115, "Caps Lock"),
				new Pair<>(175, "Captions"),
				new Pair<>(167, "Channel Down"),
				new Pair<>(166, "Channel Up"),
				new Pair<>(28, "Clear"),
				new Pair<>(55, "Comma"),
				new Pair<>(207, "Contacts"),
				new Pair<>(278, "Copy"),
				new Pair<>(277, "Cut"),
				new Pair<>(32, "D"),
				new Pair<>(67, "Del"),
				new Pair<>(23, "Dpad Center"),
				new Pair<>(20, "Dpad Down"),
				new Pair<>(269, "Dpad Down Left"),
				new Pair<>(271, "Dpad Down Right"),
				new Pair<>(21, "Dpad Left"),
				new Pair<>(22, "Dpad Right"),
				new Pair<>(19, "Dpad Up"),
				new Pair<>(268, "Dpad Up Left"),
				new Pair<>(270, "Dpad Up Right"),
				new Pair<>(173, "Dvr"),
				new Pair<>(33, "E"),
				new Pair<>(212, "Eisu"),
				new Pair<>(6, "Endcall"),
				new Pair<>(66, "Enter"),
				new Pair<>(65, "Envelope"),
				new Pair<>(70, "Equals"),
				new Pair<>(111, "Escape"),
				new Pair<>(64, "Explorer"),
				new Pair<>(34, "F"),
				new Pair<>(131, "F1"),
				new Pair<>(140, "F10"),
				new Pair<>(141, "F11"),
				new Pair<>(142, "F12"),
				new Pair<>(132, "F2"),
				new Pair<>(133, "F3"),
				new Pair<>(134, "F4"),
				new Pair<>(135, "F5"),
				new Pair<>(136, "F6"),
				new Pair<>(137, "F7"),
				new Pair<>(138, "F8"),
				new Pair<>(139, "F9"),
				new Pair<>(80, "Focus"),
				new Pair<>(125, "Forward"),
				new Pair<>(112, "Forward Del"),
				new Pair<>(119, "Function"),
				new Pair<>(35, "G"),
				new Pair<>(68, "Grave"),
				new Pair<>(172, "Guide"),
				new Pair<>(36, "H"),
				new Pair<>(79, "Headsethook"),
				new Pair<>(259, "Help"),
				new Pair<>(214, "Henkan"),
				new Pair<>(3, "Home"),
				new Pair<>(37, "I"),
				new Pair<>(165, "Info"),
				new Pair<>(124, "Insert"),
				new Pair<>(38, "J"),
				new Pair<>(39, "K"),
				new Pair<>(218, "Kana"),
				new Pair<>(215, "Katakana Hiragana"),
				new Pair<>(40, "L"),
				new Pair<>(204, "Language Switch"),
				new Pair<>(229, "Last Channel"),
				new Pair<>(71, "Left Bracket"),
				new Pair<>(41, "M"),
				new Pair<>(205, "Manner Mode"),
				new Pair<>(222, "Media Audio Track"),
				new Pair<>(128, "Media Close"),
				new Pair<>(129, "Media Eject"),
				new Pair<>(90, "Media Fast Forward"),
				new Pair<>(87, "Media Next"),
				new Pair<>(127, "Media Pause"),
				new Pair<>(126, "Media Play"),
				new Pair<>(85, "Media Play Pause"),
				new Pair<>(88, "Media Previous"),
				new Pair<>(130, "Media Record"),
				new Pair<>(89, "Media Rewind"),
				new Pair<>(273, "Media Skip Backward"),
				new Pair<>(272, "Media Skip Forward"),
				new Pair<>(275, "Media Step Backward"),
				new Pair<>(274, "Media Step Forward"),
				new Pair<>(86, "Media Stop"),
				new Pair<>(226, "Media Top Menu"),
				new Pair<>(82, "Menu"),
				new Pair<>(117, "Meta Left"),
				new Pair<>(118, "Meta Right"),
				new Pair<>(69, "Minus"),
				new Pair<>(123, "Move End"),
				new Pair<>(122, "Move Home"),
				new Pair<>(213, "Muhenkan"),
				new Pair<>(209, "Music"),
				new Pair<>(91, "Mute"),
				new Pair<>(42, "N"),
				new Pair<>(262, "Navigate In"),
				new Pair<>(261, "Navigate Next"),
				new Pair<>(263, "Navigate Out"),
				new Pair<>(260, "Navigate Previous"),
				new Pair<>(83, "Notification"),
				new Pair<>(78, "Num"),
				new Pair<>(144, "Numpad 0"),
				new Pair<>(145, "Numpad 1"),
				new Pair<>(146, "Numpad 2"),
				new Pair<>(147, "Numpad 3"),
				new Pair<>(148, "Numpad 4"),
				new Pair<>(149, "Numpad 5"),
				new Pair<>(150, "Numpad 6"),
				new Pair<>(151, "Numpad 7"),
				new Pair<>(152, "Numpad 8"),
				new Pair<>(153, "Numpad 9"),
				new Pair<>(157, "Numpad Add"),
				new Pair<>(159, "Numpad Comma"),
				new Pair<>(154, "Numpad Divide"),
				new Pair<>(158, "Numpad Dot"),
				new Pair<>(160, "Numpad Enter"),
				new Pair<>(161, "Numpad Equals"),
				new Pair<>(162, "Numpad Left Paren"),
				new Pair<>(155, "Numpad Multiply"),
				new Pair<>(163, "Numpad Right Paren"),
				new Pair<>(156, "Numpad Subtract"),
				new Pair<>(143, "Num Lock"),
				new Pair<>(43, "O"),
				new Pair<>(44, "P"),
				new Pair<>(93, "Page Down"),
				new Pair<>(92, "Page Up"),
				new Pair<>(225, "Pairing"),
				new Pair<>(279, "Paste"),
				new Pair<>(56, "Period"),
				new Pair<>(94, "Pictsymbols"),
				new Pair<>(81, "Plus"),
				new Pair<>(18, "Pound"),
				new Pair<>(26, "Power"),
				new Pair<>(186, "Prog Blue"),
				new Pair<>(184, "Prog Green"),
				new Pair<>(183, "Prog Red"),
				new Pair<>(185, "Prog Yellow"),
				new Pair<>(45, "Q"),
				new Pair<>(46, "R"),
				new Pair<>(285, "Refresh"),
				new Pair<>(72, "Right Bracket"),
				new Pair<>(217, "Ro"),
				new Pair<>(47, "S"),
				new Pair<>(116, "Scroll Lock"),
				new Pair<>(74, "Semicolon"),
				new Pair<>(176, "Settings"),
				new Pair<>(76, "Slash"),
				new Pair<>(223, "Sleep"),
				new Pair<>(1, "Soft Left"),
				new Pair<>(2, "Soft Right"),
				new Pair<>(276, "Soft Sleep"),
				new Pair<>(62, "Space"),
				new Pair<>(17, "Star"),
				new Pair<>(180, "Stb Input"),
				new Pair<>(179, "Stb Power"),
				new Pair<>(265, "Stem 1"),
				new Pair<>(266, "Stem 2"),
				new Pair<>(267, "Stem 3"),
				new Pair<>(264, "Stem Primary"),
				new Pair<>(95, "Switch Charset"),
				new Pair<>(63, "Sym"),
				new Pair<>(120, "Sysrq"),
				new Pair<>(281, "System Navigation Down"),
				new Pair<>(282, "System Navigation Left"),
				new Pair<>(283, "System Navigation Right"),
				new Pair<>(280, "System Navigation Up"),
				new Pair<>(48, "T"),
				new Pair<>(61, "Tab"),
				new Pair<>(170, "Tv"),
				new Pair<>(242, "Tv Antenna Cable"),
				new Pair<>(252, "Tv Audio Description"),
				new Pair<>(254, "Tv Audio Description Mix Down"),
				new Pair<>(253, "Tv Audio Description Mix Up"),
				new Pair<>(256, "Tv Contents Menu"),
				new Pair<>(230, "Tv Data Service"),
				new Pair<>(178, "Tv Input"),
				new Pair<>(249, "Tv Input Component 1"),
				new Pair<>(250, "Tv Input Component 2"),
				new Pair<>(247, "Tv Input Composite 1"),
				new Pair<>(248, "Tv Input Composite 2"),
				new Pair<>(243, "Tv Input Hdmi 1"),
				new Pair<>(244, "Tv Input Hdmi 2"),
				new Pair<>(245, "Tv Input Hdmi 3"),
				new Pair<>(246, "Tv Input Hdmi 4"),
				new Pair<>(251, "Tv Input Vga 1"),
				new Pair<>(257, "Tv Media Context Menu"),
				new Pair<>(241, "Tv Network"),
				new Pair<>(234, "Tv Number Entry"),
				new Pair<>(177, "Tv Power"),
				new Pair<>(232, "Tv Radio Service"),
				new Pair<>(237, "Tv Satellite"),
				new Pair<>(238, "Tv Satellite Bs"),
				new Pair<>(239, "Tv Satellite Cs"),
				new Pair<>(240, "Tv Satellite Service"),
				new Pair<>(233, "Tv Teletext"),
				new Pair<>(235, "Tv Terrestrial Analog"),
				new Pair<>(236, "Tv Terrestrial Digital"),
				new Pair<>(258, "Tv Timer Programming"),
				new Pair<>(255, "Tv Zoom Mode"),
				new Pair<>(49, "U"),
				new Pair<>(50, "V"),
				new Pair<>(231, "Voice Assist"),
				new Pair<>(25, "Volume Down"),
				new Pair<>(164, "Volume Mute"),
				new Pair<>(24, "Volume Up"),
				new Pair<>(51, "W"),
				new Pair<>(224, "Wakeup"),
				new Pair<>(171, "Window"),
				new Pair<>(52, "X"),
				new Pair<>(53, "Y"),
				new Pair<>(216, "Yen"),
				new Pair<>(54, "Z"),
				new Pair<>(211, "Zenkaku Hankaku"),
				new Pair<>(168, "Zoom In"),
				new Pair<>(169, "Zoom Out")
			);
        }

		/**
		 * HashMap subtype, so iteration order is unspecified and does not follow the order the
		 * pairs were passed in.
		 */
		public static final class KeyCodeMap extends HashMap<Integer, String> {

        	/**
        	 * Zero pairs gives an empty map; the map starts at HashMap's default capacity and
        	 * grows as pairs are inserted.
        	 */
        	public KeyCodeMap(Pair<Integer, String>... pairs) {
				// Pairs are inserted in argument order, so for a repeated key the last name wins.
				MapsKt.putAll(this, pairs);
			}

			/**
			 * Hashed lookup; false for null or unknown codes.
			 */
			public boolean hasCode(Integer i) {
				return containsKey(i);
			}

			/**
			 * containsValue walks every entry, so this costs time proportional to the table size.
			 */
			public boolean hasName(String description) {
				return containsValue(description);
			}

			// Reverse lookup: first key code whose name equals the description
			public final Integer getCodeBy(String description) {
				// Linear scan over the entry set; with repeated names the code returned depends on
				// HashMap iteration order rather than table order.
				for (Map.Entry<Integer, String> entry : this.entrySet()) {
					// areEqual is null-safe, so a null description matches only an entry whose
					// name is null.
					if (Intrinsics.areEqual(entry.getValue(), description)) return entry.getKey();
				}
				// No match yields null rather than a sentinel code, so callers must check before
				// unboxing.
				return null;
			}

			/**
			 * Returns null for codes not in the map, which callers need to handle or avoid through
			 * nameOrDefault.
			 */
			public String getNameBy(Integer code) {
				return get(code);
			}

			/**
			 * Returns the removed name, or null when the code was absent.
			 */
			public String removeByCode(Integer code) {
				return remove(code);
			}

			/**
			 * Removes only when the code currently maps to exactly this name, so a stale name
			 * leaves the entry untouched and returns false.
			 */
			public boolean removeByCodeAndName(Integer code, String description) {
				return remove(code, description);
			}

			/**
			 * Live key view: removing from it removes the matching entries from this map.
			 */
			public Set<Integer> getCodes() {
				return keySet();
			}

			/**
			 * Live view of the names, which may contain repeats; removing from it drops a matching
			 * entry from the map.
			 */
			public Collection<String> getNames() {
				return values();
			}

			/**
			 * Raw-typed live entry view; elements are Map.Entry objects with an Integer key and a
			 * String name.
			 */
			public Set entryPairs() {
				return entrySet();
			}

			/**
			 * Number of code-to-name entries currently held, which drops after any removal.
			 */
			public int count() {
				return size();
			}

			/**
			 * The default is returned only when the code is absent; for the fully populated table
			 * every listed code yields its name.
			 */
			public String nameOrDefault(Integer code, String defaultName) {
				return getOrDefault(code, defaultName);
			}

		}

	}

	/**
	 * Shared static instance used to reach every table; it holds no state of its own.
	 */
	public static final Companion companion = new Companion();
}
