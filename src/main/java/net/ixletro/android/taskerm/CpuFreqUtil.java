/*
 * Reads and writes Linux cpufreq settings for each CPU through the sysfs files under
 * /sys/devices/system/cpu/cpuN/cpufreq. Single-number files are read as ints, with 0 meaning
 * unavailable. Word-list files are read as string arrays, with fallbacks when a file is absent.
 * applyCpuSettings compares the requested values with the current ones and sends only the writes
 * that differ, as shell echo commands in one batch. The CPU count is found once and cached in a
 * static field, and each CPU's maximum frequency can be kept in SharedPreferences.
 */
package net.ixletro.android.taskerm;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;

public class CpuFreqUtil {
	/**
	 * -1 means not counted yet. getCpuCount replaces it on its first call and every later call
	 * returns the cached value, so a CPU directory that appears later is not seen.
	 */
	private static int cpuCount = -1;

	/**
	 * Returns true when nothing needs changing or when the shell batch returns 0. An empty
	 * governor or a frequency of 0 or below means that setting is left as it is.
	 */
	public static boolean applyCpuSettings(int cpu, String newGov, int newMinFreq, int newMaxFreq) {
    	boolean ok = true;

		String curGov = CpuFreqUtil.getGovernor(cpu);

		int curMinFreq = CpuFreqUtil.getMinFreq(cpu);
    	int curMaxFreq = CpuFreqUtil.getMaxFreq(cpu);

		Logger.log("CPU", curGov + "/" + curMinFreq + "/" + curMaxFreq + " -> " + newGov + "/" + newMinFreq + "/" + newMaxFreq);

    	// A setting counts as a change only when it is given and differs from the value read just
    	// above, so repeating the current settings sends no commands.
    	boolean changeGov = (!TextUtils.isEmpty(newGov) && !curGov.equals(newGov)) ? true : false;
		boolean changeMin = (newMinFreq > 0 && curMinFreq != newMinFreq) ? true : false;
		boolean changeMax = (newMaxFreq > 0 && curMaxFreq != newMaxFreq) ? true : false;
    	
		int cmdNum = (changeGov ? 1 : 0) + (changeMin ? 1 : 0) + (changeMax ? 1 : 0);
		if (cmdNum > 0) {
			// commands are filled in from the end of the array
			String cmds[] = new String[cmdNum];
		
			if (changeGov && !TextUtils.isEmpty(newGov)) {
				cmds[--cmdNum] = "echo " + shellQuote(newGov) + " > " + cpuFilePath(cpu, "scaling_governor");
			}
			
			if (changeMax && newMaxFreq > 0) {
				cmds[--cmdNum] = "echo '" + newMaxFreq + "' > " + cpuFilePath(cpu, "scaling_max_freq");
			}
			
			if (changeMin && newMinFreq > 0) {
				String cmd = "echo '" + newMinFreq + "' > " + cpuFilePath(cpu, "scaling_min_freq");
				// By default the array holds min, max, governor from index 0 up. If the new
				// minimum is above the current maximum, the min command moves into the max slot
				// and max moves one lower, so the maximum comes first in the batch. Example:
				// current 300000/1000000, new 1200000/1500000, governor unchanged: cmdNum is 2 and
				// max goes to index 1, then min takes index 1 and max goes to index 0.
				if (changeMax && newMinFreq > curMaxFreq) {
					Logger.log("CPU", "newMin " + newMinFreq + " > curMax " + curMaxFreq + ", do newMax " + (changeMax ? newMaxFreq : 0) + " first");
					// swap the max and min commands
					String tmp = cmds[cmdNum];
					cmds[cmdNum] = cmd;
					cmds[--cmdNum] = tmp;
				}
				else {
					cmds[--cmdNum] = cmd;
				}
			}
			
	    	// Only a result of 0 counts as success. Any other value makes the whole call report
	    	// false.
	    	ok = (Shell.runCommandWithOutput(true, 5000, cmds, null, null) == 0);
		}
		else {
			Logger.log("CPU", "no changes needed");
		}
    	
		return ok;
	}

	private static String cpuFilePath(int cpu, String oneFile) {
		return "/sys/devices/system/cpu/cpu" + cpu + "/cpufreq/" + oneFile;
	}

	/**
	 * Closes the quote, adds an escaped quote and reopens, so the value stays one literal word:
	 * ab'c becomes 'ab'\''c'.
	 */
	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}

	public static void storeMaxFreqs(SharedPreferences prefs) {
		int cpus = getCpuCount();
		for (int i = 0; i < cpus; i++) {
			storeMaxFreq(prefs, i);
		}
	}
	/**
	 * Stores the scaling maximum under cpum<N> only when no positive value is stored yet. A value
	 * already stored is kept even if the current maximum later differs. Nothing is written when
	 * the read returns 0.
	 */
	public static void storeMaxFreq(SharedPreferences prefs, int cpu) {
		final String prefName = "cpum" + cpu;
    	int oldMax = prefs.getInt(prefName, -1);
    	if (oldMax <= 0) {
    		// not stored yet
    		int newMax = getMaxFreq(cpu);
    		if (newMax > 0) {
    			prefs.edit().putInt(prefName, newMax).commit();
    		}
    		else {
    			Logger.log("CPU", "cpu" + cpu + ": couldn't get max freq");
    		}
    	}
	}
	/**
	 * Returns 0 when nothing has been stored for that CPU.
	 */
	public static int getStoredMaxFreq(SharedPreferences prefs, int cpu) {
		return prefs.getInt("cpum" + cpu, 0);
	}

	public static int getCurFreq(int cpu) { return readFreqFile(cpu, "scaling_cur_freq"); }
	public static int getMinFreq(int cpu) { return readFreqFile(cpu, "scaling_min_freq"); }
    public static int getMaxFreq(int cpu) { return readFreqFile(cpu, "scaling_max_freq"); }
    
    private static int getCpuinfoMinFreq(int cpu) { return readFreqFile(cpu, "cpuinfo_min_freq"); }
    private static int getCpuinfoMaxFreq(int cpu) { return readFreqFile(cpu, "cpuinfo_max_freq"); }    

    
    /**
     * Returns 0 for a missing file, unreadable content or text that is not an integer. Only the
     * missing-file case is logged. The content is trimmed because sysfs values end with a newline.
     */
    private static int readFreqFile(int cpu, String oneFile) {
    	int freq = 0;
    	
    	File file = new File(cpuFilePath(cpu, oneFile));
    	
    	if (file.exists()) {
	    	String sspeed = AppUtil.readFileOrNull(file, false);
	    	if (sspeed != null) {
	    		Integer ispeed = AppUtil.parseIntOrNull(sspeed.trim());
	    		if (ispeed != null) {
	    			freq = ispeed;
	    		}
	    	}
    	}
    	else {
    		Logger.log("CPU", "cpu" + cpu + ": missing file " + file.toString());
    	}
    	
    	return freq;
    }
    
    /**
     * Returns an empty string rather than null when the file can't be read, so applyCpuSettings
     * can call equals on the result.
     */
    public static String getGovernor(int cpu) {
    	String gov = AppUtil.readFileToString(new File(cpuFilePath(cpu, "scaling_governor")));
    	return gov == null ? "" : gov.trim();
    }

	/**
	 * The names come back sorted alphabetically, and without userspace unless includeUserspace is
	 * set. An unreadable file gives an empty array.
	 */
	public static String[] getAvailableGovernors(int cpu, boolean includeUserspace, String tag) {
    	String[] governors = null;

    	String path = cpuFilePath(cpu, "scaling_available_governors");
    	
		governors = readFileWords(path);
		if (!AppUtil.isEmptyArray(governors)) {
			Arrays.sort(governors);
			
			if (!includeUserspace) {
				if (AppUtil.findStringIndex("userspace", governors) != -1) {
					// userspace present but not wanted
					String[] newGov = new String[governors.length - 1];
					int newIdx = 0;
					for (String oldGov : governors) {
						if (!oldGov.equals("userspace")) {
							newGov[newIdx++] = oldGov;
						}
					}
					governors = newGov;
				}
			}
		}
    	
		return governors;
	}

	/**
	 * The match is on text, so freq must appear exactly as the available list writes it.
	 */
	public static boolean isFreqAvailable(int cpu, int freq) {
		String freqs[] = getAvailableFreqs(cpu);
		if (AppUtil.findStringIndex(String.valueOf(freq), freqs) == -1) {
			Logger.warn("CPU", "unavailable freq: " + freq);
			return false;
		}
		else {
			return true;
		}
	}
	public static boolean isGovernorAvailable(int cpu, String gov, boolean allowUserspace) {
		String[] govs = getAvailableGovernors(cpu, allowUserspace, "testGov/" + cpu + "/" + gov);
		if (govs == null || AppUtil.findStringIndex(gov, govs) == -1) {
			Logger.warn("CPU", "unavailable governor: *" + gov + "*");
			return false;
		}
		else {
			return true;
		}
	}

	
	/**
	 * Splits on runs of whitespace. A trailing newline adds no empty word, because split drops
	 * trailing empty strings. A missing or unreadable file gives an empty array, never null.
	 */
	public static String[] readFileWords(String path) {
		String[] words = new String[]{};
		
		File file = new File(path);
		if (file.exists()) {
			String content = AppUtil.readFileToString(file);
			if (content != null) {
				String[] fromFile = content.split("\\s+");
				if (fromFile != null) {
					for (int i = 0; i < fromFile.length; i++)
						fromFile[i] = fromFile[i].trim();
					
					words = fromFile;
				}
			}
		}
		
		return words;
	}
	
	/**
	 * Example: the content "300000 12\n600000 5" gives the words [300000, 12, 600000, 5] and then
	 * the frequencies [300000, 600000]. An odd word count is logged and gives an empty array.
	 */
	public static String[] readStateTableFreqs(String path) {
		String[] freqs = new String[]{};

		String[] entries = readFileWords(path);
		if (!AppUtil.isEmptyArray(entries)) {
			if (entries.length % 2 != 0) {
				Logger.error("CPU", "odd number of freq entries in state table: " + entries.length);
			} else {
				freqs = new String[entries.length/2]; // entries alternate: freq/duration
				for (int j = 0; j < entries.length; j += 2)
					freqs[j / 2] = entries[j]; // we don't care about the times
			}
		}
		
		return freqs;
	}

	/**
	 * Only CPU 0 is tested. A count of zero always gives false.
	 */
	public static boolean isCpuAvailable() {
		boolean avail = false;
		
		int cpuCount = getCpuCount();
		
		if (cpuCount == 0) {
			Logger.error("CPU", "avail: no CPUs");
		}
		else {
			avail = isCpuUsable(0);
		}
		
		Logger.log("CPU", "found " + cpuCount + " CPUs, 0 valid: " + avail);
		return avail;
	}
	/**
	 * Checks in order: the hardware min and max are nonzero, every available frequency lies
	 * between them, the governor file exists, and at least one governor other than userspace is
	 * listed. It returns false at the first failure and logs which check failed. Each step is
	 * wrapped so that any exception also gives false. An empty frequency list passes the range
	 * check.
	 */
	public static boolean isCpuUsable(int cpu) {
		int maxMinFreq;
		int maxMaxFreq;

		try
		{
			maxMinFreq = getCpuinfoMinFreq(cpu);
	    	maxMaxFreq = getCpuinfoMaxFreq(cpu);
	
	    	if (maxMinFreq == 0) {
	    		Logger.log("CPU", "avail: couldn't get min freq");
	    		return false;
	    	}
			if (maxMaxFreq == 0) {
				Logger.log("CPU", "avail: couldn't get max freq");
				return false;
			}
		}
		catch (Exception e)
		{
			Logger.logException("CPU", "available(int),maxmin", e);
			return false;
		}

		try
		{
			String[] freqs = getAvailableFreqs(cpu);
			
			for (String oneFreq : freqs) {
				int freqValue = AppUtil.parseIntOrNull(oneFreq);
				if (freqValue < maxMinFreq || freqValue > maxMaxFreq) {
					Logger.log("CPU", "avail: freq " + freqValue + " out of CPU range");
					return false;
				}
	    	}
		}
		catch (Exception e)
		{
			Logger.logException("CPU", "available(int),freqs", e);
			return false;
		}

		try
		{
	    	File gov = new File(cpuFilePath(cpu, "scaling_governor"));
	    	if (!gov.exists()) {
	    		Logger.log("CPU", "avail: no governor file");
	    		return false;
	    	}
		}
		catch (Exception e)
		{
			Logger.logException("CPU", "available(int),gov", e);
			return false;
		}

		try
		{
	    	String[] govs = getAvailableGovernors(cpu, false, "avail/" + cpu);
	    	if (AppUtil.isEmptyArray(govs)) {
	    		Logger.log("CPU", "avail: no governors");
	    		return false;
	    	}
		}
		catch (Exception e)
		{
			Logger.logException("CPU", "available(int),govs", e);
			return false;
		}

		return true;
	}

	/**
	 * Tries scaling_available_frequencies first. If that gives nothing, it tries the frequency
	 * column of stats/time_in_state.
	 */
	public static String[] getAvailableFreqs(int cpu) {
		String[] freqs = readFileWords(cpuFilePath(cpu, "scaling_available_frequencies"));
		if (AppUtil.isEmptyArray(freqs)) {
			// try stats file
			Logger.log("CPU", "cpu " + cpu + ": no scaling_available_frequencies, try stats");
			freqs = readStateTableFreqs(cpuFilePath(cpu, "stats/time_in_state"));
		}
	
		// The system-wide list under /system/etc is tried only for CPU 0.
		if (cpu == 0 && AppUtil.isEmptyArray(freqs)) {
			Logger.log("CPU", "still no freqs, try /system/etc/scaling_available_frequencies");
	    	String altFreqsPath = "/system/etc/scaling_available_frequencies";
			freqs = readFileWords(altFreqsPath);
		}
		
		return freqs;
	}
	
	/**
	 * Counts consecutive cpuN directories starting at 0 and stops at the first gap. Example: cpu0
	 * to cpu3 present gives 4.
	 */
	public static int getCpuCount() {
		if (cpuCount == -1) {
			cpuCount = 0;
			while (true) {
				if (new File("/sys/devices/system/cpu/cpu" + cpuCount).exists()) {
					cpuCount++;
				}
				else {
					break;
				}
			}
			
			Logger.log("CPU", "found " + cpuCount + " CPUs");
		}
		
		return cpuCount;
	}


}
