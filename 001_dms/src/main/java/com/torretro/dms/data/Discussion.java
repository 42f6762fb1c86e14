package com.torretro.dms.data;

import java.util.ArrayList;

/**
 * A discussion and its postings.
 */
public class Discussion {

	private int id;
	private String title;
	private String details;
	private String owner;
	private String created;
	private ArrayList<Posting> postings = new ArrayList<Posting>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public ArrayList<Posting> getPostings() {
		return postings;
	}
}
