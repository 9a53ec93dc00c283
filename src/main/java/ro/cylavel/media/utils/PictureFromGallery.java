/*
 * Loads an image from a content or file Uri as a Bitmap that fits a maximum size and is turned
 * upright. getBitmap first calls getInformation, which fills in the path and an orientation matrix
 * from the media database or, if that fails, from the file's EXIF tag. It then reads the image
 * bounds, decodes a subsampled bitmap and scales it. Last, it applies either that matrix or, when
 * the matrix is the identity, a rotation read again from EXIF. The path, matrix and full stored
 * size are instance state that each getBitmap call rewrites.
 */
package ro.cylavel.media.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;

import ro.cylavel.App;
import ro.cylavel.utilities.Utils;

public class PictureFromGallery
{
	/**
	 * Resolver of the application context, used for the media query and to open the image stream
	 * twice per decode.
	 */
	private ContentResolver mResolver;
	private Uri mUri;
	private String mPath;
	/**
	 * Transform that makes the image upright, set by whichever information source succeeds;
	 * identity means that source gives no correction.
	 */
	private Matrix mOrientation;
	/**
	 * Full-resolution size from the bounds-only decode, before any subsampling.
	 */
	private int mStoredWidth;
	private int mStoredHeight;
	
	public PictureFromGallery(Uri uri)
	{
		mUri = uri;
		mResolver = App.getAppContext().getContentResolver();
	}
	
	/**
	 * Tries the media database first and the file system second; false only when both fail, and
	 * getBitmap then returns null.
	 */
	private boolean getInformation()
	{
		if(this.getInformationFromMediaDatabase())
			return true;
		if(this.getInformationFromFileSystem())
			return true;

		return false;
	}
	
	private boolean getInformationFromMediaDatabase()
	{
		int orientation;
        String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
        Cursor myCursor;
        
        try
        {
        	myCursor = mResolver.query(
        			mUri, 
        			projection, 
	                null,
	                null, 
	                null
	        );
        
	        if(myCursor == null)
	        	return false;
	        
	    	// On an empty cursor the reads below throw, the catch returns false, and the
	    	// file-system path is tried instead.
	    	myCursor.moveToFirst();

	        //File path of the image
	    	mPath = myCursor.getString(
	    			myCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
	    	);

	        //Rotation of the image in degrees
	    	orientation = myCursor.getInt(
	    			myCursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION)
	    	);

	        // The media ORIENTATION column holds degrees, so it feeds setRotate directly; 0 gives
	        // an identity matrix.
	        mOrientation = new Matrix();
	        mOrientation.setRotate(orientation);

	        myCursor.close();
		
	        return true;
        }
        catch(Exception e)
        {
        	return false;
        }
	}
	
	private boolean getInformationFromFileSystem()
	{
		ExifInterface exif;
		
		try
		{
			// Treats the Uri's path as a file path, which suits file Uris; a missing tag defaults
			// to ORIENTATION_NORMAL, and any value not listed leaves the identity matrix.
			mPath = mUri.getPath();
			
			if(mPath == null)
				return false;
			
			exif = new ExifInterface(mPath);
			
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL
			);
			
	        mOrientation = new Matrix();
			
	    	switch (orientation)
			{
	    		case ExifInterface.ORIENTATION_NORMAL:
	    			break;
	    		
	    		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: // 2
	    			mOrientation.setScale(-1, 1);
	    			break;
	    			
	    		case ExifInterface.ORIENTATION_FLIP_VERTICAL: // 4
	    			mOrientation.setScale(1, -1);
	    			break;
	    			
	    		case ExifInterface.ORIENTATION_ROTATE_90: // 6
	    			mOrientation.setRotate(90);
	    			break;
	    			
	    		case ExifInterface.ORIENTATION_ROTATE_180: // 3
	    			mOrientation.setRotate(180);
	    			break;
	    			
	    		case ExifInterface.ORIENTATION_ROTATE_270: // 8
	    			mOrientation.setRotate(-90);
	    			break;
	    			
	    		// Rotates a quarter turn, then mirrors along x, because postScale applies after
	    		// the rotation.
	    		case ExifInterface.ORIENTATION_TRANSPOSE: // 5
	    			mOrientation.setRotate(90);
	    			mOrientation.postScale(-1, 1);
	    			break;
	    			
	    		case ExifInterface.ORIENTATION_TRANSVERSE: // 7
	    			mOrientation.setRotate(-90);
	    			mOrientation.postScale(-1, 1);
	    			break;
	    			
	    		case ExifInterface.ORIENTATION_UNDEFINED:
	    			break;
			}
	    	
	    	return true;
		}
		catch(Exception e)
		{
			return false;
		}
		
	}
	
	public Bitmap getBitmap(int maxWidth, int maxHeight)
	{
		Bitmap b = null;
		if(!this.getInformation())
			return b;

		try
		{
			InputStream is = mResolver.openInputStream(mUri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions without allocating pixels; the stream is
			// closed and reopened because decoding consumes it.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is,null,options);
			is.close();

			// A non-positive size means the stream could not be decoded as an image.
			if(options.outHeight <= 0 || options.outWidth <= 0)
				return b;

			mStoredHeight = options.outHeight;
			mStoredWidth = options.outWidth;

			options.inJustDecodeBounds = false;
			// Subsampling during the real decode keeps memory below what the full-resolution image
			// needs; the factor comes from Utils.
			options.inSampleSize = Utils.calculateInSampleSize(options, maxWidth, maxHeight);

			is = mResolver.openInputStream(mUri);
			b = BitmapFactory.decodeStream(is, null, options);

			Matrix t_scale_matrix = new Matrix();
			// CENTER keeps the aspect ratio, so both scale entries equal the smaller of
			// maxWidth/storedWidth and maxHeight/storedHeight. Example: 4000x3000 with a 1000x1000
			// limit gives min(0.25, 0.333) = 0.25 and a 1000x750 bitmap; 500x400 gives 2 and is
			// enlarged to 1000x800.
			t_scale_matrix.setRectToRect(
					new RectF(0, 0, mStoredWidth, mStoredHeight),
					new RectF(0, 0, maxWidth, maxHeight),
					Matrix.ScaleToFit.CENTER);
			float mappedValues[] = new float[9];
			t_scale_matrix.getValues(mappedValues);

			Bitmap t_new_bmp = Bitmap.createScaledBitmap(
					b, 
					(int)(mStoredWidth * mappedValues[Matrix.MSCALE_X]),
					(int)(mStoredHeight * mappedValues[Matrix.MSCALE_Y]),
					true
			);

			// createScaledBitmap may return the same object when the size is unchanged, so only a
			// distinct source is recycled, which keeps the result alive.
			if(t_new_bmp != b) 
				b.recycle();
			b = t_new_bmp;
			
			RectF m_src = new RectF(0, 0, mStoredWidth, mStoredHeight);
			mOrientation.mapRect(m_src);
			
			int bitmapOrientation;
			bitmapOrientation = getExifOrientation(mPath);
			
    		Matrix exifMatri = new Matrix();
    		
	    	// A non-identity matrix from either source wins; the EXIF degrees are used only when
	    	// it is the identity, such as a media row with orientation 0.
	    	if(!mOrientation.isIdentity())
	    	{
	    		// Width and height are the scaled size computed above; for a quarter turn
	    		// createBitmap returns them swapped.
	    		t_new_bmp = Bitmap.createBitmap(
	                	b, 
	            		0, 
	            		0, 
	            		(int)(mStoredWidth * mappedValues[Matrix.MSCALE_X]),
	                	(int)(mStoredHeight * mappedValues[Matrix.MSCALE_Y]),
	            		mOrientation, 
	            		false
	            ); 
		    	if(t_new_bmp != b)
		    	{
		       	b.recycle();
		    	}
		    	b = t_new_bmp;
	    	}
	    	else if (bitmapOrientation > 1)
	    	{
	    		exifMatri.postRotate(bitmapOrientation);
	    		t_new_bmp = Bitmap.createBitmap(
	                	b, 
	            		0, 
	            		0, 
	            		(int)(mStoredWidth * mappedValues[Matrix.MSCALE_X]),
	                	(int)(mStoredHeight * mappedValues[Matrix.MSCALE_Y]),
	            		exifMatri, 
	            		true
	            );
		    
		    	if(t_new_bmp!=b)
		    		b.recycle();

		    	b = t_new_bmp;
	    	}
	    	return b;
		}
	    catch(Exception e)
	    {}
        catch(Throwable e)
        {}
		return null;

	}
	
	/**
	 * Converts a file's EXIF orientation tag to clockwise degrees: 90, 180 or 270 for the plain
	 * rotation values, 0 for a missing tag or any other value including the mirrored ones, and 1
	 * when the file cannot be opened.
	 */
	public int getExifOrientation(String filepath)
    {            
        int degrees = 1;
        ExifInterface exif = null;
        
        try 
        {
            exif = new ExifInterface(filepath);
        } 
        catch (Exception e)
        {
        	
        }
        
        if(exif !=  null)
        {
        	degrees = 0;
	        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
	        if(orientation != -1) 
	        {
	            //Image is upside down
	            if(orientation == ExifInterface.ORIENTATION_ROTATE_180)
	            	degrees = 180;
	            //Image needs a 90 degree clockwise rotation
	            else if(orientation == ExifInterface.ORIENTATION_ROTATE_90)
	            	degrees = 90;
	            //Image needs a 270 degree clockwise rotation
	            else if(orientation == ExifInterface.ORIENTATION_ROTATE_270)
	            	degrees = 270;
	            else
	            	degrees = 0;
	       }
        }

        return degrees;
    }
}
