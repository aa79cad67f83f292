/*
 * Exposes four SQLite tables through a ContentProvider whose URIs all sit under AUTHORITY.
 * URI_MATCHER turns each incoming URI into either a whole-table code or a single-row code that
 * carries a numeric _id. delete, query, update and getType each switch on that code, while insert
 * hands off to one method per table. Every database call goes through the single helper created in
 * onCreate, so that method must run before any other. Writes call notifyChange and query cursors
 * register on their request URI, so observers can refresh after changes; the joingroup URI alone
 * runs caller-supplied SQL as is.
 */
package com.obraro.networks.goldenbluevips188.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;

public class NotiProvider extends ContentProvider {
    private static final String TAG = "goldenbluevips."+NotiProvider.class.getSimpleName();

    /**
     * Prefix of every URI constant and every matcher rule in this class; a URI with any other
     * authority gets NO_MATCH and is rejected by each operation.
     */
    public static final String AUTHORITY = "com.obraro.networks.goldenbluevips188.provider.Notis";

    /**
     * Each table name is also the first path segment of its URIs, so renaming a constant changes
     * both the SQL table and the public URI.
     */
    public static final String TABLE_PRD = "tb_prd";
    public static final String TABLE_BIZ = "tb_biz";
    public static final String TABLE_WHSA = "tb_whsa";
    public static final String TABLE_KEY_MAN = "tb_biz_key_man";
    public static final Uri PRD_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_PRD);
    public static final Uri BIZ_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_BIZ);
    public static final Uri WHSA_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_WHSA);
    public static final Uri KEY_MAN_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_KEY_MAN);

    /**
     * Path tb_prd/joingroup does not collide with the tb_prd/# rule, because # accepts only an
     * all-digit segment.
     */
    public static final Uri JOIN_GROUP_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_PRD
            + "/joingroup");

    /**
     * Builds the schema the first time the database file is opened. The file is opened lazily by
     * the first getReadableDatabase or getWritableDatabase call, not by the constructor.
     */
    private static class ChatDatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "goldenbluevips.db";
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, and onUpgrade
         * as written drops every table.
         */
        private static final int DATABASE_VERSION = 1;
        public ChatDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // Every table starts with the BaseColumns _id as an autoincrement key, which the /#
            // URIs address. Each also has an INTEGER date column, used by the default sort orders
            // and as the insert null-column hack.
            db.execSQL("CREATE TABLE " + TABLE_PRD + " ("
                    + PrdConstants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + PrdConstants.DATE + " INTEGER,"
                    + PrdConstants.TAG_ENTPR_NO + " TEXT,"
                    + PrdConstants.TAG_PRD_NO + " TEXT,"
                    + PrdConstants.TAG_PRD_NM + " TEXT"
                    + ");");

            db.execSQL("CREATE TABLE " + TABLE_BIZ + " ("
                    + BizConstants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + BizConstants.DATE + " INTEGER,"
                    + BizConstants.BIZ_NO + " TEXT,"
                    + BizConstants.BIZ_NM + " TEXT,"
                    + BizConstants.TEL_NO + " TEXT,"
                    + BizConstants.BIZ_BIZER_NO + " TEXT,"
                    + BizConstants.RPSER_NM + " TEXT,"
                    + BizConstants.BIZ_ADDR + " TEXT,"
                    + BizConstants.AR_ID + " TEXT,"
                    + BizConstants.AR_NM + " TEXT,"
                    + BizConstants.EMP_NO + " TEXT"
                    + ");");

            db.execSQL("CREATE TABLE " + TABLE_WHSA + " ("
                    + WhsaConstants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + WhsaConstants.DATE + " INTEGER,"
                    + WhsaConstants.WHSA_NO + " TEXT,"
                    + WhsaConstants.BIZ_NO + " TEXT,"
                    + WhsaConstants.WHSA_NM + " TEXT,"
                    + WhsaConstants.WHSA_BIZER_NO + " TEXT,"
                    + WhsaConstants.TEL_NO + " TEXT"
                    + ");");

            db.execSQL("CREATE TABLE " + TABLE_KEY_MAN + " ("
                    + KeyManConstants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + KeyManConstants.DATE + " INTEGER,"
                    + KeyManConstants.BIZ_KEY_MAN_ID + " TEXT,"
                    + KeyManConstants.KEY_MAN_NM + " TEXT,"
                    + KeyManConstants.BIZ_NO + " TEXT,"
                    + KeyManConstants.BIZ_NM + " TEXT,"
                    + KeyManConstants.RCPENT + " TEXT,"
                    + KeyManConstants.RCP_TYP_CD + " TEXT,"
                    + KeyManConstants.RCP_TYP_CD_NM + " TEXT,"
                    + KeyManConstants.BN_TYP_CD + " TEXT,"
                    + KeyManConstants.BN_TYP_CD_NM + " TEXT,"
                    + KeyManConstants.ACN_NO + " TEXT,"
                    + KeyManConstants.MBL_NO + " TEXT"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            infoLog("onUpgrade: from " + oldVersion + " to " + newVersion);
            // SQLiteOpenHelper calls onCreate rather than onUpgrade for a fresh file, so this
            // branch runs on every real upgrade. It discards all rows in all four tables and
            // rebuilds the schema from scratch.
            if (oldVersion != 0) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRD);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_BIZ);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_WHSA);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_KEY_MAN);
                onCreate(db);
            }
        }
    }

    /**
     * Each odd code addresses a whole table and the next even code a single row of that same
     * table; the switches below rely on all nine codes staying distinct.
     */
    private static final int MSG_PRD = 1; // All rows
    private static final int MSG_PRD_ID = 2; // Single row by id
    private static final int MSG_BIZ = 3; // All rows
    private static final int MSG_BIZ_ID = 4; // Single row by id
    private static final int MSG_WHSA = 5; // All rows
    private static final int MSG_WHSA_ID = 6; // Single row by id
    private static final int MSG_KEY_MAN = 7; // All rows
    private static final int MSG_KEY_MAN_ID = 8; // Single row by id
    private static final int MESSAGE_GROUP = 9; // Raw grouped query

    /**
     * Any unregistered URI yields NO_MATCH, which reaches the default or error path of every
     * operation.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, TABLE_PRD, MSG_PRD);
        URI_MATCHER.addURI(AUTHORITY, TABLE_PRD + "/#", MSG_PRD_ID);
        URI_MATCHER.addURI(AUTHORITY, TABLE_BIZ, MSG_BIZ);
        URI_MATCHER.addURI(AUTHORITY, TABLE_BIZ + "/#", MSG_BIZ_ID);
        URI_MATCHER.addURI(AUTHORITY, TABLE_WHSA, MSG_WHSA);
        URI_MATCHER.addURI(AUTHORITY, TABLE_WHSA + "/#", MSG_WHSA_ID);
        URI_MATCHER.addURI(AUTHORITY, TABLE_KEY_MAN, MSG_KEY_MAN);
        URI_MATCHER.addURI(AUTHORITY, TABLE_KEY_MAN + "/#", MSG_KEY_MAN_ID);

        URI_MATCHER.addURI(AUTHORITY, TABLE_PRD + "/joingroup", MESSAGE_GROUP);
    }

    /**
     * Column names and MIME types for TABLE_PRD; _ID is inherited from BaseColumns as "_id".
     */
    public static final class PrdConstants implements BaseColumns {
        private PrdConstants() {
        }

        public static final String DATE = "date";
        public static final String TAG_ENTPR_NO = "tag_entpr_no";
        public static final String TAG_PRD_NO = "tag_prd_no";
        public static final String TAG_PRD_NM = "tag_prd_nm";

        /**
         * Ascending by date, unlike the other three tables. query also falls back to this order
         * for every single-row URI.
         */
        public static final String DEFAULT_SORT_ORDER = "date";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.choijbsoft.tbprd";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.choijbsoft.tbprd";

        /**
         * insert checks that each listed key is present, so a TABLE_PRD insert without tag_prd_no
         * throws IllegalArgumentException before the database is opened. A new list is built on
         * each call.
         */
        public static ArrayList<String> getRequiredColumns() {
            ArrayList<String> tmpList = new ArrayList<String>();
            tmpList.add(TAG_PRD_NO); // not null
            return tmpList;
        }
    }

    /**
     * Column names and MIME types for TABLE_BIZ.
     */
    public static final class BizConstants implements BaseColumns {
        private BizConstants() {
        }

        public static final String DATE = "date";
        public static final String BIZ_NO = "biz_no";
        public static final String BIZ_NM = "biz_nm";
        public static final String TEL_NO = "tel_no";
        public static final String BIZ_BIZER_NO = "biz_bizer_no";
        public static final String RPSER_NM = "rpser_nm";
        public static final String BIZ_ADDR = "biz_addr";
        public static final String AR_ID = "ar_id";
        public static final String AR_NM = "ar_nm";
        public static final String EMP_NO = "emp_no";

        public static final String DEFAULT_SORT_ORDER = "date DESC";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.choijbsoft.biz";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.choijbsoft.biz";

        /**
         * Returns an empty list, so the presence check in insertBizTb passes for any values,
         * including none.
         */
        public static ArrayList<String> getTitleColumns() {
            ArrayList<String> tmpList = new ArrayList<String>();
            return tmpList;
        }
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper; returning true reports a successful load, and every other
        // method assumes this field is already set.
        mOpenHelper = new ChatDatabaseHelper(getContext());
        return true;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        int count;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // The whole-table codes pass where and whereArgs straight to SQLite; a null where deletes
        // every row, and the count of rows removed is returned.
        switch (URI_MATCHER.match(url)) {
            case MSG_PRD: {
                count = db.delete(TABLE_PRD, where, whereArgs);
                break;
            }
            case MSG_PRD_ID: {
                String segment = url.getPathSegments().get(1);
                if (TextUtils.isEmpty(where)) {
                    where = "_id=" + segment;
                } else {
                    where = "_id=" + segment + " AND (" + where + ")";
                }
                count = db.delete(TABLE_PRD, where, whereArgs);
                break;
            }
            case MSG_BIZ: {
                count = db.delete(TABLE_BIZ, where, whereArgs);
                break;
            }
            case MSG_BIZ_ID: {
                // Same id-and-clause merge as the TABLE_PRD case, applied to TABLE_BIZ.
                String segment = url.getPathSegments().get(1);
                if (TextUtils.isEmpty(where)) {
                    where = "_id=" + segment;
                } else {
                    where = "_id=" + segment + " AND (" + where + ")";
                }
                count = db.delete(TABLE_BIZ, where, whereArgs);
                break;
            }
            case MSG_WHSA: {
                count = db.delete(TABLE_WHSA, where, whereArgs);
                break;
            }
            case MSG_WHSA_ID: {
                String segment = url.getPathSegments().get(1);
                if (TextUtils.isEmpty(where)) {
                    where = "_id=" + segment;
                } else {
                    where = "_id=" + segment + " AND (" + where + ")";
                }
                count = db.delete(TABLE_WHSA, where, whereArgs);
                break;
            }
            case MSG_KEY_MAN: {
                count = db.delete(TABLE_KEY_MAN, where, whereArgs);
                break;
            }
            case MSG_KEY_MAN_ID: {
                String segment = url.getPathSegments().get(1);
                if (TextUtils.isEmpty(where)) {
                    where = "_id=" + segment;
                } else {
                    where = "_id=" + segment + " AND (" + where + ")";
                }
                count = db.delete(TABLE_KEY_MAN, where, whereArgs);
                break;
            }
            default:
                // An unmatched URI throws before any change notification is sent.
                throw new IllegalArgumentException("Cannot delete from URL: " + url);
        }

        // Sent with the URI exactly as given, even when count is zero.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

    @Override
    public String getType(Uri url) {

        int match = URI_MATCHER.match(url);
        // MESSAGE_GROUP reports the TABLE_PRD directory type even though its result columns depend
        // on the caller's SQL.
        switch (match) {
            case MSG_PRD:
                return PrdConstants.CONTENT_TYPE;
            case MSG_PRD_ID:
                return PrdConstants.CONTENT_ITEM_TYPE;
            case MSG_BIZ:
                return BizConstants.CONTENT_TYPE;
            case MSG_BIZ_ID:
                return BizConstants.CONTENT_ITEM_TYPE;
            case MSG_WHSA:
                return WhsaConstants.CONTENT_TYPE;
            case MSG_WHSA_ID:
                return WhsaConstants.CONTENT_ITEM_TYPE;
            case MSG_KEY_MAN:
                return KeyManConstants.CONTENT_TYPE;
            case MSG_KEY_MAN_ID:
                return KeyManConstants.CONTENT_ITEM_TYPE;

            case MESSAGE_GROUP:
                return PrdConstants.CONTENT_TYPE;
        }
        // Reached only for NO_MATCH, since every registered code returns above.
        throw new IllegalArgumentException("Unknown URL");
    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        // match is re-evaluated in each branch. Only MSG_PRD reaches the code below; single-row
        // URIs and joingroup are all rejected, so every insert targets a whole table.
        if (URI_MATCHER.match(url) == MSG_BIZ) {
            return insertBizTb(initialValues);
        } else if (URI_MATCHER.match(url) == MSG_WHSA) {
            return insertWhsaTb(initialValues);
        } else if (URI_MATCHER.match(url) == MSG_KEY_MAN) {
            return insertKeyManTb(initialValues);
        } else if (URI_MATCHER.match(url) != MSG_PRD) {
            throw new IllegalArgumentException("Cannot insert into URL: " + url);
        }
        // Works on a copy of the caller's values, so the check and insert never modify them; a
        // null argument is treated as an empty set.
        ContentValues values = (initialValues != null) ? new ContentValues(initialValues)
                : new ContentValues();

        for (String colName : PrdConstants.getRequiredColumns()) {
            if (values.containsKey(colName) == false) {
                throw new IllegalArgumentException("Missing column: " + colName);
            }
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        long rowId = db.insert(TABLE_PRD, PrdConstants.DATE, values);
        // db.insert returns -1 on failure instead of throwing, so this check turns that result
        // into an SQLException.
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + url);
        }

        Uri noteUri = ContentUris.withAppendedId(PRD_URI, rowId);
        getContext().getContentResolver().notifyChange(noteUri, null);
        return noteUri;

    }

    /**
     * Called by insert for MSG_BIZ. It follows the TABLE_PRD path but uses BizConstants' column
     * list and BIZ_URI.
     */
    public Uri insertBizTb(ContentValues initialValues) {
        ContentValues values = (initialValues != null) ? new ContentValues(initialValues)
                : new ContentValues();

        for (String colName : BizConstants.getTitleColumns()) {
            if (values.containsKey(colName) == false) {
                throw new IllegalArgumentException("Missing column: " + colName);
            }
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // DATE is the null-column hack. With an empty values set, SQLite still inserts a row with
        // date NULL instead of failing on an empty column list, so insertBizTb(null) creates a row
        // whose columns are all null apart from _id.
        long rowId = db.insert(TABLE_BIZ, BizConstants.DATE, values);
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into ");
        }
        // The returned URI ends with the new _id, matching the tb_biz/# rule.
        Uri noteUri = ContentUris.withAppendedId(BIZ_URI, rowId);
        getContext().getContentResolver().notifyChange(noteUri, null);
        return noteUri;
    }

    /**
     * Column names and MIME types for TABLE_WHSA.
     */
    public static final class WhsaConstants implements BaseColumns {
        private WhsaConstants() {
        }

        public static final String DATE = "date";
        public static final String WHSA_NO = "whsa_no";
        public static final String BIZ_NO = "biz_no";
        public static final String WHSA_NM = "whsa_nm";
        public static final String WHSA_BIZER_NO = "whsa_bizer_no";
        public static final String TEL_NO = "tel_no";

        public static final String DEFAULT_SORT_ORDER = "date DESC";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.choijbsoft.whsa";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.choijbsoft.whsa";

        /**
         * Empty, so insertWhsaTb's presence check never rejects a row.
         */
        public static ArrayList<String> getTitleColumns() {
            ArrayList<String> tmpList = new ArrayList<String>();
            return tmpList;
        }
    }

    /**
     * Called by insert for MSG_WHSA; the same copy, check, insert and notify sequence as
     * insertBizTb, against TABLE_WHSA and WHSA_URI.
     */
    public Uri insertWhsaTb(ContentValues initialValues) {
        ContentValues values = (initialValues != null) ? new ContentValues(initialValues)
                : new ContentValues();

        for (String colName : WhsaConstants.getTitleColumns()) {
            if (values.containsKey(colName) == false) {
                throw new IllegalArgumentException("Missing column: " + colName);
            }
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // An empty values set still inserts a row, with date NULL, through the null-column hack.
        long rowId = db.insert(TABLE_WHSA, WhsaConstants.DATE, values);
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into ");
        }
        Uri noteUri = ContentUris.withAppendedId(WHSA_URI, rowId);
        getContext().getContentResolver().notifyChange(noteUri, null);
        return noteUri;
    }

    /**
     * Column names and MIME types for TABLE_KEY_MAN.
     */
    public static final class KeyManConstants implements BaseColumns {
        private KeyManConstants() {
        }

        public static final String DATE = "date";
        public static final String BIZ_KEY_MAN_ID = "biz_key_man_id";
        public static final String KEY_MAN_NM = "key_man_nm";
        public static final String BIZ_NO = "biz_no";
        public static final String BIZ_NM = "biz_nm";

        public static final String RCPENT = "rcpent";
        public static final String RCP_TYP_CD = "rcp_typ_cd";
        public static final String RCP_TYP_CD_NM = "rcp_typ_cd_nm";

        public static final String BN_TYP_CD = "bn_typ_cd";
        public static final String BN_TYP_CD_NM = "bn_typ_cd_nm";

        public static final String ACN_NO = "acn_no";
        public static final String MBL_NO = "mbl_no";

        public static final String DEFAULT_SORT_ORDER = "date DESC";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.choijbsoft.keyman";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.choijbsoft.keyman";

        /**
         * Empty, so insertKeyManTb accepts any values.
         */
        public static ArrayList<String> getTitleColumns() {
            ArrayList<String> tmpList = new ArrayList<String>();
            return tmpList;
        }
    }

    /**
     * Called by insert for MSG_KEY_MAN; the same sequence as insertBizTb, against TABLE_KEY_MAN
     * and KEY_MAN_URI.
     */
    public Uri insertKeyManTb(ContentValues initialValues) {
        ContentValues values = (initialValues != null) ? new ContentValues(initialValues)
                : new ContentValues();

        for (String colName : KeyManConstants.getTitleColumns()) {
            if (values.containsKey(colName) == false) {
                throw new IllegalArgumentException("Missing column: " + colName);
            }
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // A negative row id from SQLite is turned into an SQLException just below.
        long rowId = db.insert(TABLE_KEY_MAN, KeyManConstants.DATE, values);
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into ");
        }
        Uri noteUri = ContentUris.withAppendedId(KEY_MAN_URI, rowId);
        getContext().getContentResolver().notifyChange(noteUri, null);
        return noteUri;
    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        // Evaluated once, then used both for the joingroup shortcut and for the table switch.
        int match = URI_MATCHER.match(url);

        // The joingroup shortcut bypasses the builder, so projectionIn and sortOrder are ignored
        // and the returned cursor gets no notification URI.
        if (MESSAGE_GROUP == match) {
            return selectMemGroupBy(projectionIn, selection, selectionArgs, sortOrder);
        }

        // Starts as the ascending TABLE_PRD order. Only the three whole-table cases for the other
        // tables switch it to date DESC, so every single-row query keeps this value.
        String defaultOrder = PrdConstants.DEFAULT_SORT_ORDER;
        switch (match) {
            case MSG_PRD:
                qBuilder.setTables(TABLE_PRD);
                break;

            case MSG_PRD_ID:
                qBuilder.setTables(TABLE_PRD);
                // The two appendWhere calls produce _id=<segment>. SQLiteQueryBuilder ANDs this
                // with the caller's selection, which can therefore only narrow the result to that
                // one row or none.
                qBuilder.appendWhere("_id=");
                qBuilder.appendWhere(url.getPathSegments().get(1));
                break;

            case MSG_BIZ:
                qBuilder.setTables(TABLE_BIZ);
                defaultOrder = BizConstants.DEFAULT_SORT_ORDER;
                break;

            case MSG_BIZ_ID:
                qBuilder.setTables(TABLE_BIZ);
                qBuilder.appendWhere("_id=");
                qBuilder.appendWhere(url.getPathSegments().get(1));
                break;

            case MSG_WHSA:
                qBuilder.setTables(TABLE_WHSA);
                defaultOrder = WhsaConstants.DEFAULT_SORT_ORDER;
                break;

            case MSG_WHSA_ID:
                qBuilder.setTables(TABLE_WHSA);
                qBuilder.appendWhere("_id=");
                qBuilder.appendWhere(url.getPathSegments().get(1));
                break;

            case MSG_KEY_MAN:
                qBuilder.setTables(TABLE_KEY_MAN);
                defaultOrder = KeyManConstants.DEFAULT_SORT_ORDER;
                break;

            case MSG_KEY_MAN_ID:
                qBuilder.setTables(TABLE_KEY_MAN);
                qBuilder.appendWhere("_id=");
                qBuilder.appendWhere(url.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }

        String orderBy;
        // A null or empty sortOrder falls back to the table default chosen in the switch.
        if (!TextUtils.isEmpty(sortOrder)) {
            orderBy = sortOrder;
        } else {
            orderBy = defaultOrder;
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // No GROUP BY or HAVING is applied. projectionIn may be null to return all columns.
        Cursor ret = qBuilder.query(db, projectionIn, selection, selectionArgs, null, null, orderBy);

        if (ret == null) {
            infoLog("NotiProvider.query: failed");
        } else {
            // Registers the cursor on the request URI, so the notifyChange calls in insert, update
            // and delete can tell its observers the data changed.
            ret.setNotificationUri(getContext().getContentResolver(), url);
        }

        return ret;
    }

    // The selection is executed as a complete raw SQL statement.
    private Cursor selectMemGroupBy(String[] projectionIn, String selection,
            String[] selectionArgs, String sortOrder) {
        // Only selection and selectionArgs are used, and no table is fixed here, so the statement
        // can read any table in this database.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        return db.rawQuery(selection, selectionArgs);
    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        // Stays 0 for the whole-table cases; only the log line reads it.
        long rowId = 0;
        int match = URI_MATCHER.match(url);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;

        switch (match) {
            case MSG_PRD:
                // A null where updates every row in the table, and count is the number of rows
                // changed.
                count = db.update(TABLE_PRD, values, where, whereArgs);
                break;

            case MSG_PRD_ID: {
                String segment = url.getPathSegments().get(1);
                // The matcher guarantees digits, so parseLong fails only for a value beyond the
                // long range. The caller's where and whereArgs are ignored here, so an id update
                // touches at most that one row.
                rowId = Long.parseLong(segment);
                count = db.update(TABLE_PRD, values, "_id=" + rowId, null);
                break;
            }

            case MSG_BIZ:
                count = db.update(TABLE_BIZ, values, where, whereArgs);
                break;

            case MSG_BIZ_ID: {
                String segment = url.getPathSegments().get(1);
                rowId = Long.parseLong(segment);
                count = db.update(TABLE_BIZ, values, "_id=" + rowId, null);
                break;
            }

            case MSG_WHSA:
                count = db.update(TABLE_WHSA, values, where, whereArgs);
                break;

            case MSG_WHSA_ID: {
                String segment = url.getPathSegments().get(1);
                rowId = Long.parseLong(segment);
                count = db.update(TABLE_WHSA, values, "_id=" + rowId, null);
                break;
            }

            case MSG_KEY_MAN:
                count = db.update(TABLE_KEY_MAN, values, where, whereArgs);
                break;

            case MSG_KEY_MAN_ID: {
                String segment = url.getPathSegments().get(1);
                rowId = Long.parseLong(segment);
                count = db.update(TABLE_KEY_MAN, values, "_id=" + rowId, null);
                break;
            }

            default:
                // Unlike delete and insert, which throw IllegalArgumentException, an unknown URI
                // here throws UnsupportedOperationException.
                throw new UnsupportedOperationException("Cannot update URL: " + url);
        }

        infoLog("*** notifyChange() rowId: " + rowId + " url " + url);

        // Notifies the request URI even when count is zero, so observers requery after any update
        // call.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

    /**
     * Static, so the nested static helper class can call it as well as the instance methods.
     */
    private static void infoLog(String data) {
    }

    /**
     * Set once in onCreate. The helper caches the database it opens, so repeated
     * getReadableDatabase and getWritableDatabase calls share one connection.
     */
    private SQLiteOpenHelper mOpenHelper;
}
