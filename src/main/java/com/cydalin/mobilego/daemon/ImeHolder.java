package com.cydalin.mobilego.daemon;

/**
 * The input method service while it runs, or null.
 */
public class ImeHolder {
	private static ImeService imeService;

	public static ImeService getImeService() {
		return imeService;
	}

	static void setImeService(ImeService service) {
		imeService = service;
	}
}
