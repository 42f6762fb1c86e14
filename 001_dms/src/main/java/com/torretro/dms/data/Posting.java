/*
 * Holds one POSTINGS row as DiscussionDAO reads it. Each column goes into its own field through a
 * setter, and the getters hand it back unchanged; the posting date stays the database's string
 * form.
 */
package com.torretro.dms.data;

/**
 * A posting in a discussion.
 */
public class Posting {

	/**
	 * Matches the ID of the Discussion whose postings list this posting is added to.
	 */
	private int discussionId;
	private int parentId;
	private String author;
	private String posting;
	private String postingDate;

	public int getDiscussionId() {
		return discussionId;
	}

	public void setDiscussionId(int discussionId) {
		this.discussionId = discussionId;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPosting() {
		return posting;
	}

	public void setPosting(String posting) {
		this.posting = posting;
	}

	public String getPostingDate() {
		return postingDate;
	}

	public void setPostingDate(String postingDate) {
		this.postingDate = postingDate;
	}
}
