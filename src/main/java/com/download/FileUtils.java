package com.download;

import com.Bean.LoseWeight;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
	private String SDPATH = "/sdcard/";

	/**
	 * The .mp3 files under SDPATH + path, sub-folders included, named without ".mp3" and with
	 * their path relative to that folder; null when there are none.
	 */
	public List<LoseWeight> getMp3Files(String path) {
		List<LoseWeight> mp3Infos = new ArrayList<LoseWeight>();
		addMp3Files(new File(SDPATH + path), "", mp3Infos);
		// Returns null, never an empty list, when nothing is found.
		return mp3Infos.isEmpty() ? null : mp3Infos;
	}

	private void addMp3Files(File dir, String prefix, List<LoseWeight> mp3Infos) {
		File[] files = dir.listFiles();
		// listFiles is null for a missing folder or a plain file, so that folder adds nothing.
		if (files == null) {
			return;
		}
		for (File file : files) {
			String fileName = file.getName();
			if (file.isDirectory()) {
				// prefix keeps the path below the start folder. For example, xs/xs3.mp3 gets file
				// "xs/xs3.mp3".
				addMp3Files(file, prefix + fileName + "/", mp3Infos);
			} else if (fileName.endsWith(".mp3")) {
				LoseWeight mp3Info = new LoseWeight();
				// Drops the four characters of ".mp3". The match is case-sensitive, so ".MP3"
				// files are skipped.
				mp3Info.setName(fileName.substring(0, fileName.length() - 4));
				mp3Info.setFile(prefix + fileName);
				mp3Infos.add(mp3Info);
			}
		}
	}
}
