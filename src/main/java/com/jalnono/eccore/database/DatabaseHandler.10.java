package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnono.eccore.StaticResources;
import com.jalnono.eccore.Utils;

public class DatabaseHandler extends StaticResources {

    /**
     * Raising this value makes existing installs run onUpgrade, which drops all local data. The
     * name in the helper constructor and in onUpgrade must stay identical, or the delete targets
     * another file.
     */
    private static int DATABASE_VERSION = 73;
    private String DATABASE_PATH;

    /**
     * This single field is shared by all methods. Each update reassigns it from the helper and
     * closes it in finally, so it never stays open between calls.
     */
    SQLiteDatabase cidatabase = null;
    DatabaseHelper mDBHelper = null;
    private Context mContext = null;


    public boolean updatePonentRate(final String rate, final String userId){
        // getWritableDatabase opens or creates the file, and runs onCreate or onUpgrade first if
        // the stored version differs from DATABASE_VERSION.
        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("rate", rate);
            String where = "id=?";
            String[] whereArgs = {userId};
            // ponentsTable has no primary key, so every row sharing this id gets the new rate. The
            // rate is stored as text.
            cidatabase.update("ponentsTable", values, where, whereArgs);

        } catch (Exception e) {
            Utils.printMessage(e.getMessage());

        } finally {
            // This runs in finally, so the transaction is committed even when the update threw.
            // Whatever the update did before failing is kept, and the exception is only logged.
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null)
                cidatabase.close();
        }

        // The result is always true. An id that matches no row updates nothing and inserts
        // nothing, and the caller cannot tell.
        return true;
    }

    public boolean updateSessionLike(final String idSession, final String likeStatus){
        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("status", likeStatus);
            String where = "id=?";
            String[] whereArgs = {idSession};
            // sessionLikeTable has no key. Duplicate ids all receive the status, and a session
            // with no row keeps none, because update never inserts.
            cidatabase.update("sessionLikeTable", values, where, whereArgs);

        } catch (Exception e) {
            Utils.printMessage(e.getMessage());

        } finally {
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null)
                cidatabase.close();
        }

        return true;
    }

    public boolean updateSponsorLike(final String idSession, final String likeStatus){
        cidatabase = mDBHelper.getWritableDatabase();
        try {
            cidatabase.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("status", likeStatus);
            String where = "id=?";
            String[] whereArgs = {idSession};
            // The first argument is matched against the id column of sponsorLikeTable. As in the
            // other like updates, missing rows are not created and duplicates are all changed.
            cidatabase.update("sponsorLikeTable", values, where, whereArgs);

        } catch (Exception e) {
            Utils.printMessage(e.getMessage());

        } finally {
            cidatabase.setTransactionSuccessful();
            cidatabase.endTransaction();
            if (cidatabase != null)
                cidatabase.close();
        }

        return true;
    }


    /**
     * Declared inner, not static, so it writes DATABASE_PATH on the enclosing handler and reads
     * mContext in onUpgrade.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "qualicer2020", null, DATABASE_VERSION);
            if (context != null) {
                // The path is set only when a context is given. Otherwise DATABASE_PATH stays
                // null.
                DATABASE_PATH = "/data/data/" + context.getPackageName() + "/databases/";
            }
        }

        /**
         * Runs only when the database file does not exist yet, or after onUpgrade deletes it.
         * Tables added here reach existing installs only through a version bump.
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            //GENERALES///////////////////////////////////////////////////////////////////////////////////////////////
            sqLiteDatabase.execSQL("create table userTable (id VARCHAR,username VARCHAR,email VARCHAR,forgotten_password_time VARCHAR,created_on VARCHAR,last_login VARCHAR,active VARCHAR,linkedin_id VARCHAR,twitter_id VARCHAR,moderate VARCHAR,user_alias VARCHAR,first_name VARCHAR,last_name VARCHAR,role VARCHAR,company VARCHAR,linkedin_url VARCHAR,twitter_user VARCHAR,public_account VARCHAR,facebook_url VARCHAR,googleplus_url VARCHAR,site_url VARCHAR,photo_url VARCHAR,motto VARCHAR,longitude VARCHAR,latitude VARCHAR,long_bio VARCHAR,user_token VARCHAR,user_qr VARCHAR,phone VARCHAR,eventid VARCHAR,ticketId VARCHAR,delegateId VARCHAR)");
            sqLiteDatabase.execSQL("create table statusTable (eventId VARCHAR,feedStatus VARCHAR)");
            // Only shareTable, eventsTable and leadsTable declare a primary key. Inserting an
            // existing key into them fails, while every other table accepts duplicate rows.
            sqLiteDatabase.execSQL("create table shareTable (shareid VARCHAR PRIMARY KEY ,url VARCHAR,resourde_id VARCHAR,resource_type VARCHAR)");
            sqLiteDatabase.execSQL("create table chatTable (chatid VARCHAR,sender VARCHAR,receiver VARCHAR,lmmessage VARCHAR,lmread VARCHAR,lmtimestamp VARCHAR,lmuser VARCHAR,eventId VARCHAR,topic VARCHAR,topicId VARCHAR,type VARCHAR)");
            sqLiteDatabase.execSQL("create table chatToSendTable (topic VARCHAR,body VARCHAR,eventId VARCHAR)");
            sqLiteDatabase.execSQL("create table surveysTable (eventID VARCHAR,hasSpeakers VARCHAR,hasSessions VARCHAR,hasPostEvent VARCHAR,postEventWeb VARCHAR)");
            sqLiteDatabase.execSQL("create table tokenTable (access_token VARCHAR)");
            sqLiteDatabase.execSQL("create table configTable (private VARCHAR,eventId VARCHAR,urlmenu VARCHAR,jsonmenu VARCHAR,multilanguage VARCHAR,defaultlanguage VARCHAR,main_color VARCHAR,secondary_color VARCHAR,backgorund_color VARCHAR,bartint_color VARCHAR,barcolor_color VARCHAR,hasbanners VARCHAR,jsonmenu_string VARCHAR,wl VARCHAR)");
            //GENERALES///////////////////////////////////////////////////////////////////////////////////////////////


            //PARTICIPANTES, STAFFS, MENUS,///////////////////////////////////////////////////////////////////////////
            sqLiteDatabase.execSQL("create table attendeesTable (eventId VARCHAR,guest_of VARCHAR,ticket_id VARCHAR,first_name VARCHAR,last_name VARCHAR,role VARCHAR,company VARCHAR,photo_url VARCHAR,email VARCHAR,user_id VARCHAR,id VARCHAR,confirmed VARCHAR,updated VARCHAR,qr_code VARCHAR,category_id VARCHAR,motto VARCHAR,longbio VARCHAR,public_profile VARCHAR,linkedin_url VARCHAR,twitter_user VARCHAR,facebook_url VARCHAR,googleplus_url VARCHAR)");
            sqLiteDatabase.execSQL("create table exhibitorTable (first_name VARCHAR,last_name VARCHAR,role VARCHAR,company VARCHAR,photo_url VARCHAR,email VARCHAR,id VARCHAR,type VARCHAR,eventId VARCHAR,language VARCHAR,translation_of VARCHAR,porder VARCHAR,numsession VARCHAR,description VARCHAR,rate VARCHAR,twitter VARCHAR,linkedin VARCHAR,youtube VARCHAR,instagram VARCHAR,stand VARCHAR,link VARCHAR)");
            sqLiteDatabase.execSQL("create table exhibitorCategoryTable (id VARCHAR,categoryId VARCHAR,eventId VARCHAR)");
            sqLiteDatabase.execSQL("create table bannerTable (imagePath VARCHAR,timePreview VARCHAR,timeRotation VARCHAR,type VARCHAR,eventId VARCHAR,id VARCHAR)");
            sqLiteDatabase.execSQL("create table privilegesTable (eventId VARCHAR,favs VARCHAR,rate VARCHAR,note VARCHAR,linkedin VARCHAR)");
            sqLiteDatabase.execSQL("create table ponentsTable (first_name VARCHAR,last_name VARCHAR,role VARCHAR,company VARCHAR,photo_url VARCHAR,email VARCHAR,id VARCHAR,type VARCHAR,eventId VARCHAR,language VARCHAR,translation_of VARCHAR,porder VARCHAR,numsession VARCHAR,description VARCHAR,rate VARCHAR,link VARCHAR,facebook_url VARCHAR,youtube_url VARCHAR,instagram_url VARCHAR,twitter_url VARCHAR,linkedin_url VARCHAR,fullname VARCHAR)");
            sqLiteDatabase.execSQL("create table ponentsessionTable (first_name VARCHAR,last_name VARCHAR,role VARCHAR,company VARCHAR,photo_url VARCHAR,email VARCHAR,id VARCHAR,type VARCHAR,eventId VARCHAR,language VARCHAR,translation_of VARCHAR,porder VARCHAR,numsession VARCHAR,description VARCHAR,sessionId VARCHAR)");
            //PARTICIPANTES, STAFFS, MENUS,///////////////////////////////////////////////////////////////////////////


            //FTS OPTIMIZED///////////////////////////////////////////////////////////////////////////////////////////
            sqLiteDatabase.execSQL("CREATE VIRTUAL TABLE attendeesFTS USING fts3 (eventId VARCHAR,guest_of VARCHAR,ticket_id VARCHAR,first_name VARCHAR,last_name VARCHAR,role VARCHAR,company VARCHAR,photo_url VARCHAR,email VARCHAR,user_id VARCHAR,id VARCHAR,confirmed VARCHAR,updated VARCHAR,qr_code VARCHAR,category_id VARCHAR,motto VARCHAR,longbio VARCHAR,public_profile VARCHAR,linkedin_url VARCHAR,twitter_user VARCHAR,facebook_url VARCHAR,googleplus_url VARCHAR)");
            // This does not mirror ponentsTable exactly. It lacks rate, link and fullname, and its
            // column order differs, so rows must be copied by column name, not by position.
            sqLiteDatabase.execSQL("CREATE VIRTUAL TABLE ponentsFTS USING fts3 (first_name VARCHAR,last_name VARCHAR,role VARCHAR,company VARCHAR,photo_url VARCHAR,email VARCHAR,id VARCHAR,type VARCHAR,eventId VARCHAR,language VARCHAR,translation_of VARCHAR,porder VARCHAR,numsession VARCHAR,facebook_url VARCHAR,youtube_url VARCHAR,instagram_url VARCHAR,twitter_url VARCHAR,linkedin_url VARCHAR,description VARCHAR)");
            //FTS OPTIMIZED///////////////////////////////////////////////////////////////////////////////////////////


            //SESION,AGENDA/////////////////////////////////////////////////////////////////////////////
            sqLiteDatabase.execSQL("create table notesTable (id VARCHAR,user_id VARCHAR,note VARCHAR,resource_type VARCHAR,resource_id VARCHAR,status VARCHAR)");
            sqLiteDatabase.execSQL("create table sessionTable (id VARCHAR,eventid VARCHAR,eventday VARCHAR,time VARCHAR,opening VARCHAR,description VARCHAR,shortdesc VARCHAR,room VARCHAR,title VARCHAR,sorder VARCHAR,stream VARCHAR,closing VARCHAR,rate VARCHAR,numspeakers VARCHAR,translation VARCHAR,isMeeting VARCHAR)");
            sqLiteDatabase.execSQL("create table memberTable (meetingId VARCHAR,firstName VARCHAR,lastName VARCHAR,userIs VARCHAR,company VARCHAR,role VARCHAR,photo VARCHAR)");
            sqLiteDatabase.execSQL("create table sessionLikeTable (id VARCHAR,status VARCHAR)");
            //SESION,AGENDA/////////////////////////////////////////////////////////////////////////////

            //OTHERS/////////////////////////////////////////////////////////////////////////////
            sqLiteDatabase.execSQL("create table speakerLikeTable (id VARCHAR,status VARCHAR)");
            sqLiteDatabase.execSQL("create table exhibitorLikeTable (id VARCHAR,status VARCHAR)");
            sqLiteDatabase.execSQL("create table sponsorLikeTable (id VARCHAR,status VARCHAR)");
            sqLiteDatabase.execSQL("create table attendeeLikeTable (id VARCHAR,status VARCHAR)");
            sqLiteDatabase.execSQL("create table dayTable (id VARCHAR,opening VARCHAR,closing VARCHAR,eventid VARCHAR,day VARCHAR)");
            sqLiteDatabase.execSQL("create table roomTable (id VARCHAR,name VARCHAR,eventid VARCHAR)");
            sqLiteDatabase.execSQL("create table streamTable (id VARCHAR,name VARCHAR,color VARCHAR,languaje VARCHAR,translationof VARCHAR,eventid VARCHAR,sorder VARCHAR)");
            sqLiteDatabase.execSQL("create table sessionponentTable (id VARCHAR,eventday VARCHAR,time VARCHAR,description VARCHAR,color VARCHAR,image VARCHAR,short_description VARCHAR,room VARCHAR,title VARCHAR,opening VARCHAR,closing VARCHAR,type VARCHAR,max_attendee VARCHAR,language VARCHAR,translation VARCHAR,streamId VARCHAR,register_session VARCHAR,speaker_alias VARCHAR,session_private VARCHAR,speaker_id VARCHAR,eventid VARCHAR)");
            // Columns are named event_id and ame here, unlike eventId elsewhere. Queries must use
            // these exact names.
            sqLiteDatabase.execSQL("create table sponsorCatTable (id VARCHAR,event_id VARCHAR,ame VARCHAR,translateof VARCHAR)");
            sqLiteDatabase.execSQL("create table mapsTable (id VARCHAR,image VARCHAR,eventId VARCHAR)");
            sqLiteDatabase.execSQL("create table tabsTable (id VARCHAR,eventId VARCHAR,name VARCHAR,header VARCHAR,content VARCHAR)");
            // The identifier column here is named ig, not id, so queries written for the other
            // tables do not apply unchanged.
            sqLiteDatabase.execSQL("create table sponsorTable (ig VARCHAR,eventId VARCHAR,title VARCHAR,image VARCHAR,link VARCHAR,facebook_url VARCHAR,youtube_url VARCHAR,instagram_url VARCHAR,twitter_url VARCHAR,linkedin_url VARCHAR,priority VARCHAR,categoryId VARCHAR,priorityType VARCHAR,description VARCHAR)");
            sqLiteDatabase.execSQL("create table registrationTable (id VARCHAR,question VARCHAR,type VARCHAR,language VARCHAR,response VARCHAR,attendeId VARCHAR)");
            //OTHERS/////////////////////////////////////////////////////////////////////////////


            //ALL EVENTS/////////////////////////////////////////////////////////////////////////
            sqLiteDatabase.execSQL("create table eventsTable (id VARCHAR PRIMARY KEY,ownerId VARCHAR,title VARCHAR,description VARCHAR,image VARCHAR,startTime VARCHAR,endTime VARCHAR,webSite VARCHAR,closed VARCHAR,timezone VARCHAR,venueAddress VARCHAR,venueName VARCHAR,latitude VARCHAR,longitude VARCHAR,language VARCHAR,url VARCHAR,isprivate VARCHAR,categoriId VARCHAR,twitterTag VARCHAR)");
            sqLiteDatabase.execSQL("create table eventsCategoryTable (id VARCHAR,status VARCHAR,name VARCHAR)");
            //ALL EVENTS/////////////////////////////////////////////////////////////////////////


            //MULTIMEDIA/////////////////////////////////////////////////////////////////////////
            sqLiteDatabase.execSQL("create table mediaTable (mediaType VARCHAR,mediaId VARCHAR,mediaeventId VARCHAR,mediafileId VARCHAR,mediafileTitle VARCHAR,mediafileurl VARCHAR,mediafileMime VARCHAR)");
            //MULTIMEDIA/////////////////////////////////////////////////////////////////////////


            //MULTILANGUAGE VALUES///////////////////////////////////////////////////////////////
            sqLiteDatabase.execSQL("create table multilanguageTable (id VARCHAR,eventId VARCHAR,language VARCHAR)");
            //MULTILANGUAGE VALUES///////////////////////////////////////////////////////////////


            //INFORMATION DEFAULT VALUES/////////////////////////////////////////////////////////
            sqLiteDatabase.execSQL("create table info (eventid VARCHAR,feedNonRead VARCHAR)");
            //INFORMATION DEFAULT VALUES/////////////////////////////////////////////////////////


            //USER SUSCRIPTION VALUE/////////////////////////////////////////////////////////////
            sqLiteDatabase.execSQL("create table firebaseSubscribed (suscription VARCHAR)");
            //USER SUSCRIPTION VALUE/////////////////////////////////////////////////////////////


            //DRAWER MENU VALUES/////////////////////////////////////////////////////////////////
            sqLiteDatabase.execSQL("create table menuTable (eventId VARCHAR,color VARCHAR,title VARCHAR,icon VARCHAR,witdh VARCHAR,heigth VARCHAR,action VARCHAR,object VARCHAR,is_private VARCHAR,withorder INT,colortxt VARCHAR,secondTitle VARCHAR)");
            sqLiteDatabase.execSQL("create table menuconfigTable (eventId VARCHAR,color VARCHAR,header VARCHAR,colortext VARCHAR,backimage VARCHAR)");
            //DRAWER MENU VALUES/////////////////////////////////////////////////////////////////


            sqLiteDatabase.execSQL("create table leadsTable (id VARCHAR PRIMARY KEY,attendeeId VARCHAR,rate VARCHAR,note VARCHAR,eventId VARCHAR,userId VARCHAR)");
            // Rows inserted without a timestamp get this default text value. Because the column is
            // VARCHAR, any comparison against it is textual.
            sqLiteDatabase.execSQL("create table cacheTable (id VARCHAR,timestamp VARCHAR DEFAULT '92233720368547758',eventId VARCHAR)");
            sqLiteDatabase.execSQL("create table chatGrupalTable (id VARCHAR,name VARCHAR,imageurl VARCHAR,eventId VARCHAR,attendeeId VARCHAR)");

            sqLiteDatabase.execSQL("create table ExhibitorsFilterGroup (eventId VARCHAR,groupId VARCHAR,name VARCHAR)");
            sqLiteDatabase.execSQL("create table ExhibitorsFilterCategory (eventId VARCHAR,groupId VARCHAR,categoryId VARCHAR,name VARCHAR,descripcion VARCHAR)");
            sqLiteDatabase.execSQL("create table beaconTable (uuid VARCHAR,major VARCHAR,minor VARCHAR,id VARCHAR,eventId VARCHAR,uuidmm VARCHAR)");

        }

        /**
         * Nothing is migrated on upgrade. The database named in the helper constructor is deleted
         * and onCreate rebuilds every table on the handle passed in, so all cached rows, likes,
         * notes and leads are lost whenever DATABASE_VERSION rises. A schema change is made by
         * editing onCreate and raising the version.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
            mContext.deleteDatabase("qualicer2020");
            onCreate(sqLiteDatabase);
        }
    }
}
