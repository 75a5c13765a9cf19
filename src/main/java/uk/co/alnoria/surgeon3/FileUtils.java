/*
 * Static file helpers that copy a bundled asset to a file path and create directories. setContext
 * must be called before CopyFileFromAssets or CreateAppDirectory, because both read the stored
 * context.
 */
package uk.co.alnoria.surgeon3;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils
{
  private static Context m_context = null;


  static public boolean CopyFileFromAssets(String assetName, String newFilePath)
  {
	MTLog.Debug("MT JNI", "Create directory src: " + assetName + ", dest: " + newFilePath);
	
	final AssetManager	assetManager = m_context.getResources().getAssets();
    InputStream 		in    = null;
    OutputStream 		out   = null;

    try
    {
      in = assetManager.open(assetName);
    }
      
    catch ( IOException e )
    {
    	MTLog.Error("MT JNI", e.toString() );
    	e.printStackTrace();
    	return false;
    }

    
    try
    {
		// Append is false, so an existing destination file is truncated and overwritten.
		out = new FileOutputStream(new File(newFilePath), false);
	}

    catch ( FileNotFoundException e )
    {
    	e.printStackTrace();
		return false;
	}

    catch ( SecurityException e )
    {
    	e.printStackTrace();
		return false;
	}

    try
    {
      byte[] buf = new byte[1024];
      int len;
      // read returns -1 at the end of the stream, which ends the copy. Each pass writes only the
      // bytes actually read, up to 1024.
      while ( (len = in.read(buf)) > 0 )
      {
        out.write(buf, 0, len);
      }

      in.close();
      out.close();
    }
    
    catch ( IOException e )
    {
    	MTLog.Error("MT JNI", e.toString() );
    	e.printStackTrace();
    	return false;
    }
    
    // true only when every byte was copied and both streams closed without error.
    return true;
  }

  static public void CreateAppDirectory()
  {
    // only create the directory when external storage is mounted
    String storageState = Environment.getExternalStorageState();
    if ( storageState.equals(Environment.MEDIA_MOUNTED) == false )
    {
      MTLog.Debug("MT JNI", "No SDCARD");
      return;
    }
    else
    {
      String dstPath      = m_context.getFilesDir().toString();

      MTLog.Debug("MT JNI", "CreateAppDirectory " + dstPath);
      File destDir      = new File(dstPath);
      // The result of mkdirs is ignored, so an existing directory is not a problem.
      destDir.mkdirs();

    }
  }

  static public boolean CreateDirectory(String path)
  {
	File directory = new File(path);
	// mkdirs returns false when the directory already exists, so an existing path reports false
	// and trips the assert when assertions are enabled.
	boolean res = directory.mkdirs();
	MTLog.Debug("MT JNI", "Create directory " + path + " " + res );
	assert( res );
	return res;
  }

  static public void setContext(Context context)
  {
    FileUtils.m_context = context;
  }
}
