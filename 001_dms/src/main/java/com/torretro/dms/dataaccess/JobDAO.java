/*
 * Keeps one shared instance that maps JOBS rows to Job objects and writes them back. Reads go
 * through the private read method, which appends an optional WHERE fragment, sorts by JOBID and
 * binds at most one parameter. Inserts and updates share write, which binds the eight job columns
 * in a fixed order and adds the id as the ninth value only for an update. Each call opens and
 * closes its own connection from DBConnection, and addJob does not itself call validateJob.
 */
package com.torretro.dms.dataaccess;

import com.torretro.dms.data.Job;
import com.torretro.dms.db.DBConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Reads and writes scheduled jobs; there is at most one job of each type.
 */
public class JobDAO {

	private static JobDAO instance;

	private JobDAO() {
	}

	public static synchronized JobDAO getInstance() {
		if (instance == null) {
			instance = new JobDAO();
		}
		return instance;
	}

	public ArrayList<Job> readJobs(String where) throws Exception {
		// No parameter is bound, so where must contain no placeholder; an empty where reads all
		// jobs.
		return read(where, null);
	}

	private static ArrayList<Job> read(String where, Object parameter) throws Exception {
		ArrayList<Job> jobs = new ArrayList<Job>();
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT JOBID, JOBDESCRIPTION, JOBTYPE, SCHEDULEMODE, PARAMETERS, "
						+ "STARTTIME, ENDTIME, DAYSOFWEEK, EVERYMINUTE FROM JOBS" + (where.length() > 0 ? " WHERE " + where : "")
						+ " ORDER BY JOBID")) {
			if (parameter != null) {
				ps.setObject(1, parameter);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Job job = new Job();
					job.setJobId(rs.getShort(1));
					job.setJobDescription(rs.getString(2));
					job.setJobType(rs.getString(3));
					job.setScheduleMode(rs.getString(4));
					job.setParameters(rs.getString(5));
					job.setStartTime(rs.getString(6));
					job.setEndTime(rs.getString(7));
					job.setDaysOfWeek(rs.getString(8));
					// getShort answers 0 when the column is SQL NULL, so a missing interval reads
					// as 0.
					job.setEveryMinute(rs.getShort(9));
					jobs.add(job);
				}
			}
		}
		return jobs;
	}

	/**
	 * Throws when there is no such job.
	 */
	public Job readJobById(short jobId) throws Exception {
		// An id match is expected to yield one row; the first is taken.
		ArrayList<Job> jobs = read("JOBID = ?", jobId);
		if (jobs.isEmpty()) {
			throw new Exception("Job " + jobId + " does not exist");
		}
		return jobs.get(0);
	}

	/**
	 * True when a job of that type already exists (a second one is refused).
	 */
	public boolean validateJob(String jobType) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT 1 FROM JOBS WHERE JOBTYPE = ?")) {
			ps.setString(1, jobType);
			try (ResultSet rs = ps.executeQuery()) {
				// True as soon as one row exists for the type; the selected constant is not read.
				return rs.next();
			}
		}
	}

	public void addJob(Job job) throws Exception {
		// Passing withId as false leaves the ninth placeholder unbound, matching the eight
		// placeholders of the INSERT.
		write("INSERT INTO JOBS (JOBDESCRIPTION, JOBTYPE, SCHEDULEMODE, PARAMETERS, STARTTIME, ENDTIME, DAYSOFWEEK, "
				+ "EVERYMINUTE) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", job, false);
	}

	public void updateJob(Job job) throws Exception {
		// Passing withId as true binds JOBID as the ninth value, which fills the WHERE clause.
		write("UPDATE JOBS SET JOBDESCRIPTION = ?, JOBTYPE = ?, SCHEDULEMODE = ?, PARAMETERS = ?, STARTTIME = ?, "
				+ "ENDTIME = ?, DAYSOFWEEK = ?, EVERYMINUTE = ? WHERE JOBID = ?", job, true);
	}

	public void deleteJob(short jobId) throws Exception {
		try (Connection con = DBConnection.getConnection();
				PreparedStatement ps = con.prepareStatement("DELETE FROM JOBS WHERE JOBID = ?")) {
			ps.setShort(1, jobId);
			ps.executeUpdate();
		}
	}

	private static void write(String sql, Job job, boolean withId) throws Exception {
		try (Connection con = DBConnection.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			// Positions 1 to 8 must match the column order of both the INSERT and the UPDATE
			// statement.
			ps.setString(1, job.getJobDescription());
			ps.setString(2, job.getJobType());
			ps.setString(3, job.getScheduleMode());
			ps.setString(4, job.getParameters());
			ps.setString(5, job.getStartTime());
			ps.setString(6, job.getEndTime());
			ps.setString(7, job.getDaysOfWeek());
			ps.setShort(8, job.getEveryMinute());
			if (withId) {
				ps.setShort(9, job.getJobId());
			}
			ps.executeUpdate();
		}
	}
}
