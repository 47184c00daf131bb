package com.ixvenor.hengmilk.modle.entity;

import java.io.Serializable;

/**
 * 试用报告：ProbationReportActivity 提交给 TRIAL_REPORT 的字段
 */
public class TrialReport implements Serializable {
    private String trialId;
    private String reportTitle;
    private String reportContent;
}
