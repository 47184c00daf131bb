package com.ixvenor.hengmilk.modle.entity;

import java.io.Serializable;

/**
 * 试用报告的内容资源
 */
public class ContentResource implements Serializable {
}
