/*
 * Holds string keys used as Intent extra names, plus two sample image URIs. TitleURL.URL and
 * Extra.IDS have equal values, as do TitleURL.TITLE and Extra.TITLE, so each pair reads and writes
 * the same extra.
 */
package com.valsanix.paidsurveyapp;

public final class Constants {

	private Constants(){}
	
	public static class TitleURL {
		public static final String URL = "com.valsanix.paidsurveyapp.IDS";
		public static final String TITLE = "com.valsanix.paidsurveyapp.TITLE";
	}


	public static class Extra {
		public static final String IMAGES = "com.valsanix.paidsurveyapp.IMAGES";
		public static final String IMAGE_POSITION = "com.valsanix.paidsurveyapp.IMAGE_POSITION";
		public static final String PAGETITLE = "com.valsanix.paidsurveyapp.PAGETITLE";
		public static final String TITLE = "com.valsanix.paidsurveyapp.TITLE";
		public static final String IDS = "com.valsanix.paidsurveyapp.IDS";
		public static final String URLS = "com.valsanix.paidsurveyapp.URLS";
	}

	public static final String[] IMAGES = new String[] {
		"file:///sdcard/UniversalImageLoader.png",
		"assets://LivingThings.jpg"
	};
}
