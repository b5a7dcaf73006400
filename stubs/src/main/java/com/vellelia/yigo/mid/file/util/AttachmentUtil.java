package com.vellelia.yigo.mid.file.util;

import com.vellelia.distro.tech.bootsupport.starter.host.YigoHost;
import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.mid.base.VE;
import com.vellelia.yigo.mid.file.provider.IAttachmentProvider;

import java.io.File;
import java.nio.file.Files;

/**
 * Stand-in for the host platform: attachments as files under the data folder,
 * attachment/dataObjectKey/oid[/path]/fileName, the data object being the form's.
 */
public class AttachmentUtil {
    /**
     * The one provider of the stand-in, storing in the data folder.
     */
    public static IAttachmentProvider newProvider(String providerKey, VE ve) {
        return (ctx, fileName, formKey, oid, path, tableKey, data, overwrite) -> {
            String dataObjectKey = ve.getMetaFactory().getMetaForm(formKey).getDataSource().getDataObject().getKey();
            File root = new File(getAttachDataPath(formKey, ve.getMetaFactory()));
            File folder = new File(root, dataObjectKey + File.separator + oid + (path.isEmpty() ? "" : File.separator + path));
            folder.mkdirs();
            File file = new File(folder, fileName);
            for (int n = 1; !overwrite && file.exists(); n++) {
                file = new File(folder, fileName + "(" + n + ")");
            }
            Files.write(file.toPath(), data);
            return root.toPath().relativize(file.toPath()).toString();
        };
    }

    /**
     * The attachment folder, the same for every form of the stand-in.
     */
    public static String getAttachDataPath(String formKey, IMetaFactory metaFactory) {
        return new File(YigoHost.getDataFolder(), "attachment").getPath();
    }
}
