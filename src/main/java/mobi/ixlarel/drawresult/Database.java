/*
 * Keeps draw results in SQLite as a DRAWS table with one row per date, company and type, and a
 * RESULTS table with one row per result number. The two tables are linked by RESULTS.drawid, which
 * holds DRAWS.id. Dates are stored as yyyy-MM-dd text, so string equality and ordering match
 * calendar dates. insertDraw is the only writer apart from clearTables; the query methods reopen
 * the database each time it has been closed.
 */
package mobi.ixlarel.drawresult;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import mobi.ixlarel.drawresult.object.Draw;
import mobi.ixlarel.library.core.util.DateTime;
import mobi.ixlarel.library.core.util.Utils;

public class Database extends SQLiteOpenHelper {

    private final String TABLE_DRAW = "DRAWS";
    private final String COL_DRAW_ID = "id",
            COL_DRAW_DATE = "date",
            COL_DRAW_COMPANY = "company",
            COL_DRAW_NO = "drawno",
            COL_DRAW_TYPE = "type";

    private final String TABLE_RESULT = "RESULTS";
    private final String COL_RESULT_DRAW_ID = "drawid",
            COL_RESULT_SEQ = "sequence",
            COL_RESULT_VALUE = "value";

    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Identifies a draw by date, company and type only; the draw number is not part of the match.
     */
    private String whereClause = COL_DRAW_DATE + " = ? AND "
            + COL_DRAW_COMPANY + " = ? AND "
            + COL_DRAW_TYPE + " = ?";

    private Context _context;

    public Database(Context context) {
        // Schema version 2; opening a database file with a lower version runs onUpgrade.
        super(context, "DrawResult", null, 2);
        _context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + TABLE_DRAW + "("
                + COL_DRAW_ID + " INTEGER PRIMARY KEY,"
                + COL_DRAW_DATE + " DATETIME,"
                + COL_DRAW_COMPANY + " TEXT,"
                + COL_DRAW_NO + " TEXT,"
                + COL_DRAW_TYPE + " TEXT"
                + ")";

        db.execSQL(sql);

        sql = "CREATE TABLE " + TABLE_RESULT + "("
                + COL_RESULT_DRAW_ID + " INTEGER,"
                + COL_RESULT_SEQ + " INTEGER,"
                + COL_RESULT_VALUE + " TEXT"
                + ")";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade drops both tables and recreates them empty, so every stored result is lost
        // until the next download.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DRAW);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESULT);

        onCreate(db);
    }

    /**
     * count(*) always returns exactly one row, so moveToFirst cannot fail here.
     */
    public boolean isEmpty() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT count(*) FROM " + TABLE_DRAW, null);
        cursor.moveToFirst();
        boolean empty = cursor.getInt(0) == 0;
        cursor.close();
        return empty;
    }

    /**
     * Returns the id as a string, or null when no row matches. If several rows share the key, the
     * first one the cursor returns is used.
     */
    public String isDrawExists(String date, String company, String type) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + COL_DRAW_ID + " FROM " + TABLE_DRAW + " WHERE " + whereClause, new String[] { date, company, type });
        String id = null;
        if (cursor.moveToFirst()) {
            id = cursor.getString(0);
        }
        cursor.close();
        return id;
    }

    public void insertDraw(Draw draw) {
        String date = DateTime.toString(draw.getDate(), DATE_FORMAT);
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(COL_DRAW_COMPANY, draw.getCompany());
        cv.put(COL_DRAW_DATE, date);
        cv.put(COL_DRAW_NO, draw.getDrawNo());
        cv.put(COL_DRAW_TYPE, draw.getType());
        // Looked up after the ContentValues are filled but before any write. When a row already
        // exists, it is kept unchanged, including its draw number, and only its results are
        // replaced.
        String drawId = isDrawExists(date, draw.getCompany(), draw.getType());
        if(drawId == null) {
            // insert returns the new row id, or -1 on failure; the results below are then stored
            // under drawid -1.
            long rowId = db.insert(TABLE_DRAW, null, cv);
            drawId = Long.toString(rowId);
        }
        else{
            // Clearing the old results first stops a re-download from appending duplicates to the
            // previous ones.
            db.delete(TABLE_RESULT, COL_RESULT_DRAW_ID + " = ?", new String[] { drawId });
        }

        // One ContentValues is reused for every result row; the loop overwrites sequence and value
        // each pass. For results ["1234","5678"] this inserts (drawid, 0, "1234") and (drawid, 1,
        // "5678").
        cv = new ContentValues();
        cv.put(COL_RESULT_DRAW_ID, drawId);
        for(int i=0; i<draw.getResults().size(); i++) {
            cv.put(COL_RESULT_SEQ, i);
            cv.put(COL_RESULT_VALUE, draw.getResults().get(i));
            db.insert(TABLE_RESULT, null, cv);
        }

        // Closes the connection after each insert; CloudDB calls this once per draw, so each call
        // reopens the database through getWritableDatabase.
        db.close();
    }

    public List<String> getResultDates() {
        List<String> dateList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Up to 20 distinct dates, newest first. Sorting as text gives date order because of the
        // zero-padded yyyy-MM-dd format.
        Cursor cursor = db.rawQuery("SELECT DISTINCT " + COL_DRAW_DATE + " FROM " + TABLE_DRAW + " ORDER BY " + COL_DRAW_DATE + " DESC LIMIT 20", null);
        while (cursor.moveToNext()) {
            dateList.add(cursor.getString(cursor.getColumnIndex(COL_DRAW_DATE)));
        }
        cursor.close();
        return dateList;
    }

    /**
     * Returns the draw number of any one row for that date and company regardless of type, or null
     * when there is none.
     */
    public String getDrawNo(String date, String company) {
        String drawNo = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + COL_DRAW_NO + " FROM " + TABLE_DRAW + " WHERE " + COL_DRAW_DATE + " = ? AND " + COL_DRAW_COMPANY + " = ? LIMIT 1", new String[] { date, company });
        if (cursor.moveToFirst()) {
            drawNo = cursor.getString(cursor.getColumnIndex(COL_DRAW_NO));
        }
        cursor.close();
        return drawNo;
    }

    public Draw getDraw(String date, String company, String type) {
        Draw draw = null;
        String drawId = null;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_DRAW + " WHERE " + COL_DRAW_DATE + " = ? AND " + COL_DRAW_COMPANY + " = ? AND " + COL_DRAW_TYPE + " = ?", new String[] { date, company, type });
        if (cursor.moveToFirst()) {
            // If several rows match, each pass overwrites draw and drawId, so the last row read is
            // the one returned.
            do {
                draw = new Draw(
                        DateTime.toDate(cursor.getString(cursor.getColumnIndex(COL_DRAW_DATE)), DATE_FORMAT),
                        cursor.getString(cursor.getColumnIndex(COL_DRAW_COMPANY)),
                        cursor.getString(cursor.getColumnIndex(COL_DRAW_NO)),
                        cursor.getString(cursor.getColumnIndex(COL_DRAW_TYPE))
                );
                drawId = cursor.getString(cursor.getColumnIndex(COL_DRAW_ID));
            } while (cursor.moveToNext());
        }

        // Results are loaded only when a draw was found. Results come back in stored sequence
        // order; if none exist, setResults is never called.
        if(draw != null) {
            cursor.close();
            cursor = db.rawQuery("SELECT * FROM " + TABLE_RESULT + " WHERE " + COL_RESULT_DRAW_ID + " = ? ORDER BY " + COL_RESULT_SEQ, new String[]{drawId});
            if (cursor.moveToFirst()) {
                List<String> results = new ArrayList<>();
                do {
                    results.add(cursor.getString(cursor.getColumnIndex(COL_RESULT_VALUE)));
                } while (cursor.moveToNext());
                draw.setResults(results);
            }
        }

        cursor.close();
        return draw;
    }

    /**
     * Finds every "4d" draw that has a result equal to value as exact text, so "0123" does not
     * match "123". Each array holds date, company, draw number, type and the result's sequence
     * position.
     */
    public List<String[]> searchNumber(String value) {
        List<String[]> results = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // The join compares the unqualified columns id and drawid, which works because the two
        // tables use different column names.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_DRAW + ", " + TABLE_RESULT +
                " WHERE " + COL_DRAW_ID + "=" + COL_RESULT_DRAW_ID + " AND " + COL_DRAW_TYPE + "=?" +
                "  AND " + COL_RESULT_VALUE + "=?", new String[] { "4d", value });
        if (cursor.moveToFirst()) {
            do {
                results.add(new String[] {
                        cursor.getString(cursor.getColumnIndex(COL_DRAW_DATE)),
                        cursor.getString(cursor.getColumnIndex(COL_DRAW_COMPANY)),
                        cursor.getString(cursor.getColumnIndex(COL_DRAW_NO)),
                        cursor.getString(cursor.getColumnIndex(COL_DRAW_TYPE)),
                        cursor.getString(cursor.getColumnIndex(COL_RESULT_SEQ)),
                });
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    /**
     * Deletes results before draws; both tables keep their schema.
     */
    public void clearTables() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_RESULT, null, null);
        db.delete(TABLE_DRAW, null, null);
        db.close();
    }

    /**
     * Logs up to max draws, newest date first and then ordered by company and type, one line each
     * through Utils.log. Results are not included.
     */
    public void print(int max) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_DRAW + " ORDER BY " + COL_DRAW_DATE + " DESC, " + COL_DRAW_COMPANY + ", " + COL_DRAW_TYPE + " LIMIT " + max, null);
        if (cursor.moveToFirst()) {
            do {
                String msg = String.format("%s, %s, %s, %s",
                        cursor.getString(cursor.getColumnIndex(COL_DRAW_DATE)),
                        cursor.getString(cursor.getColumnIndex(COL_DRAW_COMPANY)),
                        cursor.getString(cursor.getColumnIndex(COL_DRAW_NO)),
                        cursor.getString(cursor.getColumnIndex(COL_DRAW_TYPE))
                );

                Utils.log(_context, msg);
            } while (cursor.moveToNext());
        }

        cursor.close();
    }
}
