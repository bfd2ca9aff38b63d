/*
 * Holds a link's address, its anchor text and a follow flag that can be changed later; the
 * constructor removes a CDATA wrapper from the address.
 */
package com.ibm.es.wc.pars.doc;

public class Link {
	private static final String CDATA_START = "![cdata["; //$NON-NLS-1$

	private static final String CDATA_END = "]]>"; //$NON-NLS-1$

	String relativeAddress;

	String anchorText;

	private boolean isFollowed;

	public Link(String relativeAddress, String anchorText, boolean followed) {
		String lowerCaseLink = relativeAddress.toLowerCase();
		if (lowerCaseLink.startsWith(CDATA_START) && lowerCaseLink.endsWith(CDATA_END)) {
			// The prefix match ignores case, but the original casing is kept, so
			// "![CDATA[a.html]]>" becomes "a.html".
			relativeAddress = relativeAddress.substring(CDATA_START.length(),relativeAddress.length()-(3)); // 3 is length of "]]>"
		}
		this.relativeAddress = relativeAddress;
		this.anchorText = anchorText;
		isFollowed = followed;
	}

	public String getAnchorText() {
		return anchorText;
	}

	public String getRelativeAddress() {
		return relativeAddress;
	}

	public boolean isFollowed() {
		return isFollowed;
	}

	public void setFollowed(boolean isFollowed) {
		this.isFollowed = isFollowed;
	}
}
