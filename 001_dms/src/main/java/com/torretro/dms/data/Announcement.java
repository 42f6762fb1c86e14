package com.torretro.dms.data;

/**
 * An announcement, shown until its expiry date.
 */
public class Announcement {

	private int id;
	private String title;
	private String details;
	private String expiryDate;
	private String created;
	private String createdBy;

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

	/**
	 * The expiry date as yyyy-MM-dd.
	 */
	public String getExpiryDate() {
		return expiryDate;
	}

	/**
	 * Takes the date as the form gives it (MM/dd/yyyy) or as yyyy-MM-dd.
	 */
	public void setExpiryDate(String expiryDate) {
		if (expiryDate != null && expiryDate.matches("\\d{2}/\\d{2}/\\d{4}")) {
			expiryDate = expiryDate.substring(6) + "-" + expiryDate.substring(0, 2) + "-" + expiryDate.substring(3, 5);
		}
		this.expiryDate = expiryDate;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
}
