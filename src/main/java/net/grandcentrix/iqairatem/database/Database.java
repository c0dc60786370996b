package net.grandcentrix.iqairatem.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import net.grandcentrix.iqairatem.R;
import net.grandcentrix.iqairatem.purifier.OpdeAttribute;
import net.grandcentrix.iqairatem.purifier.Setting;
import net.grandcentrix.iqairatem.purifier.enums.Registration;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * The app's own SQLite database with the settings, the data point attributes and the registration
 * state of each purifier. Settings and attributes are kept as their JSON in the column "json", next
 * to the columns the queries filter and order by.
 * <p>
 * The query methods run the given SQL and return live observables: each emits the result on
 * subscription and again after every change of its table. Changes are delivered one after another
 * on the thread that made the change (or on the thread delivering an earlier change).
 */
public class Database {

    private static final String DATABASE_NAME = "purifier.db";
    private static final int DATABASE_VERSION = 1;

    static final String TABLE_SETTINGS = "purifierSettingsList";
    static final String TABLE_ATTRIBUTES = "purifierAttributeList";
    static final String TABLE_REGISTRATION = "registrationList";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_MAC_ADDRESS = "macAddress";
    private static final String COLUMN_SETTING_ID = "settingID";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_OPDE = "opde";
    private static final String COLUMN_REGISTRATION = "registration";
    private static final String COLUMN_FLAG = "flag";
    private static final String COLUMN_JSON = "json";

    private static Database sInstance;

    private final Context mContext;
    private final SQLiteOpenHelper mHelper;
    private final Gson mGson = new Gson();
    // The name of each table that changed. Serialized, so changes from several threads are
    // delivered one at a time, and a change made while one is delivered follows it.
    private final Subject<String, String> mTableChanges = PublishSubject.<String>create().toSerialized();

    /**
     * The shared instance. The first call passes a context; later calls may pass null and get the
     * same instance (null while none was created).
     */
    public static synchronized Database getInstance(Context context) {
        if (sInstance == null && context != null) {
            sInstance = new Database(context.getApplicationContext());
        }
        return sInstance;
    }

    private Database(Context context) {
        mContext = context;
        mHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_SETTINGS + " ("
                        + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_SETTING_ID + " TEXT UNIQUE, "
                        + COLUMN_MAC_ADDRESS + " TEXT, "
                        + COLUMN_NAME + " TEXT, "
                        + COLUMN_JSON + " TEXT)");
                db.execSQL("CREATE TABLE " + TABLE_ATTRIBUTES + " ("
                        + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_MAC_ADDRESS + " TEXT, "
                        + COLUMN_OPDE + " TEXT, "
                        + COLUMN_JSON + " TEXT, "
                        + "UNIQUE (" + COLUMN_MAC_ADDRESS + ", " + COLUMN_OPDE + "))");
                db.execSQL("CREATE TABLE " + TABLE_REGISTRATION + " ("
                        + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_MAC_ADDRESS + " TEXT UNIQUE, "
                        + COLUMN_REGISTRATION + " TEXT, "
                        + COLUMN_FLAG + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /******** Settings ********/

    public Observable<List<Setting>> querySettingItem(String sql, String... args) {
        return createQuery(TABLE_SETTINGS, sql, args, cursor -> readList(cursor, Setting.class));
    }

    /**
     * Inserts the setting, or replaces the stored one with the same setting ID.
     */
    public void insertSettingItem(Setting setting) {
        mHelper.getWritableDatabase().insertWithOnConflict(TABLE_SETTINGS, null, settingValues(setting),
                SQLiteDatabase.CONFLICT_REPLACE);
        mTableChanges.onNext(TABLE_SETTINGS);
    }

    /**
     * Writes the setting into the row stored under the old setting ID.
     */
    public void updateSettingItemByOldSettingID(String oldSettingID, Setting setting) {
        mHelper.getWritableDatabase().update(TABLE_SETTINGS, settingValues(setting),
                COLUMN_SETTING_ID + " = ?", new String[]{oldSettingID});
        mTableChanges.onNext(TABLE_SETTINGS);
    }

    private ContentValues settingValues(Setting setting) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SETTING_ID, setting.getSettingID());
        values.put(COLUMN_MAC_ADDRESS, setting.getMacAddress());
        values.put(COLUMN_NAME, setting.getName());
        values.put(COLUMN_JSON, mGson.toJson(setting));
        return values;
    }

    public String getDefaultProfileName() {
        return mContext.getString(R.string.default_profile_name);
    }

    public String getDefaultCarProfileName() {
        return mContext.getString(R.string.default_car_profile_name);
    }

    /******** Attributes ********/

    public Observable<List<OpdeAttribute>> queryAttributeItem(String sql, String... args) {
        return createQuery(TABLE_ATTRIBUTES, sql, args, cursor -> readList(cursor, OpdeAttribute.class));
    }

    /**
     * Stores the attribute for this MAC address, replacing the row of the same MAC address and OPDE.
     */
    public void insertAttributeItem(String macAddress, OpdeAttribute attribute) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_MAC_ADDRESS, macAddress);
        values.put(COLUMN_OPDE, String.valueOf(attribute.getOpde()));
        values.put(COLUMN_JSON, mGson.toJson(attribute));
        mHelper.getWritableDatabase().insertWithOnConflict(TABLE_ATTRIBUTES, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        mTableChanges.onNext(TABLE_ATTRIBUTES);
    }

    /******** Registration ********/

    /**
     * Emits the registration of the first row found; nothing while there is none.
     */
    public Observable<Registration> queryRegistrationItem(String sql, String... args) {
        return createQuery(TABLE_REGISTRATION, sql, args, cursor -> cursor.moveToFirst()
                ? Registration.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_REGISTRATION)))
                : null)
                .filter(registration -> registration != null);
    }

    /**
     * Stores the registration state of this MAC address, replacing the earlier one. The flag is kept
     * in the row's "flag" column.
     */
    public void insertRegisterItem(String macAddress, Registration registration, boolean flag) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_MAC_ADDRESS, macAddress);
        values.put(COLUMN_REGISTRATION, registration.name());
        values.put(COLUMN_FLAG, flag ? 1 : 0);
        mHelper.getWritableDatabase().insertWithOnConflict(TABLE_REGISTRATION, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        mTableChanges.onNext(TABLE_REGISTRATION);
    }

    /******** Queries ********/

    /**
     * Runs the SQL on subscription and again after each change of the table. Changes that come
     * faster than the subscriber takes them are collapsed into one new run.
     */
    private <T> Observable<T> createQuery(String table, String sql, String[] args, Func1<Cursor, T> mapper) {
        return mTableChanges
                .filter(table::equals)
                .onBackpressureLatest()
                .startWith(table)
                .map(changedTable -> {
                    try (Cursor cursor = mHelper.getReadableDatabase().rawQuery(sql, args)) {
                        return mapper.call(cursor);
                    }
                });
    }

    private <T> List<T> readList(Cursor cursor, Class<T> type) {
        List<T> list = new ArrayList<>();
        int column = cursor.getColumnIndexOrThrow(COLUMN_JSON);
        while (cursor.moveToNext()) {
            list.add(mGson.fromJson(cursor.getString(column), type));
        }
        return list;
    }
}
