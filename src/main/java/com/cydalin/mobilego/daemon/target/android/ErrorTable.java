package com.cydalin.mobilego.daemon.target.android;

/**
 * The texts of the error codes the data layer reports (InstalledAppManager's install and
 * uninstall codes); an error reply carries the code and its text.
 */
public class ErrorTable {
	private static final String[] INSTALL = { "install_failed_invalid_apk",
			"install_failed_insufficient_storage", "install_failed_missing_shared_library",
			"install_failed_container_error", "install_failed_older_sdk",
			"install_failed_shared_user_incompatible", "install_failed_update_incompatible",
			"install_failed_dexopt", "install_failed_already_exists", "install_failed_conflicting_provider",
			"install_parse_failed_inconsistent_certificates", "install_parse_failed_manifest_malformed",
			"install_parse_failed_unexpected_exception", "install_parse_failed_no_certificates" };

	public String getMessage(int code) {
		if (code >= 4 && code < 4 + INSTALL.length) {
			return INSTALL[code - 4];
		}
		switch (code) {
			case 19:
				return "delete system file failed";
			case 20:
				return "remount block failed";
			case 30:
				return "install_failed_media_unavailable";
			default:
				return "failure";
		}
	}
}
