package com.quaviTor;

public class Constant {
	public static final String SAVEPATH = "changstory/";
	private static final float TARGET_HEAP_UTILIZATION = 0.75F;
	public static final String sdCardMp3path = "/sdcard/" + SAVEPATH;
	public static final String xmlURL = "com/xml/xiangsheng.xml";
	/**
	 * Remote base for streaming; MusicPlayer appends the relative file path, e.g. "x/3.mp3", to
	 * form the stream URL. The system property mp3URL, when set, points it at another host.
	 */
	public static final String mp3URL = System.getProperty("mp3URL", "http://files.example/guigushi/");
	
	/**
     * Return the utilization of the target heap as a fraction of the
     * maximum.
     */
	public static float getTargetHeapUtilization() {
        return TARGET_HEAP_UTILIZATION;
    }
}
