/*
 * Holds one item picked for upload: a Uri and display name, optionally a File and MIME type, a
 * random identifier and an integer type code. Each filling constructor sets its own type code,
 * while type and path can change later through setters.
 */
package app.model;

import android.net.Uri;

import java.io.File;
import java.util.UUID;

public class UploadItem
{
    private Uri uri;
    private File file;
    private String mimeType;
    private String uuid;
    private String name;
    private int type;
    private String path;

    /**
     * Leaves every field null and type at 0, and only type and path have setters.
     */
    public UploadItem()
    {

    }

    public UploadItem(Uri uri, File file, String mimeType, String name)
    {
        this.uri = uri;
        this.file = file;
        this.mimeType = mimeType;
        // Each item built this way gets a fresh random UUID string.
        this.uuid = UUID.randomUUID().toString();
        // The file-and-MIME constructor uses 2, and the Uri-only one uses 1.
        this.type = 2;
        this.name = name;
    }

    public UploadItem(Uri uri, String name)
    {
        this.uri = uri;
        this.uuid = UUID.randomUUID().toString();
        this.name = name;
        this.type = 1;
    }

    public File getFile()
    {
        return file;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public Uri getUri()
    {
        return uri;
    }

    public String getUuid()
    {
        return uuid;
    }

    public String getName()
    {
        return name;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        // No constructor sets path, so it stays null until this is called.
        this.path = path;
    }
}
