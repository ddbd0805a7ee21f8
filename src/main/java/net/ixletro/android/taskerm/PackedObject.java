/*
 * Converts a tree of Android Bundles to and from an XML text form, and gives self-packing objects
 * typed put and get methods over one backing bundle. Writing runs bundleToXmlAux recursively. Each
 * nested Bundle becomes an element named by its class-name key, and every other value becomes a
 * child element holding the value's toString text. Reading drives an XmlPullParser through
 * parseObject, which rebuilds the nested Bundles and stores each leaf's text as a String. The
 * typed put methods also store strings, so the typed getters parse them back. Reserved dotted keys
 * hold the type name, version, attribute lists and text-key name, and are never written as child
 * elements.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/***
 * Conversion of objects to/from a stable and
 * comprehensible XML format.
 * 
 * Is similar to a Bundle, but each object that gets marshalled
 * must know how to do its own marshalling.
 *
 * Attribute object fields sometimes are manifested as tag attributes.
 *
***/
public class PackedObject	
{
	// keys into bundle	 ----------------------------	
	final static String keyVersion = "v.";
	/**
	 * Key of the element (tag) name of a bundle. Bundles without it are written as "Vals".
	 */
	final static String keyClassname = "c.";
	final static String keyAttrNames = "r.";
	final static String keyTextName = "d.";  // names the key whose value is the element's text body
	/**
	 * Prefix for indexed string-array items: key "names" and index 2 give "_array_names2".
	 */
	final static String arrayLabel = "_array_";
	final static String strlstLabel = "_arrlst_";	

	/**
	 * The next three keys hold parallel lists. Index i pairs a target child key with one attribute
	 * name and its value, and the writer adds that attribute to the target's element.
	 */
	final static String attrTarg = "t.";	 
	final static String attrName = "n.";	 
	final static String attrValue = "a.";

	/**
	 * clearReservedKeys removes these keys from the key set the writer walks, so bookkeeping
	 * entries never become child elements.
	 */
	public final static String[] reservedKeys = 	 // all keys with a dot
		{keyClassname, keyVersion, attrTarg, attrName, attrValue, keyAttrNames, keyTextName};


	// ---------------------------------------------------------------------
	// type names/versions
	private static final String[] typeNames = 
		{TaskerDataStore.getKind(), AppSelectState.getAppName(), Action.getTypeName(), IntParam.getTypeName(), TextParam.getTypeName(), AppArg.getTypeName(), FlagParam.getTypeName(), Condition.getTypeName(), ActionCondition.getTypeName(), TaskerProfile.getKind(), Project.getKind(), StateContext.getTypeName(), TimeContext.getTypeName(), LocationContext.getTypeName(), DateNames.getTypeName(), TaskTimer.getTypeName(), ActionEntry.getTypeName(), LinkClickFilter.getTypeName(), StrokeFilter.getTypeName(), LayoutConfig.getTypeName(), OvalElement.getTypeName(), PickerElement.getTypeName(), CameraUtils.getTypeName(), SliderElement.getTypeName(), SpinnerElement.getTypeName(), TextElement.getTypeName(), EditTextElement.getElementName(), RectElement.getTypeName(), WebElement.getTypeName(), SwitchElement.getTypeName(), PropertiesElement.getTypeName(), ButtonElement.resetArrays(), CheckBoxElement.resetArrays(), DoodleElement.hasScrollView(), ImageElement.resetArrays(), ToggleElement.resetArrays(), VideoElement.resetArrays(), Scene.getKind(), ActionIcon.getTypeName(), Task.getKind(), EventContext.getTypeName()  
};

	
	/**
	 * Parallel to typeNames by index. appendMaxVersions pairs typeNames[i] with typeVersions[i],
	 * so both arrays must keep the same order and length.
	 */
	private static final int[] typeVersions = 
		{TaskerDataStore.getVersion(), AppSelectState.getDataVersion(), Action.getVersion(), IntParam.getVersion(), TextParam.getVersion(), AppArg.getVersion(), FlagParam.getVersion(), Condition.getVersion(), ActionCondition.getVersion(), TaskerProfile.getVersion(), Project.getVersion(), StateContext.getTypeId(), TimeContext.getTypeId(), LocationContext.getTypeId(), DateNames.getTypeId(), TaskTimer.getTypeId(), ActionEntry.getVersion(), LinkClickFilter.getPackVersion(), StrokeFilter.getPackVersion(), LayoutConfig.getTypeId(), OvalElement.getTypeId(), PickerElement.getTypeId(), CameraUtils.getTypeId(), SliderElement.getElementVersion(), SpinnerElement.getElementVersion(), TextElement.getElementVersion(), EditTextElement.getElementType(), RectElement.getElementVersion(), WebElement.getElementVersion(), SwitchElement.getElementVersion(), PropertiesElement.getElementVersion(), ButtonElement.hasScrollView(), CheckBoxElement.hasScrollView(), DoodleElement.getViewType(), ImageElement.hasScrollView(), ToggleElement.hasScrollView(), VideoElement.hasScrollView(), Scene.getVersion(), 1 /* ActionIcon packs version 1 */, Task.getVersion(), EventContext.getTypeId()  
	};
	
	/**
	 * Backing store for every accessor. It is replaced when parsing, and stays null if the file or
	 * stream constructor fails before parsing.
	 */
	private Bundle bundle = null;
	private boolean hasError = false;
	/**
	 * Wrapper-level version set by setVersion and handed to children by getPackedObject. It is
	 * separate from the object version stored under keyVersion.
	 */
	private int version = 0;

	/**
	 * Keeps a reference to b rather than building a new bundle, so puts through this object land
	 * in the caller's bundle.
	 */
	public PackedObject(Bundle b) {
		bundle = b;
	}

	/**
	 * On malformed input, hasError is set and the bundle is left empty.
	 */
	public PackedObject(String xmlString) {
		parseReader(new StringReader(xmlString));
	}

	public PackedObject(File file) 	{
		try {
			parseReader(new BufferedReader(new FileReader(file)));
		} catch (FileNotFoundException e) {
			Logger.logException("PackedObject", "", e);			
			hasError = true;
		}
	}

	public PackedObject(InputStream is)
	{
		// A null stream also leaves the bundle null.
		if (is == null) {
			Logger.logWarning("PackedObject", "null input stream");
			hasError = true;
			return;
		}
		
		// The stream is buffered with 50000 bytes. parseReader closes the reader, and the stream
		// is closed again here after parsing.
		parseReader(new InputStreamReader(new BufferedInputStream(is, 50000)));
		AppUtil.closeInputStream(is);
	}
	
	/**
	 * Returns null only when the cache file text cannot be read. Otherwise the result may still
	 * carry hasError. The file is deleted only after its text is in memory, so deletion cannot
	 * affect the parse.
	 */
	static public PackedObject loadFromFile(Context context, String path, boolean deleteFile)
	{
		String xmlTxt = FileUtils.readText(FileUtils.getCacheFile(context, path));
		if (xmlTxt == null) return null;
    	PackedObject po = new PackedObject(xmlTxt);
    	if (deleteFile) FileUtils.deleteCacheFile(context, path);
    	return po;
	}

	public static void clearReservedKeys(Bundle b) { 
		for (String k:reservedKeys) b.remove(k);			
	}
	
	public static void clearReservedKeys(Set<String> ks) { 
		for (String k:reservedKeys) ks.remove(k);			
	}
	
	
	/**
	 * constructor to start a new PackedObject
	 * @param typeName name of new object type
	 * @param version object's version
	 */
	public PackedObject(String typeName, int version) {
		// The version goes in as an int, unlike putInt, which stores a string. The writer and
		// getObjectVersion read it with getInt.
		bundle = new Bundle();
		setTypeName(typeName);
		bundle.putInt(keyVersion, version);
	}
	
	/**
	 * Appends Bundle as xml fragment
	 * @param sb builder to append to
	 * @param argB bundle to convert
	 * @param argSrc source of the bundle that gets encoded as the root tag name (not encoded in bundle)
	 * @param pretty if true, use newlines for readability
	 * @param level the level of nesting for child bundles
	 */
	private static void bundleToXmlAux(StringBuilder sb, Bundle argB, 
										 String argSrc, boolean pretty, int level) {
		Set<String> keys = null;
		
		String padPrefix = null;
		String attrPadd = null;

		// padPrefix holds level tabs for this element's own tags, and attrPadd holds one more tab
		// for leaf children. At level 2 these are two and three tabs.
		if (pretty) {			
			// build indentation prefixes
			StringBuilder prefixBuf = new StringBuilder(500);
			for (int i = 0; i < level; i++) 
				prefixBuf.append('\t');
			padPrefix = prefixBuf.toString();
			attrPadd = prefixBuf.append('\t').toString();
			// output this level's indent
			sb.append(padPrefix);
		}
		
		// start this level's tag
		
		String className = argB.getString(keyClassname);
		if (className == null)
			className = "Vals";

		// The element's first attribute, "sr", carries the key this bundle sits under in its
		// parent. parseObject takes attribute 0 as that key, so "sr" must stay first.
		sb.append('<');
		sb.append(className);

		sb.append(' ');
		sb.append("sr");
		sb.append("=\"");
		sb.append(escapeXmlAttr(argSrc));
		sb.append('"');

		// The version is written only when above 1, since getInt gives 0 when it is absent. The
		// parser defaults a missing "ve" to 1, so version 1 round-trips.
		if (argB.getInt(keyVersion) > 1) {
			sb.append(' ');
			sb.append("ve");
			sb.append("=\"");
			sb.append(argB.getInt(keyVersion));
			sb.append('"');
		}

		// The attribute lists describe leaf children of this bundle and are applied to them in the
		// loop below.
		List<String> attrTargs = argB.getStringArrayList(attrTarg), attrNames = null, attrVals = null;
		if (attrTargs != null) {
			attrNames = argB.getStringArrayList(attrName);			
			attrVals = argB.getStringArrayList(attrValue);		
		}

		// Keys listed as attribute names become tag attributes. Each is left out of the key set
		// read below so it is not written again as a child element.
		if (argB.containsKey(keyAttrNames)) {			
			String[] attrLbls = argB.getStringArray(keyAttrNames);			
			for (String attrKey:attrLbls) {
				String attrVal = argB.getString(attrKey);			
				if (attrVal != null) {
					sb.append(' ');
					sb.append(attrKey);
					sb.append("=\"");
					sb.append(escapeXmlAttr(attrVal));
					sb.append('"');
				}
			}			
		}
		
		// In text mode, the element gets only the text of the named key, and every other
		// non-attribute key is left unwritten.
		String text = argB.getString(keyTextName);
		if (text != null) {
			// the tag text is the value of the key named by keyTextName
			String valString = argB.getString(text);
			if (valString == null)
				sb.append("/>");
			else {
				sb.append('>');
				sb.append(escapeXmlText(valString));
				sb.append("</"); 
				sb.append(className); 
				sb.append('>');
			}
			if (pretty) 
				sb.append('\n');
		}
		else {		
			// skip empty elements
			keys = new HashSet<String>(argB.keySet());
			// Only the reserved keys and the attribute-name keys are dropped. If nothing remains,
			// the element is self-closed.
			clearReservedKeys(keys);
			if (argB.containsKey(keyAttrNames))
				for (String attrKey:argB.getStringArray(keyAttrNames)) keys.remove(attrKey);
			if (keys.isEmpty()) {
				sb.append("/>");
				if (pretty) sb.append('\n');
			} else {
				// at least one key
				sb.append('>');
				Collection<String> keyStrings;
	
				if (pretty) {				
					sb.append('\n');  // one element per line
					
					// order children by name, separate bundle elements
					List<String> nonBundleKeyStrings = new ArrayList<String>();
					List<String> bundleKeyStrings = new ArrayList<String>();
					for (String key:keys) {  				
						Object value = argB.get(key);		
						if (value==null)
							Logger.logWarning("PackedObject", "bundleToXMLStringAux: 1: ignoring null value for key "+key+", src "+argSrc+" depth "+level);
						else {						
							if (value.getClass() == Bundle.class) {								
					    		bundleKeyStrings.add(key);
							}
							else {
								nonBundleKeyStrings.add(key);
							}
						}
					}
					Collections.sort(nonBundleKeyStrings);
					Collections.sort(bundleKeyStrings);
					
					nonBundleKeyStrings.addAll(bundleKeyStrings);  // non-bundles first
					keyStrings = nonBundleKeyStrings;					
				}
				else {
					// Compact output follows HashSet iteration order, which is unspecified, so
					// element order can differ between runs.
					keyStrings = keys;  // not pretty, just dump everything in found order
				}
	
				for (String key : keyStrings) {
					Object value = argB.get(key);
					if (value == null) {
						Logger.logWarning("PackedObject", "bundleToXMLStringAux: ignoring null value for key "+key+", src "+argSrc+" depth "+level);
						continue;
					}
					// A nested bundle is written with its key as its "sr" value, one level deeper.
					if (value.getClass() == Bundle.class) 
						bundleToXmlAux(sb, (Bundle) value, key, pretty, level + 1);				
					else {
						String valString = value.toString();
						if (valString == null) {
							Logger.logWarning("PackedObject", "ignoring bad valuestring for key "+key+" depth "+level);
							continue;
						}
	
						if (pretty) sb.append(attrPadd);
	
						sb.append('<');
						sb.append(key);	
						
						// Every attribute entry whose target equals this key is added, so two
						// entries for one key produce two attributes on that element.
						if (attrTargs != null) {
							for (int i=0; i<attrTargs.size(); i++) {
								if (attrTargs.get(i).equals(key)) {
									sb.append(' ');
									sb.append(attrNames.get(i));
									sb.append("=\"");
									String attrVal = attrVals.get(i);
									sb.append(attrVal == null ? null : escapeXmlAttr(attrVal));
									sb.append('"');
								}
							}
						}
						
						sb.append('>');
						sb.append(escapeXmlText(valString));
						sb.append("</");
						sb.append(key);	
						sb.append('>');
						if (pretty)
							sb.append('\n');						
					}
				}
				// The closing tag uses the same class name as the opening tag, including the
				// "Vals" fallback.
				if (pretty) sb.append(padPrefix);  // indentation
				sb.append("</");
				sb.append(className);
				sb.append('>'); 
				if (pretty) sb.append('\n');	
			}
		}
	}

	public static String escapeXmlAttr(String s)
	{
		// Attribute values add quote escaping on top of text escaping: a"b<c becomes
		// a&quot;b&lt;c.
		return escapeXmlText(s).replace("\"", "&quot;");					
	}

	// TODO: optimize
	private static String escapeXmlText(String s) {
		// The ampersand must be replaced first. Otherwise the "&lt;" and "&gt;" produced next
		// would become "&amp;lt;" and "&amp;gt;".
		String s2 = s.replace("&", "&amp;");
		s2 = s2.replace("<", "&lt;");
		s2 = s2.replace(">", "&gt;");		
		return s2;
	}

	public static String appendIndex(String prefix, int index) {
		// appendIndex("_array_x", 3) gives "_array_x3". The prefix and index have no separator.
		return(prefix + String.valueOf(index));
	}	

	// one maxversion element per known type, with a base name for aliased types
	public static void appendMaxVersions(StringBuilder sb) {
		for (int i=0; i<typeNames.length; i++) {
			String baseName = null;			
			
			String dudClass = typeNames[i];
						
			// The entry equal to AppSelectState.getAppName() is emitted under getAppContextName(),
			// with getContextName2() written as its base attribute.
			if (dudClass.equals(AppSelectState.getAppName())) {
				baseName = AppSelectState.getContextName2();
				dudClass = AppSelectState.getAppContextName();				
				
			} else if(dudClass.equals(AppSelectState.getAppName())) 
			{
				baseName = AppSelectState.getContextName2();
				dudClass = AppSelectState.getAppContextName();
			}
						
			sb.append('<');
			sb.append("maxversion");
			sb.append(' ');
			
			sb.append("class");
			sb.append("=\"");
			sb.append(dudClass);
			sb.append("\" ");
			
			// The version attribute is named by keyVersion, so each line reads like <maxversion
			// class="..." v.="3"/>.
			sb.append(keyVersion);
			sb.append("=\"");
			sb.append(typeVersions[i]);
			sb.append('"');
			
			if (baseName != null) {
				sb.append(" base=\"");
				sb.append(baseName);
				sb.append('"');
			}
						
			sb.append("/>\n");
		}
	}
	
	private static Pattern nameStartPattern = null;
	private static Pattern validNamePattern = null;
	public static boolean isValidName(String name) {
		// Both patterns are compiled once, on first use. A name must match both: "9abc" fails the
		// start rule, "a b" fails on whitespace, "_x" passes, and an empty string fails the start
		// rule.
		if (nameStartPattern == null) nameStartPattern = Pattern.compile("^[^\\-\\.0-9].*$");  // cannot start with '-', '.' or a digit	
		if (validNamePattern == null) validNamePattern = Pattern.compile("^[^\\s+!\"#$&'\\(\\)\\*\\+,/;<=>?@\\[\\]\\^`{}~]+$");
		return nameStartPattern.matcher(name).matches() && validNamePattern.matcher(name).matches();
	}

	public int getVersion() { return version; }
	public void setVersion(int version) { this.version = version; }
	
	private void parseReader(Reader reader)
	{
		// A fresh bundle is passed to parseObject as the root parent. A root element whose "sr" is
		// empty then replaces it with that element's own bundle.
		bundle = new Bundle();

		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();			
			parser.setInput(reader);		
			if (parseObject(parser, bundle, null) == false) hasError = true;
		} catch (Exception e) {		
			Logger.logWarning("PackedObject", "fromReader: "+e.getMessage());		
			hasError = true;
		} finally {
			AppUtil.closeReader(reader);
		}	
		
		// Clearing on error means callers see no partially parsed keys.
		if (hasError) bundle.clear();
	}
		
	public boolean hasError() {	return hasError; }

	/**
	 * Recursive descent over pull events. Each call consumes events until its container's end tag.
	 * Object elements get a new child Bundle and a nested call, leaf elements become string
	 * entries in parent, and the call returns true at END_DOCUMENT or when its container closes
	 * with both a version and a class name.
	 */
	private boolean parseObject(XmlPullParser parser, Bundle parent, String containerTag) 
	{
		try {
			int event = parser.getEventType(); 
			String elementName = null;
			String attrKey = null;
			boolean gotColumnText = false;
		
			while (true) {
				if (event == XmlPullParser.END_DOCUMENT) return true;
				if (event == XmlPullParser.START_TAG) {
					String tagName = parser.getName();
					// The "class" form takes the class name from attribute 0, the key from
					// attribute 1 and an optional version from attribute 2.
					boolean isClass = tagName.equals("class");
					
					// Other tags count as objects only if they start uppercase, are exactly "Task"
					// or do not end in "Task", and sit outside a "null" or "Vals" container. So
					// <Action> is an object, while <MyTask> or anything inside <Vals> is a leaf.
					if (isClass) tagName = parser.getAttributeValue(0);
					else {
						// if leading capital assume target class				
						if (!(Character.isUpperCase(tagName.charAt(0))
								// and is either short 'Task' or... (long tag ends with Task)
								&& 
								((tagName.length() == "Task".length()) ||
										// ...does not end in Task
								 !tagName.endsWith("Task")
								)  &&
								!"null".equals(containerTag) &&
								!"Vals".equals(containerTag))
					 ) tagName = null;
					}

					if (tagName != null) {
						Bundle child = new Bundle();
						child.putString(keyClassname, tagName);
						Integer version = 1;
						if (isClass) {
							if (parser.getAttributeCount() > 2)
								version = new Integer(parser.getAttributeValue(2));
							child.putInt(keyVersion, version);
							attrKey = parser.getAttributeValue(1);						
						} else {							
							// Attribute 0 is the key whatever its name. An object element with no
							// attributes makes getAttributeValue(0) throw, which the
							// IndexOutOfBoundsException handler turns into a parse failure.
							attrKey = parser.getAttributeValue(0);
							for (int i = 1; i < parser.getAttributeCount(); i++) {
								String key = parser.getAttributeName(i);
								String value = parser.getAttributeValue(i);
								// The remaining attributes are stored as plain string keys.
								// keyAttrNames is not restored, so writing again puts them out as
								// child elements unless setAttributeNames is called.
								if (key.equals("ve"))
									version = new Integer(value);
								else
									child.putString(key, value);
							}
						}
						child.putInt(keyVersion, version);
						// Advancing first is required because the nested call starts from
						// getEventType. Otherwise it would see this same START_TAG and recurse
						// without end.
						parser.next();
						if (!parseObject(parser, child, tagName)) return false;
						// An empty key, as the writer gives the root, makes the child the object's
						// main bundle. Otherwise it is stored under its key.
						if (0 == attrKey.length()) bundle = child;
						else {
							parent.putBundle(attrKey, child);							
						}
					} else {
						// either column name or user attribute
						
						elementName = parser.getName();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							String attrName = parser.getAttributeName(i);
							String attrValue = parser.getAttributeValue(i);							
							addAttribute(parent, elementName, attrName, attrValue);	
							
						}
						gotColumnText = false;
					}
				} else if (event == XmlPullParser.TEXT) {
					// Text outside a leaf, such as whitespace between elements, is dropped unless
					// the container is TextParam's type, where it is kept under "val".
					if (elementName == null) {						
						if (containerTag.equals(TextParam.getTypeName())) {
							// text directly inside this type's element is kept under "val"
							parent.putString("val", parser.getText());
						}
					} else {
						parent.putString(elementName, parser.getText());
						gotColumnText = true;
					}
				} else if (event == XmlPullParser.END_TAG) {
					String tagName = parser.getName();
					// Closing the container, or any "class" element, ends this call. With a null
					// containerTag, any end tag seen at this level ends it.
					if (containerTag == null || tagName.equals(containerTag) || tagName.equals("class")) {
						return parent.containsKey(keyVersion) && parent.containsKey(keyClassname);
					}

					if (elementName != null) {
						// An empty leaf such as <note/> still gets the key, with value "".
						if (!gotColumnText)	parent.putString(elementName, "");
						elementName = null;
					}
				}
				event = parser.next();
			}
		} catch (IOException e) {
			Logger.logException("PackedObject", "parseObject", e);
			return false;
		} catch (XmlPullParserException e) {
			Logger.logInfo("PackedObject", "parseObject: "+e.toString());
			Logger.logStackTraceAtLevel("xml", 0, e);
			return false;
		} catch (IndexOutOfBoundsException e) {
			Logger.logException("PackedObject", "parseObject", e);
			return false;
		}
	}
	
	// ---------------------- Attribute Management ----------------------	
	
	// - attributes of child objects (not separate Bundles)
	public void addAttribute(String objectName, String attrName, String attrValue) {
		addAttribute(bundle, objectName, attrName, attrValue);		
	}

	/**
	 * The three lists are created together on first use, and each call appends one entry to each,
	 * keeping them index-aligned. Duplicate target and name pairs are all kept, and getAttribute
	 * returns the first.
	 */
	private void addAttribute(Bundle bundle, String objectName, String attrName, String attrValue) {		
		ArrayList<String> attrTargs = null, attrNames = null, attrVals = null;
		if (bundle.containsKey(attrTarg)) {
			attrTargs = bundle.getStringArrayList(attrTarg); 
			attrNames = bundle.getStringArrayList(PackedObject.attrName);			
			attrVals = bundle.getStringArrayList(PackedObject.attrValue);		
		}
		else {
			attrTargs = new ArrayList<String>();
			attrNames = new ArrayList<String>();
			attrVals = new ArrayList<String>();
			bundle.putStringArrayList(attrTarg, attrTargs);
			bundle.putStringArrayList(PackedObject.attrName, attrNames);
			bundle.putStringArrayList(PackedObject.attrValue, attrVals);
		}

		attrTargs.add(objectName);
		attrNames.add(attrName);
		attrVals.add(attrValue);
	}
	
	/**
	 * Linear scan over the parallel lists. Returns null when there are no attribute lists or no
	 * match.
	 */
	public String getAttribute(String targetName, String attrName) {
		String val = null;
		if (bundle.containsKey(attrTarg)) {
			List<String> attrTargs = bundle.getStringArrayList(attrTarg); 
			List<String> attrNames = bundle.getStringArrayList(PackedObject.attrName);			
			List<String> attrVals = bundle.getStringArrayList(attrValue);		
			for (int i=0; i<attrTargs.size(); i++) {
				if (targetName.equals(attrTargs.get(i)) &&
					attrName.equals(attrNames.get(i))) {
					val = attrVals.get(i);
					break;					
				}				
			}		
		}
		return val ;
	}
	
	
	// ---------------------------------------------------------------------
	// intended for use by marshalling objects
	
	public boolean contains(String key) { return bundle.containsKey(key); }
	public boolean containsKey(String key) { return contains(key); }
	public Bundle getBundle() { return bundle; }	
	public Bundle toBundle() { return bundle; }
	public Set<String> getKeys() { return bundle.keySet(); }	
	
	/**
	 * The file holds whatever toXmlString returns for the given mode.
	 */
	public File saveToFile(Context context, String filePath, int stringConversionMode)
	{
		File file = FileUtils.getCacheFile(context, filePath);
    	FileUtils.writeText(file, toXmlString(stringConversionMode));
    	return file;
	}

	public String toXmlString(int stringToPoMode) {
		StringBuilder sb = new StringBuilder(30000);
		
		// A null bundle comes from a failed file or stream constructor.
		if (bundle == null) {
			Logger.logWarning("PackedObject", "toXMLString: null bundle");
			return null;
		}

		// modes 0x2 and 0x10 produce indented output
		boolean pretty = (stringToPoMode & 2) > 0 ||
						 (stringToPoMode & 0x10) > 0;

		try {
			// The root is written with an empty "sr", so parsing the text back makes the root the
			// main bundle again.
			bundleToXmlAux(sb, bundle, "", pretty, 0);
		} catch (Exception e) {
			Logger.logException("PackedObject", "toXMLString:", e);
			return null;
		}
		return sb.toString();		
	}
	public String toXml(int stringToPoMode) { return toXmlString(stringToPoMode); }
	public String toStorageString(int stringToPoMode) { return toXmlString(stringToPoMode); }
	public String toPackedString(int stringToPoMode) { return toXmlString(stringToPoMode); }
	
	// Reader-like interface ----------------------------------------------------------
	public boolean getBoolean(String key) {
		// Values are stored as strings, and Boolean(String) is true only for "true" in any case,
		// so any other text reads as false.
		if (bundle.containsKey(key)) return new Boolean(bundle.getString(key));
		return false;		
	}
	
	public Bundle getNestedBundle(String key) {
		return bundle.getBundle(key);
	}
	
	public boolean getBoolean(String key, boolean defaultVal) {
		if (bundle.containsKey(key)) return getBoolean(key);		
		return defaultVal;
	}	

	public int getInt(String key) {
		// Returns -1 when the key is missing, which cannot be told apart from a stored -1, and
		// non-numeric text throws NumberFormatException. The default-value overload avoids the
		// first case.
		if (bundle.containsKey(key)) return new Integer(bundle.getString(key)).intValue();
		return -1;
	}	

	public long getLong(String key) {
		if (bundle.containsKey(key)) return new Long(bundle.getString(key)).longValue();
		return -1;		
	}	

	public long getLong(String key, long defaultVal) {
		if (bundle.containsKey(key)) return getLong(key);
		return defaultVal;		
	}	
	
	public float getFloat(String key, float defaultVal) {
		if (bundle.containsKey(key)) return getFloat(key);
		return defaultVal;
		
	}
	
	public int getInt(String key, int defaultVal) {
		if (bundle.containsKey(key)) return getInt(key);
		return defaultVal;
	}	

	public double getDouble(String key) {
		if (bundle.containsKey(key)) return new Double(bundle.getString(key)).doubleValue();
		return -1;		
	}	

    public float getFloat(String key) {
		if (bundle.containsKey(key)) return new Float(bundle.getString(key)).floatValue();
		return -1;		
    }

    public void remove(String key) { bundle.remove(key); }
	
	public String getString(String key) { 
		return bundle.getString(key); 		
	}	
	
	public String getString(String key, String defaultString) {
		if (bundle.containsKey(key)) return bundle.getString(key);
		return defaultString;		
	}
		
	public String getTypeName() { return bundle.getString(keyClassname); }
	public String getType() { return getTypeName(); }
	public void setTypeName(String typeName) { bundle.putString(keyClassname, typeName); }

	public boolean isType(String typeName) { 		
		return bundle.getString(keyClassname).equals(typeName);
	}

	/**
	 * Reads prefix0, prefix1 and so on until the first missing index. With keys ids0, ids1 and
	 * ids3, only the first two are read. Equal values collapse in the set.
	 */
	public Set<Integer> getIntSet(String keyPrefix) {
		Set<Integer> set = new HashSet<Integer>();
		boolean done = false;
		int index = 0;
		
		while (!done) {
			String key = keyPrefix+String.valueOf(index);
			if (bundle.containsKey(key)) {
				set.add(new Integer(bundle.getString(key)));				
				index++;
			}
			else done = true;
		}
		return set;		
	}

	public void putObject(String key, PackedObject obj) {
		bundle.putBundle(key, obj.getBundle());
	}
	public void putPackedObject(String key, PackedObject obj) { putObject(key, obj); }
	
	// TODO: sort keys for consistent output
	public void putMap(String prefix, Map<?,?> map, int packVersion) {				
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			Object key = entry.getKey();
			Packable value = (Packable)entry.getValue();
			Bundle packed = value.pack(packVersion).getBundle();
			bundle.putBundle(prefix+key.toString(), packed);
		}		
	}

	/**
	 * Reads "_array_"+key+index from 0 until the first missing index. A key with no items gives an
	 * empty array, not null.
	 */
	public String[] getStringArray(String key)
	{
		List<String> strings = new ArrayList<String>();
		String prefix = arrayLabel+key;
		
		for (int index = 0; ; index++) {			 
			String itemKey = appendIndex(prefix, index);
			if (!bundle.containsKey(itemKey)) break;
			strings.add(bundle.getString(itemKey));			
		}
		String[] stringArray = new String[strings.size()];
		int i = 0;
		for (String s:strings) stringArray[i++] = s;
		return stringArray;
	}

	/**
	 * Same contiguous scan as getStringArray, but under the "_arrlst_" prefix, so the two forms
	 * never share items.
	 */
	public ArrayList<String> getStringArrayList(String key)
	{
		ArrayList<String> list = new ArrayList<String>();
		String prefix = strlstLabel+key;

		int index = 0;
		while (true) {
			String itemKey = appendIndex(prefix, index++);
			if (!bundle.containsKey(itemKey)) break;
			list.add(bundle.getString(itemKey));			
		}
		return list;
	}

	public void putStringArrayList(String key, ArrayList<String> list)
	{
		String prefix = strlstLabel+key;
		for (int i=0; i<list.size(); i++) bundle.putString(appendIndex(prefix, i), list.get(i));
	}
	

	public void putStringArray(String key, String[] strings)
	{
		// A null array writes nothing, so getStringArray later returns an empty array.
		if (strings == null) return;
		String prefix = arrayLabel+key;
		for (int i=0; i<strings.length; i++) bundle.putString(appendIndex(prefix, i), strings[i]);
	}	
	
	/**
	 * Indexes run from 0 in the set's iteration order, giving the contiguous keys getIntSet needs.
	 * Prefix "id" and index 12 give "id12".
	 */
	public void putIntSet(String prefix, Set<Integer> intSet) {
		int index = 0;
		for (Integer i:intSet) {			
			bundle.putString(prefix+index, Integer.toString(i));
			index++;			
		}

	}

	public void putList(String prefix, List<?> list, int packVersion) {				
		for (int index=0; index<list.size(); index++) {
			Packable o = (Packable)list.get(index);
			// A null item is skipped but its index is still used, so the stored keys can have a
			// gap there.
			if (o == null) continue;
			Bundle packed = o.pack(packVersion).getBundle();
			bundle.putBundle(appendIndex(prefix,index), packed);
		}
	}

	/**
	 * Numbers and booleans are stored as their string forms, so the XML text and the typed getters
	 * agree on one representation.
	 */
	public void putInt(String key, int val) { bundle.putString(key, Integer.toString(val)); }
	public void putLong(String key, long val) { bundle.putString(key, Long.toString(val)); }	
	public void putBoolean(String key, boolean val) { bundle.putString(key, Boolean.toString(val)); }
	public void putBundle(String key, Bundle value) { bundle.putBundle(key, value); }
	public void putFloat(String key, float val) { bundle.putString(key, Float.toString(val)); }
	public void putDouble(String key, double val) {	bundle.putString(key, Double.toString(val)); }
	public void putString(String key, String val) {	bundle.putString(key, val); }

	/**
	 * Wraps the nested bundle, and passes on this wrapper's version field rather than the nested
	 * bundle's own keyVersion.
	 */
	public PackedObject getPackedObject(String key)
	{
		Bundle sub = bundle.getBundle(key);
		if (sub == null) return null;
		PackedObject po =  new PackedObject(sub);
		po.setVersion(getVersion());
		return po;
	}
	
	@Override
	public String toString() { return bundle.toString(); }
	public int getObjectVersion() 
	{
		// Defaults to 1 when keyVersion is absent, matching the writer, which omits version 1.
		return bundle.getInt(keyVersion, 1);
	}

	/**
	 * Keys listed here are written as attributes of this element instead of as child elements.
	 */
	public void setAttributeNames(String[] attrNames) {
		bundle.putStringArray(keyAttrNames, attrNames);
	}

	/**
	 * In text mode, the element's text is the value of the key named here, and no child elements
	 * are written.
	 */
	public void setTextKey(String attrName) {
		bundle.putString(keyTextName, attrName);
	}
	
	// ---------------------------------------------------------------------

	public class TypeMismatchException extends RuntimeException
	{
		String expectedType = null;
		String seenType = null;
		public TypeMismatchException(String expected, String seen) {
			expectedType = expected; seenType = seen;
		}

		@Override
		public String toString() {
			return "expected object type "+expectedType+", seen "+seenType; 
		}				
	}

	/**
	 * Its fields keep their defaults unless set. getVersionMessage formats objectVersion into a
	 * localized resource string.
	 */
	public class VersionTooNewException extends RuntimeException
	{
		String typeName = null;
		int maxVersion = 0;
		int objectVersion = 0;
		public String getVersionMessage(Context context) {
			String message = ResourceStrings.getFormattedString(context, R.string.f_err_object_version, objectVersion);			
			return message;
		}
		@Override
		public String toString() {
			return "object type "+typeName+" v"+objectVersion+", expected max v"+maxVersion; 
		}						
	}

	// returns version, throws if not matching typeName
	public int checkType(String typeName, int maxVersion) throws TypeMismatchException
	{
		// The type check is a prefix match: typeName "Act" accepts a seen "Action". A missing type
		// name always throws.
		int version = getObjectVersion();
		String seenTypeName = getTypeName();
		if (seenTypeName == null || !seenTypeName.startsWith(typeName)) {
			throw new TypeMismatchException(typeName, getTypeName());
		}

		return version;
	}
}
