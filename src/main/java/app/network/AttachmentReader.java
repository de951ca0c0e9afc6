/*
 * Copies the content behind a picked Uri into private storage and describes it as an Attachment.
 * read works out a display name, then an extension and a MIME type, and streams the bytes into a
 * new folder under getDirectory. If the copy fails, it removes what it wrote and returns null.
 */
package app.network;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

import app.model.Attachment;

/**
 * Copies a picked file (content:// or file:// Uri) into the app's own storage so it can be
 * uploaded. The directory is also where MainActivity lets the camera write its captures.
 */
public class AttachmentReader
{
    private final Context context;

    public AttachmentReader(Context context)
    {
        this.context = context;
    }

    public String getDirectory()
    {
        // The "attachments" folder sits under the app's internal files directory; mkdirs creates
        // it when absent and does nothing when it already exists.
        File directory = new File(context.getFilesDir(), "attachments");
        directory.mkdirs();
        return directory.getAbsolutePath();
    }

    public Attachment read(Uri uri)
    {
        return read(uri, false);
    }

    /**
     * Returns null when the content cannot be read. The flag is false at every call and changes
     * nothing.
     */
    public Attachment read(Uri uri, boolean flag)
    {
        if (uri == null)
            return null;
        ContentResolver resolver = context.getContentResolver();
        boolean isFile = ContentResolver.SCHEME_FILE.equals(uri.getScheme());

        String name = null;
        if (!isFile)
        {
            // The provider's display name is preferred; if the query fails, the exception is
            // ignored and the name is taken from the Uri below.
            try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null))
            {
                if (cursor != null && cursor.moveToFirst())
                    name = cursor.getString(0);
            } catch (Exception ignored)
            {
            }
        }
        if (name == null || name.isEmpty())
            name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "file";

        int dot = name.lastIndexOf('.');
        // The text after the last dot, lower-cased: "Scan.PDF" gives "pdf", and a name with no dot
        // gives "".
        String extension = dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
        // The MIME type is tried in this order: the resolver's type (content Uris only), the
        // extension map, a guess from the name, then application/octet-stream.
        String mimeType = isFile ? null : resolver.getType(uri);
        if (mimeType == null)
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null)
            mimeType = URLConnection.guessContentTypeFromName(name);
        if (mimeType == null)
            mimeType = "application/octet-stream";

        File copy = null;
        try
        {
            // A folder of its own for each copy, so that it keeps the picked file's name.
            File folder = File.createTempFile("upload_", "", new File(getDirectory()));
            // createTempFile reserves a unique name; deleting that file and creating a directory
            // in its place gives a fresh folder, so two picks with the same name cannot overwrite
            // each other.
            folder.delete();
            folder.mkdir();
            copy = new File(folder, name);
            try (InputStream in = isFile ? new FileInputStream(uri.getPath()) : resolver.openInputStream(uri);
                 OutputStream out = new FileOutputStream(copy))
            {
                if (in == null)
                    throw new java.io.FileNotFoundException(uri.toString());
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
            }
        } catch (Exception e)
        {
            if (copy != null)
            {
                // Deleting the copy and then its folder removes a partial copy; the folder delete
                // only succeeds once the folder is empty.
                copy.delete();
                copy.getParentFile().delete();
            }
            return null;
        }

        Attachment attachment = new Attachment();
        // fileName and realName both receive the display name.
        attachment.fileName = name;
        attachment.realName = name;
        attachment.extension = extension;
        attachment.mimeType = mimeType;
        attachment.file = copy;
        return attachment;
    }
}
