/*
 * Carries one message's id, title, content and creation time as strings, readable through getters
 * only, since the class offers no setters or constructor that fills them.
 */
package com.ixvenor.hengmilk.modle.entity;

/**
 * 消息
 */
public class MessageMallInfo {
    private String messageId;
    private String messageTitle;
    private String messageContent;
    private String createTime;

    public String getMessageId() {
        return messageId;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public String getCreateTime() {
        return createTime;
    }
}
