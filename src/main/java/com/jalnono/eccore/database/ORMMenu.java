/*
 * Stores and reads per-event menus in a local SQLite database, using item rows in menuTable and
 * one style row per write in menuconfigTable. getInstance must run first, because it sets the
 * static helper and context that every other method opens its database from. insertMenu replaces
 * an event's rows in one transaction and drops private items the given user has no rights to.
 * getMenu rebuilds a Menu from those rows, ordered by withorder. The remaining methods each answer
 * one question about an event's stored actions or titles, and every method closes the shared
 * database handle in its finally block.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Translation;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.Config;
import com.jalnono.eccore.model.Item;
import com.jalnono.eccore.model.Menu;
import com.jalnono.eccore.model.User;

import java.util.ArrayList;
import java.util.Iterator;

public class ORMMenu extends ORMbase {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance
     * handed out.
     */
    private static ORMMenu ourInstance = new ORMMenu();
    /**
     * Shared by every method: each call overwrites it with a freshly opened database and closes it
     * before returning, so it holds no state between calls.
     */
    private static SQLiteDatabase cidatabase;
    /**
     * Set by getInstance; every query method dereferences it, so getInstance has to have been
     * called at least once beforehand.
     */
    private static DatabaseHandler.DatabaseHelper dbHelper;
    private static Context mContext;

    /**
     * Each call builds a new DatabaseHandler from c and replaces the shared helper and context, so
     * the most recent caller's context is the one all later queries use.
     */
    public static ORMMenu getInstance(Context c) {
        dbHelper = (new DatabaseHandler(c)).getData();
        mContext = c;
        return ourInstance;
    }

    private ORMMenu() {
    }

    /**
     * Builds a Menu for eventid from two queries on one open database: all item rows ordered by
     * withorder ascending, then the first config row. With no item rows the item list is empty;
     * with no config row the config is left as Menu sets it by default. On a database error the
     * failure is logged and the Menu is returned holding only what was set before the failure,
     * because reassigning lstItem in the catch blocks does not reach the menu.
     */
    public Menu getMenu(String eventid) {
        ArrayList lstItem = new ArrayList();
        Menu menu = new Menu();
        Cursor cursor = null;

        try {
            cidatabase = dbHelper.getReadableDatabase();
            String countQuery = "SELECT COUNT  (*)  FROM menuTable WHERE menuTable.eventId = " + eventid;
            Utils.printMessage(" Cursor is null or empty");
            // The event id is bound as a parameter rather than concatenated into the SQL string.
            String selectQuery = "SELECT  *  FROM menuTable WHERE menuTable.eventId = ? ORDER BY withorder ASC ";
            cursor = cidatabase.rawQuery(selectQuery, new String[]{String.valueOf(eventid)});
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    // Columns are read by position, so the table's column order has to line up
                    // with this argument order; column 1 is passed for both of the first two
                    // arguments, column 5 is not read, and column 8 becomes true only when its
                    // text is exactly "1".
                    lstItem.add(new Item(cursor.getString(1), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(6), cursor.getString(7), cursor.getString(8).equals("1")?true:false, cursor.getInt(9), cursor.getString(10),cursor.getString(11)));
                    cursor.getString(1);
                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                lstItem = new ArrayList();
            }

            // The list is attached before the config query runs, so the items survive even if that
            // second query yields nothing.
            menu.setItemList(lstItem);
            // Closes the item cursor before the variable is reused for the config query; otherwise
            // the first cursor would stay open.
            if (cursor != null) {
                cursor.close();
            }
            // Only the first matching row is used; insertMenu deletes the event's config rows
            // before writing a new one, so normally there is one.
            String config = "SELECT  *  FROM menuconfigTable WHERE eventId = ?";
            cursor = cidatabase.rawQuery(config, new String[]{String.valueOf(eventid)});
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                // Config is built from columns 2, then an empty string, then columns 1, 3 and 4,
                // in that argument order.
                menu.setConfig(new Config(cursor.getString(2), "", cursor.getString(1), cursor.getString(3), cursor.getString(4)));
            } else {
                Utils.printMessage(" Cursor is null or empty");
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open menu in database");
            lstItem = new ArrayList();
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            lstItem = new ArrayList();
        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }

            if (cursor != null) {
                cursor.close();
            }

        }

        return menu;
    }

    /**
     * Replaces everything stored for mEventId with the items and config of menu, inside one
     * transaction. A null user is allowed: the delegate type and ticket id then stay empty strings
     * and are still used as lookup keys in the item's rights maps.
     */
    public boolean insertMenu(Menu menu, String mEventId, User user) {
        cidatabase = dbHelper.getReadableDatabase();
        String delegateType = "";
        String ticketId = "";

        if(user != null) {
            delegateType = user.getDelegateType();
            ticketId = user.getTicketId();
        }
        cidatabase = dbHelper.getReadableDatabase();
        try {
            // The deletes and inserts below commit together only if setTransactionSuccessful is
            // reached; otherwise endTransaction in the finally block rolls all of them back.
            cidatabase.beginTransaction();
            // When menu is non-null, all stored items and config for the event are removed first,
            // so each call replaces that event's menu rather than merging into it. The deletes are
            // undone if anything below throws.
            if(menu != null){
                cidatabase.delete("menuTable", "eventId = ?", new String[]{mEventId});
                cidatabase.delete("menuconfigTable", "eventId = ?", new String[]{mEventId});
            }

            Iterator<Item> iterator = menu.getItemList().iterator();

            while (iterator.hasNext()) {
                Item item = iterator.next();
                ContentValues values = new ContentValues();
                values.put("eventId", mEventId);
                values.put("color", item.getTitleColor());
                values.put("title", item.getTitle());
                values.put("icon", item.getIcon());
                // The keys "witdh" and "heigth" are written exactly as spelled and must match the
                // table's column names; height is always stored as an empty string.
                values.put("witdh", item.getWidth());
                values.put("heigth", "");
                values.put("action", item.getAction());
                values.put("object", item.getObject());
                values.put("is_private", item.isPrivate());
                values.put("withorder", item.getOrder());
                // Every item row of the event gets the same colortxt, copied from the menu
                // config's tint color.
                values.put("colortxt", menu.getConfig().getTintColor());
                // When the item has no second status, secondTitle is not put, so the column takes
                // the table's default for that row.
                if(item.getSecondStatus() != null){
                    values.put("secondTitle",item.getSecondStatus().getTitle());
                }
                // hasNoRightsLists is true when the item has neither rights list, which lets any user
                // see it. hasBothRightsLists is true when both lists are present, which hides the item
                // when there is no user.
                boolean hasNoRightsLists = item.getAlTicketRights() == null && item.getAlDelegateRights() == null;
                boolean hasBothRightsLists = item.getAlTicketRights() != null && item.getAlDelegateRights() != null;
                boolean delegateRights = false;
                boolean ticketRights = false;

                // Both lookups run for every item, private or not. Example: a user whose delegate
                // type is "VIP", with "VIP" as a key in the item's delegate map, gets
                // delegateRights true and therefore isAvaible true, even when the ticket map lacks
                // their ticket id.
                delegateRights = item.getHmDelegateRights().containsKey(delegateType);
                ticketRights = item.getHmTicketRights().containsKey(ticketId);

                boolean isAvaible = delegateRights || ticketRights;
                // Decide whether a private item is stored for this user's rights
                boolean isVisible = false;
                if (!item.isPrivate()) {
                    isVisible = true;
                } else if (user != null) {
                    if (hasNoRightsLists) {
                        isVisible = true;
                    } else {
                        isVisible = isAvaible;
                    }
                } else if (hasBothRightsLists) {
                    isVisible = false;
                } else {
                    isVisible = true;
                }

                if (isVisible) {
                    // insertOrThrow turns a failed insert into an exception, which ends the loop,
                    // skips setTransactionSuccessful and so rolls back the deletes as well.
                    cidatabase.insertOrThrow("menuTable", null, values);
                }
            }

            // Exactly one config row is written per successful call, after all item rows.
            ContentValues configValues = new ContentValues();
            configValues.put("eventId", mEventId);
            configValues.put("color", menu.getConfig().getBackgorundColor());
            configValues.put("header", menu.getConfig().getHeaderImage());
            configValues.put("backimage", menu.getConfig().getBackgroundImage());
            configValues.put("colortext", menu.getConfig().getTintColor());
            cidatabase.insertOrThrow("menuconfigTable", null, configValues);
            cidatabase.setTransactionSuccessful();
        } catch (Exception e) {
            // Exceptions raised inside the try are only logged, the stored menu is kept, and the
            // method then returns true. The return value does not report whether the rows were
            // written.
            Utils.printMessage(e.getMessage());
        } finally {
            // Always called, so an unfinished transaction is rolled back here rather than left
            // open on the database.
            cidatabase.endTransaction();
            if (cidatabase != null) {
                cidatabase.close();
            }

        }

        return true;
    }

    /**
     * Returns true when any stored action for the event equals "sponsors" exactly, compared
     * case-sensitively in Java. No rows, or a logged database error, gives false.
     */
    public boolean isSponsorsTabIncluded(String mEventId) {
        String selectQuery = "";
        Cursor cursor = null;
        ArrayList idsList = new ArrayList();

        boolean TabIsIncluded = false;
        try {
            // Every row is scanned even after a match; the flag only moves from false to true.
            TabIsIncluded = false;
            cidatabase = dbHelper.getReadableDatabase();
            selectQuery = "SELECT  action  FROM menuTable WHERE menuTable.eventId = ?";
            cursor = cidatabase.rawQuery(selectQuery, new String[]{String.valueOf(mEventId)});
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    if (cursor.getString(0).equals("sponsors")) {
                        TabIsIncluded = true;
                    }
                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                idsList = new ArrayList();
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
            idsList = new ArrayList();
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            idsList = new ArrayList();
        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }

            if (cursor != null) {
                cursor.close();
            }

        }

        return TabIsIncluded;
    }

    /**
     * Same scan as isSponsorsTabIncluded, matching the action "speakers"; no rows or a database
     * error gives false.
     */
    public boolean isSpeakerssTabIncluded(String mEventId) {
        String selectQuery = "";
        Cursor cursor = null;
        ArrayList idsList = new ArrayList();

        boolean TabIsIncluded = false;
        try {
            TabIsIncluded = false;
            cidatabase = dbHelper.getReadableDatabase();
            selectQuery = "SELECT  action  FROM menuTable WHERE menuTable.eventId = ?";
            cursor = cidatabase.rawQuery(selectQuery, new String[]{String.valueOf(mEventId)});
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    if (cursor.getString(0).equals("speakers")) {
                        TabIsIncluded = true;
                    }
                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                idsList = new ArrayList();
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
            idsList = new ArrayList();
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            idsList = new ArrayList();
        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }

            if (cursor != null) {
                cursor.close();
            }

        }

        return TabIsIncluded;
    }

    /**
     * Same scan as isSponsorsTabIncluded, matching the action "exhibitors"; no rows or a database
     * error gives false.
     */
    public boolean isExhibitorsTabIncluded(String mEventId) {
        String selectQuery = "";
        Cursor cursor = null;
        ArrayList idsList = new ArrayList();

        boolean TabIsIncluded = false;
        try {
            TabIsIncluded = false;
            cidatabase = dbHelper.getReadableDatabase();
            selectQuery = "SELECT  action  FROM menuTable WHERE menuTable.eventId = ?";
            cursor = cidatabase.rawQuery(selectQuery, new String[]{String.valueOf(mEventId)});
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    if (cursor.getString(0).equals("exhibitors")) {
                        TabIsIncluded = true;
                    }
                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                idsList = new ArrayList();
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
            idsList = new ArrayList();
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            idsList = new ArrayList();
        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }

            if (cursor != null) {
                cursor.close();
            }

        }

        return TabIsIncluded;
    }

    /**
     * Same scan as isSponsorsTabIncluded, matching the action "attendees"; no rows or a database
     * error gives false.
     */
    public boolean isAttendeesTabIncluded(String mEventId) {
        String selectQuery = "";
        Cursor cursor = null;
        ArrayList idsList = new ArrayList();

        boolean TabIsIncluded = false;
        try {
            TabIsIncluded = false;
            cidatabase = dbHelper.getReadableDatabase();
            selectQuery = "SELECT  action  FROM menuTable WHERE menuTable.eventId = ?";
            cursor = cidatabase.rawQuery(selectQuery, new String[]{String.valueOf(mEventId)});
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    if (cursor.getString(0).equals("attendees")) {
                        TabIsIncluded = true;
                    }
                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                idsList = new ArrayList();
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
            idsList = new ArrayList();
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            idsList = new ArrayList();
        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }

            if (cursor != null) {
                cursor.close();
            }

        }

        return TabIsIncluded;
    }

    /**
     * General form of the tab checks: the WHERE clause already selects rows whose action equals
     * tab, so any returned row sets the flag, and the equals check in the loop repeats that match
     * in Java.
     */
    public boolean isTabIncluded(String mEventId, String tab) {
        String selectQuery = "";
        Cursor cursor = null;
        ArrayList idsList = new ArrayList();
        boolean TabIsIncluded = false;

        try {
            cidatabase = dbHelper.getReadableDatabase();
            // Placeholder order is event id then action, matching the order of the argument array
            // below.
            selectQuery = "SELECT  action  FROM menuTable WHERE (menuTable.eventId = ? AND menuTable.action=?)";
            cursor = cidatabase.rawQuery(selectQuery, new String[]{String.valueOf(mEventId), String.valueOf(tab)});
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    if (cursor.getString(0).equals(tab)) {
                        TabIsIncluded = true;
                    }
                } while (cursor.moveToNext());
            } else {
                Utils.printMessage(" Cursor is null or empty");
                idsList = new ArrayList();
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
            idsList = new ArrayList();
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            idsList = new ArrayList();
        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }

            if (cursor != null) {
                cursor.close();
            }

        }

        return TabIsIncluded;
    }

    /**
     * Looks only at the first matching row and returns true when its first column is not null. No
     * match, or a database error, gives false.
     */
    public boolean isItemOnMenu(String mEventId, String action) {
        String selectQuery = "";
        Cursor cursor = null;
        boolean IsOnMenu = false;

        try {
            cidatabase = dbHelper.getReadableDatabase();
            selectQuery = "SELECT  *  FROM menuTable WHERE (menuTable.eventId = ? AND action = ?)";
            cursor = cidatabase.rawQuery(selectQuery, new String[]{String.valueOf(mEventId), String.valueOf(action)});
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                if (cursor.getString(0) != null) {
                    IsOnMenu = true;
                } else {
                    IsOnMenu = false;
                }
            } else {
                Utils.printMessage(" Cursor is null or empty");
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
            IsOnMenu = false;
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            IsOnMenu = false;
        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }

            if (cursor != null) {
                cursor.close();
            }

        }

        return IsOnMenu;
    }

    /**
     * Returns the title of the first row matching event id and action. It returns an empty string
     * when there is no match, when the title is null, or when a database error was logged.
     */
    public String getItemTitle(String mEventId, String action) {
        String selectQuery = "";
        Cursor cursor = null;
        String itemTitle = "";

        try {
            cidatabase = dbHelper.getReadableDatabase();
            selectQuery = "SELECT title FROM menuTable WHERE (menuTable.eventId = ? AND action = ?)";
            cursor = cidatabase.rawQuery(selectQuery, new String[]{String.valueOf(mEventId), String.valueOf(action)});
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                if (cursor.getString(0) != null) {
                    itemTitle = cursor.getString(0);
                } else {
                    itemTitle = "";
                }
            } else {
                Utils.printMessage(" Cursor is null or empty");
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
            itemTitle = "";
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            itemTitle = "";
        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }

            if (cursor != null) {
                cursor.close();
            }

        }

        return itemTitle;
    }
    /**
     * Same lookup as getItemTitle, after which the result, possibly an empty string, is passed
     * through Translation.getMenuStringFromAction with the given context.
     */
    public String getItemTitleWithTraslation(String mEventId, String action,Context context) {
        String selectQuery = "";
        Cursor cursor = null;
        String itemTitle = "";

        try {
            cidatabase = dbHelper.getReadableDatabase();
            selectQuery = "SELECT title FROM menuTable WHERE (menuTable.eventId = ? AND action = ?)";
            cursor = cidatabase.rawQuery(selectQuery, new String[]{String.valueOf(mEventId), String.valueOf(action)});
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                if (cursor.getString(0) != null) {
                    itemTitle = cursor.getString(0);
                } else {
                    itemTitle = "";
                }
            } else {
                Utils.printMessage(" Cursor is null or empty");
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
            itemTitle = "";
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            itemTitle = "";
        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }

            if (cursor != null) {
                cursor.close();
            }

        }
        // Runs after the finally block has closed the database, so the translation step never
        // touches this class's database handle.
        itemTitle = Translation.getMenuStringFromAction(context, itemTitle);

        return itemTitle;
    }

    /**
     * Like getItemTitle but also filters on object; the argument array order (object, event id,
     * action) has to match the placeholder order in the query. No match, a null title, or a logged
     * error gives an empty string.
     */
    public String getItemTabTitle(String mEventId, String action, String object) {
        String selectQuery = "";
        Cursor cursor = null;
        String itemTitle = "";

        try {
            cidatabase = dbHelper.getReadableDatabase();
            selectQuery = "SELECT title FROM menuTable WHERE (object = ? AND menuTable.eventId = ? AND action = ?)";
            cursor = cidatabase.rawQuery(selectQuery, new String[]{String.valueOf(object), String.valueOf(mEventId), String.valueOf(action)});
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                if (cursor.getString(0) != null) {
                    itemTitle = cursor.getString(0);
                } else {
                    itemTitle = "";
                }
            } else {
                Utils.printMessage(" Cursor is null or empty");
            }
        } catch (SQLiteException e) {
            Utils.printMessageLog("ContentValues", "Could not open events in database");
            itemTitle = "";
        } catch (SQLException e) {
            Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
            Utils.printMessageLog("ContentValues", "Exception:" + e.getMessage());
            itemTitle = "";
        } finally {
            if (cidatabase != null) {
                cidatabase.close();
            }

            if (cursor != null) {
                cursor.close();
            }

        }

        return itemTitle;
    }
}
