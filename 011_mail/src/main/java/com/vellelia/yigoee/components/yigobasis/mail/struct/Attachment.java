/*
 * Holds, in final fields, one mail attachment's name, bytes and content type.
 */
package com.vellelia.yigoee.components.yigobasis.mail.struct;

/**
 * @Description 邮件附件：名称（内嵌资源时也是content id）、内容与类型（如 image/png）
 */
public class Attachment {
    private final String name;
    private final byte[] content;
    private final String contentType;

    public Attachment(String name, byte[] content, String contentType) {
        this.name = name;
        // Stores the array reference itself, so getContent returns that same array and changes to
        // it show in the attachment.
        this.content = content;
        this.contentType = contentType;
    }

    public String getName() {
        return name;
    }

    public byte[] getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }
}
