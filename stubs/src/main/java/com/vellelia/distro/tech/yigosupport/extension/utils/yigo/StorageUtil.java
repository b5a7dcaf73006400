package com.vellelia.distro.tech.yigosupport.extension.utils.yigo;

import com.vellelia.distro.tech.bootsupport.starter.host.YigoHost;
import com.vellelia.yigo.mid.base.DefaultContext;

import java.io.File;
import java.nio.file.Files;

/**
 * Stand-in for the host platform: files stored for a form under the data folder, in
 * storage/formKey/category/oid[/path]/fileName. A file is named by its path under
 * storage/formKey.
 */
public class StorageUtil {
    private static File formFolder(String formKey) {
        return new File(YigoHost.getDataFolder(), "storage" + File.separator + formKey);
    }

    /**
     * @return the path of the stored file, to read it with
     */
    public static String writeFile(DefaultContext ctx, String fileName, String formKey, long oid, String path, String category, byte[] data) throws Throwable {
        String filePath = category + "/" + oid + "/" + (path.isEmpty() ? "" : path + "/") + fileName;
        File file = new File(formFolder(formKey), filePath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return filePath;
    }

    /**
     * @return the file's bytes, null when nothing is stored at that path
     */
    public static byte[] readFile(DefaultContext ctx, String formKey, String path) throws Throwable {
        File file = new File(formFolder(formKey), path);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }
}
