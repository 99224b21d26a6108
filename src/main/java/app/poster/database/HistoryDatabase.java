/*
 * Keeps saved posters in one SQLite file through a single shared helper. insert writes a history
 * row and copies the generated id back into the record, layer rows are later keyed by that id, and
 * getRecords, getTextComponents and getComponents read rows back into model objects. Every column
 * is read through the string, integer and decimal helpers at the bottom, so NULL text becomes a
 * per-column fallback and NULL numbers read as zero. The constructor is private, so getInstance is
 * the only way in, and it swaps the helper whenever a different application context is passed.
 */
package app.poster.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrebex.postermaker.socialpostplanner.post_customlistener.TextComponentInfo;
import com.telrebex.postermaker.socialpostplanner.post_model.ComponentInfo;

import java.util.ArrayList;

/**
 * The saved-design history: one table of {@link PosterRecord}s and two layer tables, one row per
 * text layer ({@link TextComponentInfo}, columns TEMPLATE_ID..FIELD_FOUR) and one per image sticker
 * ({@link ComponentInfo}, columns COL_STICKER_ID..COL_PATH), both keyed by the record's id.
 * The editor writes the layer rows itself with ContentValues under these column constants.
 *
 * One instance per application. {@link #close()} may be called any number of times; the next
 * query reopens the database.
 */
public final class HistoryDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "poster_history.db";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing files, which drops all
     * three tables, so every saved design and layer row is lost.
     */
    private static final int DATABASE_VERSION = 1;

    // History table: one row per saved design.
    private static final String HISTORY_TABLE = "poster_history";
    /**
     * Never put by insert; the AUTOINCREMENT primary key assigns it, so ids only grow and
     * ascending id order is insertion order.
     */
    private static final String H_ID = "id";
    private static final String H_THUMBNAIL_PATH = "thumbnail_path";
    private static final String H_RATIO = "ratio";
    private static final String H_BACKGROUND_PATH = "background_path";
    private static final String H_BACKGROUND_COLOR = "background_color";
    private static final String H_OVERLAY_INDEX = "overlay_index";
    private static final String H_TYPE = "type";
    private static final String H_TEMPLATE_NAME = "template_name";
    private static final String H_FRAME_NAME = "frame_name";
    private static final String H_LAYERS_DATA = "layers_data";
    /**
     * Only opacity and blur are INTEGER columns; the colour and overlay values are stored as TEXT,
     * exactly as the record holds them.
     */
    private static final String H_OPACITY = "opacity";
    private static final String H_BLUR = "blur";

    // Text layer table: TextComponentInfo's constructor parameters 1..25, in order.
    public static final String TEXT_INFO_TABLE = "text_info";
    /**
     * Holds the history row id of the design the layer belongs to; getTextComponents selects on
     * it. No foreign key is declared, so the schema itself does not link the tables.
     */
    public static final String TEMPLATE_ID = "template_id";
    public static final String TEXT = "text";
    public static final String FONT_NAME = "font_name";
    public static final String TEXT_COLOR = "text_color";
    public static final String TEXT_ALPHA = "text_alpha";
    public static final String SHADOW_COLOR = "shadow_color";
    public static final String SHADOW_PROG = "shadow_prog";
    public static final String BG_DRAWABLE = "bg_drawable";
    public static final String BG_COLOR = "bg_color";
    public static final String BG_ALPHA = "bg_alpha";
    public static final String POS_X = "pos_x";
    public static final String POS_Y = "pos_y";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String ROTATION = "rotation";
    /**
     * Same column name as H_TYPE, but in the text table, so the two never meet in one query.
     */
    public static final String TYPE = "type";
    /**
     * The column is layer_order rather than order, which is an SQL keyword and would need quoting
     * in every query.
     */
    public static final String ORDER = "layer_order";
    public static final String X_ROTATE_PROG = "x_rotate_prog";
    public static final String Y_ROTATE_PROG = "y_rotate_prog";
    public static final String Z_ROTATE_PROG = "z_rotate_prog";
    public static final String CURVE_PROG = "curve_prog";
    public static final String FIELD_ONE = "field_one";
    public static final String FIELD_TWO = "field_two";
    public static final String FIELD_THREE = "field_three";
    public static final String FIELD_FOUR = "field_four";

    // Sticker layer table: ComponentInfo's constructor parameters 1..23, in order.
    public static final String COMPONENT_INFO_TABLE = "component_info";
    /**
     * Like TEMPLATE_ID, this holds the owning history row id; getComponents selects on it together
     * with COL_TYPE.
     */
    public static final String COL_STICKER_ID = "sticker_id";
    /**
     * These names repeat those of the text table; they live in a separate table, so there is no
     * clash.
     */
    public static final String COL_POS_X = "pos_x";
    public static final String COL_POS_Y = "pos_y";
    public static final String COL_WIDTH = "width";
    public static final String COL_HEIGHT = "height";
    public static final String COL_ROTATION = "rotation";
    public static final String COL_SCALE = "scale";
    public static final String COL_RES_NAME = "res_name";
    public static final String COL_TYPE = "type";
    public static final String COL_INDEX = "layer_index";
    public static final String COL_COLOR = "color";
    public static final String COL_OPACITY = "opacity";
    public static final String COL_X_ROTATE_PROG = "x_rotate_prog";
    public static final String COL_Y_ROTATE_PROG = "y_rotate_prog";
    public static final String COL_BORDER_WIDTH = "border_width";
    public static final String COL_BORDER_COLOR = "border_color";
    public static final String COL_FILTER = "filter";
    public static final String COL_COLOR_TYPE = "color_type";
    public static final String COL_HUE = "hue";
    public static final String COL_SHADOW = "shadow";
    public static final String COL_STICKER_PATH = "sticker_path";
    /**
     * Read back with the fallback "0,0" when NULL.
     */
    public static final String COL_OFFSET_XY = "offset_xy";
    public static final String COL_PATH = "path";

    /**
     * Read and replaced only inside the synchronized getInstance.
     */
    private static HistoryDatabase instance;

    /**
     * Compared by identity in getInstance to tell whether the caller belongs to the same
     * application.
     */
    private final Context appContext;

    private HistoryDatabase(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    /**
     * The application's one instance. A new application (as between host test runs) gets a new
     * instance; the previous one is closed.
     */
    public static synchronized HistoryDatabase getInstance(Context context) {
        // The application context is kept so the helper does not hold an activity; the passed
        // context is used only when getApplicationContext returns null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != appContext) {
            if (instance != null) {
                // The old helper is closed before it is dropped, so its open connection does not
                // outlive it.
                instance.close();
            }
            instance = new HistoryDatabase(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, creating all three tables at
        // version 1.
        db.execSQL("CREATE TABLE " + HISTORY_TABLE + " ("
                + H_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + H_THUMBNAIL_PATH + " TEXT, "
                + H_RATIO + " TEXT, "
                + H_BACKGROUND_PATH + " TEXT, "
                + H_BACKGROUND_COLOR + " TEXT, "
                + H_OVERLAY_INDEX + " TEXT, "
                + H_TYPE + " TEXT, "
                + H_TEMPLATE_NAME + " TEXT, "
                + H_FRAME_NAME + " TEXT, "
                + H_LAYERS_DATA + " TEXT, "
                + H_OPACITY + " INTEGER, "
                + H_BLUR + " INTEGER)");
        // Each layer row has its own _id; the text table's _id breaks ties when two layers share
        // the same layer_order.
        db.execSQL("CREATE TABLE " + TEXT_INFO_TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TEMPLATE_ID + " INTEGER, "
                + TEXT + " TEXT, "
                + FONT_NAME + " TEXT, "
                + TEXT_COLOR + " INTEGER, "
                + TEXT_ALPHA + " INTEGER, "
                + SHADOW_COLOR + " INTEGER, "
                + SHADOW_PROG + " INTEGER, "
                + BG_DRAWABLE + " TEXT, "
                + BG_COLOR + " INTEGER, "
                + BG_ALPHA + " INTEGER, "
                + POS_X + " REAL, "
                + POS_Y + " REAL, "
                + WIDTH + " INTEGER, "
                + HEIGHT + " INTEGER, "
                + ROTATION + " REAL, "
                + TYPE + " TEXT, "
                + ORDER + " INTEGER, "
                + X_ROTATE_PROG + " INTEGER, "
                + Y_ROTATE_PROG + " INTEGER, "
                + Z_ROTATE_PROG + " INTEGER, "
                + CURVE_PROG + " INTEGER, "
                + FIELD_ONE + " INTEGER, "
                + FIELD_TWO + " TEXT, "
                + FIELD_THREE + " TEXT, "
                + FIELD_FOUR + " TEXT)");
        // COL_TYPE stores the layer kind, so one table can hold several kinds per design, told
        // apart at read time.
        db.execSQL("CREATE TABLE " + COMPONENT_INFO_TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_STICKER_ID + " INTEGER, "
                + COL_POS_X + " REAL, "
                + COL_POS_Y + " REAL, "
                + COL_WIDTH + " INTEGER, "
                + COL_HEIGHT + " INTEGER, "
                + COL_ROTATION + " REAL, "
                + COL_SCALE + " REAL, "
                + COL_RES_NAME + " TEXT, "
                + COL_TYPE + " TEXT, "
                + COL_INDEX + " INTEGER, "
                + COL_COLOR + " INTEGER, "
                + COL_OPACITY + " INTEGER, "
                + COL_X_ROTATE_PROG + " INTEGER, "
                + COL_Y_ROTATE_PROG + " INTEGER, "
                + COL_BORDER_WIDTH + " INTEGER, "
                + COL_BORDER_COLOR + " INTEGER, "
                + COL_FILTER + " TEXT, "
                + COL_COLOR_TYPE + " TEXT, "
                + COL_HUE + " INTEGER, "
                + COL_SHADOW + " INTEGER, "
                + COL_STICKER_PATH + " TEXT, "
                + COL_OFFSET_XY + " TEXT, "
                + COL_PATH + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop order does not matter, as no table references another in the schema.
        db.execSQL("DROP TABLE IF EXISTS " + HISTORY_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + TEXT_INFO_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + COMPONENT_INFO_TABLE);
        // Recreates the empty tables so the new version starts from the current schema.
        onCreate(db);
    }

    /** Adds a saved design; returns its new row id (-1 on failure) and stores it in record.id. */
    public long insert(PosterRecord record) {
        // H_ID is left out so SQLite assigns the id.
        ContentValues values = new ContentValues();
        values.put(H_THUMBNAIL_PATH, record.thumbnailPath);
        values.put(H_RATIO, record.ratio);
        values.put(H_BACKGROUND_PATH, record.backgroundPath);
        values.put(H_BACKGROUND_COLOR, record.backgroundColor);
        values.put(H_OVERLAY_INDEX, record.overlayIndex);
        values.put(H_TYPE, record.type);
        values.put(H_TEMPLATE_NAME, record.templateName);
        values.put(H_FRAME_NAME, record.frameName);
        values.put(H_LAYERS_DATA, record.layersData);
        values.put(H_OPACITY, record.opacity);
        values.put(H_BLUR, record.blur);
        // SQLiteDatabase.insert reports failure as -1 instead of throwing.
        long rowId = getWritableDatabase().insert(HISTORY_TABLE, null, values);
        // On failure record.id keeps its previous value, so callers must check the return value
        // rather than the field.
        if (rowId != -1) {
            record.id = rowId;
        }
        return rowId;
    }

    /** Saved designs of the given type, oldest first (newest last). */
    public ArrayList<PosterRecord> getRecords(String type) {
        ArrayList<PosterRecord> records = new ArrayList<>();
        // Type is passed as a bound argument, not concatenated; ascending id returns designs in
        // the order they were saved.
        Cursor c = getWritableDatabase().query(HISTORY_TABLE, null, H_TYPE + " = ?",
                new String[]{type}, null, null, H_ID + " ASC");
        try {
            // The cursor starts before the first row, so moveToNext visits every row and an empty
            // result yields an empty list.
            while (c.moveToNext()) {
                PosterRecord r = new PosterRecord();
                r.id = c.getLong(c.getColumnIndexOrThrow(H_ID));
                // NULL text columns become "", keeping PosterRecord's strings non-null as its
                // contract says.
                r.thumbnailPath = string(c, H_THUMBNAIL_PATH, "");
                r.ratio = string(c, H_RATIO, "");
                r.backgroundPath = string(c, H_BACKGROUND_PATH, "");
                r.backgroundColor = string(c, H_BACKGROUND_COLOR, "");
                r.overlayIndex = string(c, H_OVERLAY_INDEX, "");
                r.type = string(c, H_TYPE, "");
                r.templateName = string(c, H_TEMPLATE_NAME, "");
                r.frameName = string(c, H_FRAME_NAME, "");
                r.layersData = string(c, H_LAYERS_DATA, "");
                // Read without a fallback: a NULL opacity or blur comes back as 0.
                r.opacity = c.getInt(c.getColumnIndexOrThrow(H_OPACITY));
                r.blur = c.getInt(c.getColumnIndexOrThrow(H_BLUR));
                records.add(r);
            }
        } finally {
            // In finally, so the cursor is closed even when getColumnIndexOrThrow throws for a
            // missing column.
            c.close();
        }
        return records;
    }

    /** The text layers of a saved design, in layer order. */
    public ArrayList<TextComponentInfo> getTextComponents(int templateId) {
        ArrayList<TextComponentInfo> list = new ArrayList<>();
        // Layer order first, then _id, so layers saved with the same order value come back in
        // insertion order.
        Cursor c = getWritableDatabase().query(TEXT_INFO_TABLE, null, TEMPLATE_ID + " = ?",
                new String[]{String.valueOf(templateId)}, null, null, ORDER + " ASC, _id ASC");
        try {
            while (c.moveToNext()) {
                // Argument order must match TextComponentInfo's constructor exactly; fallbacks
                // such as "0" for bg_drawable and "TEXT" for type fill NULL text columns.
                list.add(new TextComponentInfo(
                        integer(c, TEMPLATE_ID),
                        string(c, TEXT, ""),
                        string(c, FONT_NAME, ""),
                        integer(c, TEXT_COLOR),
                        integer(c, TEXT_ALPHA),
                        integer(c, SHADOW_COLOR),
                        integer(c, SHADOW_PROG),
                        string(c, BG_DRAWABLE, "0"),
                        integer(c, BG_COLOR),
                        integer(c, BG_ALPHA),
                        decimal(c, POS_X),
                        decimal(c, POS_Y),
                        integer(c, WIDTH),
                        integer(c, HEIGHT),
                        decimal(c, ROTATION),
                        string(c, TYPE, "TEXT"),
                        integer(c, ORDER),
                        integer(c, X_ROTATE_PROG),
                        integer(c, Y_ROTATE_PROG),
                        integer(c, Z_ROTATE_PROG),
                        integer(c, CURVE_PROG),
                        integer(c, FIELD_ONE),
                        string(c, FIELD_TWO, ""),
                        string(c, FIELD_THREE, ""),
                        string(c, FIELD_FOUR, "")));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The image-sticker layers of the given type ("STICKER") of a saved design, in layer order. */
    public ArrayList<ComponentInfo> getComponents(int templateId, String type) {
        ArrayList<ComponentInfo> list = new ArrayList<>();
        // Both the owning design id and the layer type must match, so other kinds stored for the
        // same design are skipped.
        Cursor c = getWritableDatabase().query(COMPONENT_INFO_TABLE, null,
                COL_STICKER_ID + " = ? AND " + COL_TYPE + " = ?",
                new String[]{String.valueOf(templateId), type}, null, null, COL_INDEX + " ASC, _id ASC");
        try {
            while (c.moveToNext()) {
                // The first 23 arguments come from the columns in constructor order; the last two
                // are passed as null because no column holds them.
                list.add(new ComponentInfo(
                        integer(c, COL_STICKER_ID),
                        decimal(c, COL_POS_X),
                        decimal(c, COL_POS_Y),
                        integer(c, COL_WIDTH),
                        integer(c, COL_HEIGHT),
                        decimal(c, COL_ROTATION),
                        decimal(c, COL_SCALE),
                        string(c, COL_RES_NAME, ""),
                        string(c, COL_TYPE, "STICKER"),
                        integer(c, COL_INDEX),
                        integer(c, COL_COLOR),
                        integer(c, COL_OPACITY),
                        integer(c, COL_X_ROTATE_PROG),
                        integer(c, COL_Y_ROTATE_PROG),
                        integer(c, COL_BORDER_WIDTH),
                        integer(c, COL_BORDER_COLOR),
                        string(c, COL_FILTER, ""),
                        string(c, COL_COLOR_TYPE, "colored"),
                        integer(c, COL_HUE),
                        integer(c, COL_SHADOW),
                        string(c, COL_STICKER_PATH, ""),
                        string(c, COL_OFFSET_XY, "0,0"),
                        string(c, COL_PATH, ""),
                        null,
                        null));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column does not exist; a
     * present but NULL value yields the fallback.
     */
    private static String string(Cursor c, String column, String fallback) {
        int i = c.getColumnIndexOrThrow(column);
        return c.isNull(i) ? fallback : c.getString(i);
    }

    /**
     * No fallback: SQLite returns 0 for a NULL integer.
     */
    private static int integer(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    /**
     * No fallback: a NULL REAL reads as 0.0.
     */
    private static float decimal(Cursor c, String column) {
        return c.getFloat(c.getColumnIndexOrThrow(column));
    }
}
