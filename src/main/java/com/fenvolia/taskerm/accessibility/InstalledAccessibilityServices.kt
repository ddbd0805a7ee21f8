package com.fenvolia.taskerm.accessibility

import com.fenvolia.taskerm.securesettings.SecureSetting
import com.fenvolia.taskerm.securesettings.SettingsTable

/**
 * The secure setting that lists the enabled accessibility services, colon-separated.
 */
class InstalledAccessibilityServices : SecureSetting(SettingsTable.Secure, "enabled_accessibility_services", false)
