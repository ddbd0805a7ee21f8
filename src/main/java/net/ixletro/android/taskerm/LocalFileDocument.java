/*
 * Adapts a plain java.io.File to the DocumentFile interface, so code written against document
 * trees can also work on ordinary paths. Each query reads the wrapped file directly on every call,
 * and children created or listed are wrapped again with this document as their parent.
 */
package net.ixletro.android.taskerm;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class LocalFileDocument extends DocumentFile
{
    LocalFileDocument(DocumentFile parent, File file)
    {
        super(parent);
        this.file = file;
    }

    @Override
    public DocumentFile createFile(String mimeType,
                                   String displayName)
    {
        // mimeType is unused; the name alone fixes the file. createNewFile returns false without
        // throwing when the file already exists, so an existing file is wrapped and returned too.
        File newFile = new File(file, displayName);
        try {
            newFile.createNewFile();
            return new LocalFileDocument(this, newFile);
        } catch (IOException e) {
            Logger.d("RDF", "Failed to createFile: " + e);
            return null;
        }
    }

    @Override
    public DocumentFile createDirectory(String displayName)
    {
        File newDirectory = new File(file, displayName);
        // An existing directory is reused; null comes back only when the path is not a directory
        // and mkdir fails.
        if (newDirectory.isDirectory() || newDirectory.mkdir())
            return new LocalFileDocument(this, newDirectory);
        return null;
    }

    @Override
    public Uri getUri()
    {
        return Uri.fromFile(file);
    }

    @Override
    public String getName()
    {
        return file.getName();
    }

    @Override
    public String getType()
    {
        // Directories report a null type, as document directories do, and files get a type guessed
        // from the extension.
        return file.isDirectory() ? null : guessMimeType(file.getName());
    }

    @Override
    public boolean isDirectory()
    {
        return file.isDirectory();
    }

    @Override
    public boolean isFile()
    {
        return file.isFile();
    }

    @Override
    public boolean canRead()
    {
        return file.canRead();
    }

    @Override
    public boolean canWrite()
    {
        return file.canWrite();
    }

    @Override
    public long lastModified()
    {
        return file.lastModified();
    }

    @Override
    public long length()
    {
        return file.length();
    }

    public boolean delete()
    {
        deleteRecursively(file);
        // The contents are removed first because File.delete fails on a non-empty directory; the
        // result reflects only this last delete.
        return file.delete();
    }

    @Override
    public boolean exists()
    {
        return file.exists();
    }

    @Override
    public DocumentFile[] listFiles()
    {
        List<DocumentFile> results = new ArrayList<>();
        // File.listFiles gives null when the path is not a directory or cannot be read, which
        // becomes an empty array here.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files)
                results.add(new LocalFileDocument(this, f));
        }
        return results.toArray(new DocumentFile[results.size()]);
    }

    private static String guessMimeType(String filename)
    {
        String type = null;
        String extension;

        // For "Photo.JPG" the extension is "jpg". A name without a dot, or an extension the map
        // does not know, falls back to "application/octet-stream".
        int extensionIndex = filename.lastIndexOf('.');

        if (extensionIndex >= 0) {
            extensionIndex++;

            extension = filename.substring(extensionIndex).toLowerCase();
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (type == null) type = "application/octet-stream";

        return type;
    }

    private static boolean deleteRecursively(File dir)
    {
        boolean success = true;
        File[] files = dir.listFiles();
        if (files != null) {
            // Works bottom-up: each subdirectory is emptied before it is deleted. A failure is
            // logged and recorded but does not stop the remaining deletes.
            for (File child : files) {
                if (child.isDirectory())
                    success &= deleteRecursively(child);
                if (!child.delete()) {
                    Logger.d("RDF", "Failed to delete " + child);
                    success = false;
                }
            }
        }
        return success;
    }

    private File file;
}
