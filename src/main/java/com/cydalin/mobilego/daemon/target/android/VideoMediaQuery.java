/*
 * Reads and deletes videos in the external MediaStore video table. getItem fills one VideoItem
 * from a given Uri, listAll returns every row sorted by title, and listItems sends the same rows
 * to a PageCallback in pages; each reads columns by their position in projection. deleteByPath
 * removes rows by file path, and deleteRelated removes a video's thumbnail files and thumbnail
 * rows.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.cydalin.mobilego.daemon.target.MediaRecord;
import com.cydalin.mobilego.daemon.target.PageCallback;
import com.cydalin.mobilego.daemon.target.VideoLibrary;
import com.cydalin.mobilego.daemon.target.VideoItem;

import java.io.File;
import java.util.ArrayList;

public class VideoMediaQuery extends MediaItemManager implements VideoLibrary {

	/**
	 * Column positions read below: 0 id, 1 title, 2 path, 3 bucket id, 4 bucket name, 5
	 * resolution, 6 duration, 7 size, 9 date modified, 10 date added, 11 MIME type; position 8,
	 * date taken, is never read.
	 */
	private static final String[] projection = { MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.TITLE,
		MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.BUCKET_ID,
		MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,MediaStore.Video.VideoColumns.RESOLUTION,
		MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.SIZE,  MediaStore.Video.VideoColumns.DATE_TAKEN,
        MediaStore.Video.VideoColumns.DATE_MODIFIED,  MediaStore.Video.VideoColumns.DATE_ADDED, MediaStore.Video.VideoColumns.MIME_TYPE,
		};
    
	@Override
	public VideoItem getItem(Uri uri){
		VideoItem video = null;
		Cursor cursor = contentResolver.query(uri, projection, null, null, null);
		CameraFolderResolver resolver=new CameraFolderResolver();
		// A null cursor gives null but an empty one gives a blank VideoItem; unlike listItems this
		// method sets no mimeType and no title taken from the path.
		if (cursor != null) {
			video = new VideoItem();  
			if (cursor.moveToFirst()) {
				video.setRowId(cursor.getLong(0) );
				video.title = cursor.getString(1);
				video.path = cursor.getString(2);
				
				if (new File(video.path).exists()){
					video.fileSize = new File(video.path).length();
				}

				video.bucketId = cursor.getString(3);
				video.bucketName = cursor.getString(4);
				resolver.normalizeBucket(video);
				video.resolution= cursor.getString(5);
				// Without a stored resolution, a frame is pulled from the file and its size
				// formatted, for example 1280*720; any failure is printed and leaves resolution
				// null.
				if(video.resolution==null){
					Bitmap bitmap;
					try {
						bitmap = new ThumbnailCreator(context).createThumbnail(video.path);
						if(bitmap!=null){
							int width,height;
							width=bitmap.getWidth();
							height=bitmap.getHeight();
							video.resolution=String.format("%s*%s", width,height);
						}
					} catch (Exception ex) {
							ex.printStackTrace();
					}
				}
				video.duration = cursor.getString(6);
				video.sizeText = cursor.getString(7);
				
				video.dateModified= toSeconds(cursor.getLong(9));
				video.dateAdded = toSeconds(cursor.getLong(10));
			}
			cursor.close();
		}
		return video;
	}
	
	@Override
	public void listItems(PageCallback sink) {
		CameraFolderResolver resolver=new CameraFolderResolver();
		Uri uri = getContentUri(); 
		Cursor cursor = contentResolver.query(uri, projection, null, null, MediaStore.Video.Media.TITLE);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int size = cursor.getCount();
				ArrayList<VideoItem> videos = new ArrayList<VideoItem>(size);
				// The batch count uses getStatistics().count, not the cursor's row count, so the
				// two can disagree; a zero count ends the transfer with no data.
				if(getStatistics().count==0){
					sink.sendPage(0, 0, null);
					cursor.close();
					return;
				}
				// Example: if pageCount gives 3 and pageSize 50, 120 rows go out as pages 0 and 1
				// of 50 rows, then the last 20 as page 2.
				int batchCount = sink.pageCount(getStatistics().count);
				int batchSize = sink.pageSize();
				int batchIndex = 0;

				do {
					VideoItem video = new VideoItem();
					video.setRowId(cursor.getLong(0));
					video.title = cursor.getString(1);

					video.path = cursor.getString(2);
			
					// File size comes from the file on disk and stays unset when the path is null
					// or the file is gone; column 7 goes to sizeText unchanged.
					if (video.path != null && new File(video.path).exists()){
						video.fileSize = new File(video.path).length();
					}

					if (video.title == null && video.path != null) {
						video.title = getBaseName(video.path);
					}

					video.bucketId = cursor.getString(3);
					video.bucketName = cursor.getString(4);
					resolver.normalizeBucket(video);
					video.resolution= cursor.getString(5);
					video.duration = cursor.getString(6);
					video.sizeText = cursor.getString(7);

					video.dateModified= toSeconds(cursor.getLong(9));
					video.dateAdded = toSeconds(cursor.getLong(10));
					video.mimeType = cursor.getString(11);
					videos.add(video);
					// After batchCount full pages the loop stops, so rows beyond them are not
					// sent.
					if (videos.size() >= batchSize) {
						sink.sendPage(batchIndex, batchCount, videos.toArray(new VideoItem[0]));
						videos.clear();
						batchIndex++;
						if (batchIndex >= batchCount)
							break;
					}
				} while (cursor.moveToNext());
				// A partial batch always goes out as the last page, index batchCount - 1, whatever
				// batchIndex reached.
				if(videos.size()>0){
					batchIndex=batchCount-1;
					sink.sendPage(batchIndex, batchCount, videos.toArray(new VideoItem[0]));
				}
			} else {
				// An empty table, like a null cursor below, still answers with sendPage(0, 0,
				// null).
				sink.sendPage(0, 0, null);
			}
			cursor.close();
		} else {
			sink.sendPage(0, 0, null);
		}
	}


	public VideoMediaQuery(Context context) {
		super(context);
	}

	/**
	 * Deletes rows whose _data equals the path and returns their count, or 0 when the delete
	 * throws.
	 */
	public int deleteByPath(String path) {
		int count=0;
		try {
			Uri videos = getContentUri();
			String where = "_data=?";
			count = contentResolver.delete(videos, where, new String[] { path });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	@Override
	public MediaRecord[] getAllItems() {
		return this.listAll();
	}

	/**
	 * Deletes each thumbnail file recorded for the video's id, ignoring files that fail, then the
	 * thumbnail rows, returning how many rows went; no thumbnails, or a null cursor, give 0.
	 */
	@Override
	protected int deleteRelated(MediaRecord item) {
		Uri uri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
		String where = "video_id=" + item.getId();  
		Cursor cursor = contentResolver.query(uri, new String[] {
				MediaStore.Video.Thumbnails.DATA }, where, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do{
					try{
						String path = cursor.getString(0);
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
					}catch(Exception ex){
						
					}

				}while(cursor.moveToNext());
				cursor.close();
				// 删除媒体库中数据
				return contentResolver.delete(uri, where, null);
			} else {
				cursor.close();
			}
		}
		return 0;
	}

	@Override
	public Uri getContentUri() {
		return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	}

	/**
	 * Returns null, not an empty array, when the query gives no cursor or no rows; a missing title
	 * falls back to getBaseName of the path.
	 */
	public VideoItem[] listAll() {
		VideoItem[] videos = null;
		CameraFolderResolver resolver=new CameraFolderResolver();
		Uri uri = getContentUri(); 
		Cursor cursor = contentResolver.query(uri, projection, null, null, MediaStore.Video.Media.TITLE);
		ArrayList<VideoItem> list = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int size = cursor.getCount();
				list = new ArrayList<VideoItem>(size);
				do {
					VideoItem video = new VideoItem();
					video.setRowId( cursor.getLong(0) );
					video.title = cursor.getString(1);
					video.path = cursor.getString(2);
					if (video.path != null && new File(video.path).exists()){
						video.fileSize = new File(video.path).length();
					}
					if (video.title == null && video.path != null) {
						video.title = getBaseName(video.path);
					}
					video.bucketId = cursor.getString(3);
					video.bucketName = cursor.getString(4);
					resolver.normalizeBucket(video);
					video.resolution= cursor.getString(5);
					video.duration = cursor.getString(6);
					video.sizeText = cursor.getString(7);
					
					video.dateModified= toSeconds(cursor.getLong(9));
					video.dateAdded = toSeconds(cursor.getLong(10));
					list.add(video);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list != null ? list.toArray(new VideoItem[0]) : videos;
	}

}
