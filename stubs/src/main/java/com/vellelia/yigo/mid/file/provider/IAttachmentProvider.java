package com.vellelia.yigo.mid.file.provider;

import com.vellelia.yigo.mid.base.DefaultContext;

/**
 * Stand-in for the host platform: stores the attachments of documents.
 */
public interface IAttachmentProvider {
    /**
     * Stores a file as an attachment of the document oid of the form.
     *
     * @param path      a folder under the document's, "" for none
     * @param tableKey  not used by the stand-in
     * @param overwrite whether a file of the same name is replaced; else the new one is named
     *                  "name(n)"
     * @return the path of the stored file under the attachment folder of the form
     */
    String upload(DefaultContext ctx, String fileName, String formKey, long oid, String path, String tableKey, byte[] data, boolean overwrite) throws Throwable;
}
