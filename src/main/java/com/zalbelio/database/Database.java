/*
 * Wraps a prebuilt SQLite file shipped in the app's assets. createDataBase copies it into the
 * app's database directory the first time, and openDataBase then opens that copy read-write. Every
 * query and update method works through the single handle that openDataBase stores. Queries turn
 * rows into model objects (videos, poses, sub-poses, pose image sequences, about text, purchase
 * flags) by reading columns by index, so they rely on each table's column order. Callers must run
 * createDataBase and then openDataBase before any data method, since those methods use the handle
 * without a null check.
 */
package com.zalbelio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalbelio.model.About;
import com.zalbelio.model.Poses;
import com.zalbelio.model.PosesImage;
import com.zalbelio.model.PurchaseVideo;
import com.zalbelio.model.SubPoses;
import com.zalbelio.model.VideosData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Database
		extends SQLiteOpenHelper {

	/**
	 * Static, so all instances share it; the constructor replaces this default with the directory
	 * the context reports for DB_NAME plus a trailing slash, so DB_PATH + DB_NAME forms the full
	 * file path.
	 */
	private static String DB_PATH = "/data/data/com.zalbelio/databases/";
	/**
	 * Used both as the database file name and as the name of the asset that is copied into it.
	 */
	static String DB_NAME = "ZalbeLio.db";
	private final Context context;

	/**
	 * Handle used by every data method; openDataBase sets it, and createDataBase leaves it null,
	 * so it must be opened before any query.
	 */
	private SQLiteDatabase yogaAndPilatesDataBase;

	public Database(Context context) {
		// Version 1 with an empty onCreate and onUpgrade means the helper never builds or migrates
		// tables; the whole schema comes from the copied asset.
		super(context, DB_NAME, null, 1);
		this.context = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Copies the asset database into place only when checkDataBase cannot open a file; an existing
	 * file is kept as is, whatever it contains.
	 */
	public void createDataBase() throws IOException {

		boolean dbExist = checkDataBase();

		yogaAndPilatesDataBase = null;

		if (!dbExist) {
			// Opening through the helper creates the database file and its directory, so the
			// FileOutputStream in copyDataBase has a place to write; closing it lets the copy
			// overwrite the file.
			yogaAndPilatesDataBase = getReadableDatabase();
			yogaAndPilatesDataBase.close();

			try {

				copyDataBase();
				System.out.println("Database created");
			} catch (IOException e) {

				// A copy failure is rethrown as an unchecked Error, so a caller catching
				// IOException never sees it.
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Tests for existence by trying to open the file read-write: an SQLiteException (no file, or
	 * not openable) is printed and yields false, while a successful open is closed at once and
	 * yields true.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;

		try {
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	/**
	 * Streams the asset to DB_PATH + DB_NAME in 1024-byte chunks, replacing any file there; the
	 * loop stops when read returns -1 at end of stream, so a 2500-byte asset is written as 1024,
	 * 1024 and 452 bytes.
	 */
	private void copyDataBase() throws IOException {
		InputStream myInput = context.getAssets().open(DB_NAME);

		String outFileName = DB_PATH + DB_NAME;

		OutputStream myOutput = new FileOutputStream(outFileName);

		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * Opens the copied file directly rather than through the helper and stores it in the shared
	 * handle; throws SQLException if the file cannot be opened.
	 */
	public void openDataBase() throws SQLException {
		yogaAndPilatesDataBase = SQLiteDatabase.openDatabase(
				DB_PATH + DB_NAME, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Closes the directly opened handle as well as any handle the helper opened itself, for
	 * example during createDataBase.
	 */
	@Override
	public synchronized void close() {
		if (yogaAndPilatesDataBase != null)
			yogaAndPilatesDataBase.close();
		super.close();
	}

	// Add Videos
	public void addVideo(VideosData videosData) {

		// Every value but description is bound as text through String.valueOf, so an int becomes a
		// string such as "3" and a null field becomes the text "null"; description is passed as is
		// and can bind as SQL NULL. OR IGNORE leaves an existing row untouched when the insert
		// hits a uniqueness constraint of the table. downloaded_path is not set, so a new row
		// starts with that column's default.
		yogaAndPilatesDataBase
				.execSQL("INSERT OR IGNORE INTO videoMaster ("
						+ "position,"
						+ "video_id,"
						+ "price,"
						+ "purchased_video,"
						+ "description,"
						+ "appid,"
						+ "explanation_video_link,"
						+ "performance_video_link,"
						+ "trick_level,"
						+ "trick_name,"
						+ "video,"
						+ "video_type) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] {
								String.valueOf(videosData.getPosition()),
								String.valueOf(videosData.getVideoId()),
								String.valueOf(videosData.getPrice()),
								String.valueOf(videosData.getPurchasedVideo()),
								videosData.getDescription(),
								String.valueOf(videosData.getAppid()),
								String.valueOf(videosData.getExplanationVideoLink()),
								String.valueOf(videosData.getPerformanceVideoLink()),
								String.valueOf(videosData.getTrickLevel()),
								String.valueOf(videosData.getTrickName()),
								String.valueOf(videosData.getVideo()),
								String.valueOf(videosData.getVideoType()) });

	}

	// Getting single video
	public VideosData getVideo(int id) {
		// Returns null when no row has this video_id; otherwise only the first matching row is
		// mapped.
		Cursor cursor = yogaAndPilatesDataBase.rawQuery(
				"SELECT * FROM videoMaster WHERE video_id='" + id + "'", null);
		if (cursor != null && !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		VideosData videosData = new VideosData();
		// Columns are read by their position in the table, not by addVideo's INSERT list, so
		// reordering the table's columns changes which field gets which value; getAllVideos uses
		// the same mapping.
		videosData.setVideoId(cursor.getInt(10));
		videosData.setDownloadedPath(cursor.getString(9));

		videosData.setPurchasedVideo(cursor.getString(7));
		videosData.setDescription(cursor.getString(6));
		videosData.setPrice(cursor.getString(8));
		videosData.setAppid(cursor.getString(5));
		videosData.setExplanationVideoLink(cursor.getString(4));
		videosData.setPerformanceVideoLink(cursor.getString(3));
		videosData.setTrickLevel(cursor.getString(2));
		videosData.setTrickName(cursor.getString(1));
		videosData.setVideo(cursor.getString(12));
		videosData.setVideoType(cursor.getString(0));

		cursor.close();
		return videosData;

	}

	public List<VideosData> getAllVideos() {
		List<VideosData> VideosList = new ArrayList<>();
		// Rows come back sorted by position; an empty table gives an empty list, never null.
		String selectQuery = "SELECT  * FROM videoMaster ORDER BY position";
		Cursor cursor = yogaAndPilatesDataBase.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				VideosData videosData = new VideosData();
				videosData.setVideoId(cursor.getInt(10));
				videosData.setDownloadedPath(cursor.getString(9));
				videosData.setPurchasedVideo(cursor.getString(7));
				videosData.setDescription(cursor.getString(6));
				videosData.setPrice(cursor.getString(8));
				videosData.setAppid(cursor.getString(5));
				videosData.setExplanationVideoLink(cursor.getString(4));
				videosData.setPerformanceVideoLink(cursor.getString(3));
				videosData.setTrickLevel(cursor.getString(2));
				videosData.setTrickName(cursor.getString(1));
				videosData.setVideo(cursor.getString(12));
				videosData.setVideoType(cursor.getString(0));
				System.out.println("download path ===>"
						+ videosData.getTrickName());
				System.out.println("download path ===>"
						+ videosData.getDownloadedPath());
				VideosList.add(videosData);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return VideosList;
	}

	/**
	 * Stores a video's local file path or status text. String.valueOf turns a null path into the
	 * text "null" rather than SQL NULL, and a video_id with no matching row changes nothing.
	 */
	public void updateVideo(int video_id, String downloaded_path) {

		yogaAndPilatesDataBase.execSQL("UPDATE videoMaster SET "
				+ "downloaded_path=?" + " "
				+ "WHERE video_id=?",
				new Object[] { String.valueOf(downloaded_path), String.valueOf(video_id) });
	}

	/**
	 * Removes only videos without a finished download, meaning downloaded_path is NULL,
	 * 'downloading' or 'failed'; rows whose downloaded_path holds anything else stay.
	 */
	public void deleteAllVideos() {
		yogaAndPilatesDataBase
				.execSQL("DELETE FROM videoMaster WHERE downloaded_path IS NULL OR downloaded_path='downloading' OR downloaded_path='failed'");
	}

	public ArrayList<Poses> getAllPoses() {
		ArrayList<Poses> posesList = new ArrayList<>();

		// Column 0 maps to the id, column 1 to the photo and column 2 to the title; an empty table
		// gives an empty list.
		String selectQuery = "SELECT  * FROM poses";
		Cursor cursor = yogaAndPilatesDataBase.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				Poses poses = new Poses();
				poses.setId(cursor.getInt(0));
				poses.setPhoto(cursor.getString(1));
				poses.setTitle(cursor.getString(2));

				posesList.add(poses);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return posesList;
	}

	public ArrayList<SubPoses> getAllSubPoses(int posesid) {
		ArrayList<SubPoses> subPosesList = new ArrayList<>();

		// Column 0 holds posesid and column 1 the sub-pose's own id; a posesid with no rows gives
		// an empty list.
		String selectQuery = "SELECT  * FROM subPoses WHERE posesid='"
				+ posesid + "'";
		Cursor cursor = yogaAndPilatesDataBase.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				SubPoses subPoses = new SubPoses();
				subPoses.setPosesId(cursor.getInt(0));
				subPoses.setId(cursor.getInt(1));
				subPoses.setPhoto(cursor.getString(2));
				subPoses.setTitle(cursor.getString(3));
				subPoses.setDesc(cursor.getString(4));

				subPosesList.add(subPoses);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return subPosesList;
	}

	public ArrayList<PosesImage> getPosesImage(int subposesid) {
		ArrayList<PosesImage> posImageList = new ArrayList<>();

		// Returns a sub-pose's image names in the table's row order, since the query does not
		// sort; no match gives an empty list.
		String selectQuery = "SELECT  * FROM posesImageSequence WHERE subposesid='"
				+ subposesid + "'";
		Cursor cursor = yogaAndPilatesDataBase.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				PosesImage posesImage = new PosesImage();
				posesImage.setSubPosesId(cursor.getInt(0));
				posesImage.setImageName(cursor.getString(1));

				posImageList.add(posesImage);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return posImageList;
	}

	// Add Aboutus
	public void addAboutus(About about) {

		// OR REPLACE replaces a row only when the value hits a uniqueness constraint of the table,
		// and otherwise adds a row; a null description is stored as the text "null".
		yogaAndPilatesDataBase
				.execSQL("INSERT OR REPLACE INTO aboutMaster ("
						+ "aboutContent) VALUES (?)",
						new Object[] { String.valueOf(about.getDesc()) });

	}

	// Getting about us
	public About getAboutus() {
		// Stays null when the table has no rows.
		About about = null;

		String selectQuery = "SELECT  * FROM aboutMaster";
		Cursor cursor = yogaAndPilatesDataBase.rawQuery(selectQuery, null);
		// Each row overwrites about, so with several rows the last one read is returned.
		if (cursor.moveToFirst()) {
			do {
				about = new About();
				about.setDesc(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return about;
	}

	// Delete All About us
	public void deleteAboutus() {
		yogaAndPilatesDataBase.execSQL("DELETE FROM aboutMaster");

	}

	public void addPurchaseVideo(PurchaseVideo purchaseVideo) {

		// Both values are bound as text, so an is_purchased of 0 becomes "0"; OR REPLACE swaps out
		// an existing row only when a uniqueness constraint of the table is hit.
		yogaAndPilatesDataBase
				.execSQL("INSERT OR REPLACE INTO purchaseVideo ("
						+ "product_id,"
						+ "is_purchased) VALUES (?,?)",
						new Object[] {
								String.valueOf(purchaseVideo.getProductid()),
								String.valueOf(purchaseVideo.getIspurchased()) });

	}



	/**
	 * Marks the product as bought; if no row has this product_id, nothing changes, so the row must
	 * already exist, for example from addPurchaseVideo.
	 */
	public void setPurchage(String product_id) {

		yogaAndPilatesDataBase
				.execSQL("UPDATE purchaseVideo SET is_purchased=1 where product_id=?",
						new Object[] { String.valueOf(product_id) });

	}

	/**
	 * Returns the stored is_purchased as an int, so "1" gives 1. A row for product_id must exist
	 * and hold integer text: with no row the cursor has no current position and getString throws,
	 * and non-numeric text makes parseInt throw NumberFormatException.
	 */
	public int isPurchage(String product_id) {
		int flag =0;
		Cursor cursor = yogaAndPilatesDataBase.rawQuery(
				"SELECT is_purchased FROM purchaseVideo where product_id=?",
				new String[] { String.valueOf(product_id) });
		if (cursor != null)
			cursor.moveToFirst();

		flag = Integer.parseInt(cursor.getString(0));
		cursor.close();

		return flag;

	}

}
