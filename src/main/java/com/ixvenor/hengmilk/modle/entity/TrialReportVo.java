/*
 * Adds four fields to TrialReport, each with a plain getter and setter.
 */
package com.ixvenor.hengmilk.modle.entity;

import java.util.List;

public class TrialReportVo extends TrialReport {
	/**
	 * Fixed version number used by Java serialization to match this class's stored forms. Changing
	 * it makes earlier forms fail to load.
	 */
	private static final long serialVersionUID = 2495233490865206457L;

	private List<String> contentResourcePicPaths;
	private String reportFrom;
	/**
	 * This is a boxed Long, so it can be null when unset, and unboxing it to long then throws.
	 */
	private Long   mpId;//乳品ID
    private List<ContentResource> contentResources;

    public List<ContentResource> getContentResources() {
		return contentResources;
	}

	public void setContentResources(List<ContentResource> contentResources) {
		this.contentResources = contentResources;
	}

	public List<String> getContentResourcePicPaths() {
		return contentResourcePicPaths;
	}

	public void setContentResourcePicPaths(List<String> contentResourcePicPaths) {
		this.contentResourcePicPaths = contentResourcePicPaths;
	}

	public String getReportFrom() {
		return reportFrom;
	}

	public void setReportFrom(String reportFrom) {
		this.reportFrom = reportFrom;
	}

	public Long getMpId() {
		return mpId;
	}

	public void setMpId(Long mpId) {
		this.mpId = mpId;
	}
}
