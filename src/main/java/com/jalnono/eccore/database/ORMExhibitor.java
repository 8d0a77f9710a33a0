/*
 * Stores exhibitors, their category links and the event's filter groups and categories in SQLite,
 * and reads them back as Exhibitor lists, id lists and Dupla maps. A single instance is shared
 * through getInstance, which refreshes the static dbHelper from the given Context on each call, so
 * it must run before the other methods. Each method that touches the database opens one from
 * dbHelper into the shared static cidatabase field and closes it in its finally block, so two
 * calls running at once would share that field. The insert methods delete the event's previous
 * rows and then write the new ones inside a transaction. The list readers compare the stored
 * filter categories against a comma-separated area list to decide whether to build an INTERSECT
 * query that keeps only exhibitors matching one category of every filter group.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnono.eccore.Utils;
import com.jalnono.eccore.model.Dupla;
import com.jalnono.eccore.model.Exhibitor;
import com.jalnono.eccore.model.ExhibitorCategory;
import com.jalnono.eccore.model.ExhibitorFilter;
import com.jalnono.eccore.model.ExhibitorGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Objeto de mapeo entre ExhibitorsList - Tabla exhibitorTable.
 */
public class ORMExhibitor extends ORMbase {

	/**
	 * Shared by every method: each one assigns its freshly opened database here and closes it in
	 * finally, and getFilterCategoryList, called at the start of the list readers, does the same
	 * before they reopen it.
	 */
	private static SQLiteDatabase cidatabase; 
	/**
	 * Created eagerly; the private constructor makes getInstance the only way to reach it.
	 */
	private static ORMExhibitor ourInstance = new ORMExhibitor();
	/**
	 * Set on each getInstance call and read whenever a method opens the database, so the helper
	 * from the last Context passed is the one used.
	 */
	private static DatabaseHandler.DatabaseHelper dbHelper = null;

	/**
	 * Twenty-one columns in the exact order the Exhibitor constructor takes them from cursor
	 * indexes 0 to 20. id and eventId are qualified with exhibitorTable because
	 * exhibitorCategoryTable, joined in the filtered queries, has columns of the same names. The
	 * unfiltered SELECT * queries read the same indexes, so the table's own column order must
	 * match this list.
	 */
	String columns = "first_name " + 
			",last_name " + 
			",role " + 
			",company " + 
			",photo_url " + 
			",email " + 
			",exhibitorTable.id " + 
			",type " + 
			",exhibitorTable.eventId "+
			",language "+
			",translation_of "+
			",porder "+
			",numsession "+
			",description "+
			",rate " +
			",twitter " +
			",linkedin " +
			",youtube " +
			",instagram "+
			",stand "+
			",link ";


	/**
	 * Builds a new DatabaseHandler on every call and keeps its helper in the static dbHelper, so
	 * the single shared instance uses the helper from the latest Context. It must be called before
	 * any other method, since they open the database through dbHelper.
	 */
	public static ORMExhibitor getInstance(Context context) {
		DatabaseHandler dbh = new DatabaseHandler(context);
		dbHelper = dbh.getData();
		return ourInstance;
	}

	private ORMExhibitor() {

	}

	/**
	 * Agrega una lista de exhibitor a la base de datos.
	 * Implementa Datos sesion
	 * @param listExhibitor
	 * @param replace
	 * @param eventId
	 */
	public void insertExhibitorList(List<Exhibitor> listExhibitor, boolean replace, String eventId) {
		cidatabase = dbHelper.getReadableDatabase();
		long id = 0;
		if (listExhibitor != null){
			if (listExhibitor.size() > 0) {
				// Old rows for the event are removed only when replace is true and the list has at
				// least one item, so an empty list leaves the stored exhibitors and category links
				// as they were.
				if (replace) {
					cidatabase.delete("exhibitorTable", "eventId = ?", new String[]{eventId});
					cidatabase.delete("exhibitorCategoryTable", "eventId = ?", new String[]{eventId});
				}
			}
		}
		try
		{
			cidatabase.beginTransaction();
			// The loop stops at the first insert that throws; the catch only logs, so items before
			// it stay written and items after it are skipped.
			for (Exhibitor item : listExhibitor) {
				ContentValues values = new ContentValues();
				ContentValues categoryValues = new ContentValues();
				values.put("company", item.getCompany());
				values.put("email", item.getEmail());
				values.put("eventId", item.getEvent_id());
				values.put("first_name", item.getName());
				values.put("id", item.getId());
				values.put("language", item.getLanguaje());
				values.put("last_name", item.getLast_name());
				values.put("porder", item.getOrder());
				values.put("photo_url", item.getPhoto_url());
				values.put("role", item.getRole());
				values.put("description", item.getDescription());
				values.put("rate", item.getRate());
				values.put("twitter", item.getTwitter());
				values.put("linkedin", item.getLinkedin());
				values.put("youtube", item.getYoutube());
				values.put("instagram", item.getInstagram());
				values.put("stand", item.getStand());
				values.put("link", item.getLink());
				// Category links are written before the exhibitor row, whichever endpoint sent
				// them, since the list filter reads them. One ContentValues is reused, and its
				// three keys are overwritten for each category id. For example, an exhibitor with
				// three categories gives three exhibitorCategoryTable rows and one exhibitorTable
				// row.
				ArrayList<String> categorysList = item.getCategories();
				for (String categoryId : categorysList) {
					categoryValues.put("id",item.getId());
					categoryValues.put("categoryId",categoryId);
					categoryValues.put("eventId",item.getEvent_id());
					id = cidatabase.insertOrThrow("exhibitorCategoryTable", null, categoryValues);
				}
				id = cidatabase.insertOrThrow("exhibitorTable", null, values);
			}
		} catch (Exception e) {
			// Only the message is logged and nothing is rethrown, so callers cannot tell a partial
			// write from a full one.
			Utils.printMessage(e.getMessage());
		} finally {
			// The transaction is committed even when an insert failed
			cidatabase.setTransactionSuccessful();
			cidatabase.endTransaction();
			if (cidatabase != null) {
				cidatabase.close();
			}
		}
	}

	/**
	 * Replaces the event's filter groups and categories with those in filter, tagging every row
	 * with the eventId argument. Groups are written first, then categories; as in
	 * insertExhibitorList, an exception ends the loop and is logged, and earlier rows stay in
	 * place.
	 */
	public void insertExhibitorFilterList(ExhibitorFilter filter, String eventId) {
		cidatabase = dbHelper.getWritableDatabase();
		long id = 0;
		// The old rows are deleted only for a non-null filter, and they are deleted even when the
		// new group and category lists are empty.
		if (filter != null){
			cidatabase.delete("ExhibitorsFilterGroup", "eventId = ?", new String[]{eventId});
			cidatabase.delete("ExhibitorsFilterCategory", "eventId = ?", new String[]{eventId});
		}
		try
		{
			cidatabase.beginTransaction();
			ArrayList<ExhibitorGroup> listGroups = filter.getGroups();
			ArrayList<ExhibitorCategory> listCat = filter.getCategories();

			for (ExhibitorGroup item : listGroups) {
				ContentValues values = new ContentValues();
				values.put("eventId", eventId);
				values.put("name", item.getName());
				values.put("groupId", item.getGroupId());
				id = cidatabase.insertOrThrow("ExhibitorsFilterGroup", null, values);
			}
			for (ExhibitorCategory item : listCat) {
				ContentValues values = new ContentValues();
				values.put("eventId", eventId);
				values.put("groupId", item.getGroupId());
				values.put("name", item.getName());
				values.put("categoryId", item.getCategoryId());
				values.put("descripcion", item.getDescription());
				id = cidatabase.insertOrThrow("ExhibitorsFilterCategory", null, values);
			}
		} catch (Exception e) {
			Utils.printMessage(e.getMessage());
		} finally {
			// The transaction is committed even when an insert failed
			cidatabase.setTransactionSuccessful();
			cidatabase.endTransaction();
			if (cidatabase != null) {
				cidatabase.close();
			}
		}
	}

	/**
	 * Obtiene una lista  de exhibitor desde la base de datos.
	 * @param eventId
	 * @return ArrayList<Exhibitor>
	 */

	public ArrayList<Exhibitor> getExhibitorsList(String eventId, HashMap<String, ArrayList<String>> categorysGroupHM, String areaIds){

		// Returns the event's exhibitors, narrowed by the filter groups in categorysGroupHM when
		// the area list selects some but not all stored filter categories; on an empty result or a
		// database exception it returns an empty list.
		ArrayList<Exhibitor> listExhibitors = new ArrayList<>();
		int categorysForGroups=0;
		String queryString;
		int categAreaSize = 0 ;
		ArrayList<String> categAreaList;
		// categorysForGroups counts the event's rows in ExhibitorsFilterCategory; the call opens
		// and closes the shared database before this method opens it again below.
		ArrayList<String> categ = getFilterCategoryList(eventId);
		categorysForGroups = categ.size();
		// areaIds is a comma-separated id list; spaces are stripped before splitting, so "3, 7"
		// becomes "3,7" and counts 2. Only the count is used afterwards.
		if(areaIds!=null&&!areaIds.equals(""))	{
			String categoryIdList = areaIds.replace(" ","");
			String[] splited = categoryIdList.split(",");
			if(splited.length>0){
				categAreaList = new ArrayList<String>(Arrays.asList(splited));
				categAreaSize=categAreaList.size();
			}
		}

		Cursor cursor = null;
		try {
			cidatabase = dbHelper.getReadableDatabase();
			List<String> args = new ArrayList<>();
			queryString = "SELECT  *  FROM exhibitorTable" + " WHERE eventId = ?";
			args.add(eventId);
			// The category filter is built only when areaIds named at least one id and that count
			// differs from the stored filter categories. For example, with 10 stored categories,
			// areaIds "3,7" (count 2) builds the INTERSECT query, while ten ids or an empty
			// areaIds keep the plain query and return every exhibitor of the event.
			if (categorysGroupHM != null && !categorysGroupHM.equals("") && categorysForGroups != categAreaSize ) {
				if(categAreaSize>0) {
					{
						// One sub-query per filter group, intersected so every group must match
						String query = "SELECT    DISTINCT "
								+ columns + "   FROM exhibitorTable "
								+ "INNER JOIN exhibitorCategoryTable "
								+ "ON (exhibitorTable.id=exhibitorCategoryTable.id AND exhibitorTable.eventId=exhibitorCategoryTable.eventId  )  "
								+ "WHERE (  exhibitorCategoryTable.eventId = ?";
						String categoryCondition = "";
						queryString = "";
						args.clear();
						int groupIndex = 0;
						// Each key of categorysGroupHM yields one sub-query over the join; its
						// placeholders are the eventId followed by that group's category ids, and
						// args receives them in the same order so positions line up.
						for (Iterator<String> iterator = categorysGroupHM.keySet().iterator(); iterator.hasNext(); ) {
							String key = iterator.next();
							categoryCondition = "";
							String categoryMatch = "";
							List<String> categoryMatchArgs = new ArrayList<>();
							ArrayList<String> groupCategoryIds = categorysGroupHM.get(key);
							// A group with an empty id list gets no category condition, so its
							// sub-query matches every exhibitor with at least one category link in
							// the event.
							if (groupCategoryIds.size() > 0) {
								for (String itemString : groupCategoryIds) {
									categoryMatch = categoryMatch + " exhibitorCategoryTable.categoryId = ? " +
											"OR ";
									categoryMatchArgs.add(itemString);
								}
								// The loop leaves a trailing OR, closed by one more placeholder
								// bound to the first id again. For ids [a, b] this gives three
								// categoryId = ? tests with arguments a, b, a, which still matches
								// a or b.
								categoryMatch = categoryMatch + " exhibitorCategoryTable.categoryId = ?";
								categoryMatchArgs.add(groupCategoryIds.get(0));
								categoryCondition = " AND ( " + categoryMatch + ") ";
							}
							queryString = queryString + query + categoryCondition + ")";
							args.add(eventId);
							args.addAll(categoryMatchArgs);
							// INTERSECT goes between sub-queries but not after the last. With two
							// groups the result keeps only exhibitors linked to a category in
							// both; since INTERSECT compares all selected columns and removes
							// duplicates, an exhibitor matched through several categories appears
							// once. The HashMap's iteration order does not change the result.
							if (groupIndex != categorysGroupHM.size() - 1) {
								queryString = queryString + " INTERSECT ";
							}
							groupIndex++;
						}
						Utils.printMessage("SQL DB " + queryString);
					}
				}
			}
			// Runs either the plain SELECT * with the single eventId argument or the intersected
			// query with the args built above.
			cursor = cidatabase.rawQuery(queryString, args.toArray(new String[0]));

			// moveToFirst returns false on an empty cursor, which sends the call to the empty-list
			// branch.
			if (cursor != null && cursor.moveToFirst() &&  cursor.getCount() > 0) {
				do {

					// Each row becomes an Exhibitor by column index, relying on both query forms
					// yielding the 21 columns in the order of columns.
					Exhibitor item = new Exhibitor(cursor.getString(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),
							cursor.getString(4),cursor.getString(5),cursor.getString(6), cursor.getString(7),
							cursor.getString(8),cursor.getString(9), cursor.getString(10), cursor.getString(11),
							cursor.getString(12),cursor.getString(13), cursor.getString(14), cursor.getString(15), cursor.getString(16),
							cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20));
					listExhibitors.add(item);
				} while (cursor.moveToNext());
			} else {
				Utils.printMessage(" Cursor is null or empty");
				listExhibitors = new ArrayList<Exhibitor>();
			}


		} catch (SQLiteException SQLE) {
			Utils.printMessageLog("ContentValues", "Could not open events in database");
			listExhibitors = new ArrayList<Exhibitor>();

		} catch (SQLException SQLe) {
			Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
			Utils.printMessageLog("ContentValues", "Exception:" + SQLe.getMessage());
			listExhibitors = new ArrayList<Exhibitor>();
		} finally {
			if (cidatabase != null) {
				cidatabase.close();
			}
			if (cursor != null)
				cursor.close();
		}

		return listExhibitors;
	}

	/**
	 * Obtiene una lista  de exhibitor desde la base de datos.
	 * @param searchword
	 * @param eventId
	 * @return ArrayList<Exhibitor>
	 */

	public ArrayList<Exhibitor> getExhibitorsListBySearchWord(String searchword, String eventId, HashMap<String,
			ArrayList<String>> categorysGroupHM){

		ArrayList<Exhibitor> listExhibitors = new ArrayList<Exhibitor>();
		// An empty searchword skips the LIKE search and delegates with an empty area list, so
		// categAreaSize is 0 and the result is every exhibitor of the event, with categorysGroupHM
		// not applied.
		if(searchword.equals(""))
			return getExhibitorsList(eventId,  categorysGroupHM,"");
		Cursor cursor = null;
		String query="";
		try {
			cidatabase = dbHelper.getReadableDatabase();
			String[] queryArgs;
			// The word is wrapped in % so LIKE matches it anywhere; with SQLite's default LIKE,
			// "ab" also matches a stand, first name or company containing "AB". A % or _ inside
			// the word acts as a wildcard too.
			String likeWord = "%" + searchword + "%";
			if (searchword != null && !searchword.equals("")) {
				query = "SELECT   * FROM exhibitorTable  WHERE (exhibitorTable.eventId = ?" +
						" AND ( stand LIKE ?  OR first_name LIKE ? OR  company LIKE ? ))";
				queryArgs = new String[]{eventId, likeWord, likeWord, likeWord};
			} else if (searchword.equals("")) {
				query = "SELECT   * FROM exhibitorTable  WHERE (exhibitorTable.eventId = ?)";
				queryArgs = new String[]{eventId};
			} else {
				query = "SELECT   * FROM exhibitorTable  WHERE (exhibitorTable.eventId = ?" +
						" AND ( stand LIKE ?   OR   first_name LIKE ? OR  company LIKE ? ))";
				queryArgs = new String[]{eventId, likeWord, likeWord, likeWord};
			}

			cursor = cidatabase.rawQuery(query, queryArgs);

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				do {

					Exhibitor item = new Exhibitor(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
							cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
							cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11),
							cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getString(15), cursor.getString(16),
							cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20));
					listExhibitors.add(item);
				} while (cursor.moveToNext());
			} else {
				Utils.printMessage(" Cursor is null or empty");
				listExhibitors = new ArrayList<Exhibitor>();
			}

		} catch (SQLiteException SQLE) {
			Utils.printMessageLog("ContentValues", "Could not open events in database");
			listExhibitors = new ArrayList<Exhibitor>();

		} catch (SQLException SQLe) {
			Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
			Utils.printMessageLog("ContentValues", "Exception:" + SQLe.getMessage());
			listExhibitors = new ArrayList<Exhibitor>();
		} finally {
			if (cidatabase != null) {
				cidatabase.close();
			}
			if (cursor != null)
				cursor.close();
		}

		return listExhibitors;
	}

	/**
	 * Groups the event's ExhibitorsFilterCategory rows by their second column; each row adds a
	 * Dupla of its third and fourth columns to that key's list, in cursor order. Two rows sharing
	 * a second-column value give one key with two Duplas; no rows or a database error give an
	 * empty map.
	 */
	public HashMap<String,ArrayList<Dupla>> getExhibitorsFilterCategoryListMS(String eventId){
		HashMap<String,ArrayList<Dupla>> result = new HashMap<>();
		Cursor cursor = null;
		try {
			cidatabase = dbHelper.getReadableDatabase();
			String queryString = "SELECT  *  FROM ExhibitorsFilterCategory" + " WHERE eventId = ?";
			cursor = cidatabase.rawQuery(queryString, new String[]{eventId});

			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					if(result.containsKey(cursor.getString(1))){
						Dupla temp = new Dupla(cursor.getString(2),cursor.getString(3));
						ArrayList<Dupla> tempArray = result.get(cursor.getString(1));
						tempArray.add(temp);
					}else{
						ArrayList<Dupla> arrayListtemp = new ArrayList<Dupla>();
						arrayListtemp.clear();
						Dupla item = new Dupla(cursor.getString(2), cursor.getString(3));
						arrayListtemp.add(item);
						result.put(cursor.getString(1),arrayListtemp);
					}
				} while (cursor.moveToNext());
			} else {
				Utils.printMessage(" Cursor is null or empty");
			}
		} catch (SQLiteException SQLE) {
			Utils.printMessageLog("ContentValues", "Could not open events in database");
		} catch (SQLException SQLe) {
			Utils.printMessageLog("ContentValues", "Could not getFilterGroups data");
			Utils.printMessageLog("ContentValues", "Exception:" + SQLe.getMessage());
		} finally {
			if (cidatabase != null) {
				cidatabase.close();
			}
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Lists the categoryId of every ExhibitorsFilterCategory row for the event, duplicates kept.
	 * The list readers use only its size, which they compare with the area list count.
	 */
	public ArrayList<String> getFilterCategoryList(String eventId){

		ArrayList<String> listCategoriesIds = new ArrayList<>();
		Cursor cursor = null;
		try {
			cidatabase = dbHelper.getReadableDatabase();
			String queryString = "SELECT  ExhibitorsFilterCategory.categoryId  FROM ExhibitorsFilterCategory" + " WHERE eventId = ?";
			cursor = cidatabase.rawQuery(queryString, new String[]{eventId});

			if (cursor != null && cursor.moveToFirst() &&  cursor.getCount() > 0) {
				do {
					listCategoriesIds.add(cursor.getString(0));
				} while (cursor.moveToNext());
			} else {
				Utils.printMessage(" Cursor is null or empty");
				listCategoriesIds = new ArrayList<String>();
			}
		} catch (SQLiteException SQLE) {
			Utils.printMessageLog("ContentValues", "Could not open events in database");
			listCategoriesIds = new ArrayList<String>();

		} catch (SQLException SQLe) {
			Utils.printMessageLog("ContentValues", "Could not getFilterCat data");
			Utils.printMessageLog("ContentValues", "Exception:" + SQLe.getMessage());
			listCategoriesIds = new ArrayList<String>();
		} finally {
			if (cidatabase != null) {
				cidatabase.close();
			}
			if (cursor != null)
				cursor.close();
		}

		return listCategoriesIds;
	}

	/**
	 * Returns the second column of each ExhibitorsFilterGroup row for the event, in cursor order;
	 * the list is empty on no rows or a database error.
	 */
	public ArrayList<String> getExhibitorsFilterGroupIdList(String eventId){

		ArrayList<String> listGroupsId = new ArrayList<>();
		Cursor cursor = null;
		try {
			cidatabase = dbHelper.getReadableDatabase();
			String queryString = "SELECT  *  FROM ExhibitorsFilterGroup" + " WHERE eventId = ?";
			cursor = cidatabase.rawQuery(queryString, new String[]{eventId});
			if (cursor != null && cursor.moveToFirst() &&  cursor.getCount() > 0) {
				do {
					listGroupsId.add(cursor.getString(1));
				} while (cursor.moveToNext());
			} else {
				Utils.printMessage(" Cursor is null or empty");
			}
		} catch (SQLiteException SQLE) {
			Utils.printMessageLog("ContentValues", "Could not open events in database");

		} catch (SQLException SQLe) {
			Utils.printMessageLog("ContentValues", "Could not alExhibitorFilterGroupIdList data");
			Utils.printMessageLog("ContentValues", "Exception:" + SQLe.getMessage());
		} finally {
			if (cidatabase != null) {
				cidatabase.close();
			}
			if (cursor != null)
				cursor.close();
		}

		return listGroupsId;
	}

	/**
	 * Reads the same rows as getExhibitorsFilterGroupIdList, but each becomes a Dupla of its
	 * second and third columns.
	 */
	public ArrayList<Dupla> getExhibitorsFilterGroupList(String eventId){

		ArrayList<Dupla> listGroups = new ArrayList<>();
		Cursor cursor = null;
		try {
			cidatabase = dbHelper.getReadableDatabase();
			String queryString = "SELECT  *  FROM ExhibitorsFilterGroup" + " WHERE eventId = ?";
			cursor = cidatabase.rawQuery(queryString, new String[]{eventId});
			if (cursor != null && cursor.moveToFirst() &&  cursor.getCount() > 0) {
				do {
					Dupla item = new Dupla(cursor.getString(1),cursor.getString(2));
					listGroups.add(item);
				} while (cursor.moveToNext());
			} else {
				Utils.printMessage(" Cursor is null or empty");
			}
		} catch (SQLiteException SQLE) {
			Utils.printMessageLog("ContentValues", "Could not open events in database");
		} catch (SQLException SQLe) {
			Utils.printMessageLog("ContentValues", "Could not getFilterGroups data");
			Utils.printMessageLog("ContentValues", "Exception:" + SQLe.getMessage());
		} finally {
			if (cidatabase != null) {
				cidatabase.close();
			}
			if (cursor != null)
				cursor.close();
		}

		return listGroups;
	}

	/**
	 * Maps each group row's second column to its third; if two rows share a key, the later row in
	 * cursor order wins.
	 */
	public HashMap<String,String> getExhibitorsFilterGroupListHM(String eventId){

		ArrayList<String> listGroups = new ArrayList<>();
		HashMap<String,String> result = new HashMap<String,String>();
		Cursor cursor = null;
		try {
			cidatabase = dbHelper.getReadableDatabase();
			String queryString = "SELECT  *  FROM ExhibitorsFilterGroup" + " WHERE eventId = ?";
			cursor = cidatabase.rawQuery(queryString, new String[]{eventId});
			if (cursor != null && cursor.moveToFirst() &&  cursor.getCount() > 0) {
				do {
					result.put(cursor.getString(1),cursor.getString(2));
				} while (cursor.moveToNext());
			} else {
				Utils.printMessage(" Cursor is null or empty");
			}
		} catch (SQLiteException SQLE) {
			Utils.printMessageLog("ContentValues", "Could not open events in database");
		} catch (SQLException SQLe) {
			Utils.printMessageLog("ContentValues", "Could not getFilterGroups data");
			Utils.printMessageLog("ContentValues", "Exception:" + SQLe.getMessage());
		} finally {
			if (cidatabase != null) {
				cidatabase.close();
			}
			if (cursor != null)
				cursor.close();
		}

		return result;
	}

	/**
	 * Combines the word search with the area-gated category filter of getExhibitorsList, using the
	 * same counts and INTERSECT construction; errors and empty results give an empty list.
	 */
	public ArrayList<Exhibitor> getExhibitorsListBySearchWordWithExhibitorArea(String searchword, String
			eventId, HashMap<String, ArrayList<String>> categorysGroupHM, String areaIds){
		ArrayList<Exhibitor> listExhibitor = new ArrayList<>();
		int categorysForGroups=0;
		String queryString;
		int categAreaSize = 0 ;
		ArrayList<String> categAreaList;
		ArrayList<String> categ = getFilterCategoryList(eventId);
		categorysForGroups = categ.size();
		if(areaIds!=null&&!areaIds.equals(""))	{
			String categoryIdList = areaIds.replace(" ","");
			String[] splited = categoryIdList.split(",");
			if(splited.length>0){
				categAreaList = new ArrayList<>(Arrays.asList(splited));
				categAreaSize=categAreaList.size();
			}
		}
		Cursor cursor = null;
		try {
			cidatabase = dbHelper.getReadableDatabase();
			List<String> args = new ArrayList<>();
			String likeWord = "%" + searchword + "%";
			queryString = "SELECT  *  FROM exhibitorTable" + " WHERE eventId = ?";
			args.add(eventId);
			// Unlike getExhibitorsList, all gating conditions sit in one test, so every other
			// case, including an empty areaIds, falls through to the plain word search below.
			if (categorysGroupHM != null && !categorysGroupHM.equals("") && categorysForGroups != categAreaSize && categAreaSize>0) {
				{
					// hasWord decides whether each sub-query gets the LIKE clause, and it also
					// decides whether the three matching arguments are added per group below,
					// keeping placeholders and arguments equal in number.
					boolean hasWord = searchword != null && !searchword.equals("");
					// One sub-query per filter group, intersected so every group must match
					String query = "SELECT    DISTINCT "
							+ columns + "   FROM exhibitorTable "
							+ "INNER JOIN exhibitorCategoryTable "
							+ "ON (exhibitorTable.id=exhibitorCategoryTable.id AND exhibitorTable.eventId=exhibitorCategoryTable.eventId  )  "
							+ "WHERE (  exhibitorCategoryTable.eventId = ?" + (hasWord
							?" AND ( stand LIKE ?  OR first_name LIKE ? OR  company LIKE ? )":"");
					String categoryCondition = "";
					queryString = "";
					args.clear();
					int groupIndex = 0;
					for (Iterator<String> iterator = categorysGroupHM.keySet().iterator(); iterator.hasNext(); ) {
						String key = iterator.next();
						categoryCondition = "";
						String categoryMatch = "";
						List<String> categoryMatchArgs = new ArrayList<>();
						ArrayList<String> groupCategoryIds = categorysGroupHM.get(key);
						if (groupCategoryIds.size() > 0) {
							for (String itemString : groupCategoryIds) {
								categoryMatch = categoryMatch + " exhibitorCategoryTable.categoryId = ? " +
										"OR ";
								categoryMatchArgs.add(itemString);
							}
							categoryMatch = categoryMatch + " exhibitorCategoryTable.categoryId = ?";
							categoryMatchArgs.add(groupCategoryIds.get(0));
							categoryCondition = " AND ( " + categoryMatch + ") ";
						}
						queryString = queryString + query + categoryCondition + ")";
						args.add(eventId);
						// The three LIKE arguments go after eventId and before the category ids,
						// the order their placeholders appear in each sub-query.
						if (hasWord) {
							args.add(likeWord);
							args.add(likeWord);
							args.add(likeWord);
						}
						args.addAll(categoryMatchArgs);
						if (groupIndex != categorysGroupHM.size() - 1) {
							queryString = queryString + " INTERSECT ";
						}
						groupIndex++;
					}
					Utils.printMessage("SQL DB " + queryString);
				}
			}else {
				// The LIKE clause is added here whatever the word; an empty word gives "%%", which
				// matches any non-null text, so only exhibitors whose stand, first name and
				// company are all null are dropped.
				queryString += " AND ( stand LIKE ?  OR first_name LIKE ? OR  company LIKE ? )";
				args.add(likeWord);
				args.add(likeWord);
				args.add(likeWord);
			}
			cursor = cidatabase.rawQuery(queryString, args.toArray(new String[0]));

			if (cursor != null && cursor.moveToFirst() &&  cursor.getCount() > 0) {
				do {

					Exhibitor item = new Exhibitor(cursor.getString(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),
							cursor.getString(4),cursor.getString(5),cursor.getString(6), cursor.getString(7),
							cursor.getString(8),cursor.getString(9), cursor.getString(10), cursor.getString(11),
							cursor.getString(12),cursor.getString(13), cursor.getString(14), cursor.getString(15), cursor.getString(16),
							cursor.getString(17), cursor.getString(18), cursor.getString(19), cursor.getString(20));
					listExhibitor.add(item);
				} while (cursor.moveToNext());
			} else {
				Utils.printMessage(" Cursor is null or empty");
				listExhibitor = new ArrayList<Exhibitor>();
			}


		} catch (SQLiteException SQLE) {
			Utils.printMessageLog("ContentValues", "Could not open events in database");
			listExhibitor = new ArrayList<Exhibitor>();

		} catch (SQLException SQLe) {
			Utils.printMessageLog("ContentValues", "Could not getCategoryName data");
			Utils.printMessageLog("ContentValues", "Exception:" + SQLe.getMessage());
			listExhibitor = new ArrayList<Exhibitor>();
		} finally {
			if (cidatabase != null) {
				cidatabase.close();
			}
			if (cursor != null)
				cursor.close();
		}

		return listExhibitor;
	}
}
