package com.torretro.dms.data;

/**
 * A scheduled job: its type, schedule mode (S startup, D daily, W weekly, E shutdown), days of
 * week as seven '0'/'X' flags from Sunday, times and frequency in minutes.
 */
public class Job {

	private short jobId;
	private String jobDescription;
	private String jobType;
	private String scheduleMode;
	private String parameters;
	private String startTime;
	private String endTime;
	private String daysOfWeek;
	private short everyMinute;

	public short getJobId() {
		return jobId;
	}

	public void setJobId(short jobId) {
		this.jobId = jobId;
	}

	public String getJobDescription() {
		return jobDescription;
	}

	public void setJobDescription(String jobDescription) {
		this.jobDescription = jobDescription;
	}

	public String getJobType() {
		return jobType;
	}

	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

	public String getScheduleMode() {
		return scheduleMode;
	}

	public void setScheduleMode(String scheduleMode) {
		this.scheduleMode = scheduleMode;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDaysOfWeek() {
		return daysOfWeek;
	}

	public void setDaysOfWeek(String daysOfWeek) {
		this.daysOfWeek = daysOfWeek;
	}

	public short getEveryMinute() {
		return everyMinute;
	}

	public void setEveryMinute(short everyMinute) {
		this.everyMinute = everyMinute;
	}
}
