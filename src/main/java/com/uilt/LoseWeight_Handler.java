/*
 * A SAX handler that collects item elements nested in the list element whose name attribute equals
 * dirname. Each list start tag decides whether later items count. No end tag is handled, so inList
 * stays as the latest list start tag set it. Tags are matched by qName, so a namespace prefix
 * would stop a match.
 */
package com.uilt;

import com.Bean.LoseWeight;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** Adds to info, in document order, the items of the list whose name is dirname. */
public class LoseWeight_Handler extends DefaultHandler {
	private List<LoseWeight> info;
	private String dirname;
	private boolean inList = false;

	public LoseWeight_Handler(List<LoseWeight> info, String dirname) {
		this.info = info;
		this.dirname = dirname;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("list")) {
			// Calling equals on dirname means a list without a name attribute gives false, while a
			// null dirname would throw.
			inList = dirname.equals(attributes.getValue("name"));
		} else if (qName.equals("item") && inList) {
			LoseWeight loseWeight = new LoseWeight();
			loseWeight.setName(attributes.getValue("name"));
			loseWeight.setFile(attributes.getValue("file"));
			loseWeight.setImg(attributes.getValue("img"));
			loseWeight.setTagName(attributes.getValue("tagName"));
			// A missing attribute leaves that field null; duplicate items are each added.
			info.add(loseWeight);
		}
	}
}
