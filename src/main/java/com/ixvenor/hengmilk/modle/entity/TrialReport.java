package com.ixvenor.hengmilk.modle.entity;

import java.io.Serializable;

/**
 * 试用报告，TrialReportVo 的父类
 */
public class TrialReport implements Serializable {
}
