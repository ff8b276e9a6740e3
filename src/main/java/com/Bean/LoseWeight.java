/*
 * A serializable bean of four strings, each null until set; as a Serializable, an instance can be
 * put into an Intent or Bundle extra.
 */
package com.Bean;

import java.io.Serializable;

/** One catalogue entry: a directory (tagName "0") or an episode (tagName "1"). */
public class LoseWeight implements Serializable {
	private String name;
	/**
	 * Holds a relative path: the catalogue's file attribute, or a path under the scanned folder
	 * when built from the card.
	 */
	private String file;
	private String img;
	private String tagName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
}
